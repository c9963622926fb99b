package net.elrorix.android.jobs;

import static org.junit.Assert.assertTrue;


import net.elrorix.android.AppDriver;
import net.elrorix.android.view.Elrorix;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Base of the job tests: the back-end stand-in runs in-process, and the app starts from BootstrapActivity with the
 * change_env deep link that points LOCAL_MODE at it, then waits for the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJob {
    protected BackendServer backend;
    protected AppDriver app;

    @Before
    public void startApp() throws Exception {
        backend = BackendServer.start(0);
        app = new AppDriver().start("flxvid://app/change_env/LOCAL_MODE?site=" + backend.getBaseUrl());
        assertTrue("home screen", app.waitForScreen(Elrorix.class, 15000));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Posts a form to the back end as a page of it does, and gives its "result" JSON. */
    protected String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.getBaseUrl() + path)
                .openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("result").toString();
    }

    /** Fills in and sends the sign-in form from the signed-out start screen, as a person does. */
    protected AppDriver submitSignIn(String email, String password) {
        return app.tap("button_sign_in").type("editText_user", email).type("editText_password", password)
                .tap("button_sign_in");
    }

    /** Signs in with e-mail and password from the signed-out start screen, as a person does. */
    protected void signIn(String email, String password) {
        submitSignIn(email, password);
        app.waitForScreen(Elrorix.class, 10000);
        app.waitFor(1500);
    }

    /** Opens the navigation drawer with the action bar's home button and picks one of its items. */
    protected void drawer(String item) {
        app.tap("Navigate up");
        app.frames();
        app.tap(item);
        app.frames();
    }
}
