/*
 * Account-linking events for the marketing analytics service (outside this app), recorded through
 * ElrorixLogger.
 */
package net.elrorix.android.analytics;

import net.elrorix.android.util.utils.ElrorixLogger;

public final class Omniture {
    private static final String TAG = "FlxOmniture";

    private Omniture() {
    }

    public static void trackUvLink() {
        ElrorixLogger.i(TAG, "event uv_link");
    }

    public static void trackRepermission(String countries) {
        ElrorixLogger.i(TAG, "event repermission countries=" + countries);
    }
}
