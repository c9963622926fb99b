/*
 * Base activity that registers itself with ActivityHolder and tracks the pause state plus a resume
 * counter used to discard stale background work. Each resume re-registers the screen, advances the
 * counter, clears isPausing and logs a page view. onPause sets isPausing, and onDestroy removes
 * the entry using the level stored at registration.
 */
package net.elrorix.android.view.common;

import android.os.Bundle;

import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.analytics.KruxAnalytics;
import net.elrorix.android.util.utils.ActivityHolder;
import net.elrorix.android.util.utils.ElrorixLogger;

public class TopLevelActivity extends TimerActivity {
    /**
     * Static, so it is shared by all screens: it starts at -1 and becomes 0 on the first resume,
     * and any screen's resume or incrementResumeCtr changes it for every other screen.
     */
    private static int resumeCtr = -1;
    /**
     * Volatile so that background threads checking isPausing see the value set on the main thread.
     */
    private volatile boolean isPausing;
    protected final String className = getClass().getSimpleName();
    private int level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ElrorixLogger.d("FlxMain", className + ".onCreate");
        this.level = ActivityHolder.instance().setTopLevelActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the counter before it is incremented below.
        ElrorixLogger.d("FlxMain", className + ".onResume #" + getResumeCtr());
        this.level = ActivityHolder.instance().setTopLevelActivity(this);
        resumeCtr++;
        isPausing = false;
        trackPageView();
    }

    protected void trackPageView() {
        GAnalytics.trackPageViewByClassName(className);
        KruxAnalytics.trackPageView(className, getAssociatedMovieId());
    }

    /**
     * Null by default; subclasses can override this to pass an id with the Krux page view.
     */
    protected String getAssociatedMovieId() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ElrorixLogger.d("FlxMain", className + ".onPause");
        isPausing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ElrorixLogger.d("FlxMain", className + ".onDestroy");
        ActivityHolder.instance().removeTopLevelActivity(level);
    }

    protected boolean isPausing() {
        return isPausing;
    }

    protected static int getResumeCtr() {
        return resumeCtr;
    }

    protected static void incrementResumeCtr() {
        resumeCtr++;
    }
}
