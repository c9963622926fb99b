/*
 * Web view screen whose JavaScript handler lets the loaded page report a successful password
 * reset, which sets RESULT_OK and closes the activity.
 */
package net.elrorix.android.view;

import android.webkit.JavascriptInterface;

public class ForgotPasswordWebViewActivity extends WebViewActivity {

	@Override
	public WebViewActivity.JavascriptHandler getJsHandler() {
		return new ForgotPasswordJavascriptHandler();
	}

	final class ForgotPasswordJavascriptHandler extends WebViewActivity.JavascriptHandler {

		ForgotPasswordJavascriptHandler() {
			super();
		}

		@JavascriptInterface
		public void onForgotPasswordSuccess() {
			ForgotPasswordWebViewActivity.this.setResult(RESULT_OK);
			ForgotPasswordWebViewActivity.this.finish();
		}

	}
}
