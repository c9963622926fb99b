package tmpview;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import net.elrorix.android.ElrorixApplication;

public class ScratchApp extends ElrorixApplication {
    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[0];
        super.onCreate();
    }
}
