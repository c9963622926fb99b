package net.elrorix.android.util.utils;

import java.security.MessageDigest;

import android.content.ContentResolver;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * A stable device hash: SHA-512 (hex) over a version tag, the Android id and, when a
 * TelephonyManager is given and allowed, the device id.
 */
public final class VersionedUidHelper {
    private static final String VERSION = "v1";

    private VersionedUidHelper() {
    }

    public static String getDeviceHash(TelephonyManager tm, ContentResolver cr) {
        String deviceId = null;
        if (tm != null) {
            try {
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                // no permission or no telephony
            }
        }
        String androidId = cr == null ? null : Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] hash = md.digest((VERSION + ":" + androidId + ":" + deviceId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            ElrorixLogger.e("FlxMain", "getDeviceHash", e);
            return null;
        }
    }
}
