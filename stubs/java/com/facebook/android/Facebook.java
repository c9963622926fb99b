/*
 * Stand-in for the legacy Facebook SDK session (com.facebook.android.Facebook): no Facebook service
 * is reached. The account it signs in is named by the system property "stub.facebook.user" (a
 * Facebook user id such as "fb-1001"; unset = the user cancels the login dialog). Its access token
 * is "token-" + that id, which the back-end stand-in accepts for that id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private String mAccessToken;

    public Facebook(String appId) {
    }

    public boolean isSessionValid() {
        return mAccessToken != null;
    }

    /** The login dialog: answers on the main thread, as the SDK does after its dialog closes. */
    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        final String user = System.getProperty("stub.facebook.user");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.length() == 0) {
                    listener.onCancel();
                    return;
                }
                mAccessToken = "token-" + user;
                Bundle values = new Bundle();
                values.putString("access_token", mAccessToken);
                listener.onComplete(values);
            }
        });
    }

    /** authorize answers by itself, so there is no result to take. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    /** Only "/me" is known: the signed-in user's id; anything else answers a Graph error. */
    public String request(String graphPath) throws MalformedURLException, IOException {
        try {
            String user = System.getProperty("stub.facebook.user");
            if (!"/me".equals(graphPath) || mAccessToken == null || !mAccessToken.equals("token-" + user)) {
                return new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token")
                        .put("type", "OAuthException")).toString();
            }
            return new JSONObject().put("id", user).toString();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
