/*
 * Runs the confirm step of code redemption for a user who may or may not be signed in. A click
 * posts a check message to m_Eventhandler, and checkWebViewThenContinue runs shouldGoToWebView off
 * the UI thread and reads its result code on the UI thread. That code either lets the user go on
 * or opens a linking or terms web view, and onActivityResult turns those answers back into
 * messages to the same handler. Going on means either passing control back to the host for login,
 * or running the optional provider opt-in and then consuming the token, which sends
 * REDEMPTION_DONE with the redeemed content.
 */
package net.elrorix.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wb.elrorix.R;

import java.util.List;
import java.util.concurrent.Callable;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.dao.ContentDAO;
import net.elrorix.android.data.dao.UserDao;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.User;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ValidateTokenResult;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.concurrent.Worker;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.RedemptionConfirmationOptinActivity;
import net.elrorix.android.view.RedemptionFlowActivity;

/**
 * Second redemption step for a signed-in user: shows the validated title and, on confirm, checks
 * whether the account must first be linked (1401) or accept more countries' terms (1403), asks for
 * the provider opt-in, consumes the code and hands the redeemed content on to the congratulation
 * step.
 */
public class RedemptionConfirmationFragment extends RedemptionFlowFragment implements View.OnClickListener {

    /**
     * Read from the controller in onViewCreated and may be null, in which case shouldGoToWebView
     * reports -1 and no provider opt-in is asked.
     */
    protected ValidateTokenResult tokenResult;
    /** False when the step was shown to a signed-out user, who must log in first. */
    private boolean loggedInAtStart;

