/*
 * Shows a web page in the app: the URL comes in the "FLIX_URL" extra, "ZOOM_TAG" turns zoom on and
 * "JAVA_NATIVEBRIDGE" is a javascript: URL run once the page has loaded (loadNativeBridgeUrl).
 * The page calls back into the app through getJsHandler(), registered as "NativeBridge".
 */
package net.elrorix.android.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.common.ElrorixActivity;

public class WebViewActivity extends ElrorixActivity {
    protected Intent callerIntent;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callerIntent = getIntent();
        initUI();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    protected void initUI() {
        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        boolean zoom = callerIntent.getBooleanExtra("ZOOM_TAG", false);
        settings.setSupportZoom(zoom);
        settings.setBuiltInZoomControls(zoom);
        if (!StringHelper.isEmpty(ElrorixApplication.getUserAgent())) {
            settings.setUserAgentString(ElrorixApplication.getUserAgent());
        }
        if (ElrorixApplication.isWebviewReload()) {
            // The language changed since the last page: do not serve cached pages of the old one.
            webView.clearCache(true);
            ElrorixApplication.setWebviewReload(false);
        }
        webView.addJavascriptInterface(getJsHandler(), "NativeBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadNativeBridgeUrl(view);
            }
        });
        String url = callerIntent.getStringExtra("FLIX_URL");
        if (url != null) {
            webView.loadUrl(url, Collections.singletonMap("Accept-Language",
                    ElrorixApplication.getWebViewLangCode()));
        }
    }

    public void loadNativeBridgeUrl(WebView webview) {
        String bridge = callerIntent.getStringExtra("JAVA_NATIVEBRIDGE");
        if (!StringHelper.isEmpty(bridge)) {
            webview.loadUrl(bridge);
        }
    }

    public JavascriptHandler getJsHandler() {
        return new JavascriptHandler();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /** Methods the page calls on the "NativeBridge" object. */
    public class JavascriptHandler implements JavascriptCallback {
        @JavascriptInterface
        public void appLoaded() {
            ElrorixLogger.d("FlxMain", getClass().getSimpleName() + ".appLoaded");
        }
    }
}
