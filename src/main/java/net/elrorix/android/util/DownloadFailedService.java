/*
 * Tells the registered screens (on the main thread) that a download has failed.
 */
package net.elrorix.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadFailedService {
    /**
     * A copy-on-write list lets a listener remove itself inside downloadFailed while the loop
     * walks a snapshot.
     */
    private static final List<DownloadFailedListener> sListeners = new CopyOnWriteArrayList<DownloadFailedListener>();

    private DownloadFailedService() {
    }

    public static void addListener(DownloadFailedListener l) {
        // The contains check keeps a listener from being called twice for each failure.
        if (!sListeners.contains(l)) {
            sListeners.add(l);
        }
    }

    public static void removeListener(DownloadFailedListener l) {
        sListeners.remove(l);
    }

    public static void notifyDownloadFailed() {
        // Posting to the main looper lets any thread call this method; the listeners run later,
        // after this method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DownloadFailedListener l : sListeners) {
                    l.downloadFailed();
                }
            }
        });
    }
}
