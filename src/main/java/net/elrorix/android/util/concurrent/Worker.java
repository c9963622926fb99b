/*
 * Runs each Callable on a shared cached thread pool and reports the outcome on that pool thread.
 * The listener gets onException or onResult for a task, never both, and nothing when the listener
 * is null.
 */
package net.elrorix.android.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a background pool and hands the value or the thrown exception to the listener.
 */
public final class Worker {
    /**
     * A cached pool starts threads as needed and reuses idle ones, with no fixed upper count.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private Worker() {
    }

    public static <T> void execute(final Callable<T> task, final ResultListener<T> listener) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = task.call();
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onException(e);
                    }
                    // Returning here keeps onResult from also firing after a failure.
                    return;
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
