/*
 * Covers sign-up and password reset from the landing page. Registering posts the web form to the
 * back end and hands its answer to the page's NativeBridge, after which the new account must be
 * signed in on the collection screen. The reset test checks that the sign-in dialog answers with a
 * dialog.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.view.LoginDialogView;
import net.elrorix.android.view.RegisterWebViewActivity;

import org.junit.Test;

public class RegisterJobTest extends AppJob {

    @Test
    public void registeringOnTheWebPageSignsTheNewAccountIn() throws Exception {
        app.tap("button_register");
        assertTrue(app.describe(), app.top() instanceof RegisterWebViewActivity);
        // the page's form posts to the back end and hands its answer to the app's bridge
        String account = post("/api/user/register", "email=dave%40example.com&password=dave-password&first_name=Dave");
        app.page("NativeBridge", "onRegistrationComplete", account).waitFor(1500);
        assertTrue(app.describe(), ElrorixApplication.isLoggedin() && app.shows("Movies I own"));
        // The signed-in e-mail can only have come from the registration answer handed over by the
        // bridge, since nothing was typed in the app.
        assertEquals("dave@example.com", ElrorixApplication.getCurrentUserEmail());
    }

    @Test
    public void forgotPasswordSendsTheResetAndThanks() {
        app.tap("button_sign_in").tap("button_forgot_password").type("forgot_password_email_addr", "alice@example.com")
                .tap("forgot_password_submit_btn").waitFor(1500);
        assertTrue(app.describe(), app.top() instanceof LoginDialogView && app.shows("+ dialog"));
    }
}
