/*
 * Runs a full-window confirmation step during redemption. It shows a header naming the content
 * provider and, when the provider has a localized studio opt-in string, a checkbox whose text
 * appears in a WebView with a privacy-policy link. The provider name and privacy URL come from
 * ElrorixConfig when it has a value, and from DefaultProviderOptinLinks otherwise. Continue
 * returns RESULT_OK with an optIn extra that combines the incoming flag with the checkbox.
 */
package net.elrorix.android.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wb.elrorix.R;

import java.util.Locale;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ElrorixConfig;
import net.elrorix.android.util.DefaultProviderOptinLinks;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.common.ElrorixActivity;

public class RedemptionConfirmationOptinActivity extends ElrorixActivity implements View.OnClickListener {

	/**
	 * The incoming opt-in flag; once it is true, the result always reports opt-in.
	 */
	private boolean bOptIn = false;
	String contentProvider;
	 private CheckBox studioOptinCheckbox;
	 private WebView studioOptinWebView;
	 private StudioOptInTextWebViewClient studioWebViewClient;
	
	 @Override
	 public void onCreate(Bundle savedState) {
	   super.onCreate(savedState);
	   Intent callerIntent = getIntent();
	   if (callerIntent != null) {
	     bOptIn = callerIntent.getBooleanExtra("optIn", false);
	   }
	   setContentView(R.layout.redemption_optin_page);
	   // Both width and height match the parent, so the window fills the screen.
	   getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	   Bundle optinBundle = callerIntent.getExtras();
	   if (optinBundle != null) {
	     // The provider key decides the header name, the privacy link, and whether the studio
	     // section appears.
	     contentProvider = optinBundle.getString("content_provider");
	   }
	   Button continueBtn = (Button) findViewById(R.id.button_redeem_continue);
	   if (continueBtn != null) {
	     continueBtn.setText(Localizer.get(KEYS.REDEEM_CONTINUEBTN));
	     continueBtn.setOnClickListener(this);
	   }
	   TextView optInHeader = (TextView) findViewById(R.id.textView_redeem_optin_header);
       if (optInHeader != null) {
           String providerName = null;
           ElrorixConfig config = ElrorixApplication.getElrorixConfig();

           if (config != null && config.getProviderName(contentProvider) != null) {
               providerName = config.getProviderName(contentProvider);
           } else {
               providerName = DefaultProviderOptinLinks.getProviderName(contentProvider);
           }

           String headerFormat = Localizer.get(KEYS.OPTIN_HEADER);
           String[] tokenMap = new String[]{"provider_name"};
           String[] replacement = new String[]{providerName};
           // Replaces the provider_name token in the localized header with the resolved provider
           // name.
           String headerText = StringHelper.formatStringWithParameterMappings(headerFormat,tokenMap, replacement);
           optInHeader.setText(headerText);
       }

	   LinearLayout studioSpecificOptinLayout = (LinearLayout) findViewById(R.id.studio_specific_optin_linearlayout);
	   if (studioSpecificOptinLayout != null) {
	     String privacyUrl = getStudioPrivacyPolicyUrl(contentProvider);
	            // The studio section appears only when the provider has a non-empty opt-in string;
	            // otherwise it is hidden and studioOptinCheckbox stays null.
	            if (!StringHelper.isEmpty(Localizer.getStudioOptInString(contentProvider))) {
	              studioOptinCheckbox = (CheckBox) findViewById(R.id.checkBox_studio_specific_optin);
	              studioOptinWebView = (WebView) findViewById(R.id.webView_studio_specific_optin);
	              studioWebViewClient = new StudioOptInTextWebViewClient();
	              studioOptinWebView.setWebViewClient(studioWebViewClient);
	              // The body margin and padding are set to zero so the text lines up with the
	              // checkbox; link taps go to StudioOptInTextWebViewClient.
	              studioOptinWebView.loadDataWithBaseURL(null,
	                  "<html><body style=\"margin: 0; padding: 0; \">" + formatStudioOptinText(contentProvider, privacyUrl)
	                      + "</body></html>", "text/html", "UTF-8",
	                  null);
	              WebSettings webSettings = studioOptinWebView.getSettings();
	              webSettings.setDefaultFontSize(getResources().getInteger(R.integer.nbc_optin_font_size));
	              studioOptinWebView.setBackgroundColor(getResources().getColor(R.color.bg_inactive));
	              studioSpecificOptinLayout.setVisibility(View.VISIBLE);
	            } else {
	              studioSpecificOptinLayout.setVisibility(View.GONE);
	            }
	          }
	        
	}
	 
