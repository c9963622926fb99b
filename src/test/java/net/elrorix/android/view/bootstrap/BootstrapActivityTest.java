/*
 * Runs the real start path against a BackendServer started before each test and stopped after it.
 * The deep link is read while setup() creates the activity, so the mode and site are set before
 * any loading. Loading then finishes asynchronously, so the test polls until the splash activity
 * starts the next screen and checks what was loaded and saved.
 */
package net.elrorix.android.view.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.util.utils.APP_ENVIRONMENT_MODE;
import net.elrorix.android.view.Elrorix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/**
 * The start path: a change_env deep link points the app at the back-end stand-in; the splash screen
 * loads the translations and config.json from it and then opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BootstrapActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // 0 is passed as the port, and the port actually used is read back through port().
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void changeEnvLinkLoadsTextsAndConfigThenOpensHome() throws Exception {
        String site = "http://localhost:" + server.port();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("flxvid://open/change_env/LOCAL_MODE?site=" + Uri.encode(site)));
        ActivityController<BootstrapActivity> controller =
                Robolectric.buildActivity(BootstrapActivity.class, link).setup();
        // These hold right after setup(), before any answer from the server.
        assertEquals(APP_ENVIRONMENT_MODE.LOCAL_MODE, ElrorixApplication.getAppEnvironment());
        assertEquals(site, ElrorixApplication.getLocalServerSite());

        Intent started = null;
        // Idles the main looper to run posted results, looks for a started activity, then sleeps
        // 50 ms, giving up after 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; started == null && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(controller.get()).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("home screen not started", started);
        assertEquals(Elrorix.class.getName(), started.getComponent().getClassName());
        assertTrue(Localizer.isTextloaded());
        assertNotNull(ElrorixApplication.getElrorixConfig());
        // A non-empty saved string shows that config.json's text was stored as well as parsed.
        assertTrue(ElrorixApplication.getSavedConfigJSONString().length() > 0);
    }
}
