/*
 * Web view screen for repermission, built on the UV-linking web view. Its JavaScript handler
 * merges the newly granted terms-of-use countries into the stored list and closes with RESULT_OK,
 * or closes through doCancelWebView when the page cancels.
 */
package net.elrorix.android.view;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.analytics.Omniture;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.utils.ElrorixLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class RepermissionWebViewActivity extends UVLinkingWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public JavascriptHandler getJsHandler() {
		return new RepermissionJavascriptHandler();
	}

	protected class RepermissionJavascriptHandler extends UVLinkingJavascriptHandler {

		@Override
		@JavascriptInterface
		public void repermissionSuccess(String response) {
			ElrorixLogger.d("FlxMain", "RepermissionWebViewActivity.repermissionSuccess: " + response);
			try {
				final JSONObject jsonObj = new JSONObject(response);
				// Unlike the registration screen, the response here is a single JSON object whose
				// "tou_countries_list[]" key holds a comma-separated string.
				final String tou_countries_string = jsonObj.getString("tou_countries_list[]");
				final List<String> newList = Arrays.asList(tou_countries_string.split(","));
				final List<String> currentList = new ArrayList<String>();

				if (ElrorixApplication.getUserTou() != null) {
					currentList.addAll(Arrays.asList(ElrorixApplication.getUserTou()));
				}
				// New countries are appended after the stored ones without removing duplicates.
				// For example, stored [US] plus "GB,US" gives [US, GB, US].
				currentList.addAll(newList);
				ElrorixApplication.setUserTou(currentList.toArray(new String[currentList.size()]));

				GAnalytics.trackEvent("Repermission", "Success", ElrorixApplication.getCurrentUserEmail());
				// A single country is reported as itself, and several as the list's text form, for
				// example [GB, FR].
				Omniture.trackRepermission(newList.size() == 1 ? newList.get(0) : newList.toString());
				setResult(RESULT_OK);
				finish();
			} catch (JSONException jex) {
				ElrorixLogger.e("FlxMain", jex.getLocalizedMessage());
				// response parsing error
				GAnalytics.trackEvent("Repermission", "Fail", jex.getLocalizedMessage());
				// On any failure the activity stays open and the error is passed to
				// ExceptionHandler.
				ExceptionHandler.handleException(jex, RepermissionWebViewActivity.this, null);
			} catch (Exception ex) {
				ElrorixLogger.e("FlxMain", ex.getLocalizedMessage(), ex);
				ExceptionHandler.handleException(ex, RepermissionWebViewActivity.this, null);
			}
		}

		@JavascriptInterface
		public void cancelRepermission() {
			ElrorixLogger.d("FlxMain", "RepermissionWebViewActivity.cancelRepermission");
			doCancelWebView();
		}

	}
}
