/*
 * Checks the landing page on a fresh launch: each of five sign-in and sign-up buttons must be
 * found, and the quoted Sign in, Sign up and Redeem labels must appear in the screen description.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchJobTest extends AppJob {

    @Test
    public void launchShowsTheLandingPageInTheBackEndsWords() {
        for (String button : new String[] { "button_start", "button_sign_in", "button_fb_login",
                "google_sign_in_button", "button_register" }) {
            assertTrue(button + "\n" + app.describe(), app.find(button) != null);
        }
        assertTrue(app.describe(), app.shows("\"Sign in\"") && app.shows("\"Sign up\"") && app.shows("\"Redeem\""));
    }
}
