/*
 * Stand-in for Google Play services' GoogleAuthUtil: hands out the access token "token-" + account
 * for the device account chosen as default (see GoogleApiClient); the back-end stand-in accepts it
 * for that Google user id. Other accounts fail.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || !accountName.equals(GoogleApiClient.sDefaultAccount)) {
            throw new GoogleAuthException("BadAuthentication");
        }
        return "token-" + accountName;
    }

    /** Tokens are derived from the account, so there is nothing cached to drop. */
    public static void invalidateToken(Context context, String token) {
    }
}
