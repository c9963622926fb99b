package net.elrorix.android.util;

import java.util.regex.Pattern;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;

/**
 * Checks of the sign-in and e-mail fields.
 */
public final class PaswordValidator {
    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+\\-]+@[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}");

    private PaswordValidator() {
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * A valid e-mail and a non-empty password pass; otherwise the localized hint is sent to the
     * handler under "NOT_VALID_FIELD" and false is returned.
     */
    public static boolean validateSignInFields(Context context, Handler handler, String username, String password) {
        KEYS error = null;
        if (!validateEmail(username)) {
            error = KEYS.WARNING_EDIT_EMAIL;
        } else if (password == null || password.length() == 0) {
            error = KEYS.HINT_FORM_PASSWORD;
        }
        if (error != null && handler != null) {
            Bundle data = new Bundle();
            data.putString("NOT_VALID_FIELD", Localizer.get(error));
            Message m = handler.obtainMessage();
            m.setData(data);
            handler.sendMessage(m);
        }
        return error == null;
    }
}
