package net.elrorix.android.util.utils;

import android.app.Activity;
import android.app.AlertDialog;

import net.elrorix.android.data.DaoException;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;

/**
 * Shows a failed request as an alert: the localized hint for the server error code, else the
 * generic error text.
 */
public final class ErrorDialog {
    private ErrorDialog() {
    }

    public static void handleException(DaoException e, final Activity activity) {
        ElrorixLogger.e("FlxApi", "request failed: " + (e == null ? null : e.getErrorCodeString()), e);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        KEYS key = e == null || e.getErrorCodeString() == null ? null
                : KEYS.keyFromValue("Hint-error-" + e.getErrorCodeString());
        final String message = Localizer.get(key != null ? key : KEYS.HINT_ERROR_GENERICERRORMESSAGE);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
