/*
 * A developer settings screen that shows and changes app-wide debug flags held in
 * ElrorixApplication: a forced LASP value, server fallback, device fallback, playback asset info
 * display and the client country code. onCreate makes this activity the click listener of every
 * row it finds and fills each value label from the current ElrorixApplication state. onClick
 * changes that state and rewrites the matching label straight away, so the screen and the stored
 * value agree. The country row instead opens CountryGateViewActivity, and onResume reads the
 * country code again, so a value chosen there shows when this screen returns.
 */
package net.elrorix.android.view.dev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.CountryGateViewActivity;
import net.elrorix.android.view.WebViewActivity;
import net.elrorix.android.view.common.ElrorixActivity;

public class ForceLaspActivity extends ElrorixActivity implements View.OnClickListener {

	/**
	 * Request code used when opening the country gate screen; the label refresh comes from
	 * onResume, not from a result callback.
	 */
	private static int COUNTRY_GATE_REQUEST = 291;
	private TextView laspText;
	private TextView serverFallbackText;
	private TextView androidFallbackText;
	private TextView showAssetInfoText;
	private TextView clientCountryText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_page);
		setTitle("Dev Setting");

		// Each row and label is null-checked, so a layout that lacks a row just leaves that
		// setting off the screen.
		RelativeLayout laspRow = (RelativeLayout) findViewById(R.id.lasp_row);
		if (laspRow != null) {
			laspRow.setOnClickListener(this);
		}
		
		RelativeLayout serverFallbackRow = (RelativeLayout) findViewById(R.id.server_fallback_row);
		if (serverFallbackRow != null) {
			serverFallbackRow.setOnClickListener(this);
		}

		RelativeLayout androidFallbackRow = (RelativeLayout) findViewById(R.id.android_fallback_row);
		if (androidFallbackRow != null) {
			androidFallbackRow.setOnClickListener(this);
		}

		RelativeLayout androidAssetInfoRow = (RelativeLayout) findViewById(R.id.android_show_asset_info_row);
		if (androidAssetInfoRow != null) {
			androidAssetInfoRow.setOnClickListener(this);
		}

		RelativeLayout androidClientCountryRow = (RelativeLayout) findViewById(R.id.android_client_country_row);
		if (androidClientCountryRow != null) {
			androidClientCountryRow.setOnClickListener(this);
		}

		laspText = (TextView) findViewById(R.id.lasp_value_text);
		if (laspText != null) {
			String lasp = ElrorixApplication.getForcedLasp().toString();
			laspText.setText(lasp);
		}

		serverFallbackText = (TextView) findViewById(R.id.server_fallback_value);
		if (serverFallbackText != null) {
			serverFallbackText.setText(ElrorixApplication.getServerFallback() ? "ON" : "OFF");
		}

		androidFallbackText = (TextView) findViewById(R.id.android_fallback_value);
		if (androidFallbackText != null) {
			androidFallbackText.setText(ElrorixApplication.getDeviceFallback() ? "ON" : "OFF");
		}

		showAssetInfoText = (TextView) findViewById(R.id.android_show_asset_info_value);
		if (showAssetInfoText != null) {
			showAssetInfoText.setText(ElrorixApplication.getShowPlaybackAssetInfo() ? "ON" : "OFF");
		}

		clientCountryText = (TextView) findViewById(R.id.android_client_country_value);
		if (clientCountryText != null) {
			// A code that StringHelper reports as empty is shown as "Not Set" rather than as a
			// blank label.
			if (!StringHelper.isEmpty(ElrorixApplication.getClientCountryCode())) {
				clientCountryText.setText(ElrorixApplication.getClientCountryCode());
			} else {
				clientCountryText.setText("Not Set");
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, WebViewActivity.class);
		switch (v.getId()) {
		case R.id.lasp_row:
			ContentLocker.Lasp currentValue = ElrorixApplication.getForcedLasp();
			ContentLocker.Lasp newValue = currentValue;
			// Steps through a fixed cycle UNKNOWN → WB → SONIC → UNKNOWN, so a tap while WB is
			// forced stores SONIC. Any other constant goes to default and is written back
			// unchanged.
			switch (currentValue) {
			case UNKNOWN:
				newValue = ContentLocker.Lasp.WB;
				break;
			case WB:
				newValue = ContentLocker.Lasp.SONIC;
				break;
			case SONIC:
				newValue = ContentLocker.Lasp.UNKNOWN;
				break;
			default:
				break;
			}
			// The value is stored before the label is set, so the label always shows what was
			// saved.
			ElrorixApplication.setForceLasp(newValue);
			if (laspText != null) {
				laspText.setText(newValue.toString());
			}
			break;
		case R.id.server_fallback_row:
			// Flips the stored flag. The label then reads the getter again instead of reusing the
			// old value, so a tap while ON stores false and shows "OFF".
			ElrorixApplication.setServerFallback(ElrorixApplication.getServerFallback() ? false : true);
			if (serverFallbackText != null) {
				serverFallbackText.setText(ElrorixApplication.getServerFallback() ? "ON" : "OFF");
			}
			break;
		case R.id.android_fallback_row:
			ElrorixApplication.setDeviceFallback(ElrorixApplication.getDeviceFallback() ? false : true);
			if (androidFallbackText != null) {
				androidFallbackText.setText(ElrorixApplication.getDeviceFallback() ? "ON" : "OFF");
			}
			break;
		case R.id.android_show_asset_info_row:
			ElrorixApplication.setShowPlaybackAssetInfo(ElrorixApplication.getShowPlaybackAssetInfo() ? false : true);
			if (showAssetInfoText != null) {
				showAssetInfoText.setText(ElrorixApplication.getShowPlaybackAssetInfo() ? "ON" : "OFF");
			}
			break;
		case R.id.android_client_country_row:
			Intent countryContentIntent = new Intent(this, CountryGateViewActivity.class);
			// The country label is not updated here; onResume does it once the gate screen closes.
			startActivityForResult(countryContentIntent, COUNTRY_GATE_REQUEST);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Same rule as in onCreate. It runs on every resume because the country code can change
		// while CountryGateViewActivity is in front.
		if (clientCountryText != null) {
			if (!StringHelper.isEmpty(ElrorixApplication.getClientCountryCode())) {
				clientCountryText.setText(ElrorixApplication.getClientCountryCode());
			} else {
				clientCountryText.setText("Not Set");
			}
		}

	}
}
