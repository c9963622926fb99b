/*
 * Drives sign-in for a login screen through several routes: the email login dialog, a registration
 * web view, Facebook, Google Plus and a login from stored ticket data. Button clicks start each
 * route. Network work runs through Worker as a Callable paired with a ResultListenerOnUI, and
 * every outcome ends as a message on the private mHandler, which dismisses the progress dialog and
 * moves to the next screen. The owning activity or fragment must forward its onActivityResult to
 * handleActivityResult, and its Google API client callbacks to onConnected, onConnectionFailed and
 * onConnectionSuspended, because nothing here registers them. State shared across steps includes
 * loginFlowType, the consent flag and the saved Google id and token, which a consent retry reuses.
 */
package net.elrorix.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.concurrent.Callable;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.dao.ConfigDAO;
import net.elrorix.android.data.dao.GooglePlusHelper;
import net.elrorix.android.data.dao.UserDao;
import net.elrorix.android.model.flixmodel.ElrorixConfig;
import net.elrorix.android.model.flixmodel.User;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.concurrent.Worker;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.DialogBuilder;
import net.elrorix.android.view.Elrorix;
import net.elrorix.android.view.LoginDialogView;

import org.json.JSONObject;

/**
 * 
 * Common logic for multiple login activities.
 */
public class ElrorixLoginUtils implements View.OnClickListener {
	/**
	 * Used for dialogs, the progress display and launching screens. When a fragment constructor is
	 * used, this is that fragment's activity, taken at construction.
	 */
	private Activity m_targetActivity;
	/**
	 * Non-null only with the fragment constructors. When set, the login dialog and registration
	 * are started through it, so their results arrive at the fragment's onActivityResult.
	 */
	private Fragment activityResponderFragment;
	private final Button m_loginButton;
	private final Button m_facebookLoginButton;
	private final Button m_signupButton;
	private final Button googleSignInButton;
	/**
	 * Google sign-in through the button requires a non-null client, because
	 * handleGooglePlusLoginClick calls it without a check.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * When non-null, receives the final LAUNCH_FLIXSTERACTIVITY message. Otherwise this class
	 * finishes LoginDialogView itself and reloads the startup page.
	 */
	private Handler m_loginFinishedHandler;
	/**
	 * Passed unchanged to the registration, US Elrorix and UV linking web views. It stays null
	 * unless a constructor that takes it is used.
	 */
	private String validateTokenJson;
	private boolean isLoggingIn;
	
	/**
	 * Records which social route ran last, so that a SHOW_FANDANGO_CONSENTS result knows which
	 * login to repeat. It is set by doLoginFacebook and by the Google login methods.
	 */
	public enum LoginFlowType {
		UNDEFINED, FACEBOOK, GOOLGE_LOGIN, EMAIL, ELRORIX
	}
	protected LoginFlowType loginFlowType = LoginFlowType.UNDEFINED;
	
	public LoginFlowType getLoginFlowType() {
		return this.loginFlowType;
	}
	
	public void setLoginFlowType(LoginFlowType loginFlowType) {
		this.loginFlowType = loginFlowType;
	}
	
	
	/**
	 * Any button may be null. Only non-null buttons get this class as their click listener, and
	 * onClick tells them apart with equals, so a null button never matches.
	 */
	public ElrorixLoginUtils(Activity activity, Button loginBtn,
			Button facebookBtn, Button signupBtn, Button googleSignInBtn, GoogleApiClient googleApiClient, Handler loginFinishedHandler) {
		this.isLoggingIn = false;
		this.m_loginButton = loginBtn;
		this.m_facebookLoginButton = facebookBtn;
		this.m_signupButton = signupBtn;
		this.m_targetActivity = activity;
		this.googleSignInButton = googleSignInBtn;
		if (m_loginButton != null) {
			m_loginButton.setOnClickListener(this);
		}
		if (m_facebookLoginButton != null) {
			m_facebookLoginButton.setOnClickListener(this);
		}
		if (m_signupButton != null) {
			m_signupButton.setOnClickListener(this);
		}
		if (googleSignInButton != null) {
			googleSignInButton.setOnClickListener(this);
		}
		this.googleApiClient = googleApiClient;
		m_loginFinishedHandler = loginFinishedHandler;
	}


	/**
	 * Same wiring as above, plus the token JSON that is forwarded to the web views.
	 */
	public ElrorixLoginUtils(Activity activity, Button loginBtn,
			Button facebookBtn, Button signupBtn, Button googleSignInBtn, GoogleApiClient googleApiClient, Handler loginFinishedHandler,
			String validateTokenJson) {
		this(activity, loginBtn, facebookBtn, signupBtn,googleSignInBtn,googleApiClient, loginFinishedHandler);
		this.validateTokenJson = validateTokenJson;
	}
	
