/*
 * Runs the email-and-password sign-in screen and also hosts the Facebook, Google and sign-up
 * buttons. onStart finds and localizes the views, then builds a ElrorixLoginUtils around the
 * social buttons and the Google API client. A sign-in click goes either to a registered
 * LoginDialogListener or to loginUser. loginUser validates the fields, calls UserDao.login on a
 * Worker and posts an outcome code to mHandler, which returns the trimmed credentials as the
 * activity result and finishes. onActivityResult lets loginUtils handle a result first, then deals
 * with the Facebook callback, the consents retry and the forgot-password confirmation.
 */
package net.elrorix.android.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.wb.elrorix.R;

import java.util.concurrent.Callable;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.dao.UserDao;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.User;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.ElrorixLoginUtils;
import net.elrorix.android.util.LoginDialogListener;
import net.elrorix.android.util.PaswordValidator;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.concurrent.Worker;
import net.elrorix.android.util.utils.ElrorixLogger;

public class LoginDialogView extends GoogleApiActivity implements View.OnClickListener {

    /**
     * Request code for ForgotPasswordActivity; onActivityResult matches it to show the thank-you
     * message.
     */
    public static final int REQUEST_FORGOT_PW = 130;

    private EditText user;
    private EditText password;
    private Button forgot_password;
    private Button login;
    private Button button_facebook_login;
    private Button button_sign_up;
    private ElrorixLoginUtils loginUtils;
    /**
     * Stops a second login from starting while one is running; it is set before the Worker starts
     * and cleared in both the result callback and the exception callback.
     */
    private boolean isLoggingIn = false;
    /**
     * When set, sign-in clicks pass the raw field text to this listener and no login is made here.
     */
    LoginDialogListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ElrorixLogger.d("FlxMain", className + ".onCreate");
        setContentView(R.layout.login_dialog);

    }

    /**
     * Views are bound here rather than in onCreate so that modifyUIAccordingToOrientation can call
     * onStart again after replacing the content view; each lookup is null-checked so a missing
     * view is simply skipped.
     */
    @Override protected void onStart() {
        super.onStart();

        final TextView loginText = (TextView) findViewById(R.id.login_text);
        if (loginText != null) {
            loginText.setText(Localizer.get(KEYS.LOGIN_LOGINBTN));
        }

        button_facebook_login = (Button) findViewById(R.id.button_fb_login);
        if (button_facebook_login != null) {
            button_facebook_login.setText(Localizer.get(KEYS.FACEBOOK_CONNECT_SHORT_2));
        }

        final Button googleSignInButton = (Button) findViewById(R.id.google_sign_in_button);
        final TextView view = (TextView) findViewById(R.id.login_to_elrorix_text);
        user = (EditText) findViewById(R.id.editText_user);
        if (user != null) {
            user.setHint(Localizer.get(KEYS.LOGIN_EMAIL));
        }
        password = (EditText) findViewById(R.id.editText_password);
        if (password != null) {
            password.setHint(Localizer.get(KEYS.LOGIN_PASSWD));
            // Resets the typeface so the password field and its hint show in the default font,
            // matching the email field.
            password.setTypeface(Typeface.DEFAULT);
        }
        login = (Button) findViewById(R.id.button_sign_in);
        if (login != null) {
            login.setText(Localizer.get(KEYS.LOGIN_LOGINBTN));
            login.setOnClickListener(this);

        }
        final TextView newToElrorix = (TextView) findViewById(R.id.new_to_elrorix_text);
        if (newToElrorix != null) {
            newToElrorix.setText(Localizer.get(KEYS.REDEEM_CREATEACCOUNT));
        }
        button_sign_up = (Button) findViewById(R.id.button_sign_up);
        if (button_sign_up != null) {
            button_sign_up.setText(Localizer.get(KEYS.HEADER_REGISTER));
        }
        forgot_password = (Button) findViewById(R.id.button_forgot_password);
        if (forgot_password != null) {
            forgot_password.setText(Localizer.get(KEYS.LOGIN_FORGOTPASSWD));
            forgot_password.setOnClickListener(this);
        }

        // A new ElrorixLoginUtils is built on every onStart so it always holds the current button
        // instances; until the first onStart it is null, which onActivityResult checks.
        loginUtils = new ElrorixLoginUtils(this, null, button_facebook_login, button_sign_up, googleSignInButton, getGoogleApiClient(), null);
    }
    public void setLoginDialogListener(LoginDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {
            case R.id.button_sign_in:
                // The listener gets untrimmed text, whereas loginUser trims its inputs itself.
                if (listener != null) {
                    listener.onLoginCompleted(user.getText().toString(), password.getText().toString());
                } else {
                    loginUser(user.getText().toString(), password.getText().toString());
                }
                break;
            case R.id.button_forgot_password:
                // The forgot-password screen opens only when there is a connection; otherwise the
                // no-internet dialog is shown.
                if (ElrorixApplication.isConnected()) {
                    i = new Intent(this, ForgotPasswordActivity.class);
                    startActivityForResult(i, REQUEST_FORGOT_PW);
                } else {
                    DialogBuilder.showNoInternetDialog(this);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout for the new orientation without losing what the user has typed.
        modifyUIAccordingToOrientation(newConfig.orientation);
    }

    private void modifyUIAccordingToOrientation(int orientation) {
        // The text must be read before setContentView, because after it the fields point to new,
        // empty views.
        String userTxt = user.getText().toString();
        String passwordTxt = password.getText().toString();
        setContentView(R.layout.login_dialog);
        // onStart rebinds the fields and rebuilds loginUtils for the new layout, so the saved text
        // is then written into the new EditTexts.
        onStart();
        user.setText(userTxt);
        password.setText(passwordTxt);
    }

    public void loginUser(String username, String password) {
        // Plain sign-in with consents not yet accepted.
        loginUser(username, password, false);
    }

    public void loginUser(final String username, final String password, final boolean consentsAccepted) {

        GAnalytics.trackEvent("Authentication", "Attempt", username);

        // Marks the flow as EMAIL so that a consents result arriving in onActivityResult is
        // recognized and the email login is retried.
        loginUtils.setLoginFlowType(ElrorixLoginUtils.LoginFlowType.EMAIL);
        // A null input becomes an empty string, so the validator reports an empty field instead of
        // failing.
        final String trimmedUsername = username != null ? username.trim() : "";
        final String trimmedPassword = password != null ? password.trim() : "";
        // The validator reports problems through errorHandler; a false result ends the attempt
        // with no network call.
        if (PaswordValidator.validateSignInFields(getApplicationContext(), errorHandler, trimmedUsername, trimmedPassword)) {
            // This check comes after validation, so field errors are still shown while a login is
            // in flight.
            if (isLoggingIn)
                return;
            if (ElrorixApplication.isConnected()) {
                DialogBuilder.showProgressDialog(this);
                isLoggingIn = true;

                Worker.execute(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Runs off the UI thread; a login counts as successful only if the
                        // returned user has a non-empty user id.
                        final User user = UserDao.login(trimmedUsername, trimmedPassword, consentsAccepted);
                        return user != null && user.getUser_id() != null && user.getUser_id().length() > 0 ? true : false;
                    }
                },
                        new ResultListenerOnUI<Boolean>() {
                            @Override
                            public void onResultOnUI(Boolean result) {
                                // A user without an id is no login: the spinner goes and the screen stays.
                                if (!result) {
                                    isLoggingIn = false;
                                    DialogBuilder.dismissDialog();
                                    return;
                                }
                                GAnalytics.trackEvent("Login", "Success", ElrorixApplication.getCurrentUserEmail());

                                isLoggingIn = false;
                                mHandler.sendEmptyMessage(ElrorixLoginUtils.LOGIN_COMPLETE);
                            }

                            @Override
                            public <E extends Exception> void onExceptionOnUI(E e) {
                                // A DaoException with code DC_106 finishes the screen with result
                                // US_ELRORIX_USER_LOGIN_FLOW through mHandler; any other exception
                                // goes to ExceptionHandler and the screen stays open.
                                if ((e instanceof DaoException) && ((DaoException) e).getErrorCodeString() != null
                                        && ((DaoException) e).getErrorCodeString().equals("DC_106")) {
                                    mHandler.sendEmptyMessage(ElrorixLoginUtils.US_ELRORIX_USER_LOGIN_FLOW);
                                } else {
                                    ExceptionHandler.handleException(e, LoginDialogView.this, null);
                                }
                                isLoggingIn = false;
                            }
                        }
                );
            } else {
                DialogBuilder.createDialog(this, DialogBuilder.DIALOG_NO_CONNECTION).show(); // internet
                // connection
                // error
                isLoggingIn = false;
            }
        }
    }

    /**
     * Shows validation errors of the sign-in fields.
     */
    private final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // The validator puts the message text under the key NOT_VALID_FIELD in the message
            // data; it is shown in an info dialog with an empty title.
            DialogBuilder.showInfoDialog(LoginDialogView.this, "", m.getData().getString("NOT_VALID_FIELD"));
        }
    };

    /**
     * Handles the outcome of a login attempt.
     */

    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every outcome first dismisses the progress dialog opened by loginUser.
            DialogBuilder.dismissDialog();

            // The result extras carry the trimmed field contents, the same values that were sent
            // to UserDao.login.
            Intent data = new Intent();
            data.putExtra("username", user.getText().toString().trim());
            data.putExtra("password", password.getText().toString().trim());
            switch (msg.what) {
                case ElrorixLoginUtils.LOGIN_COMPLETE: // login successful
                    // When the UV link prompt flag is set, the caller receives DISPLAY_UV_LINKING
                    // instead of RESULT_OK.
                    int result = RESULT_OK;
                    if (ElrorixApplication.getUvLinkPrompt())
                        result = ElrorixLoginUtils.DISPLAY_UV_LINKING;

                    // When this activity is embedded in a parent, the result is set on the parent,
                    // because that is the activity whose result reaches the caller.
                    if (getParent() == null) {
                        setResult(result, data);
                    } else {
                        getParent().setResult(result, data);
                    }

                    LoginDialogView.this.finish();
                    break;

                case ElrorixLoginUtils.US_ELRORIX_USER_LOGIN_FLOW: // DC_106 login edge case
                    if (getParent() == null) {
                        setResult(ElrorixLoginUtils.US_ELRORIX_USER_LOGIN_FLOW, data);
                    } else {
                        getParent().setResult(ElrorixLoginUtils.US_ELRORIX_USER_LOGIN_FLOW, data);
                    }
                    LoginDialogView.this.finish();
                    break;

                case ElrorixLoginUtils.SHOW_FANDANGO_CONSENTS: // consents
                    // Opens the consents screen without finishing; the CONSENTS_REQUEST branch of
                    // onActivityResult retries the email login when consents come back as
                    // RESULT_OK.
                    Starter.launchFandangoConsentsWebView(LoginDialogView.this);
                    break;


            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // loginUtils gets first claim on every result, and a true return means it has consumed it.
        // Before the first onStart, loginUtils is null and the result is dropped.
        if (loginUtils == null || loginUtils.handleActivityResult(requestCode, resultCode, data)) {
            return; // handled by utils
        }

        switch (requestCode) {
            case 32665:
                // Results under request code 32665 are passed to the Facebook object's
                // authorizeCallback.
                ElrorixApplication.getFacebook().authorizeCallback(requestCode, resultCode, data);
                break;

            case Starter.CONSENTS_REQUEST:
                // Retries only for the email flow set in loginUser, using the current field text
                // with consentsAccepted true.
                if (loginUtils.getLoginFlowType() == ElrorixLoginUtils.LoginFlowType.EMAIL) {
                    if (resultCode == RESULT_OK)
                        loginUser(user.getText().toString(), password.getText().toString(), true);
                }
                break;

            case REQUEST_FORGOT_PW:
                if (resultCode == RESULT_OK) {
                    String thankYouOne = Localizer.get(KEYS.FORGOT_PASSWORD_THANKYOU1);
                    String thankYouTwo = Localizer.get(KEYS.FORGOT_PASSWORD_THANKYOU2);
                    // Joins the two localized thank-you lines with a newline into one info dialog.
                    DialogBuilder.showInfoDialog(this, "", thankYouOne + "\n" + thankYouTwo);
                }
                break;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The Google API connection callbacks go to loginUtils, which owns the Google sign-in
        // button handling.
        loginUtils.onConnected(connectionHint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        loginUtils.onConnectionSuspended(cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        loginUtils.onConnectionFailed(result);
    }
}
