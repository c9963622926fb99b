/*
 * Stand-in for the Prisadex ad SDK's AdManager. No ad service is reached: the first start connects
 * the (local) service, and each resume runs an empty sync, reported to the registered listeners.
 */
package com.prisadex.advertising;

import android.app.Activity;

public class AdManager {

    public interface ServiceListener {
        void onServiceConnected();
    }

    public interface SyncListener {
        void onSyncStarted();

        void onSyncComplete();

        void onSyncFailed(int result);
    }

    private static final AdManager sInstance = new AdManager();
    private ServiceListener mServiceListener;
    private SyncListener mSyncListener;
    private int mStarted;

    public static AdManager getInstance() {
        return sInstance;
    }

    public void setServiceListener(ServiceListener l) {
        mServiceListener = l;
    }

    public void setSyncListener(SyncListener l) {
        mSyncListener = l;
    }

    public void start(Activity activity) {
        if (mStarted++ == 0 && mServiceListener != null) {
            mServiceListener.onServiceConnected();
        }
    }

    public void resume(Activity activity) {
        if (mSyncListener != null) {
            mSyncListener.onSyncStarted();
            mSyncListener.onSyncComplete();
        }
    }

    public void stop(Activity activity) {
        if (mStarted > 0) {
            mStarted--;
        }
    }
}
