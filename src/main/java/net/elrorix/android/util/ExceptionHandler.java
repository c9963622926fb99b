/*
 * Reports failures to the user and to the log. handleException shows (on the main thread) the
 * translated text of a back-end error code, the no-connection dialog for network failures, or
 * the generic error message.
 */
package net.elrorix.android.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.io.IOException;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.view.DialogBuilder;

public final class ExceptionHandler {
    private ExceptionHandler() {
    }

    public static void logException(Throwable e, Class<?> source) {
        ElrorixLogger.e("FlxMain", source.getSimpleName() + ": " + e, e);
    }

    /** The server asks the user to link the UV account again. */
    public static boolean isUVRelinkDaoException(DaoException e) {
        return e != null && "UV_40009".equals(e.getErrorCodeString());
    }

    /** The text shown for a failure: the server code's translation, else the generic message. */
    public static String getMessage(Throwable t) {
        if (t instanceof DaoException && ((DaoException) t).getErrorCodeString() != null) {
            String code = ((DaoException) t).getErrorCodeString();
            for (String key : new String[] { "Hint-error-" + code, "Hint_error-" + code, "Hint-error_" + code }) {
                String text = Localizer.getMessageForStringKey(key);
                if (text != null) {
                    return text;
                }
            }
        }
        return Localizer.get(KEYS.HINT_ERROR_GENERICERRORMESSAGE);
    }

    /** activity may be null (the fragment's is used) and the call may come from any thread. */
    public static void handleException(final Throwable t, Activity activity, Fragment fragment) {
        ElrorixLogger.e("FlxMain", "ExceptionHandler.handleException: " + t, t);
        final Activity a = activity != null ? activity : fragment != null ? fragment.getActivity() : null;
        if (a == null || a.isFinishing()) {
            return;
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (a.isFinishing()) {
                    return;
                }
                DialogBuilder.dismissDialog();
                if (t instanceof IOException || !ElrorixApplication.isConnected()) {
                    DialogBuilder.showNoInternetDialog(a);
                } else {
                    DialogBuilder.showInfoDialog(a, null, getMessage(t));
                }
            }
        });
    }
}