	/**
	 * Calls fragment.getActivity() at once, so the fragment must already be attached. Activity
	 * results for screens started here come back to the fragment.
	 */
	public ElrorixLoginUtils(Fragment fragment, Button loginBtn,
			Button facebookBtn, Button signupBtn, Button googleSignInBtn, GoogleApiClient googleApiClient, Handler loginFinishedHandler) {
		this(fragment.getActivity(), loginBtn, facebookBtn, signupBtn, googleSignInBtn, googleApiClient,  loginFinishedHandler);
		activityResponderFragment = fragment;

	}
	
	public ElrorixLoginUtils(Fragment fragment, Button loginBtn,
			Button facebookBtn, Button signupBtn, Button googleSignInBtn, GoogleApiClient googleApiClient, Handler loginFinishedHandler,
			String validateTokenJson) {
		this(fragment, loginBtn, facebookBtn, signupBtn,googleSignInBtn,googleApiClient, loginFinishedHandler);
		this.validateTokenJson = validateTokenJson;
	}
	
	/**
	 * These codes serve as request codes, activity result codes and mHandler message codes. For
	 * example, LOGIN_DIALOG_REQUEST starts LoginDialogView, which can return
	 * US_ELRORIX_USER_LOGIN_FLOW or DISPLAY_UV_LINKING as its result code; those values are then
	 * re-sent to mHandler.
	 */
	public static final int FORGOT_PASSWORD_FLOW = 100;
	public static final int LOGIN_COMPLETE = 101;
	public static final int LAUNCH_FLIXSTERACTIVITY = 102;
	public static final int SOCIAL_LOGIN_REGISTRATION_REQUIRED = 103;
	public static final int US_ELRORIX_USER_LOGIN_FLOW = 104;
	public static final int REGISTRATION_REQUEST = 105;
	public static final int LOGIN_DIALOG_REQUEST = 106;
	public static final int DISPLAY_UV_LINKING = 107;
	public static final int UV_LINKING_ACCOUNT_EXISTED = 108;
	public static final int UV_LINKING_ACCOUNT_NEW = 109;
	public static final int SHOW_FANDANGO_CONSENTS = 110;
	// UI Helpers
	public static final int LOGIN_FAILED = 201;
	/**
	 * True only while the Facebook authorize dialog is open; every callback of that dialog's
	 * listener resets it.
	 */
	private boolean isFacebookLogin = false;
	/**
	 * Set while a Google resolution intent or recoverable-auth intent is running. While it is
	 * true, onConnected and onConnectionFailed do nothing; handleActivityResult clears it.
	 */
	private boolean gApiIntentInProgress = false;
	/**
	 * Marks that the user pressed the Google button, so a later onConnectionFailed starts
	 * resolution. It is cleared on connect, or when resolution returns without RESULT_OK.
	 */
	private boolean googleSignInClicked = false;
	/**
	 * Last failure passed to onConnectionFailed. resolveSignInErrors does nothing while it is
	 * null.
	 */
	private ConnectionResult gApiConnectionResult;
	/**
	 * Reset on every click and set true only just before the Google consent retry;
	 * loginFVWithGoogleInfoSync reads it. The Facebook path takes this flag as a parameter
	 * instead.
	 */
	private boolean isConsentsAccepted = false;
	
	/**
	 * Platform codes compared with ElrorixApplication.getElrorixTicketPlatform() in
	 * loginWithElrorixTicketInfo.
	 */
	private static final String USER_PLATFORM_ELRORIX = "FLX";
	private static final String USER_PLATFORM_FACEBOOK = "FBK";
	private static final String USER_PLATFORM_GOOGLEPLUS = "GGL";
	
	public boolean isFacebookLogin() {
		return isFacebookLogin;
	}

