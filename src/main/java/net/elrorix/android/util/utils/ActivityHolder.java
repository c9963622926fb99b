/*
 * Process-wide singleton that orders activities by an ever-growing level counter in a TreeMap, so
 * lastKey is always the most recently raised one. Callers keep the level returned by
 * setTopLevelActivity and pass it back to removeTopLevelActivity. Every method locks the instance.
 */
package net.elrorix.android.util.utils;

import java.util.Map;
import java.util.TreeMap;

import android.app.Activity;

/**
 * Keeps the registered top-level activities by level; the highest level is the top one.
 */
public final class ActivityHolder {
    private static final ActivityHolder sInstance = new ActivityHolder();
    private final TreeMap<Integer, Activity> mActivities = new TreeMap<Integer, Activity>();
    /**
     * Not reset by clear, so a level is never reused for another activity.
     */
    private int mLastLevel = 0;

    public static ActivityHolder instance() {
        return sInstance;
    }

    /**
     * Puts the activity on top (once) and returns its level.
     */
    public synchronized int setTopLevelActivity(Activity activity) {
        // An activity already on top keeps its level. One lower down is removed and re-added with
        // a new level. For example, with {1:A, 2:B}, raising A gives {2:B, 3:A} and returns 3.
        for (Map.Entry<Integer, Activity> entry : mActivities.entrySet()) {
            if (entry.getValue() == activity) {
                if (entry.getKey() == mActivities.lastKey()) {
                    return entry.getKey();
                }
                mActivities.remove(entry.getKey());
                // Stop iterating right after the removal, because continuing over the changed map
                // would fail.
                break;
            }
        }
        mActivities.put(++mLastLevel, activity);
        return mLastLevel;
    }

    public synchronized void removeTopLevelActivity(int level) {
        mActivities.remove(level);
    }

    public synchronized Activity getTopLevelActivity() {
        // Returns null when no activity is registered.
        return mActivities.isEmpty() ? null : mActivities.lastEntry().getValue();
    }

    public synchronized void clear() {
        mActivities.clear();
    }
}
