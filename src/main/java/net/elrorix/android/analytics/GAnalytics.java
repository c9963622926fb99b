/*
 * Page views and events for the web analytics service. The service itself is outside this app:
 * each hit is recorded through ElrorixLogger with the tracking id of the current environment.
 */
package net.elrorix.android.analytics;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.util.utils.ElrorixLogger;

public final class GAnalytics {
    private static final String TAG = "FlxGA";
    private static String sTrackingId;

    private GAnalytics() {
    }

    /** One tracking id per environment mode; called when the environment changes. */
    public static synchronized void refreshAnalyticID() {
        sTrackingId = "GA_TRACKING_ID_" + ElrorixApplication.getAppEnvironment().name();
    }

    private static synchronized String trackingId() {
        if (sTrackingId == null) {
            refreshAnalyticID();
        }
        return sTrackingId;
    }

    public static void trackEvent(String category, String action, String label) {
        ElrorixLogger.i(TAG, trackingId() + " event category=" + category + " action=" + action + " label=" + label);
    }

    public static void trackPageViewByClassName(String className) {
        ElrorixLogger.i(TAG, trackingId() + " pageview " + className);
    }
}
