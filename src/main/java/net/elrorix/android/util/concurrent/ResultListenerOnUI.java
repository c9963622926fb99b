/*
 * Moves worker-thread callbacks onto the main thread. The final onResult and onException only post
 * a Runnable to one shared main-looper Handler, which later calls the matching OnUI method.
 * Delivery is therefore asynchronous and keeps posting order.
 */
package net.elrorix.android.util.concurrent;

import android.os.Handler;
import android.os.Looper;

/**
 * A ResultListener that hands the result or exception on to the main thread.
 */
public abstract class ResultListenerOnUI<T> implements ResultListener<T> {
    /**
     * Static, so it is created once at class load. Because it is bound to the main looper, it does
     * not matter which thread first loads the class.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public abstract void onResultOnUI(T result);

    public abstract <E extends Exception> void onExceptionOnUI(E e);

    @Override
    public final void onResult(final T result) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onResultOnUI(result);
            }
        });
    }

    @Override
    public final <E extends Exception> void onException(final E e) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onExceptionOnUI(e);
            }
        });
    }
}
