package net.elrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

/**
 * Robolectric uses this class (Test + the manifest's application class) in place of ElrorixApplication. Robolectric's
 * package has no signature list at all; as an installed package it has a list, here an empty one (no signer): the
 * signature check then runs and finds neither the debug nor the release-candidate certificate.
 */
public class TestElrorixApplication extends ElrorixApplication {
    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        if (info != null && info.signatures == null) {
            info.signatures = new Signature[0];
        }
        super.onCreate();
    }
}