    /**
     * 9812: the user may go on (logged in, linked or terms accepted). 9836: run the web view check
     * again, obj being the Boolean checkOfferType.
     */
    protected Handler m_Eventhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment has been detached, for example after the
            // check finishes or an activity result comes back; without this guard
            // controllerInterface and getActivity would be used on a fragment that is gone.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 9812:
                    // A user who was signed out when the step was shown is handed back to the host
                    // with REDEMPTION_LOGGED_IN instead of being redeemed here.
                    if (!loggedInAtStart) {
                        controllerInterface.handleFragmentMessage(RedemptionConfirmationFragment.this,
                                Message.obtain(null, RedemptionFlowActivity.REDEMPTION_LOGGED_IN));
                    } else {
                        optInOrRedeem();
                    }
                    break;
                case 9836:
                    // A null obj counts as false, so the unboxing cannot throw.
                    checkWebViewThenContinue(msg.obj != null && (Boolean) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both values are taken once when the view is created, so signing in later does not change
        // loggedInAtStart for this view.
        tokenResult = controllerInterface.getValidateTokenResult();
        loggedInAtStart = ElrorixApplication.isLoggedin();

        showTitle(view);
        TextView header = (TextView) view.findViewById(R.id.textView_redeem_text1);
        if (header != null) {
            header.setText(Localizer.get(KEYS.REDEEM_CONFIRM_TITLE));
        }
        TextView info = (TextView) view.findViewById(R.id.textView_redeem_text2);
        if (info != null) {
            info.setText(Localizer.get(KEYS.REDEEM_CONFIRM_TEXT_LOGGEDIN));
        }
        Button confirm = (Button) view.findViewById(R.id.button_redeem_confirm);
        if (confirm != null) {
            confirm.setText(Localizer.get(KEYS.REDEEM_CONTINUEBTN));
            confirm.setOnClickListener(this);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.redemption_confirmation_page;
    }

    @Override
    public void onClick(View v) {
        // The first check always passes false, so an unlinked user with a DC offer is not asked to
        // link at this point and goes straight to the terms check.
        m_Eventhandler.sendMessage(Message.obtain(null, 9836, Boolean.FALSE));
    }

    private void checkWebViewThenContinue(boolean checkOfferType) {
        shouldGoToWebView(new ResultListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                // Any other code is ignored and nothing happens, since shouldGoToWebView only
                // returns -1, 1401 or 1403.
                if (result == -1) {
                    m_Eventhandler.sendEmptyMessage(9812);
                } else if (result == 1401) {
                    Starter.launchUVLinkingWebView(RedemptionConfirmationFragment.this, tokenResult.getJsonResponse());
                } else if (result == 1403) {
                    Starter.launchRepermissionWebView(RedemptionConfirmationFragment.this,
                            tokenResult.getJsonResponse(), tokenResult.getDistributionCountryList());
                }
            }

            @Override
            public <E extends Exception> void onException(E e) {
                handleError(e);
            }
        }, checkOfferType);
    }

    /**
     * Refreshes the user from the back end, then reports -1 (go on in the app), 1401 (the offer
     * needs a linked UV account: always for non-DC offers, for DC offers only when checkOfferType)
     * or 1403 (the user has accepted the terms of none of the offer's distribution countries). A
     * relink demand arrives as DaoException UV_40009. The listener is called on the UI thread.
     */
    protected void shouldGoToWebView(final ResultListener<Integer> listener, final boolean checkOfferType) {
        Worker.execute(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The user is fetched before the tokenResult check, and the stored linked flag is
                // passed in; the call may throw, which reaches onException and then handleError.
                User user = UserDao.getUserDetail(ElrorixApplication.getUvLinked());
                if (tokenResult == null) {
                    return -1;
                }
                boolean dcOffer = ValidateTokenResult.OfferType.DC.toString().equals(tokenResult.getOfferType());
                // If no user comes back, the locally stored linked flag is used.
                boolean uvLinked = user != null ? user.isUvLinked() : ElrorixApplication.getUvLinked();
                // Example: an unlinked user with a non-DC offer always gets 1401; with a DC offer
                // they get 1401 only when checkOfferType is true, and otherwise fall through to
                // the country check.
                if (!uvLinked && (!dcOffer || checkOfferType)) {
                    return 1401;
                }
                List<String> countries = tokenResult.getDistributionCountryList();
                String[] tou = ElrorixApplication.getUserTou();
                // With no distribution countries there is nothing to accept, so the user goes on.
                if (countries == null || countries.isEmpty()) {
                    return -1;
                }
                // One case-insensitive match is enough, e.g. countries [US, CA] and accepted
                // ["ca"] gives -1; a null tou array never matches and gives 1403.
                for (String country : countries) {
                    for (int i = 0; tou != null && i < tou.length; i++) {
                        if (country.equalsIgnoreCase(tou[i])) {
                            return -1;
                        }
                    }
                }
                return 1403;
            }
        }, new ResultListenerOnUI<Integer>() {
            @Override
            public void onResultOnUI(Integer result) {
                listener.onResult(result);
            }

            @Override
            public <E extends Exception> void onExceptionOnUI(E e) {
                listener.onException(e);
            }
        });
    }

    /**
     * Asks for the provider opt-in when the offer names a provider, otherwise redeems at once.
     */
    private void optInOrRedeem() {
        // The opt-in screen gets the current opt-in choice and the provider, and its answer comes
        // back in onActivityResult under CONFIRM_REDEMPTION_REQUEST_OPTIN.
        if (tokenResult != null && !StringHelper.isEmpty(tokenResult.getContentProvider())) {
            Intent intent = new Intent(getActivity(), RedemptionConfirmationOptinActivity.class);
            intent.putExtra("optIn", controllerInterface.getIsOptIn());
            intent.putExtra("content_provider", tokenResult.getContentProvider());
            startActivityForResult(intent, RedemptionFlowActivity.CONFIRM_REDEMPTION_REQUEST_OPTIN);
        } else {
            redeem();
        }
    }

    private void redeem() {
        // Uses the code and offer stored by the start step and the opt-in choice held by the
        // controller.
        ContentDAO.consumeRedemptionToken(controllerInterface.getToken(), controllerInterface.getOfferGUID(),
                controllerInterface.getIsOptIn(), new ResultListenerOnUI<ContentLocker>() {
                    @Override
                    public void onResultOnUI(ContentLocker result) {
                        // The network answer may come after the fragment has been detached.
                        if (!isAdded()) {
                            return;
                        }
                        // The content is stored before REDEMPTION_DONE is sent, so the host
                        // already has it when it moves to the next step.
                        controllerInterface.setRedeemedContent(result);
                        controllerInterface.handleFragmentMessage(RedemptionConfirmationFragment.this,
                                Message.obtain(null, RedemptionFlowActivity.REDEMPTION_DONE));
                    }

                    @Override
                    public <E extends Exception> void onExceptionOnUI(E e) {
                        handleError(e);
                    }
                });
    }

    private void handleError(Exception e) {
        // Only UV_40009 opens the relink page; any other error goes to ExceptionHandler, and only
        // while an activity is attached.
        if (e instanceof DaoException && "UV_40009".equals(((DaoException) e).getErrorCodeString())) {
            Starter.launchUVRelinkWebViewActivity(this);
        } else if (getActivity() != null) {
            ExceptionHandler.handleException(e, getActivity(), this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RedemptionFlowActivity.CONFIRM_REDEMPTION_REQUEST_OPTIN:
                // provider opt-in answered: redeem with the choice
                if (resultCode == Activity.RESULT_OK) {
                    // A missing result intent counts as no opt-in; a cancelled opt-in screen
                    // redeems nothing and leaves the user on this step.
                    controllerInterface.setIsOptIn(data != null && data.getBooleanExtra("optIn", false));
                    redeem();
                }
                break;
            case Starter.UV_LINKING_REQUEST:
                // A cancelled link is fine for DC offers: check again without asking to link.
                if (resultCode == Activity.RESULT_OK) {
                    // A completed link lets the user go on without checking again.
                    m_Eventhandler.sendEmptyMessage(9812);
                } else if (tokenResult != null
                        && ValidateTokenResult.OfferType.DC.toString().equals(tokenResult.getOfferType())) {
                    // A cancelled link with a non-DC offer does nothing and leaves the user on
                    // this step.
                    m_Eventhandler.sendMessage(Message.obtain(null, 9836, Boolean.FALSE));
                }
                break;
            case Starter.UV_RELINK_REQUEST:
                // back from the relink page: check again
                m_Eventhandler.sendMessage(Message.obtain(null, 9836, Boolean.TRUE));
                break;
            case Starter.REPERMISSION_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    m_Eventhandler.sendEmptyMessage(9812);
                } else {
                    // Declining the terms sends the flow back instead of redeeming.
                    controllerInterface.handleFragmentMessage(this, Message.obtain(null, RedemptionFlowActivity.REDEMPTION_BACK));
                }
                break;
            default:
                // Request codes not handled here go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
