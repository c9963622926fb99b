/*
 * After sign-in the Welcome! banner shows. Tapping its button must close it, and going to Settings
 * and back to My collection must not bring it back.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NotificationJobTest extends AppJob {

    @Test
    public void closedBannerStaysClosed() {
        signIn("alice@example.com", "alice-password");
        assertTrue(app.describe(), app.shows("Welcome!"));
        app.tap("notification_banner_button").waitFor(1500);
        assertFalse(app.describe(), app.shows("Welcome!"));
        drawer("Settings");
        drawer("My collection");
        assertFalse(app.describe(), app.shows("Welcome!"));
    }
}
