/*
 * Base activity that owns a GoogleApiClient for its subclasses and ties its connection to the
 * lifecycle. onCreate builds the client with this activity as both the connection and the failure
 * callback. onStart connects only when Play services are available; otherwise it asks
 * GooglePlusHelper to check whether an update is required. onResume reconnects and onStop
 * disconnects only a connected client. The callbacks here only log, so subclasses override them to
 * act.
 */
package net.elrorix.android.view;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import net.elrorix.android.data.dao.GooglePlusHelper;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.view.common.ElrorixActivity;

public abstract class GoogleApiActivity extends ElrorixActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private GoogleApiClient googleApiClient;

	/**
	 * May return null, as the null checks in the lifecycle methods allow.
	 */
	public GoogleApiClient getGoogleApiClient() {
		return this.googleApiClient;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.googleApiClient = GooglePlusHelper.getGoogleApiClient(this, this, this);
	}

	@Override
	protected void onResume() {
		ElrorixLogger.d("FlxGPlus", className + ".onResume: reconnect");
		super.onResume();
		if (null != this.googleApiClient) {
			// This runs on every resume, including right after the connect issued by onStart.
			this.googleApiClient.reconnect();
		}
	}

	@Override
	protected void onStart() {
		ElrorixLogger.d("FlxGPlus", className + ".onStart: connect");
		super.onStart();
		if (GooglePlusHelper.isGooglePlayServicesAvailable()) {
			if (null != this.googleApiClient) {
				this.googleApiClient.connect();
			}
		} else {
			GooglePlusHelper.checkGooglePlayServicesUpdateRequired(this);
		}
	}

	@Override
	protected void onStop() {
		ElrorixLogger.d("FlxGPlus", className + ".onStop: disconnect");
		super.onStop();
		if (null != this.googleApiClient) {
			if (this.googleApiClient.isConnected() || this.googleApiClient.isConnecting()) {
				this.googleApiClient.disconnect();
				ElrorixLogger.d("FlxGPlus", className + ".disconnect");
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		ElrorixLogger.d("FlxGPlus", className + ".onConnected: " + connectionHint);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		ElrorixLogger.d("FlxGPlus", className + ".onConnectionSuspended: " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		ElrorixLogger.d("FlxGPlus", className + ".onConnectionFailed: " + result);
	}
}
