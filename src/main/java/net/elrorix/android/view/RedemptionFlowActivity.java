/*
 * Runs the redemption flow as a series of fragments in one container: a start step, a confirmation
 * step (or a login variant when no auth token is stored), and a congratulation step. Each step is
 * pushed onto the back stack. Fragments report user actions through handleFragmentMessage using
 * the codes below, and the activity picks the next fragment. The activity also holds the state the
 * fragments share: caller extras, the token, the validation result, the redeemed content and the
 * opt-in choices. Once the flow is marked done, back closes the activity instead of returning to
 * earlier steps.
 */
package net.elrorix.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.wb.elrorix.R;

import java.lang.reflect.Constructor;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.fragment.RedemptionConfirmationFragment;
import net.elrorix.android.fragment.RedemptionConfirmationLoginFragment;
import net.elrorix.android.fragment.RedemptionCongratulationFragment;
import net.elrorix.android.fragment.RedemptionFlowControllerInterface;
import net.elrorix.android.fragment.RedemptionFlowFragment;
import net.elrorix.android.fragment.RedemptionStartFragment;
import net.elrorix.android.model.flixmodel.Asset;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ValidateTokenResult;
import net.elrorix.android.util.utils.ElrorixVideoDeepLinkData;
import net.elrorix.android.util.utils.StringHelper;

/**
 * Activity holding redemption related fragments. Also implements
 * RedemtionFlowControllerInterface interface to allow fragments to get call
 * back handler.
 */
public class RedemptionFlowActivity extends GoogleApiActivity implements RedemptionFlowControllerInterface {

    // All the fragments needed in order
    private static Class[] fragmentOrder = { RedemptionStartFragment.class };

    /** Request Codes */
    public static final int CONFIRM_REDEMPTION_REQUEST = 1293;
    public static final int CONFIRM_REDEMPTION_REQUEST_OPTIN = 1292;

    /** Action event to result of confirmation screen view items */
    public static final int REDEMPTION_BACK = 129083;
    /**
     * Message.what codes read by handleFragmentMessage. Which codes matter depends on the sending
     * fragment: REDEMPTION_MORE counts only on the start step, REDEMPTION_DONE and
     * REDEMPTION_LOGGED_IN on the confirmation step, and the DONE_* codes on the congratulation
     * step.
     */
    public static final int REDEMPTION_DONE = 129085;
    public static final int REDEMPTION_MORE = 129087;
    public static final int REDEMPTION_DONE_COLLECTION = 129088;
    public static final int REDEMPTION_DONE_TDS = 129089;
    public static final int REDEMPTION_DONE_WATCH_NOW = 129090;
    public static final int REDEMPTION_LOGGED_IN = 129091;

    /**
     * The flow state lives only in this activity instance, and fragments reach it through the
     * getters and setters below.
     */
    private String token;
    /**
     * When set, the validation result and then the redeemed content are used for the title name
     * and poster before the caller's extras.
     */
    private ValidateTokenResult validatedToken;
    private ContentLocker redeemedContent;

    private int confirmRedemmOption;
    private boolean bOptInSelected;

    /**
     * Copied from the caller's extras in onCreate. Each stays null (false for bCurrent) when the
     * intent has no extras or lacks the key.
     */
    private String titleName;
    private String posterURL;
    private String offerGuid;
    private String trailerURL;
    private String contentId;
    private boolean bCurrent;
    private String releaseDateString;

    View containerView;

