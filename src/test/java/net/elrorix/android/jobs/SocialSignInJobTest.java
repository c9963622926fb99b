/*
 * Signs in with Facebook and with Google from the landing page. The rule sets system properties
 * naming the accounts before each test and clears them after. It also resets GoogleApiClient's
 * default account, so a choice made in one test cannot sign the next test in.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.GoogleApiClient;

import net.elrorix.android.ElrorixApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class SocialSignInJobTest extends AppJob {

    /** The phone's Facebook and Google accounts (alice's), there before the app starts. */
    @Rule
    public final ExternalResource accounts = new ExternalResource() {
        @Override
        protected void before() {
            System.setProperty("stub.facebook.user", "fb-1001");
            System.setProperty("stub.google.account", "g-1001");
        }

        @Override
        protected void after() {
            System.clearProperty("stub.facebook.user");
            System.clearProperty("stub.google.account");
            GoogleApiClient.sDefaultAccount = null; // the account picked in the picker goes with the install
        }
    };

    @Test
    public void facebookSignInOpensTheCollection() {
        // The 2.5 s wait covers the account hand-off and the back end's sign-in before the
        // collection is checked.
        app.tap("button_fb_login").waitFor(2500);
        assertTrue(app.describe(), app.shows("Movies I own") && ElrorixApplication.isLoggedin());
    }

    @Test
    public void googleSignInOpensTheCollection() {
        app.tap("google_sign_in_button").waitFor(2500);
        assertTrue(app.describe(), app.shows("Movies I own") && ElrorixApplication.isLoggedin());
    }
}
