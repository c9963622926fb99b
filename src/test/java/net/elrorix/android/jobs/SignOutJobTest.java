package net.elrorix.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.view.Elrorix;

import org.junit.Test;

/** The app has no sign-out button; a change_env link to another mode signs the user out (BootstrapActivity). */
public class SignOutJobTest extends AppJob {

    @Test
    public void switchingToAnotherModeAndBackSignsOutToTheLandingPage() {
        signIn("alice@example.com", "alice-password");
        assertTrue(ElrorixApplication.isLoggedin());
        app.start("flxvid://app/change_env/QA_MODE");
        assertTrue(app.describe(), app.shows("QA_MODE"));
        assertFalse(ElrorixApplication.isLoggedin());
        app.waitFor(2500);
        app.start("flxvid://app/change_env/LOCAL_MODE?site=" + backend.getBaseUrl());
        assertTrue(app.describe(), app.waitForScreen(Elrorix.class, 15000));
        app.waitFor(1000);
        assertTrue(app.describe(), app.shows("\"Sign in\""));
    }
}
