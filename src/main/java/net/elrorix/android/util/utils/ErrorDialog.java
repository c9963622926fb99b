package net.elrorix.android.util.utils;

import android.app.Activity;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.util.ExceptionHandler;

/**
 * Shows a failed request to the user: the translated text of the server's error code, else the generic error text
 * (ExceptionHandler does the work).
 */
public final class ErrorDialog {
    private ErrorDialog() {
    }

    public static void handleException(DaoException e, Activity activity) {
        ExceptionHandler.handleException(e, activity, null);
    }
}
