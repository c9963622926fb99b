package net.elrorix.android.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignInJobTest extends AppJob {

    @Test
    public void signInWithEmailOpensTheCollection() {
        assertTrue(app.describe(), app.shows("Sign in"));
        signIn("alice@example.com", "alice-password");
        assertTrue(app.describe(), app.shows("Harbor Lights"));
    }
}
