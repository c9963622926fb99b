/*
 * Signs in, opens the profile from Settings, checks that it names the signed-in account, then
 * signs out and checks that the app is back on the landing page.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.view.Elrorix;
import net.elrorix.android.view.ProfileViewActivity;

import org.junit.Test;

/** Settings, Profile: the screen shows who is signed in, and its sign-out button returns to the landing page. */
public class SignOutJobTest extends AppJob {

    @Test
    public void theProfileScreenSignsOutToTheLandingPage() {
        signIn("alice@example.com", "alice-password");
        drawer("Settings");
        app.tap("settings_profile_row");
        assertTrue(app.waitForScreen(ProfileViewActivity.class, 5000));
        assertTrue(app.describe(), app.shows("alice@example.com"));
        app.tap("profile_logout_button");
        assertTrue(app.waitForScreen(Elrorix.class, 5000));
        assertFalse(ElrorixApplication.isLoggedin());
        // The wait lets the landing page's labels appear before the quoted Sign in check.
        app.waitFor(1000);
        assertTrue(app.describe(), app.shows("\"Sign in\""));
    }
}
