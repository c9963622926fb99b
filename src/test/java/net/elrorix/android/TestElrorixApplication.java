package net.elrorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

/**
 * Robolectric uses this class (Test + the manifest's application class) in place of ElrorixApplication. Robolectric's
 * package has no signature list at all; here the installed package is signed with a debug certificate (subject
 * CN=Android Debug,O=Android,C=US), as a developer's build is: the app's signature check then runs unchanged and finds
 * a debug build, which takes the change_env link. A test makes a release build, signed with another certificate, with {@link #signAsRelease()}.
 */
public class TestElrorixApplication extends ElrorixApplication {
    static final String DEBUG_CERTIFICATE = "MIIBiTCCAS6gAwIBAgIJANculXBWaPcjMAoGCCqGSM49BAMCMDcxCzAJBgNVBAYT"
            + "AlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMCAX"
            + "DTI2MTIxOTAxNDc1NVoYDzIxMjYxMTI1MDE0NzU1WjA3MQswCQYDVQQGEwJVUzEQ"
            + "MA4GA1UEChMHQW5kcm9pZDEWMBQGA1UEAxMNQW5kcm9pZCBEZWJ1ZzBZMBMGByqG"
            + "SM49AgEGCCqGSM49AwEHA0IABAVQjdJopG9qoR19DNLqlBVFMNIirzuZ7Qom/CT9"
            + "v3I4YtvKvd9bG38j5Fkp60ttcx46abCxmGf4Oz9vsciCm4ejITAfMB0GA1UdDgQW"
            + "BBS8d8wFMAEO/HLilce+49puqs9cLzAKBggqhkjOPQQDAgNJADBGAiEA3rrqx2wC"
            + "Ta6mrJI10oGFBFFLWVsPdoUEuI2p00+3gpMCIQDGfMx5G1PkrEuK61PZhem139jA"
            + "VzJZDKcHKhVwxrJA5g==";

    static final String RELEASE_CERTIFICATE = "MIIBfDCCASKgAwIBAgIJALShuo/Yvb1WMAoGCCqGSM49BAMCMDExCzAJBgNVBAYT"
            + "AlVTMRAwDgYDVQQKEwdFeGFtcGxlMRAwDgYDVQQDEwdSZWxlYXNlMCAXDTI2MTIx"
            + "OTAxNDgwNVoYDzIxMjYxMTI1MDE0ODA1WjAxMQswCQYDVQQGEwJVUzEQMA4GA1UE"
            + "ChMHRXhhbXBsZTEQMA4GA1UEAxMHUmVsZWFzZTBZMBMGByqGSM49AgEGCCqGSM49"
            + "AwEHA0IABIC88WB59U9I6ZIYlqcYnjTAbHqpt/lyZ6EfGbkGHLRu1U99RCcb/B7O"
            + "fGRL+/onEqKyW14yC/ZVTwGd5Yqn06+jITAfMB0GA1UdDgQWBBTJqTBwBPdEW4pa"
            + "smx/baYrJKNDIjAKBggqhkjOPQQDAgNIADBFAiA2mZluHGfWucQEf9XjbBG4oEqV"
            + "tzlGwqelxSgGIii7OgIhAJlCL99l9tylRICw1hcQpBlAikdO4uXzmVJrIdLMkYA4";

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        if (info != null && info.signatures == null) {
            info.signatures = new Signature[] { new Signature(Base64.decode(DEBUG_CERTIFICATE, Base64.DEFAULT)) };
        }
        super.onCreate();
    }

    /** Signs the installed package with a release certificate (CN=Release, neither debug nor RC) and checks it again. */
    public static void signAsRelease() {
        ElrorixApplication app = (ElrorixApplication) getContext();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {
                new Signature(Base64.decode(RELEASE_CERTIFICATE, Base64.DEFAULT)) };
        checkSigningCert(app);
    }
}
