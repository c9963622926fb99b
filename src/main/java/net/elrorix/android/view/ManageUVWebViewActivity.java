/*
 * A WebViewActivity whose back button can be turned off through the caller's can_cancel extra.
 */
package net.elrorix.android.view;

import android.os.Bundle;
import android.webkit.WebView;

public class ManageUVWebViewActivity extends WebViewActivity { 
    

    boolean bCanCancel = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	protected void initUI() {
    	super.initUI();
    	
        // Read after super.initUI; a missing can_cancel key reads as false, which disables back.
        bCanCancel = callerIntent.getExtras().getBoolean("can_cancel");
        if (!bCanCancel){
        }
	}

    
    @Override
    public void onBackPressed(){
    	// When cancelling is not allowed, back presses are ignored.
    	if (bCanCancel) super.onBackPressed();
    }
    
    @Override
    public void loadNativeBridgeUrl(WebView webview){
        super.loadNativeBridgeUrl(webview);
    }
}
