/*
 * Page views for the audience-data service (outside this app): recorded through ElrorixLogger once
 * initialize has run.
 */
package net.elrorix.android.analytics;

import android.content.Context;

import net.elrorix.android.util.utils.ElrorixLogger;

public final class KruxAnalytics {
    private static final String TAG = "FlxKrux";
    private static boolean sInitialized;

    private KruxAnalytics() {
    }

    /** The context is not needed by the log; null is accepted. */
    public static void initialize(Context context) {
        sInitialized = true;
        ElrorixLogger.i(TAG, "initialized");
    }

    public static void trackPageView(String className, String movieId) {
        if (sInitialized) {
            ElrorixLogger.i(TAG, "pageview " + className + (movieId != null ? " movie=" + movieId : ""));
        }
    }
}