	/**
	 * Dispatches on which button was pressed. Each network route first checks connectivity and
	 * shows the no-internet dialog when offline, except Google, which goes straight to the client.
	 */
	@Override
	public void onClick(View v) {
		// A fresh click always starts without consent; only the SHOW_FANDANGO_CONSENTS retry
		// passes true.
		isConsentsAccepted = false;
			if (v.equals(m_loginButton)) {
				if (ElrorixApplication.isConnected()) {
					Intent loginIntent = new Intent(m_targetActivity,
							LoginDialogView.class);
					// Starting through the fragment delivers the LOGIN_DIALOG_REQUEST result to
					// the fragment instead of the activity.
					if (activityResponderFragment != null) {
						activityResponderFragment.startActivityForResult(
								loginIntent, LOGIN_DIALOG_REQUEST);
					} else {
						m_targetActivity.startActivityForResult(loginIntent,
								LOGIN_DIALOG_REQUEST);
					}
				} else {
					DialogBuilder.showNoInternetDialog(m_targetActivity);
				}

			} else if (v.equals(m_signupButton)) {
				if (ElrorixApplication.isConnected()) {
					GAnalytics.trackEvent("Registration", "Attempt", "Attempt");
					if (activityResponderFragment != null) {
						Starter.launchRegisterWebView(
								activityResponderFragment, validateTokenJson);
					} else {
						Starter.launchRegisterWebView(m_targetActivity,
								validateTokenJson);
					}
				} else {
					DialogBuilder.showNoInternetDialog(m_targetActivity);
				}

			} else if (v.equals(m_facebookLoginButton)) {
				if (ElrorixApplication.isConnected()) {
					// With a valid session the authorize dialog is skipped, and the stored access
					// token is used directly.
					if (!ElrorixApplication.getFacebook().isSessionValid()) {
						isFacebookLogin = true;
						ElrorixApplication.getFacebook().authorize(
								m_targetActivity, new String[] { "email" },
								new Facebook.DialogListener() {
									@Override
									public void onFacebookError(
											FacebookError error) {
										isFacebookLogin = false;
										ExceptionHandler.handleException(error,
												m_targetActivity,
												activityResponderFragment);
										error.printStackTrace();
									}

									@Override
									public void onError(DialogError error) {
										isFacebookLogin = false;
										ExceptionHandler.handleException(error,
												m_targetActivity,
												activityResponderFragment);
										error.printStackTrace();
									}

									// Takes the token from the shared Facebook object rather than
									// from values, then logs in without consent.
									@Override
									public void onComplete(Bundle values) {
										isFacebookLogin = false;
										doLoginFacebook(ElrorixApplication
												.getFacebook().getAccessToken(),
												false);
									}

									@Override
									public void onCancel() {
										isFacebookLogin = false;
									}
								});
					} else {
						doLoginFacebook(ElrorixApplication.getFacebook()
								.getAccessToken(), false);
					}
				} else {
					DialogBuilder.showNoInternetDialog(m_targetActivity);
				}

			}else if(v.equals(googleSignInButton)) {
			// Clears the client's default account before signing in. The second call is wrapped,
			// so any exception it throws is ignored.
			if (googleApiClient != null) {
				if (googleApiClient.isConnected()) {
					if (Plus.PeopleApi
							.getCurrentPerson(googleApiClient) != null) {
						Plus.AccountApi
								.clearDefaultAccount(googleApiClient);
					}
				}
				try {
					Plus.AccountApi.clearDefaultAccount(googleApiClient);
				} catch (Exception e) {
					// no command
				}
			}
			handleGooglePlusLoginClick();
		}
	}

	/**
	 * Does nothing while the client is still connecting. Otherwise it records the click and tries
	 * to resolve a stored failure. If no failure is stored yet, the next onConnectionFailed
	 * resolves it, because googleSignInClicked is now true.
	 */
	private void handleGooglePlusLoginClick() {
		if (!googleApiClient.isConnecting()) {
			googleSignInClicked = true;
			resolveSignInErrors();
		}
	}

	/**
	 * Carries false as msg.obj. mHandler reads that as checkOfferType and forwards it to
	 * m_loginFinishedHandler.
	 */
	public void onRegistrationCompleted() {
		mHandler.sendMessage(Message.obtain(null, LAUNCH_FLIXSTERACTIVITY,
				Boolean.valueOf(false)));
	}

