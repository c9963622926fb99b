/*
 * Drives the app with change_env deep links against the local back end. One test starts a new back
 * end, stops the old one and checks that the link's site parameter points the app at the new
 * server, where sign-in still works. The other marks the build as release and checks that such a
 * link changes neither the environment nor the signed-in user.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.TestElrorixApplication;
import net.elrorix.android.util.utils.APP_ENVIRONMENT_MODE;
import net.elrorix.android.view.Elrorix;

import org.junit.Test;

import backend.BackendServer;

public class EnvironmentSwitchJobTest extends AppJob {

    @Test
    public void aChangeEnvLinkPointsTheAppAtAnotherSite() throws Exception {
        BackendServer first = backend;
        backend = BackendServer.start(0);
        // With the first server stopped, the later sign-in can only succeed if the link's site
        // parameter took effect.
        first.stop();
        app.start("flxvid://app/change_env/LOCAL_MODE?site=" + backend.getBaseUrl());
        assertTrue(app.describe(), app.shows("App environment") && app.shows("LOCAL_MODE"));
        assertTrue(app.describe(), app.waitForScreen(Elrorix.class, 15000));
        signIn("alice@example.com", "alice-password");
        assertTrue(app.describe(), app.shows("Movies I own") && ElrorixApplication.isLoggedin());
    }

    @Test
    public void aReleaseBuildKeepsItsEnvironmentAndUserOnAChangeEnvLink() {
        signIn("alice@example.com", "alice-password");
        TestElrorixApplication.signAsRelease();
        app.start("flxvid://app/change_env/DEV_MODE");
        // A release build ignores the link, so the environment stays LOCAL_MODE and does not
        // become the link's DEV_MODE.
        assertEquals(APP_ENVIRONMENT_MODE.LOCAL_MODE, ElrorixApplication.getAppEnvironment());
        assertTrue(app.describe(), ElrorixApplication.isLoggedin() && !app.shows("App environment"));
    }
}
