package net.elrorix.android.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import net.elrorix.android.util.utils.Properties;

public final class TabletUtils {
    private TabletUtils() {
    }

    public static boolean isTablet() {
        return Properties.instance().isTablet();
    }

    /**
     * Tablet screens follow the device orientation (phones are held in portrait).
     */
    public static void setTabletLayout(Activity activity) {
        if (isTablet()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