	/**
	 * Returns true when the request code belongs to this class and was handled, and false
	 * otherwise so the caller can process it. The owner must call this from its own
	 * onActivityResult.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		ElrorixLogger.d("FlxGPlus", "ElrorixLoginUtils.onActivityResult:"
				+ requestCode + " " + resultCode);
		switch (requestCode) {
		case ElrorixLoginUtils.US_ELRORIX_USER_LOGIN_FLOW: {
			mHandler.sendEmptyMessage(ElrorixLoginUtils.LOGIN_COMPLETE);
			break;
		}
		case ElrorixLoginUtils.REGISTRATION_REQUEST: {
			if (resultCode == Activity.RESULT_OK) {
				onRegistrationCompleted();
			} else {
				// Any result other than RESULT_OK logs out instead of continuing to
				// LAUNCH_FLIXSTERACTIVITY.
				ElrorixApplication.logout(true);
			}
			break;
		}
		case ElrorixLoginUtils.LOGIN_DIALOG_REQUEST: {
			// The dialog signals its route through the result code. For
			// US_ELRORIX_USER_LOGIN_FLOW, the entered username and password are kept so that
			// mHandler can pass them to the US Elrorix web view. Any other result code sends
			// nothing but still returns true.
			if (resultCode == ElrorixLoginUtils.US_ELRORIX_USER_LOGIN_FLOW) {
				m_username = data.getStringExtra("username");
				m_password = data.getStringExtra("password");
				mHandler.sendEmptyMessage(US_ELRORIX_USER_LOGIN_FLOW);
			} else if (resultCode == ElrorixLoginUtils.DISPLAY_UV_LINKING) {
				mHandler.sendEmptyMessage(DISPLAY_UV_LINKING);
			} else if (resultCode == Activity.RESULT_OK) {
				mHandler.sendEmptyMessage(ElrorixLoginUtils.LOGIN_COMPLETE);
			}
			break;
		}
		// Request code 1401 is treated as a finished login, without checking the result code.
		case 1401: {
			mHandler.sendEmptyMessage(ElrorixLoginUtils.LOGIN_COMPLETE);
			break;
		}
        // When the consent screen returns OK, the login is repeated for the route recorded in
        // loginFlowType, now with consent accepted. For UNDEFINED, EMAIL or ELRORIX it returns
        // false.
        case ElrorixLoginUtils.SHOW_FANDANGO_CONSENTS : {
			if (resultCode == Activity.RESULT_OK) {
				switch (getLoginFlowType()) {
				case FACEBOOK:
					doLoginFacebook(ElrorixApplication
							.getFacebook().getAccessToken(), true);
					break;
				case GOOLGE_LOGIN:
					if (googleApiClient != null) {
						if (!googleApiClient.isConnecting()) {
							// The Google retry reuses googleUserId and googleToken saved by
							// doLoginGooglePlus; they stay set until LOGIN_COMPLETE clears them.
							isConsentsAccepted = true;
							loginFVWithGoogleInfoAsync(googleUserId,
									googleToken);
						}
					}
					break;
				default:
					return false;
				}
				return true;
			} else {
				// Declining consent removes the stored Google info, whichever route was running.
				gApiIntentInProgress = false;
                ElrorixApplication.removeGoogleInfo(m_targetActivity,
                    activityResponderFragment);
			}
			break;
		}
		case RC_GOOGLEPLUS_SIGNIN: 
		// Both Google resolution codes end the same way. Clearing the in-progress flag lets
		// onConnected and onConnectionFailed act again, and reconnecting triggers one of those
		// callbacks. A non-OK result also forgets the click, so a new failure will not reopen
		// resolution.
		case RC_RESOLVE_ERROR: {
			if (resultCode != Activity.RESULT_OK) {
				googleSignInClicked = false;
			}
			gApiIntentInProgress = false;
			if (googleApiClient != null) {
				if (!googleApiClient.isConnecting()) {
					googleApiClient.connect();
				}
			}
			break;
		}
		default:
			return false;
		}
		return true;
	}

	private String m_username;
	private String m_password;
	/**
	 * Holds the reduced profile JSON built by doLoginFacebook. It is sent to the registration web
	 * view when the social account has no Elrorix account. It starts empty, so other routes send
	 * an empty string.
	 */
	private String facebookValues = "";
	/**
	 * Google id and token from the last doLoginGooglePlus, kept for the consent retry and cleared
	 * on LOGIN_COMPLETE.
	 */
	private String googleUserId;
	private String googleToken;

