/*
 * Redeems codes through the Redeem drawer entry and through a deep link. The redeem helpers open
 * an offer's redemption screen and submit a code. Each test then follows the confirm, opt-in and
 * continue steps and checks the collection. A repeated code must be refused. A UV title needs the
 * account linked through the page's NativeBridge call before the opt-in appears. A redeem link
 * opens the named offer directly.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.view.RedemptionConfirmationOptinActivity;
import net.elrorix.android.view.RedemptionFlowActivity;
import net.elrorix.android.view.UVLinkingWebViewActivity;
import net.elrorix.android.view.WebViewActivity;

import org.junit.Test;

public class RedeemJobTest extends AppJob {

    @Test
    public void redeemACodeThenTheSameCodeIsRefused() {
        signIn("alice@example.com", "alice-password");
        redeem("REDEEM-0001");
        app.tap("button_redeem_confirm").waitFor(1500);
        assertTrue(app.describe(), app.top() instanceof RedemptionConfirmationOptinActivity);
        app.tap("button_redeem_continue").waitFor(1500);
        assertTrue(app.describe(), app.find("button_to_collection_page") != null && app.shows("Harbor Lights"));
        app.tap("button_to_collection_page").waitFor(2000);
        // alice owned it already: still one copy
        assertEquals(app.describe(), 2, app.describe().split("Harbor Lights", -1).length);

        redeem("REDEEM-0001");
        assertTrue(app.describe(), app.shows("This code has already been redeemed."));
        // OK closes the refusal and must leave the code field ready for another try.
        app.tap("OK");
        assertTrue(app.describe(), app.find("editText_redeem_code") != null);
    }

    @Test
    public void redeemAStudioTitleWithTheStudiosOptIn() throws Exception {
        signIn("carol@example.com", "carol-password");
        redeem("Autumn Road", "REDEEM-0004");
        app.tap("button_redeem_confirm").waitFor(1500);
        // a UV title: carol links her UV account on the page first
        assertTrue(app.describe(), app.top() instanceof UVLinkingWebViewActivity);
        // post plays the form the linking page would send to the back end, and its answer is what
        // the bridge call hands to the app.
        String linked = post("/api/user/uv_link", "email=carol%40example.com&password=carol-password");
        app.page("NativeBridge", "uvLinkSuccess", linked).waitFor(1500);
        assertTrue(app.describe(), app.top() instanceof RedemptionConfirmationOptinActivity);
        // The studio opt-in box is ticked before its Privacy Policy link opens the policy page.
        app.tap("checkBox_studio_specific_optin").tap("Privacy Policy");
        assertTrue(app.describe(), app.top() instanceof WebViewActivity && app.top().getIntent().getStringExtra("FLIX_URL").endsWith("privacy.html"));
        // Back from the policy returns to the opt-in screen, and continuing from there finishes
        // the redemption.
        app.back().tap("button_redeem_continue").waitFor(1500);
        assertTrue(app.describe(), app.shows("Autumn Road") && app.find("button_to_collection_page") != null);
        app.tap("button_to_collection_page").waitFor(2000);
        assertTrue(app.describe(), app.shows("Autumn Road"));
    }

    @Test
    public void aRedeemLinkOpensTheOffersRedemption() {
        signIn("alice@example.com", "alice-password");
        app.start("flxvid://app/redeem/offer-guid-2");
        assertTrue(app.describe(), app.waitForScreen(RedemptionFlowActivity.class, 5000));
        app.waitFor(1000);
        // The deep link's offer, Zero Gravity Kitchen, must be shown with the code field ready.
        assertTrue(app.describe(), app.shows("Zero Gravity Kitchen") && app.find("editText_redeem_code") != null);
    }

    /** From the home screen: Redeem tab, the offer, the code. */
    private void redeem(String code) {
        redeem("Harbor Lights", code);
    }

    /**
     * Goes from the drawer to the offer, waits for the redemption screen, then types and submits
     * the code. The 1.5 s wait lets the back end's answer arrive before the caller checks the
     * screen.
     */
    private void redeem(String offer, String code) {
        drawer("Redeem");
        app.tap(offer);
        assertTrue(app.waitForScreen(RedemptionFlowActivity.class, 5000));
        app.type("editText_redeem_code", code).tap("button_redeem_submit").waitFor(1500);
    }
}