    /**
     * Set once the user logs in or finishes the confirmation step. From then on onBackPressed
     * finishes the activity instead of popping earlier steps.
     */
    private boolean bRedemtionFlowDone = false;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.redemption_flow_main_layout);

        containerView = findViewById(R.id.redemption_flow_container);
        Intent callerIntent = getIntent();
        // Extras may be absent, so the fields are filled only inside the null check.
        Bundle bundle = callerIntent.getExtras();

        if (bundle != null) {
            titleName = bundle.getString("name");
            posterURL = bundle.getString("poster_url");
            offerGuid = bundle.getString("guid");
            trailerURL = bundle.getString("trailer_url");
            contentId = bundle.getString("cid");
            bCurrent = bundle.getBoolean("is_current");
            releaseDateString = bundle.getString("release_date");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The start fragment is pushed only when the back stack is empty. Without this check, each
        // later onStart (for example after returning from another screen) would stack another
        // start step.
        int numOfFragments = getSupportFragmentManager().getBackStackEntryCount();
        if (numOfFragments == 0) {
            transitToFragment(fragmentOrder[0]);
        }
    }

    protected void transitToFragment(Class<?> fragmentClass) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The first pair animates the push. The second pair is used when this entry is popped
            // off the back stack.
            ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in,
                    R.anim.push_right_out);
            // Reflection needs a public no-argument constructor and a class that is a
            // RedemptionFlowFragment. Any failure is caught below and the current fragment stays
            // shown.
            Constructor<?> ctor = fragmentClass.getConstructor();
            RedemptionFlowFragment fragment = (RedemptionFlowFragment) ctor.newInstance();
            // replace view
            ft.replace(R.id.redemption_flow_container, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Very important to plug into fragment manager for adding to
            // backstack
            ft.addToBackStack("tag");
            // Every step is added to the back stack under the same name. onStart,
            // onOptionsItemSelected and onBackPressed rely only on the entry count.
            ft.commit();
        } catch (Exception e) {
            // TODO Error logging as we're using reflection here?
        }
    }

    @Override
    public String getTitleName() {
        // Uses the validation result first, then the redeemed content, then the "name" extra. For
        // example, with no validation result but some redeemed content, the content's name wins
        // over the extra.
        return validatedToken != null ? validatedToken.getName() : (redeemedContent != null ? redeemedContent.getName()
                : titleName);
    }

    @Override
    public String getPosterURL() {
        // Same precedence as getTitleName, taking the largest poster from the validation result or
        // the large image from the redeemed content.
        return validatedToken != null ? validatedToken.getBiggestPosterURL() : (redeemedContent != null ? redeemedContent
                .getPosterURL(Asset.ASSET_SUB_TYPE.LARGE_IMAGE) : posterURL);
    }

    @Override
    public String getOfferGUID() {
        return offerGuid;
    }

    @Override
    public String getContentID() {
        return contentId;
    }

    @Override
    public String getTrailerURL() {
        return trailerURL;
    }

    @Override
    public boolean getContentIsCurrent() {
        return bCurrent;
    }

    @Override
    public String getReleaseDateString() {
        return releaseDateString;
    }

    @Override
    public void handleFragmentMessage(RedemptionFlowFragment fragment, Message message) {
        // Invalid/default case.
        Class<?> transitClass = null;
        // Stage 1 : start
        if (fragment instanceof RedemptionStartFragment) {
            // REDEMPTION_MORE pushes a fresh start fragment on top of the old one. Any other code
            // moves on, to the login variant when ElrorixApplication holds no auth token and
            // straight to confirmation otherwise.
            if (message.what == REDEMPTION_MORE) {
                // More button on start fragment pushes user into start
                // fragment again with clean state.
                transitClass = RedemptionStartFragment.class;
            } else if (StringHelper.isEmpty(ElrorixApplication.getAuthToken())) {
                // No auth token, user need to log in
                transitClass = RedemptionConfirmationLoginFragment.class;
            } else {
                // User already logged in, no login needed
                transitClass = RedemptionConfirmationFragment.class;
            }
        }
        // Stage 2 : Confirm token and (optional) registration
        else if (fragment instanceof RedemptionConfirmationFragment) {
            // A login fragment that reports REDEMPTION_LOGGED_IN is followed by the plain
            // confirmation fragment. Marking the flow done here means back will not return to the
            // login step.
            if (fragment instanceof RedemptionConfirmationLoginFragment && message.what == REDEMPTION_LOGGED_IN) {
                // User has logged in, now settle in step 2 with user logged in.
                transitClass = RedemptionConfirmationFragment.class;
                bRedemtionFlowDone = true;
            }
            // REDEMPTION_DONE from either confirmation variant leads to the congratulation step.
            // Other codes leave transitClass null, so the current fragment stays.
            if (message.what == REDEMPTION_DONE) {
                // Done in step 2(login or user is already logged in), go to
                // congratulation
                transitClass = RedemptionCongratulationFragment.class;
                bRedemtionFlowDone = true;
            }
        }
        // Congratulation
        else if (fragment instanceof RedemptionCongratulationFragment) {
            // Done with user deciding what to do next
            switch (message.what) {
            // The congratulation branches close the activity rather than transition, so
            // transitClass stays null. Codes not listed here do nothing.
            case REDEMPTION_DONE_COLLECTION:
                // Send us to movie collection
                Elrorix.getInstance().loadCollectionsTab(true);
                finish();

                break;
            // Opens the collections tab and the title's details, and finishes.
            case REDEMPTION_DONE_TDS:
                Elrorix.getInstance().loadCollectionsTab(true);
                Starter.launchTitleDetailActivity(redeemedContent, Elrorix.getInstance());
                finish();
                break;
            case REDEMPTION_DONE_WATCH_NOW:
                // Stores a movies/watch deep link for this content id in the application. A
                // details screen such as SeasonDetailsActivity reads it and consumes it later.
                ElrorixVideoDeepLinkData deepLinkData = new ElrorixVideoDeepLinkData(new String[] {
                        ElrorixVideoDeepLinkData.DeepLinkAction.ACTION_MOVIES.toString(),
                        ElrorixVideoDeepLinkData.DeepLinkAction.ACTION_WATCH.toString() },
                        new String[] { contentId });
                ElrorixApplication.setDeepLinkData(deepLinkData);
                Elrorix.getInstance().loadCollectionsTab(true);
                Starter.launchTitleDetailActivity(redeemedContent, Elrorix.getInstance());
                Elrorix.getInstance().loadCollectionsTab(true);
                finish();
                break;
            }
        }
        // transition to new fragment if needed
        if (transitClass != null) {
            transitToFragment(transitClass);
        }
    }

    @Override
    public ValidateTokenResult getValidateTokenResult() {
        return validatedToken;
    }

    /**
     * The result stored here takes precedence in getTitleName and getPosterURL from then on.
     */
    @Override
    public void setValudateTokenResult(ValidateTokenResult result) {
        validatedToken = result;
    }

    // Override up button event to use the fragment manager back stack instead
    // of the parent activity.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // When fragments are on the back stack, the up button acts like back (pop one step, or
        // finish once the flow is done) and the event counts as handled. With an empty stack the
        // default up handling applies.
        int numOfFragments = getSupportFragmentManager().getBackStackEntryCount();
        if (numOfFragments == 0) {
            handled = super.onOptionsItemSelected(item);
        } else {
            onBackPressed();
            handled = true;
        }
        return handled;
    }

    // Pops the back stack unless the redemption flow is done
    @Override
    public void onBackPressed() {
        // Before the flow is done, back pops one step. Afterwards the pop is skipped and the
        // activity finishes right away.
        if (!bRedemtionFlowDone)
            super.onBackPressed();

        // Finish this activity when the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 || bRedemtionFlowDone) {
            // For example, with only the start fragment on the stack (count 1), the pop leaves 0
            // and the activity finishes rather than showing an empty container.
            finish();
        }
    }

    // --------------------------------------------------------------------------------------------------
    // Interface methods between redemption flow fragments
    // --------------------------------------------------------------------------------------------------
    /**
     * Sets token needed for redemption
     * 
     * @param token
     *            a redemption token
     */
    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void setRedeemedContent(ContentLocker content) {
        redeemedContent = content;
    }

    @Override
    public ContentLocker getRedeemedContent() {
        return redeemedContent;
    }

    /**
     * Stored as given. The meaning of the int is up to the fragments that set and read it.
     */
    @Override
    public void setConfirmRedeemOption(int option) {
        confirmRedemmOption = option;
    }

    @Override
    public int getConfirmRedeemOption() {
        return confirmRedemmOption;
    }

    /**
     * False until a fragment calls setIsOptIn.
     */
    @Override
    public boolean getIsOptIn() {
        return bOptInSelected;
    }

    @Override
    public void setIsOptIn(boolean bOptIn) {
        bOptInSelected = bOptIn;
    }

    /*
     * Pass the activity result to currently active fragment for request code 7865.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.redemption_flow_container);
        // Only request code 7865 goes to the fragment. If the container holds no fragment, even
        // that code falls back to the default handling.
        if (currentFragment != null && (requestCode == 7865)) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
