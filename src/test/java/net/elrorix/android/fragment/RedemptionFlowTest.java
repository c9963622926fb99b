/*
 * Takes RedemptionFlowActivity through its fragments, opened with an offer's name, guid and cid
 * and pointed at an in-process back end. The current step is the fragment in
 * redemption_flow_container. Because the back-end calls finish through the main looper,
 * waitForStep keeps idling the looper and sleeping until the expected fragment class appears, and
 * it answers the provider opt-in activity whenever that activity is launched for a result. A valid
 * code reaches confirmation and then congratulation, an unknown code stays on code entry, and a
 * signed-out user is sent to the sign-in step.
 */
package net.elrorix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.wb.elrorix.R;

import java.time.Duration;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.dao.UserDao;
import net.elrorix.android.view.RedemptionConfirmationOptinActivity;
import net.elrorix.android.view.RedemptionFlowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/**
 * The redemption steps against the back-end stand-in: a code entered on the start step is
 * validated and leads to the confirmation step; confirming (with the provider opt-in) consumes
 * the code and leads to the congratulation step.
 */
@RunWith(RobolectricTestRunner.class)
public class RedemptionFlowTest {

    private BackendServer server;
    /**
     * Set by open and read by step, waitForStep and enterCode, so open must run first.
     */
    private RedemptionFlowActivity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        ElrorixApplication.setAppEnvironment("LOCAL_MODE");
        ElrorixApplication.setLocalServerSite(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The extras carry the offer being redeemed, with is_current passed as true.
     */
    private RedemptionFlowActivity open() {
        Intent intent = new Intent(ElrorixApplication.getContext(), RedemptionFlowActivity.class);
        intent.putExtra("name", "Offer title");
        intent.putExtra("guid", OFFER_GUID);
        intent.putExtra("cid", OFFER_CID);
        intent.putExtra("is_current", true);
        activity = Robolectric.buildActivity(RedemptionFlowActivity.class, intent).setup().get();
        // Gives the first fragment time to be attached.
        settle(200);
        return activity;
    }

    /** Runs the main looper while the workers talk to the back end. */
    private void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // This is a do-while, so even settle(0) idles the looper once, and an interrupt ends the
        // wait early.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.redemption_flow_container);
    }

    /**
     * Runs up to 100 rounds of settle(50), so it waits at least five seconds, and it needs the
     * exact class, so a subclass does not count.
     */
    private boolean waitForStep(Class<?> cls) {
        for (int i = 0; i < 100; i++) {
            settle(50);
            if (step() != null && step().getClass() == cls) {
                return true;
            }
            // The provider opt-in screen: tick nothing and continue.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && RedemptionConfirmationOptinActivity.class.getName()
                    .equals(started.intent.getComponent().getClassName())) {
                // Any opt-in screen is closed with RESULT_OK and optIn set to true, so
                // confirmation can go on.
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                        new Intent().putExtra("optIn", true));
            }
        }
        return false;
    }

    /**
     * Types the code into the entry field and taps submit, as a person would on the start step.
     */
    private void enterCode(String code) {
        EditText codeText = (EditText) activity.findViewById(R.id.editText_redeem_code);
        codeText.setText(code);
        activity.findViewById(R.id.button_redeem_submit).performClick();
    }

    @Test
    public void codeEntryLeadsToConfirmationThenCongratulation() {
        signIn();
        open();
        assertTrue(waitForStep(RedemptionStartFragment.class));

        enterCode(VALID_CODE);
        assertTrue("a valid code leads to confirmation", waitForStep(RedemptionConfirmationFragment.class));
        // The activity keeps the entered code and the validation result for the later steps.
        assertEquals(VALID_CODE, activity.getToken());
        assertNotNull(activity.getValidateTokenResult());

        activity.findViewById(R.id.button_redeem_confirm).performClick();
        assertTrue("confirming leads to congratulation", waitForStep(RedemptionCongratulationFragment.class));
        assertNotNull("the redeemed title is handed on", activity.getRedeemedContent());
        TextView title = (TextView) activity.findViewById(R.id.textView_title_name);
        // The congratulation step shows the activity's title name.
        assertEquals(activity.getTitleName(), title.getText().toString());
    }

    @Test
    public void unknownCodeStaysOnCodeEntry() {
        signIn();
        open();
        assertTrue(waitForStep(RedemptionStartFragment.class));
        enterCode("NO-SUCH-CODE");
        // There is no step to wait for here, so the test settles a fixed 1.5 seconds and then
        // checks that the flow did not move on.
        settle(1500);
        assertTrue(step() instanceof RedemptionStartFragment);
        // A rejected code leaves no validation result behind.
        assertEquals(null, activity.getValidateTokenResult());
    }

    @Test
    public void signedOutUserIsAskedToSignInAfterCodeEntry() {
        // No signIn here, so the valid code leads to the sign-in step instead of confirmation.
        open();
        assertTrue(waitForStep(RedemptionStartFragment.class));
        enterCode(VALID_CODE);
        assertTrue(waitForStep(RedemptionConfirmationLoginFragment.class));
    }

    // ------------------------------------------------------------------------------------------
    // Back-end seed data (stubs/server/resources/backend/seed.json)
    private static final String VALID_CODE = "REDEEM-0001";
    /**
     * These values match the offer and the account seeded in the back end.
     */
    private static final String OFFER_GUID = "offer-guid-1";
    private static final String OFFER_CID = "c-100";

    private static final String EMAIL = "alice@example.com";
    private static final String PASSWORD = "alice-password";

    private void signIn() {
        try {
            UserDao.login(EMAIL, PASSWORD, true);
        } catch (Exception e) {
            // A failed login fails the test as an assertion, not as an unexpected exception.
            throw new AssertionError(e);
        }
        assertTrue(ElrorixApplication.isLoggedin());
    }
}
