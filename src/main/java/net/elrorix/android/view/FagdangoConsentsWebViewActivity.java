/*
 * A web view screen whose page reports a legal consent choice through JavaScript. Agreeing
 * finishes with RESULT_OK, and cancelling finishes without setting a result.
 */
package net.elrorix.android.view;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import net.elrorix.android.util.utils.ElrorixLogger;

public class FagdangoConsentsWebViewActivity extends WebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public WebViewActivity.JavascriptHandler getJsHandler() {
		return new FandangoConsentsJavascriptHandler();
	}
	
	protected class FandangoConsentsJavascriptHandler extends WebViewActivity.JavascriptHandler {
		FandangoConsentsJavascriptHandler() {
			super();
		}

		/**
		 * JavascriptInterface exposes this method to page script. WebView calls it on a background
		 * thread, not the UI thread.
		 */
		@JavascriptInterface
		public void legalConsentAgree() {
			ElrorixLogger.d("FlxMain", "FagdangoConsentsWebViewActivity.legalConsentAgree: ");
			setResult(RESULT_OK);
			finish();
		}
		
		@JavascriptInterface
		public void legalConsentCancel() {
			ElrorixLogger.d("FlxMain", "FagdangoConsentsWebViewActivity.legalConsentCancel");
			finish();
		}
	}
	
}