	 @Override
	 protected int[] getTransitInAnimations(){
	 		// Both entering and leaving use a fade in and fade out pair.
	 		return new int[] {R.anim.abc_fade_in, R.anim.abc_fade_out };
	 	}
	 	
	 	@Override
	 	protected int[] getTransitOutAnimations(){
	 		return new int[] {R.anim.abc_fade_in, R.anim.abc_fade_out};
	 	}
	 
 
	 private String getStudioPrivacyPolicyUrl(String provider){
	        /* use the app locale; for en_US, derive the locale from the
	         * user's country when it maps to a known domain */
	        String currentLocale = ElrorixApplication.getLocale().toString();
	        // For en_US, the locale is rebuilt from the user's country when that country maps to a
	        // domain. For example, a domain whose first language is fr with country CA gives
	        // fr_CA; other locales are used as they are.
	        if (Locale.US.equals(ElrorixApplication.getLocale())) {
	            Localizer.Domains domain = Localizer.Domains.languagesFromCountry(ElrorixApplication.getUserCountry());
	            if (domain!= null){
	                currentLocale = domain.languages[0] + "_" +ElrorixApplication.getUserCountry();
	            }
	        }
	        String privacyUrl = null;
	        ElrorixConfig config = ElrorixApplication.getElrorixConfig();

	        // Config is tried first and the built-in defaults only when config has no URL for this
	        // provider and locale.
	        if (config != null && config.getPrivacyPolicyURL(provider, currentLocale) != null) {
	            privacyUrl = config.getPrivacyPolicyURL(provider, currentLocale);
	        } else {
	            privacyUrl = DefaultProviderOptinLinks.getPrivacyPolicyURL(provider, currentLocale);
	        }
	        return privacyUrl;
	        
	    }
	 
	 
	 private class StudioOptInTextWebViewClient extends WebViewClient {
	      @Override
	      public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	      }
	      @Override
	      public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Every link is opened in a separate WebViewActivity and true is returned, so the
	        // inline opt-in view never navigates away from its text.
	        Intent webViewIntent = new Intent(RedemptionConfirmationOptinActivity.this, WebViewActivity.class);
	        webViewIntent.putExtra("FLIX_URL", url);
	        webViewIntent.putExtra("ZOOM_TAG", true);
	        webViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(webViewIntent);
	        return true;
	      }
	      @Override
	      public void onPageFinished(WebView view, String url) {
	      }
	    }
	 
	    private String formatStudioOptinText(String optinProvider, String privacyUrl) {
	        String text = Localizer.getStudioOptInString(optinProvider);
	        try {
	          // Splits around the first "%s(" marker and the next ")". For example, "Send news
	          // %s(Privacy Policy) now" becomes "Send news " plus a link reading Privacy Policy
	          // plus " now", with each part HTML-encoded. If the marker is missing, substring
	          // throws and the text is returned unchanged.
	          int linkStart = text.indexOf("%s(");
	          int linkEnd = text.indexOf(")", linkStart);
	          String optinText1 = TextUtils.htmlEncode(text.substring(0, linkStart));
	          String optinText2 = TextUtils.htmlEncode(text.substring(linkStart + 3, linkEnd));
	          String optinText3 = TextUtils.htmlEncode(text.substring(linkEnd + 1));
	          text = optinText1 + "<a href=\"" + privacyUrl + "\">" + optinText2 + "</a>" + optinText3;
	        } catch (Exception e) {
	        }
	        return text;
	      }
	 
	 public boolean isStudioOptinChecked() {
		    boolean rtn = false;
		    // Without a studio checkbox, only the incoming flag counts; with one, either a ticked
		    // box or the incoming flag means opt-in.
		    if (studioOptinCheckbox == null) {
		      rtn = bOptIn;
		    } else {
		      rtn = studioOptinCheckbox.isChecked() || bOptIn;
		    }
		    return rtn;
		  }

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.button_redeem_continue:
				Intent data = new Intent();
				data.putExtra("optIn", isStudioOptinChecked());
				// The caller reads the opt-in choice from the optIn extra.
				setResult(RESULT_OK, data);
				this.finish();
				break;
		}
		
	}
	

}
