/*
 * Serves as an abstract base for fragments that hold a Google API client built once the view
 * exists. The client connects in onStart when Play Services is available and reconnects in
 * onResume. It disconnects in onStop if connected. The same fragment is passed as both connection
 * and failure callback, and those callbacks only log the event under one tag.
 */
package net.elrorix.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import net.elrorix.android.data.dao.GooglePlusHelper;
import net.elrorix.android.fragment.common.ElrorixFragment;
import net.elrorix.android.util.utils.ElrorixLogger;

public abstract class GoogleApiFragment extends ElrorixFragment
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Null until onViewCreated, which is why each lifecycle method checks it before use.
     */
    private GoogleApiClient googleApiClient;

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        googleApiClient = GooglePlusHelper.getGoogleApiClient(getActivity(), this, this);
    }

    @Override
    public void onResume() {
        ElrorixLogger.d("FlxGPlus", className + ".onResume: reconnect");
        super.onResume();
        if ( googleApiClient != null ) {
            googleApiClient.reconnect();
        }
    }

    @Override
    public void onStart() {
        ElrorixLogger.d("FlxGPlus", className + ".onStart: connect");
        super.onStart();
        // When Play Services is unavailable the client is never connected; the helper is asked
        // instead to check whether an update is required.
        if ( GooglePlusHelper.isGooglePlayServicesAvailable() ) {
            if ( googleApiClient != null ) {
                googleApiClient.connect();
            }
        } else {
            GooglePlusHelper.checkGooglePlayServicesUpdateRequired(getActivity());
        }
    }

    @Override
    public void onStop() {
        ElrorixLogger.d("FlxGPlus", className + ".onStop: disconnect");
        super.onStop();
        // Disconnects only a connected client, so a stop without a successful connection does
        // nothing but log.
        if ( (googleApiClient != null) && googleApiClient.isConnected() ) {
            googleApiClient.disconnect();
            ElrorixLogger.d("FlxGPlus", className + ".disconnect");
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
