/*
 * Audience measurement (service outside this app): foreground/background changes and streaming
 * tags are recorded through ElrorixLogger.
 */
package net.elrorix.android.analytics;

import net.elrorix.android.util.utils.ElrorixLogger;

public final class ComScoreAnaytics {
    private static final String TAG = "FlxComScore";
    private static boolean sInitialized;
    private static int sForeground;

    private ComScoreAnaytics() {
    }

    public static synchronized void initialize() {
        if (!sInitialized) {
            sInitialized = true;
            ElrorixLogger.i(TAG, "initialized");
        }
    }

    /** Screens call this in onResume; the app is in the foreground while any screen is. */
    public static synchronized void onEnterForeground() {
        if (sForeground++ == 0) {
            ElrorixLogger.i(TAG, "enter foreground");
        }
    }

    public static synchronized void onExitForeground() {
        if (sForeground > 0 && --sForeground == 0) {
            ElrorixLogger.i(TAG, "exit foreground");
        }
    }

    /** One measured stream, from creation to stop. */
    public static class ElrorixComScoreStreamingTag {
        private final long mStart = System.currentTimeMillis();
        private boolean mStopped;

        public ElrorixComScoreStreamingTag() {
            ElrorixLogger.i(TAG, "stream start");
        }

        public void stop() {
            if (!mStopped) {
                mStopped = true;
                ElrorixLogger.i(TAG, "stream stop after " + (System.currentTimeMillis() - mStart) + " ms");
            }
        }
    }
}
