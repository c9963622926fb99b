/*
 * Path/title page tracking (service outside this app), recorded through ElrorixLogger.
 */
package net.elrorix.android.analytics;

import net.elrorix.android.util.utils.ElrorixLogger;

public final class Trackers {
    private static final Trackers sInstance = new Trackers();

    private Trackers() {
    }

    public static Trackers instance() {
        return sInstance;
    }

    public void track(String path, String title) {
        ElrorixLogger.i("FlxTrackers", "track " + path + " \"" + title + "\"");
    }
}
