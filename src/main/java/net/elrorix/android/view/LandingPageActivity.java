/*
 * Fragment for the signed-out start screen: redeem, sign-in, Facebook, Google and register
 * buttons, plus a legal-links footer and a version label. onCreateView wraps the inflated layout
 * in a FrameLayout it keeps. onConfigurationChanged can then swap in a fresh inflation and rerun
 * initUI without recreating the fragment. initUI looks up and localizes the views, links the terms
 * and privacy text to web pages, and hands the login buttons and Google client to
 * ElrorixLoginUtils. That object then receives the Google connection callbacks and activity
 * results. The redeem button's visibility follows canRedeemInCurrentCountryRedeem and is refreshed
 * on resume and on a client-country change.
 */
package net.elrorix.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.wb.elrorix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.fragment.GoogleApiFragment;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.service.ElrorixAPI;
import net.elrorix.android.util.ElrorixLoginUtils;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.widget.LinkEnabledTextView;
import net.elrorix.android.view.widget.TextLinkClickListener;

public class LandingPageActivity extends GoogleApiFragment implements View.OnClickListener,
		net.elrorix.android.view.widget.TextLinkClickListener, ElrorixApplication.ClientCountryListenerInterface {

	private Button button_start;
	private Button button_sign_in;
	private Button button_facebook_login;
	private Button new_toflixster;
	private FrameLayout frameLayout;
	/**
	 * Recreated on every initUI call, so after a configuration change it refers to the newly
	 * inflated buttons.
	 */
	private ElrorixLoginUtils loginUtils;
	private boolean showUseElrorixTicketDialog = true;

	private LinkEnabledTextView linkedLegalLinks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		frameLayout = new FrameLayout(getActivity());
		View inflatedView = inflater.inflate(this.getViewId(), container, false);
		// Registers for country changes; onClientCountryChanged then updates the redeem button.
		ElrorixApplication.addClientCountryListener(this);
		frameLayout.addView(inflatedView);
		return frameLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.initUI();
	}

	public void initUI() {
		View v = this.getView();
		this.resetVersionText();
		this.button_start = (Button) v.findViewById(R.id.button_start);
		if (null != this.button_start) {
			this.button_start.setText(Localizer.get(KEYS.REDEEM_REDEEMBTN));
			this.button_start.setOnClickListener(this);
			// INVISIBLE rather than GONE keeps the button's space, so the rest of the layout does
			// not shift when redeeming is unavailable.
			if (ElrorixApplication.canRedeemInCurrentCountryRedeem()) {
				this.button_start.setVisibility(View.VISIBLE);
			} else {
				this.button_start.setVisibility(View.INVISIBLE);
			}
		}
		this.button_sign_in = (Button) v.findViewById(R.id.button_sign_in);
		// Unlike button_start, the sign-in and register buttons are used without a null check, so
		// the layout must contain them.
		this.button_sign_in.setText(Localizer.get(KEYS.LOGIN_LOGINBTN));
		this.button_facebook_login = (Button) v.findViewById(R.id.button_fb_login);
		Button google_button = (Button) v.findViewById(R.id.google_sign_in_button);
		this.new_toflixster = (Button) v.findViewById(R.id.button_register);
		this.new_toflixster.setText(Localizer.get(KEYS.HEADER_REGISTER));

		this.linkedLegalLinks = (LinkEnabledTextView) v.findViewById(R.id.linked_legal_links);
		if (null != this.linkedLegalLinks) {
			String linkedText = Localizer.get(KEYS.FOOTER_SOCIAL_TERMS);
			if (StringHelper.isEmpty(linkedText)) { // If KEYS.FOOTER_SOCIAL_TERMS
													// is empty then use
													// KEYS.FOOTER_FACEBOOK_GOOGLE
				linkedText = Localizer.get(KEYS.FOOTER_FACEBOOK_GOOGLE);
			}
			this.linkedLegalLinks.setTextColor(getResources().getColor(R.color.elrorix_login_page_button_text_color));
			this.linkedLegalLinks.setLinkTextColor(getResources().getColor(R.color.elrorix_text_blue));
			// Text without a %terms placeholder is linked by matching the terms
			// and privacy labels; otherwise the %terms/%privacy placeholders are
			// replaced by links.
			if (!linkedText.contains("%terms")) {
				List<String> textLinks = new ArrayList<String>();
				// onTextLinkClick compares the clicked text with the bare labels, without these
				// parentheses.
				textLinks.add("(" + Localizer.get(KEYS.FOOTER_TERMS) + ")");
				textLinks.add("(" + Localizer.get(KEYS.FOOTER_PRIVACY) + ")");
				linkedLegalLinks.setCheckPatterns(textLinks);
				linkedLegalLinks.gatherLinksForText(linkedText);
				linkedLegalLinks.setOnTextLinkClickListener(this);
			} else {
				final List<String> variableArray = new ArrayList<String>();
				variableArray.add("%terms");
				variableArray.add("%privacy");
				// The listener below uses the returned map as clicked text → placeholder. Clicks
				// whose lookup is neither %terms nor %privacy are ignored.
				final HashMap<String, String> variableMap = linkedLegalLinks.gatherLinksForNewFormattedText(linkedText,
						variableArray);
				linkedLegalLinks.setOnTextLinkClickListener(new TextLinkClickListener() {
					@Override
					public void onTextLinkClick(View textView, String clickedString) {
						String variable = variableMap.get(clickedString);
						if (variableArray.contains(variable)) {
							if (ElrorixApplication.isConnected()) {
								String url;
								// Index 0 is %terms; any other matched placeholder can only be
								// %privacy.
								if (variable.equals(variableArray.get(0))) {
									url = ElrorixAPI.getTermsUrl();
								} else {
									url = ElrorixAPI.getPrivacyUrl();
								}
								Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);
								webViewIntent.putExtra("FLIX_URL", url);
								webViewIntent.putExtra("ZOOM_TAG", true);
								webViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(webViewIntent);
							} else {
								DialogBuilder.showNoInternetDialog(getActivity());
							}
						}
					}
				});
			}
			MovementMethod m = this.linkedLegalLinks.getMovementMethod();
			// Link spans react to taps only under LinkMovementMethod, so it is installed when
			// links are clickable and no such method is set yet.
			if ((m == null || !(m instanceof LinkMovementMethod)) && this.linkedLegalLinks.getLinksClickable()) {
				this.linkedLegalLinks.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}

		this.loginUtils = new ElrorixLoginUtils(this, this.button_sign_in, this.button_facebook_login,
				this.new_toflixster, google_button, this.getGoogleApiClient(), null);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onTextLinkClick(View textView, String clickedString) {
		// Handles the label-matching branch of initUI. Text that is neither the terms nor the
		// privacy label does nothing. When offline, the no-internet dialog is shown instead of a
		// page.
		if (clickedString.equals(Localizer.get(KEYS.FOOTER_TERMS))
				|| clickedString.equals(Localizer.get(KEYS.FOOTER_PRIVACY))) {
			if (ElrorixApplication.isConnected()) {
				String url;
				if (clickedString.equals(Localizer.get(KEYS.FOOTER_TERMS))) {
					url = ElrorixAPI.getTermsUrl();
				} else {
					url = ElrorixAPI.getPrivacyUrl();
				}
				Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);
				webViewIntent.putExtra("FLIX_URL", url);
				webViewIntent.putExtra("ZOOM_TAG", true);
				webViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(webViewIntent);
			} else {
				DialogBuilder.showNoInternetDialog(this.getActivity());
			}
		}
	}

	protected int getViewId() {
		return R.layout.landing_page;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the fragment returns, so the menu, the version text and the redeem button
		// reflect any changes made while it was away.
		Elrorix.getInstance().resetMenuItems();
		this.resetVersionText();
		if (null != this.button_start) {
			if (ElrorixApplication.canRedeemInCurrentCountryRedeem()) {
				this.button_start.setVisibility(View.VISIBLE);
			} else {
				this.button_start.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * ClientCountryListenerInterface
	 */
	@Override
	public void onClientCountryChanged() {
		if (null != this.getActivity()) {
			// View visibility must change on the UI thread, whatever thread reports the country
			// change. The null check skips the update when the fragment is not attached.
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != LandingPageActivity.this.button_start) {
						if (ElrorixApplication.canRedeemInCurrentCountryRedeem()) {
							LandingPageActivity.this.button_start.setVisibility(View.VISIBLE);
						} else {
							LandingPageActivity.this.button_start.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getView() returns this frameLayout, so after the old child is removed, initUI's lookups
		// find only the views of the new inflation.
		this.frameLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(this.getViewId(), null);
		this.frameLayout.addView(view);
		this.initUI();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ElrorixApplication.removeClientCountryListener(this);
	}

	private void resetVersionText() {
		// getView() must be non-null, which holds for both callers, initUI and onResume, because
		// each runs after the view exists.
		TextView versionLbl = (TextView) this.getView().findViewById(R.id.version_number);
		versionLbl.setText(ElrorixApplication.getVersionText());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_start:
			Elrorix.getInstance().loadRedemptionTab();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// loginUtils gets the first look at every result. Only results it does not handle fall
		// through, and only request code 32665 is passed on. If loginUtils is null, no result is
		// handled.
		if (this.loginUtils != null && !this.loginUtils.handleActivityResult(requestCode, resultCode, data)) {
			switch (requestCode) {
			case 32665: // Facebook authorize request
				ElrorixApplication.getFacebook().authorizeCallback(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	public void onPause() {
		// Dismisses any dialog from DialogBuilder before the screen is paused, so it does not
		// outlive the visible screen.
		DialogBuilder.dismissDialog();
		super.onPause();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		super.onConnectionFailed(result);
		// The superclass handles the callback first; then the login helper reacts. The other two
		// connection callbacks follow the same order.
		this.loginUtils.onConnectionFailed(result);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		this.loginUtils.onConnected(connectionHint);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		super.onConnectionSuspended(cause);
		this.loginUtils.onConnectionSuspended(cause);
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogBuilder.dismissDialog();
			if (msg.what == ElrorixLoginUtils.LOGIN_COMPLETE) {
				Elrorix.getInstance().reloadStartupPage();
			}
		}
	};
}
