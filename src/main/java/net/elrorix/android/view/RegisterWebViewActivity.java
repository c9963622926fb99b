/*
 * Web view screen for registration. After the page bridge loads, it passes the caller's redemption
 * validation JSON into the page, and the page reports back through JavaScript interface calls.
 * When registration or UV linking completes, the handler parses the user, stores the UV-linked
 * flag and logs analytics. It then always finishes with RESULT_OK, even when parsing fails. A
 * repermission callback replaces the stored terms-of-use country list.
 */
package net.elrorix.android.view;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.analytics.Omniture;
import net.elrorix.android.data.parser.UserParser;
import net.elrorix.android.model.flixmodel.User;
import net.elrorix.android.util.utils.ElrorixLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWebViewActivity extends WebViewActivity {
	public static final String FACEBOOK_USER_VALUES = "fb_user_values";
	public static final String PASSWORD_LOGIN = "password_login";
	public static final String EMAIL_LOGIN = "email_login";
	public static final String FACEBOOK_REG_KEY = "is_fb_reg";

	/**
	 * Raw JSON from the "JSON_STRING" extra. When it is null, nothing is sent to the page.
	 */
	private String validateTokenJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (callerIntent != null) {
			validateTokenJson = callerIntent.getStringExtra("JSON_STRING");
		}
	}

	@Override
	public JavascriptHandler getJsHandler() {
		return new RegistrationJavascriptHandler();
	}

	@Override
	public void loadNativeBridgeUrl(WebView webview) {
		super.loadNativeBridgeUrl(webview);

		if (validateTokenJson != null) {
			String setRedemption = "javascript:FLX.NativeBridge.setRedemptionResponse('"
					// escape the JSON as a JavaScript string literal
					+ escapeJsString(validateTokenJson) + "');";
			webview.loadUrl(setRedemption);
			ElrorixLogger.d("FlxMain", "loadNativeBridgeUrl:"
					+ setRedemption);
		}
	}

	/**
	 * Puts a backslash before backslashes and both quote kinds. Control characters, '%', '<', '>'
	 * and the two Unicode line and paragraph separators become a backslash-u escape with four hex
	 * digits. This lets the value sit inside a single-quoted JavaScript literal in a javascript:
	 * URL. For example, it's becomes it\'s, and '<' becomes backslash, u, 003c.
	 */
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	final class RegistrationJavascriptHandler extends JavascriptHandler {
		@JavascriptInterface
		public void onRegistrationComplete(final String response) {
			onRegistrationComplete_priv(response, false);
		}

		@JavascriptInterface
		public void uvLinkSuccess(final String response) {
			onRegistrationComplete_priv(response, true);
		}

		private void onRegistrationComplete_priv(final String response,
				boolean uvLink) {
			ElrorixLogger.d("FlxMain",
					"RegisterWebViewActivity.onRegistrationComplete_priv: uvLink="
							+ uvLink + ", response=" + response);
			// Starts as the caller's uvLink flag but is replaced by the parsed user's flag when
			// parsing succeeds. The caller's flag only decides which failure event is logged.
			boolean checkedUVLinked = uvLink;

			try {
				// A missing auth_token or email throws JSONException, which skips the user parse
				// and the UV-link update.
				JSONObject jsonObj = new JSONObject(response);
				// throws if the auth token is missing
				jsonObj.getString("auth_token");

				String email = jsonObj.getString("email");
				User user = (new UserParser()).parse(jsonObj);

				checkedUVLinked = user.isUvLinked(); // override UVLink
				ElrorixApplication.setUvLinked(user.isUvLinked());

				if (checkedUVLinked) {
					GAnalytics.trackEvent("UVLink-Registration", "Success",
							email);
					Omniture.trackUvLink();
				} else {
					GAnalytics.trackEvent("Registration", "Success", email);
				}
			} catch (JSONException jex) {
				ElrorixLogger.e("FlxMain", jex.getLocalizedMessage());
				// response parsing error

				if (checkedUVLinked) {
					GAnalytics.trackEvent("UVLink-Registration", "Fail",
							jex.getLocalizedMessage());
				} else {
					GAnalytics.trackEvent("Registration", "Fail",
							jex.getLocalizedMessage());
				}
			}

			// Reached after both success and a parse failure, so the caller always gets RESULT_OK
			// and this screen always closes.
			ElrorixApplication.setResetTab(true);

			// ----- set a Result to tell the caller activity to finish itself
			setResult(RESULT_OK);
			finish();
		}

		@Override
		@JavascriptInterface
		public void appLoaded() {
			ElrorixLogger.d("FlxMain", "RegisterWebViewActivity: Web App Loaded ");

		}

		@JavascriptInterface
		public void repermissionSuccess(String response) {
			ElrorixLogger.d("FlxMain", "RegisterWebViewActivity.repermissionSuccess: " + response);
			try {
				// The response is a JSON array. The first object's comma-separated
				// tou_countries_list replaces the stored list outright; for example, "US,GB"
				// stores [US, GB]. A parse error is only logged and the screen stays open.
				JSONArray jsonArray = new JSONArray(response);
				JSONObject jsonObj = jsonArray.optJSONObject(0);
				final String tou_countries_string = jsonObj.getString("tou_countries_list");
				final String[] newList = tou_countries_string.split(",");
				ElrorixApplication.setUserTou(newList);
			} catch (JSONException jex) {
				ElrorixLogger.e("FlxMain",
						"RegisterWebViewActivity.repermissionSuccess: " + jex.getLocalizedMessage());
			}
		}
	}
}
