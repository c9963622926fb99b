/*
 * Web flow that links the signed-in account with a UV account (started for result, request code
 * 1401). The page reports the outcome through UVLinkingJavascriptHandler: a link or repermission
 * success closes the screen with RESULT_OK, doCancelWebView closes it with RESULT_CANCELED.
 */
package net.elrorix.android.view;

import android.webkit.JavascriptInterface;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.analytics.Omniture;
import net.elrorix.android.util.utils.ElrorixLogger;

public class UVLinkingWebViewActivity extends WebViewActivity {

    @Override
    public JavascriptHandler getJsHandler() {
        return new UVLinkingJavascriptHandler();
    }

    protected void doCancelWebView() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected class UVLinkingJavascriptHandler extends JavascriptHandler {
        @JavascriptInterface
        public void uvLinkSuccess(String response) {
            ElrorixLogger.d("FlxMain", "UVLinkingWebViewActivity.uvLinkSuccess: " + response);
            ElrorixApplication.setUvLinked(true);
            GAnalytics.trackEvent("UVLink", "Success", ElrorixApplication.getCurrentUserEmail());
            Omniture.trackUvLink();
            setResult(RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void repermissionSuccess(String response) {
            ElrorixLogger.d("FlxMain", "UVLinkingWebViewActivity.repermissionSuccess: " + response);
            setResult(RESULT_OK);
            finish();
        }
    }
}
