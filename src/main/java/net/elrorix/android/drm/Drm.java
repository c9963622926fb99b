package net.elrorix.android.drm;

import android.os.Build;

import com.widevine.drm.WidevineDrmClient;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.util.utils.ElrorixLogger;

/**
 * Entry to the DRM side: the device's DRM engine, the playback manager and the playability rules.
 */
public final class Drm {
    private static WidevineDrmClient sClient;
    private static PlaybackManager sManager;
    private static final DrmLogic sLogic = new DrmLogic();

    private Drm() {
    }

    public static synchronized void initDrmManagers() {
        if (sClient == null) {
            sClient = new WidevineDrmClient(ElrorixApplication.getContext());
            ElrorixLogger.d("FlxDrm", "Drm.initDrmManagers native=" + isDeviceCompatibleWithWVM());
        }
    }

    /** On logout: the current playback session and the engine are released; stored licences stay. */
    public static synchronized void terminateDRMManagers() {
        if (sManager != null) {
            sManager.setPlayer(null);
            sManager.wvStop();
        }
        sManager = null;
        sClient = null;
    }

    static synchronized WidevineDrmClient client() {
        initDrmManagers();
        return sClient;
    }

    /**
     * The device plays Widevine (.wvm) media through the platform: API 11+, and the model is not in the config's
     * native-unsupported list (isAndroidVersionSupportNativeDrm() is true for the models in that list).
     */
    public static boolean isDeviceCompatibleWithWVM() {
        return Build.VERSION.SDK_INT >= 11 && !ElrorixApplication.isAndroidVersionSupportNativeDrm();
    }

    public static void deleteAllLicenses() {
        client().removeAllRights();
        ElrorixLogger.d("FlxDrm", "Drm.deleteAllLicenses");
    }

    /**
     * Asks the licence server for the licence of one issued asset and keeps it on the device (blocking; e.g.
     * for a download, so that it plays offline).
     */
    public static boolean acquireLicense(String drmServerUrl, String assetUri, String portalKey, String deviceId) {
        return client().acquireRights(drmServerUrl, assetUri, portalKey, deviceId) == WidevineDrmClient.RIGHTS_VALID;
    }

    public static boolean hasLicense(String assetUri) {
        return client().checkRightsStatus(assetUri) == WidevineDrmClient.RIGHTS_VALID;
    }

    public static synchronized PlaybackManager manager() {
        if (sManager == null) {
            sManager = new PlaybackManager();
        }
        return sManager;
    }

    public static DrmLogic logic() {
        return sLogic;
    }
}
