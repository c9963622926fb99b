/*
 * Stand-in for Google Play services' GoogleApiClient (sign-in through Google+). No Play services
 * are reached. The Google account on the device is named by the system property
 * "stub.google.account" (the Google user id, e.g. "g-1001"; unset = no account). connect() answers
 * on the main thread: onConnected once that account has been chosen as the default account (through
 * ConnectionResult.startResolutionForResult, the account picker), else onConnectionFailed with
 * SIGN_IN_REQUIRED (resolvable only when an account is set). Plus.AccountApi.clearDefaultAccount
 * forgets the choice.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks, mFailedListener);
        }
    }

    /** The account chosen in the picker; shared by all clients, as Play services keep it per app. */
    public static String sDefaultAccount;

    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private boolean mConnected;
    private boolean mConnecting;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        mCallbacks = callbacks;
        mFailedListener = listener;
    }

    public static String getDeviceAccount() {
        String account = System.getProperty("stub.google.account");
        return account == null || account.length() == 0 ? null : account;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                String account = getDeviceAccount();
                if (account != null && account.equals(sDefaultAccount)) {
                    mConnected = true;
                    if (mCallbacks != null) {
                        mCallbacks.onConnected(null);
                    }
                } else if (mFailedListener != null) {
                    mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            account != null));
                }
            }
        });
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void disconnect() {
        mConnected = false;
        mConnecting = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }
}
