/*
 * Checks PaswordValidator's email rule against valid, malformed, empty and null input. It also
 * checks that validateSignInFields reports each rejected sign-in to a Handler as a message whose
 * bundle carries, under "NOT_VALID_FIELD", the localized text naming the failing field.
 */
package net.elrorix.android.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaswordValidatorTest {

    @Test
    public void emailNeedsNameAtAndDomain() {
        assertTrue(PaswordValidator.validateEmail("alice@example.com"));
        assertTrue(PaswordValidator.validateEmail("a.b+c@mail.example.co.uk"));
        assertFalse(PaswordValidator.validateEmail("alice@"));
        assertFalse(PaswordValidator.validateEmail("alice.example.com"));
        assertFalse(PaswordValidator.validateEmail("alice@example"));
        assertFalse(PaswordValidator.validateEmail(""));
        assertFalse(PaswordValidator.validateEmail(null));
    }

    @Test
    public void signInFieldsReportTheFirstFault() {
        final List<String> shown = new ArrayList<String>();
        // Bound to the main looper, so the validator's messages queue there; handleMessage keeps
        // only the reported text.
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                shown.add(m.getData().getString("NOT_VALID_FIELD"));
            }
        };
        // The first call fails on the email "alice", which has no @ or domain, and the second on
        // the empty password; the third passes. Only the two failures may send a message, one
        // each.
        assertFalse(PaswordValidator.validateSignInFields(RuntimeEnvironment.getApplication(), h, "alice", "pw"));
        assertFalse(PaswordValidator.validateSignInFields(RuntimeEnvironment.getApplication(), h, "alice@example.com", ""));
        assertTrue(PaswordValidator.validateSignInFields(RuntimeEnvironment.getApplication(), h, "alice@example.com", "pw"));
        // Runs the messages still queued on the main looper, so every report is in shown before
        // the size and text checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown.size());
        // The order follows the calls: the email warning from the first call, then the password
        // hint from the second.
        assertEquals(Localizer.get(KEYS.WARNING_EDIT_EMAIL), shown.get(0));
        assertEquals(Localizer.get(KEYS.HINT_FORM_PASSWORD), shown.get(1));
    }
}
