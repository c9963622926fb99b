/*
 * Signs in with e-mail and password against the test back end and checks where each kind of
 * account ends up. A normal account lands on the collection. A wrong password stays on the dialog,
 * signed out. A web-login account finishes on the register page. An account asked to link UV goes
 * through the linking page. In the last two cases, post plays the page's form and its answer
 * reaches the app through a NativeBridge call.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.view.Elrorix;
import net.elrorix.android.view.LoginDialogView;
import net.elrorix.android.view.RegisterWebViewActivity;
import net.elrorix.android.view.UVLinkingWebViewActivity;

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
        // The wait gives the back end's refusal time to reach the dialog.
        submitSignIn("alice@example.com", "wrong").waitFor(1500);
        assertTrue(app.describe(), app.top() instanceof LoginDialogView && app.shows("Wrong e-mail or password."));
        assertFalse(ElrorixApplication.isLoggedin());
    }

    @Test
    public void aWebLoginAccountFinishesSigningInOnTheRegisterPage() throws Exception {
        submitSignIn("bob@example.com", "bob-password");
        assertTrue(app.describe(), app.waitForScreen(RegisterWebViewActivity.class, 5000));
        String account = post("/api/user/register", "email=bob%40example.com&password=bob-password");
        app.page("NativeBridge", "onRegistrationComplete", account).waitFor(1500);
        assertTrue(app.describe(), ElrorixApplication.isLoggedin() && app.shows("Movies I own"));
        assertEquals("bob@example.com", ElrorixApplication.getCurrentUserEmail());
    }

    @Test
    public void anAccountAskedToLinkUvLinksItAfterSignIn() throws Exception {
        submitSignIn("erin@example.com", "erin-password");
        assertTrue(app.describe(), app.waitForScreen(UVLinkingWebViewActivity.class, 5000));
        String linked = post("/api/user/uv_link", "email=erin%40example.com&password=erin-password");
        app.page("NativeBridge", "uvLinkSuccess", linked);
        // waitForScreen comes first in the &&, so the UV flag is read only after the home screen
        // is back.
        assertTrue(app.describe(), app.waitForScreen(Elrorix.class, 5000) && ElrorixApplication.getUvLinked());
    }
}
