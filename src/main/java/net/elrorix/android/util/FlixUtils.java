/*
 * Checks the device model against fixed prefixes.
 */
package net.elrorix.android.util;

import android.os.Build;

public final class FlixUtils {
    private FlixUtils() {
    }

    /**
     * Galaxy S5 models are SM-G900x / SM-G906x.
     */
    public static boolean isDeviceGalaxyS5() {
        // A null model counts as empty and gives false; uppercasing lets lower-case model names
        // match too.
        String model = Build.MODEL == null ? "" : Build.MODEL.toUpperCase();
        return model.startsWith("SM-G900") || model.startsWith("SM-G906");
    }
}
