/*
 * Logs playback sessions under one tag, keeping the current session in static fields that every
 * method reads under the class lock. createSession starts a numbered session and ends any open one
 * first; cleanupSession logs its length. Pause changes are logged only while a session is open.
 */
package net.elrorix.android.drm;

import android.os.SystemClock;

import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.util.utils.ElrorixLogger;

/**
 * Playback quality analytics of a stream: one session per stream played, with its pauses, its length and the
 * playback errors, recorded through ElrorixLogger.
 */
public final class ConvivaHelper {
    private static final String TAG = "FlxConviva";
    /**
     * Counts up with each session and is never reset; it is 0 before the first one.
     */
    private static int sSessionId;
    private static boolean sActive;
    private static long sStarted;
    private static String sTitle;

    private ConvivaHelper() {
    }

    public static synchronized void createSession(ContentLocker content, String licenseAssetUri,
            ObservableVideoView videoView, String lasp) {
        if (sActive) {
            cleanupSession();
        }
        sSessionId++;
        sActive = true;
        sStarted = SystemClock.elapsedRealtime();
        sTitle = content == null ? null : content.getName();
        ElrorixLogger.i(TAG, "session " + sSessionId + " start: " + sTitle + " ("
                + (content == null ? null : content.getRightsId()) + ") asset=" + licenseAssetUri + " lasp=" + lasp);
    }

    public static synchronized void cleanupSession() {
        // A second call, or a call with no open session, logs nothing.
        if (sActive) {
            sActive = false;
            // Length in whole seconds from the monotonic clock; 90500 ms logs as 90 s.
            ElrorixLogger.i(TAG, "session " + sSessionId + " end: " + sTitle + " after "
                    + (SystemClock.elapsedRealtime() - sStarted) / 1000 + " s");
        }
    }

    public static synchronized void reportPlayerPaused(boolean paused) {
        if (sActive) {
            ElrorixLogger.i(TAG, "session " + sSessionId + (paused ? " paused" : " playing"));
        }
    }

    /**
     * Logs even with no open session, under the last session number.
     */
    public static synchronized void sendInsightEvent(String event, ContentLocker content, String detail) {
        ElrorixLogger.i(TAG, "session " + sSessionId + " event " + event + ": "
                + (content == null ? null : content.getName()) + " " + detail);
    }
}
