/*
 * Stand-in for Google Play services' ConnectionResult. A resolvable SIGN_IN_REQUIRED result is the
 * account picker: startResolutionForResult chooses the device account (see GoogleApiClient) and
 * returns RESULT_OK to the activity under the request code, as the picker activity would (where the
 * activity cannot take a pending result, it throws SendIntentException after choosing the account).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;
    private final boolean mResolution;

    public ConnectionResult(int errorCode, boolean hasResolution) {
        mErrorCode = errorCode;
        mResolution = hasResolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mResolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!mResolution) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        GoogleApiClient.sDefaultAccount = GoogleApiClient.getDeviceAccount();
        PendingIntent result = activity.createPendingResult(requestCode, new Intent(), PendingIntent.FLAG_ONE_SHOT);
        if (result == null) {
            // no way to return the result (a host without an activity manager): the caller
            // reconnects, which now finds the chosen account
            throw new IntentSender.SendIntentException("no result channel");
        }
        try {
            result.send(Activity.RESULT_OK);
        } catch (PendingIntent.CanceledException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + mErrorCode + ", resolution=" + mResolution + "}";
    }
}