	/**
	 * Shows a progress dialog, then in the Worker callable reads the Facebook profile, stores it
	 * in ElrorixApplication, and logs in to Elrorix with the Facebook id and token. The
	 * isConsentsAccepted parameter hides the field of the same name. A true result leads to UV
	 * linking or LOGIN_COMPLETE, a false result does nothing in the listener, and a DaoException
	 * with code DC_116 leads to registration.
	 */
	private void doLoginFacebook(final String facebookAccessToken,
			final boolean isConsentsAccepted) {
		DialogBuilder.showProgressDialog(m_targetActivity);
		loginFlowType = LoginFlowType.FACEBOOK;
		Worker.execute(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				String fbUserId = null;
				try {
					facebookValues = ElrorixApplication.getFacebook().request(
							"/me");
					// The access token is added to the parsed profile so that it can be copied
					// into the reduced JSON below.
					JSONObject json = Util.parseJson(facebookValues);
					json.put("access_token", ElrorixApplication.getFacebook()
							.getAccessToken());

					// --- Read user info
					fbUserId = json.getString("id");
					String email = json.optString("email");
					String name = json.optString("name");
					String lastname = json.optString("last_name");
					// Facebook gives us lastname from the string name, have to
					// do
					// string manipulation to get first name
					String firstname = "";
					// The first name is the name minus the trailing last-name length. For name
					// "Jane Doe" and last_name "Doe", substring(0, 8 - 3) gives "Jane ", which
					// trim turns into "Jane".
					if (!StringHelper.isEmpty(name)) {
						firstname = name.substring(0, name.length() - lastname.length());
					}
					firstname = firstname.trim();

					JSONObject jObject = new JSONObject();
					jObject.put("email", email);
					jObject.put("name", name);
					jObject.put("last_name", lastname);
					jObject.put("access_token", json.getString("access_token"));
					jObject.put("id", fbUserId);
					jObject.put("first_name", firstname);
					jObject.put("locale", json.optString("locale", ""));
					jObject.put("birthday", json.optString("birthday_date", ""));
					jObject.put("gender", json.optString("gender", ""));

					// Replaces the raw /me response with only the fields put above; this is what
					// registration later receives.
					facebookValues = jObject.toString();
					ElrorixApplication.setFacebookUsername(name);
					ElrorixApplication.setFacebookId(fbUserId);
					ElrorixApplication.setCurrentUserEmail(email);
					ElrorixApplication.setFacebookInfo(fbUserId, email,
							firstname, lastname);
					// --- end read user info

				} catch (FacebookError e) {
					ElrorixLogger.e("FlxMain",
							"Error at doLoginFacebook: " + e.getMessage());
					ExceptionHandler.handleException(e, m_targetActivity,
							activityResponderFragment);
					// Returning false leaves the UI listener with nothing to do, because the error
					// was already reported here.
					return false;
				}

				// --- Login to Elrorix
				User loginUser = UserDao.loginFBUser(fbUserId, facebookAccessToken,  isConsentsAccepted);
				// A login counts only when a non-empty user id comes back. Otherwise the stored
				// Facebook info is removed and false is returned.
				if (loginUser != null && loginUser.getUser_id() != null
						&& loginUser.getUser_id().length() > 0) {
					ElrorixApplication.setUserID(loginUser.getUser_id());
					ElrorixApplication.setAuthToken(loginUser.getAuth_token());

					// Using user_id, get detail user information
					User user = UserDao.getUserDetail(ElrorixApplication
							.getUvLinked());
					// Profile names are updated only if the detail call also returns a user id;
					// the login result does not depend on it.
					if (user != null && user.getUser_id() != null
							&& user.getUser_id().length() > 0) {
						ElrorixApplication.setCurrentUserFirstname(user
								.getFirst_name());
						ElrorixApplication.setCurrentUserLastname(user
								.getLast_name());
					}
					return true;
				} else {
					ElrorixApplication.removeFacebookLoginInfo();
					return false;
				}
				// ---- end Login to Elrorix
			}
		}, new ResultListenerOnUI<Boolean>() {
			@Override
			public void onResultOnUI(Boolean result) {
				if (result) {
					// --- Login Facebook Success
					GAnalytics.trackEvent("FacebookConnect", "Success",
							ElrorixApplication.getCurrentUserEmail());
					// When ElrorixApplication asks for a UV link prompt, linking runs instead of
					// LOGIN_COMPLETE.
					if (ElrorixApplication.getUvLinkPrompt()) {
						mHandler.sendEmptyMessage(DISPLAY_UV_LINKING);
					} else {
						isLoggingIn = true;
						mHandler.sendEmptyMessage(LOGIN_COMPLETE);
					}
					// --- end Login Facebook Success
				} else {
					mHandler.sendEmptyMessage(LOGIN_FAILED);
				}
				return;
			}

			@Override
			public <E extends Exception> void onExceptionOnUI(E e) {
				if (e instanceof DaoException) {
					DaoException daoException = (DaoException) e;
                    // Only the DC_116 code routes to registration; other DAO codes and other
                    // exception types go to ExceptionHandler.
                    if ("DC_116".equals(daoException.getErrorCodeString())) {
						// Social login succeeded but does not have Elrorix
						// account yet
						mHandler.sendEmptyMessage(SOCIAL_LOGIN_REGISTRATION_REQUIRED);
					} else {
						ExceptionHandler.handleException(e, m_targetActivity,
								activityResponderFragment);
					}
				} else {
					ExceptionHandler.handleException(e, m_targetActivity,
							activityResponderFragment);
				}

				isLoggingIn = false;
			}
		});
	}

	/**
	 * Runs from onConnected, and only when no Google user id is stored in ElrorixApplication, so
	 * a connection with an id already present starts no login. It reads the current person and
	 * account name and fetches an access token for GooglePlusHelper.ACCESS_TOKEN_SCOPES. It stores
	 * the id and token both in ElrorixApplication and in the fields used by the consent retry,
	 * then logs in synchronously inside the same callable.
	 */
	private void doLoginGooglePlus() {
		if (StringHelper.isEmpty(ElrorixApplication.getGoogleUserId())) {
			loginFlowType = LoginFlowType.GOOLGE_LOGIN;
			DialogBuilder.showProgressDialog(m_targetActivity);
			Worker.execute(new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					try {
						Person p = Plus.PeopleApi
								.getCurrentPerson(googleApiClient);
						String account = Plus.AccountApi
								.getAccountName(googleApiClient);
						String googleAccessToken = GoogleAuthUtil
								.getToken(m_targetActivity, account,
										GooglePlusHelper.ACCESS_TOKEN_SCOPES);
						ElrorixLogger.d("FlxGPlus", "access token received");
						ElrorixApplication.setGoogleUserId(p.getId());
						ElrorixApplication
								.setGoogleAccessToken(googleAccessToken);
						googleUserId = p.getId();
						googleToken = googleAccessToken;

						return loginFVWithGoogleInfoSync(googleUserId,
								googleToken);
					} catch (UserRecoverableAuthException e) {
						ElrorixLogger
								.e("FlxGPlus",
										"GooglePlusDao.getAccessToken: UserRecoverableAuthException: "
												+ e);
						// Setting the in-progress flag before starting the resolution intent with
						// RC_RESOLVE_ERROR keeps the connection callbacks from starting another
						// flow until handleActivityResult clears it. The intent is started on the
						// activity even when a fragment was given, and the callable then returns
						// false.
						gApiIntentInProgress = true;
						m_targetActivity.startActivityForResult(e.getIntent(),
								RC_RESOLVE_ERROR);
					}

					return false;
				}
			}, new ResultListenerOnUI<Boolean>() {

				@Override
				public void onResultOnUI(Boolean result) {
					if (result) {
						// --- Login GooglePlus Success
						GAnalytics
								.trackEvent("GoogleSignIn", "Success",
										ElrorixApplication
												.getCurrentUserEmail());
						if (ElrorixApplication.getUvLinkPrompt()) {
							mHandler.sendEmptyMessage(DISPLAY_UV_LINKING);
						} else {
							mHandler.sendEmptyMessage(LOGIN_COMPLETE);
						}
						// --- end Login GooglePlus Success
					} else {
						mHandler.sendEmptyMessage(LOGIN_FAILED);
					}
				}

				// Exceptions that leave the callable, such as those from getToken, are reported,
				// and the stored Google info is removed.
				@Override
				public <E extends Exception> void onExceptionOnUI(E e) {
					ExceptionHandler.handleException(e, m_targetActivity,
							activityResponderFragment);
					ElrorixApplication.removeGoogleInfo(m_targetActivity,
							activityResponderFragment);

				}
			});

		}
	}

	/**
	 * Used only for the consent retry. It repeats the synchronous Google login in the Worker with
	 * the saved id and token, after the caller has already set isConsentsAccepted to true.
	 */
	private void loginFVWithGoogleInfoAsync(final String gPlusUserId,
			final String googleAccessToken) {
		loginFlowType = LoginFlowType.GOOLGE_LOGIN;
		DialogBuilder.showProgressDialog(m_targetActivity);
		Worker.execute(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				return loginFVWithGoogleInfoSync(gPlusUserId,
						googleAccessToken);

			}
		}, new ResultListenerOnUI<Boolean>() {

			@Override
			public void onResultOnUI(Boolean result) {
				if (result) {
					// --- Login GooglePlus Success
					GAnalytics.trackEvent("GoogleSignIn", "Success",
							ElrorixApplication.getCurrentUserEmail());
					if (ElrorixApplication.getUvLinkPrompt()) {
						mHandler.sendEmptyMessage(DISPLAY_UV_LINKING);
					} else {
						isLoggingIn = true;
						mHandler.sendEmptyMessage(LOGIN_COMPLETE);
					}
					// --- end Login GooglePlus Success
				}
			}

			@Override
			public <E extends Exception> void onExceptionOnUI(E e) {
			}
		});

	}

	/**
	 * Blocking login shared by both Google paths. It catches every exception itself, reporting it
	 * and removing the Google info, so it returns false rather than throwing. It returns true only
	 * when a user id comes back with no error code.
	 */
	private boolean loginFVWithGoogleInfoSync(final String gPlusUserId,
			final String googleAccessToken) {
		boolean isLogged = false;
			try {
				User loginUser = UserDao.loginGoogleUser(gPlusUserId,
						googleAccessToken, isConsentsAccepted);
				if (loginUser != null && loginUser.getUser_id() != null
						&& loginUser.getUser_id().length() > 0) {
					ElrorixApplication.setUserID(loginUser.getUser_id());
					ElrorixApplication.setAuthToken(loginUser
							.getAuth_token());
                    // A returned user can still carry an error code. An empty code means full
                    // success, and DC_123 asks for registration through mHandler. Any other code
                    // returns false, with the user id and auth token already stored above.
                    if (StringHelper.isEmpty(loginUser.getErrorCode())) {

						// Using user_id, get detail user information
						User user = UserDao.getUserDetail(ElrorixApplication
								.getUvLinked());
						if (user != null && user.getUser_id() != null
								&& user.getUser_id().length() > 0) {
							ElrorixApplication.setCurrentUserFirstname(user
									.getFirst_name());
							ElrorixApplication.setCurrentUserLastname(user
									.getLast_name());
						}
						isLogged = true;
                    } else if ("DC_123".equals(loginUser.getErrorCode())) {
						// Social login succeeded but does not have Elrorix
						// account yet
						mHandler.sendEmptyMessage(SOCIAL_LOGIN_REGISTRATION_REQUIRED);
					}
				} else {
					ElrorixApplication.removeGoogleInfo(m_targetActivity,
							activityResponderFragment);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e, m_targetActivity,
						activityResponderFragment);
				ElrorixApplication.removeGoogleInfo(m_targetActivity,
						activityResponderFragment);
			}
		
		return isLogged;
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this object. Every message first dismisses the progress dialog, then moves the flow
	 * to its next screen. msg.obj, when present, must be a Boolean.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogBuilder.dismissDialog();
			boolean checkOfferType = msg.obj != null ? (Boolean) msg.obj
					: false;
			switch (msg.what) {

			case ElrorixLoginUtils.US_ELRORIX_USER_LOGIN_FLOW:
				Starter.launchRegisterWebViewUSElrorix(m_targetActivity,
						validateTokenJson, m_username, m_password);
				break;

			// Clearing the Google id and token ends any pending consent retry. The config must
			// exist before the next screen starts, so a missing one is fetched first, and only a
			// successful fetch sends LAUNCH_FLIXSTERACTIVITY.
			case ElrorixLoginUtils.LOGIN_COMPLETE:
				googleUserId = null;
				googleToken = null;
				// Make sure to load elrorixConfig information before launching
				// Elrorix activity
				if (ElrorixApplication.getElrorixConfig() == null) {
					ConfigDAO
							.getElrorixConfig(new ResultListenerOnUI<ElrorixConfig>() {

								@Override
								public void onResultOnUI(ElrorixConfig result) {
									mHandler.sendEmptyMessage(LAUNCH_FLIXSTERACTIVITY);
								}

								@Override
								public <E extends Exception> void onExceptionOnUI(
										E e) {
									ExceptionHandler.handleException(e, m_targetActivity,
											activityResponderFragment);
								}
							});
				} else {
					mHandler.sendEmptyMessage(LAUNCH_FLIXSTERACTIVITY);
				}
				break;

			// Either hands the launch to the owner's handler together with checkOfferType, or
			// finishes the host if it is LoginDialogView and reloads the startup page here.
			case ElrorixLoginUtils.LAUNCH_FLIXSTERACTIVITY:
				if (m_loginFinishedHandler != null) {
					m_loginFinishedHandler.sendMessage(Message.obtain(null,
							LAUNCH_FLIXSTERACTIVITY, checkOfferType));
				} else {

					if (m_targetActivity instanceof LoginDialogView) {
						m_targetActivity.finish();
					}

					Elrorix.getInstance().reloadStartupPage();
				}
				break;

			// Registration is always started from the activity here, even when a fragment was
			// given.
			case ElrorixLoginUtils.SOCIAL_LOGIN_REGISTRATION_REQUIRED:
				// Social login succeeded but does not have Elrorix account
				// yet
				Starter.launchRegisterWebView(m_targetActivity,
						validateTokenJson, true, facebookValues);
				break;
			case ElrorixLoginUtils.DISPLAY_UV_LINKING:
				Starter.launchUVLinkingWebView(m_targetActivity,
						activityResponderFragment, validateTokenJson);
				break;
			}
		}

	};

	/*
	 * Google Plus APIs
	 */
	private static final int RC_RESOLVE_ERROR = 7866;
	private static final int RC_GOOGLEPLUS_SIGNIN = 7865;

	/**
	 * Stores the failure for resolveSignInErrors. Resolution starts at once only if the user has
	 * already pressed the Google button, and failures that arrive while an intent is running are
	 * ignored.
	 */
	public void onConnectionFailed(ConnectionResult result) {
		/*
		 * Config err resolution
		 */
		if (!gApiIntentInProgress) {
			gApiConnectionResult = result;
			if (googleSignInClicked) {
				resolveSignInErrors();
			}
		}

	}


	/**
	 * A successful connection clears the click state and starts doLoginGooglePlus, unless an
	 * intent is still running.
	 */
	public void onConnected(Bundle connectionHint) {
		googleSignInClicked = false;
		if (!gApiIntentInProgress) {
			doLoginGooglePlus();
		}
	}

	/**
	 * Reconnects at once, whatever the cause.
	 */
	public void onConnectionSuspended(int cause) {
		googleApiClient.connect();

	}

	/**
	 * A resolvable failure starts its intent with RC_GOOGLEPLUS_SIGNIN and marks an intent as in
	 * progress. If the intent cannot be sent, the flag is cleared and the client reconnects to get
	 * a fresh callback. An unresolvable failure goes to the Play services update check.
	 */
	private void resolveSignInErrors() {
		ElrorixLogger
				.d("FlxGPlus",
						"resolveSignInErrors: gApiConnectionResult="
								+ gApiConnectionResult);
		if (gApiConnectionResult != null && gApiConnectionResult.hasResolution()) {
			try {
				gApiIntentInProgress = true;
				gApiConnectionResult.startResolutionForResult(
						m_targetActivity, RC_GOOGLEPLUS_SIGNIN);
			} catch (IntentSender.SendIntentException e) {
				gApiIntentInProgress = false;
				googleApiClient.connect();
			}
		} else if (gApiConnectionResult != null) {
			GooglePlusHelper.checkGooglePlayServicesUpdateRequired(m_targetActivity);
		}

	}

	/**
	 * if user comes from Elrorix ticket webview, try to login if user already
	 * has elrorix account
	 */
	public void loginWithElrorixTicketInfo() {
		// Chooses the login call by the stored ticket platform. FBK uses loginFBUser and also
		// stores the ticket user id as the Facebook id, GGL uses loginGoogleUser, and any other
		// value, including FLX, uses loginWithUSElrorixInfo. Consent is always passed as false.
		DialogBuilder.showProgressDialog(m_targetActivity);
		Worker.execute(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				User loginUser = null;
				boolean loginSuccess = false;
				String userPlatform = ElrorixApplication
						.getElrorixTicketPlatform();
				if (USER_PLATFORM_FACEBOOK.equals(userPlatform)) {
                    ElrorixApplication
                            .setFacebookId(ElrorixApplication
                                    .getElrorixTicketUserId());
					loginUser = UserDao.loginFBUser(ElrorixApplication
							.getElrorixTicketUserId(), ElrorixApplication
							.getElrorixTicketPlatformId(), false);
				} else if (USER_PLATFORM_GOOGLEPLUS.equals(userPlatform)) {
					loginUser = UserDao.loginGoogleUser(ElrorixApplication
							.getElrorixTicketUserId(), ElrorixApplication
							.getElrorixTicketPlatformId(), false);
				} else {
					loginUser = UserDao.loginWithUSElrorixInfo(
							ElrorixApplication.getElrorixTicketUserId(),
							ElrorixApplication.getElrorixTicketPlatformId());
				}
				if (loginUser != null && loginUser.getUser_id() != null
						&& loginUser.getUser_id().length() > 0) {
					loginSuccess = true;
				}
				return loginSuccess;
			}
		}, new ResultListenerOnUI<Boolean>() {

			@Override
			public void onResultOnUI(Boolean result) {
				if (result) {
					GAnalytics.trackEvent("Login", "Success",
							ElrorixApplication.getCurrentUserEmail());
				}

				// Ticket login data is cleared on success and on error alike.
				ElrorixApplication.clearElrorixTicketLoginData();

				mHandler.sendEmptyMessage(result ? LOGIN_COMPLETE : LOGIN_FAILED);
			}

			@Override
			public <E extends Exception> void onExceptionOnUI(E e) {
				ElrorixApplication.clearElrorixTicketLoginData();
				mHandler.sendEmptyMessage(LOGIN_FAILED);
			}
		});
	}

}
