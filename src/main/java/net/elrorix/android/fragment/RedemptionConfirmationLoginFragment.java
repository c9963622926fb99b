/*
 * Shows the redemption confirmation step for a user who is not logged in, then routes them on once
 * sign-in succeeds. onViewCreated sets localized labels and hands the sign-in, Facebook,
 * registration and Google buttons to a ElrorixLoginUtils, which reports back through
 * loginFinishedHandler. A 102 message there is re-posted as 9836, which asks shouldGoToWebView
 * whether to carry on in-app or open a linking, repermission or relink web view. onActivityResult
 * gives loginUtils the first claim on every result and then dispatches web view results by request
 * code. The Google API client callbacks run the parent's handling and then go to loginUtils.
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ValidateTokenResult;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.ElrorixLoginUtils;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.view.DialogBuilder;
import net.elrorix.android.view.GoogleApiActivity;
import net.elrorix.android.view.RedemptionFlowActivity;

public class RedemptionConfirmationLoginFragment
        extends RedemptionConfirmationFragment
        implements GoogleApiClient.ConnectionCallbacks,
                   GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created in onViewCreated; onActivityResult and the Google API callbacks dereference it, so
     * they rely on the view having been created first.
     */
    private ElrorixLoginUtils loginUtils;

    @Override
    public void onViewCreated(final View view,
            final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView header1 = (TextView) view.findViewById(R.id.textView_redeem_text1);
        if (header1 != null) {
            header1.setText(Localizer.get(KEYS.REDEEM_SIGNUP_LOGIN));
        }
        
        TextView redeemInfo = (TextView) view.findViewById(R.id.textView_redeem_text2);
        if (redeemInfo != null) {
            redeemInfo.setText(Localizer.get(KEYS.REDEEM_CONFIRM_CONTENT_NOTLOGGEDIN));
        }
        
        TextView loginText = (TextView) view.findViewById(R.id.redeem_confirmation_login_text);
        // An empty localized string is skipped so the text from the layout stays, while the labels
        // above and below are set without that check.
        if (loginText != null && !"".equals(Localizer.get(KEYS.REDEEM_LOGIN)))
            loginText.setText(Localizer.get(KEYS.REDEEM_LOGIN));

        TextView signupText = (TextView) view.findViewById(R.id.redeem_confirmation_registration_text);
        if (signupText != null && !"".equals(Localizer.get(KEYS.REDEEM_CREATEACCOUNT)))
            signupText.setText(Localizer.get(KEYS.REDEEM_CREATEACCOUNT));

        TextView facebookConnectText = (TextView) view.findViewById(R.id.redeem_confirmation_facebook_connect_text);
        if (facebookConnectText != null)
            facebookConnectText.setText(Localizer.get(KEYS.FACEBOOK_CONNECT));

        TextView orText = (TextView) view.findViewById(R.id.redeem_login_or);
        if (orText != null)
            orText.setText(Localizer.get(KEYS.GENERAL_OR));

        Button button_sign_in = (Button) view.findViewById(R.id.button_sign_in);
        if (button_sign_in != null)
            button_sign_in.setText(Localizer.get(KEYS.LOGIN_LOGINBTN));

        Button button_facebook_login = (Button) view.findViewById(R.id.button_fb_login);
        if (button_facebook_login != null)
            button_facebook_login.setText(Localizer.get(KEYS.FACEBOOK_CONNECT_SHORT_2));

        // Unlike the other views, the Google button gets no localized text here and is handed to
        // loginUtils exactly as found.
        Button googleSignInButton = (Button)view.findViewById(R.id.google_sign_in_button);
        Button signup = (Button) view.findViewById(R.id.button_register);
        if (signup != null)
            signup.setText(Localizer.get(KEYS.HEADER_REGISTER));

        // When the validated token carries a JSON response it goes to loginUtils as an extra
        // argument; otherwise the shorter constructor is used. Both casts require the host
        // controller to be a GoogleApiActivity, or a ClassCastException is thrown.
        if (tokenResult != null
            && tokenResult.getJsonResponse() != null) {
            loginUtils = new ElrorixLoginUtils(
                    this,
                    button_sign_in,
                    button_facebook_login,
                    signup,
                    googleSignInButton,
                    ((GoogleApiActivity)controllerInterface).getGoogleApiClient(),
                    loginFinishedHandler,
                    tokenResult.getJsonResponse());
        } else {
            loginUtils = new ElrorixLoginUtils(
                    this,
                    button_sign_in,
                    button_facebook_login,
                    signup,
                    googleSignInButton,
                    ((GoogleApiActivity)controllerInterface).getGoogleApiClient(),
                    loginFinishedHandler);
        }
    }

    /**
     * Receives login outcomes from loginUtils. msg.obj must be a Boolean when present; it becomes
     * checkOfferType, defaults to false when absent, and is carried through to shouldGoToWebView.
     */
    Handler loginFinishedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean checkOfferType = false;
            if (msg.obj != null) {
                checkOfferType = (Boolean)msg.obj;
            }
            switch (msg.what) {
                case 102: {
                    // login finished: continue with the web view check
                    loginFinishedHandler.sendMessage(
                            Message.obtain(null, 9836,
                                    Boolean.valueOf(checkOfferType)));
                    break;
                }
                case 9836: {
                    // The listener acts on the returned code: -1 sends 9812 to m_Eventhandler,
                    // 1401 opens the UV linking web view with the token's JSON, 1403 opens the
                    // repermission web view with the JSON and the distribution country list, and
                    // any other value does nothing.
                    shouldGoToWebView(new ResultListener<Integer>() {
                        @Override
                        public void onResult(Integer result) {
                            if (result == -1) {
                                m_Eventhandler.sendEmptyMessage(9812);
                            } else if (result == 1401) {
                                Starter.launchUVLinkingWebView(
                                        RedemptionConfirmationLoginFragment.this,
                                        tokenResult.getJsonResponse());
                            } else if (result == 1403) {
                                Starter.launchRepermissionWebView(
                                        RedemptionConfirmationLoginFragment.this,
                                        tokenResult.getJsonResponse(),
                                        tokenResult.getDistributionCountryList());
                            } 
                        }
                        @Override
                        public <E extends Exception> void onException(E e) {
                            // A DaoException whose error code string is UV_40009 dismisses the
                            // current dialog and opens the relink web view instead of the generic
                            // error path; every other exception goes to ExceptionHandler and has
                            // its stack trace printed.
                            if (e instanceof DaoException && "UV_40009".equals(((DaoException) e).getErrorCodeString())) {
                                ElrorixLogger.d("FlxMain", "RedemptionConfirmationLoginActivity.shouldGoToWebView: UV_40009");
                                DialogBuilder.dismissDialog();
                                Starter.launchUVRelinkWebViewActivity(RedemptionConfirmationLoginFragment.this);
                            } else {                                
                                ExceptionHandler.handleException(e, getActivity(),
                                        RedemptionConfirmationLoginFragment.this);
                                e.printStackTrace();
                            }
                        }
                    }, checkOfferType);
                    break;
                }
            }
        }
    };

    @Override
    protected int getViewId() {
        return R.layout.redemption_confirmation_login_page;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When loginUtils reports the result as its own, none of the request codes below are
        // checked.
        if (loginUtils.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            // Result from the linking web view. A user who is now logged in is handled by the
            // parent class. Otherwise OK sends 9812, and a cancel either re-runs the web view
            // check with checkOfferType false for DC offers or reports REDEMPTION_DONE to the
            // controller; other result codes do nothing.
            case Starter.UV_LINKING_REQUEST: {
                if (ElrorixApplication.isLoggedin()) {
                    super.onActivityResult(requestCode, resultCode, data);
                }else{ //user is not logged in
                    if (resultCode == Activity.RESULT_OK) {

                        m_Eventhandler.sendEmptyMessage(9812);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        // Calling equals on the enum's string means a null offer type falls to the
                        // else branch instead of throwing.
                        if (ValidateTokenResult.OfferType.DC.toString().equals(tokenResult.getOfferType())) {
                            m_Eventhandler.sendMessage(Message.obtain(null, 9836, Boolean.valueOf(false)));
                        } else {
                            controllerInterface.handleFragmentMessage(RedemptionConfirmationLoginFragment.this, 
                                    Message.obtain(null, RedemptionFlowActivity.REDEMPTION_DONE, Boolean.valueOf(false)));
                        }
                    }
                }
                break;
            }
            case Starter.UV_RELINK_REQUEST:{
                // Re-runs the web view check with checkOfferType true, whatever the result code
                // is.
                m_Eventhandler.sendMessage(Message.obtain(null, 9836, Boolean.valueOf(true)));
                break;
            }
            case Starter.REPERMISSION_REQUEST: {
                // Repermission result: OK sends 9812, a cancel reports REDEMPTION_BACK to the
                // controller, and other result codes do nothing.
                if (resultCode == Activity.RESULT_OK) {
                    m_Eventhandler.sendEmptyMessage(9812);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    controllerInterface.handleFragmentMessage(RedemptionConfirmationLoginFragment.this, 
                            Message.obtain(null, RedemptionFlowActivity.REDEMPTION_BACK, Boolean.valueOf(false)));
                }
                break;
            }
            case 32665: {
                // Request code 32665 goes straight to the Facebook object's authorizeCallback and
                // never reaches the parent class.
                ElrorixApplication.getFacebook().authorizeCallback(requestCode, resultCode, data);
                break;
            }
            default: {
                // Request codes not listed here fall back to the parent fragment's handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }   

    /**
     * Each Google API callback lets the parent class react first and then forwards the same
     * argument to loginUtils.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        super.onConnectionFailed(result);
        loginUtils.onConnectionFailed(result);
    }

    @Override
    public void onConnected(Bundle hint) {
        super.onConnected(hint);
        loginUtils.onConnected(hint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        super.onConnectionSuspended(cause);
        loginUtils.onConnectionSuspended(cause);
    }

}
