/*
 * Last stop for uncaught exceptions: logs them, then hands them to the handler that was installed
 * before (the platform's, which ends the process, or the crash reporter's).
 */
package net.elrorix.android.util;

import android.content.Context;

import net.elrorix.android.util.utils.ElrorixLogger;

public final class ErrorHandler implements Thread.UncaughtExceptionHandler {
    private static final ErrorHandler sInstance = new ErrorHandler();
    private Thread.UncaughtExceptionHandler mPrevious;

    private ErrorHandler() {
    }

    public static ErrorHandler instance() {
        return sInstance;
    }

    public void setDefaultUncaughtExceptionHandler(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mPrevious = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ElrorixLogger.e("FlxMain", "Uncaught exception in thread " + thread.getName(), ex);
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, ex);
        }
    }
}
