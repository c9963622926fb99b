/*
 * Google sign-in through Play services: the API client for a screen, and the check that Play
 * services are there and up to date.
 */
package net.elrorix.android.data.dao;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.util.utils.ElrorixLogger;

public final class GooglePlusHelper {
    /** The scopes of the access token the back end checks: the profile and the e-mail address. */
    public static final String ACCESS_TOKEN_SCOPES =
            "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email";

    private static final int REQUEST_PLAY_SERVICES = 7867;

    private GooglePlusHelper() {
    }

    public static boolean isGooglePlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(ElrorixApplication.getContext())
                == ConnectionResult.SUCCESS;
    }

    /** Shows Play services' own dialog when the user can install or update them; true when it was shown. */
    public static boolean checkGooglePlayServicesUpdateRequired(Activity activity) {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        ElrorixLogger.d("FlxGPlus", "GooglePlusHelper: Play services status " + code);
        if (code != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(code)
                && activity != null && !activity.isFinishing()) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, activity, REQUEST_PLAY_SERVICES);
            if (dialog != null) {
                dialog.show();
                return true;
            }
        }
        return false;
    }

    public static GoogleApiClient getGoogleApiClient(Activity activity, GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener listener) {
        return new GoogleApiClient.Builder(activity).addConnectionCallbacks(callbacks)
                .addOnConnectionFailedListener(listener).build();
    }
}
