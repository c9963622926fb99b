package net.elrorix.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.view.LoginDialogView;

import org.junit.Test;

public class SignInJobTest extends AppJob {

    @Test
    public void signInWithEmailOpensTheCollection() {
        assertTrue(app.describe(), app.shows("Sign in"));
        signIn("alice@example.com", "alice-password");
        assertTrue(app.describe(), app.shows("Movies I own") && ElrorixApplication.isLoggedin());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysSignedOut() {
        app.tap("button_sign_in").type("editText_user", "alice@example.com").type("editText_password", "wrong")
                .tap("button_sign_in").waitFor(1500);
        assertTrue(app.describe(), app.top() instanceof LoginDialogView && app.shows("Wrong e-mail or password."));
        assertFalse(ElrorixApplication.isLoggedin());
    }
}
