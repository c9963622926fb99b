package net.elrorix.android.util.concurrent;

/**
 * Result of background work; called on the thread that did the work.
 */
public interface ResultListener<T> {
    void onResult(T result);

    <E extends Exception> void onException(E e);
}
