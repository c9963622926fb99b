/*
 * Reads a Google sign-in response into a User and, as a side effect, stores the user id, email,
 * country, names, auth token, user source and UV flags in ElrorixApplication's session state.
 */
package net.elrorix.android.data.parser;

import java.util.Locale;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.User;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUserParser implements Parser<User> {
    
    @Override
    public User parse(JSONObject jsonResponse) throws JSONException {
        JSONObject jo = jsonResponse.has("result") ? jsonResponse.getJSONObject("result") : jsonResponse;

        // Missing user_id or email become empty strings, while missing names become null; country
        // is stored only when present, so an earlier value survives.
        final String userId = jo.optString("user_id");
        ElrorixApplication.setUserID(userId);
        final String email = jo.optString("email");
        ElrorixApplication.setCurrentUserEmail(email);
        if (jo.has("country")) {
            ElrorixApplication.setUserCountry(jo.getString("country"));
        }
        
        final String firstname = jo.optString("first_name", null);
        ElrorixApplication.setCurrentUserFirstname(firstname);
        final String lastname = jo.optString("last_name", null);
        ElrorixApplication.setCurrentUserLastname(lastname);
        
        final String[] usersource;
        // With an auth_token the source is only GOOGLE_PLUS; without one DC2 is added and the
        // previously stored token is left untouched.
        if (jo != null && jo.has("auth_token")) {
            ElrorixApplication.setAuthToken(jo.getString("auth_token"));
            usersource = new String[]{"GOOGLE_PLUS"};
        } else {
            usersource = new String[]{"GOOGLE_PLUS", "DC2"};
        }
        ElrorixApplication.setUserSource(usersource);

        Locale locale = ElrorixApplication.getLocale();
        if (jo != null && jo.has("locale")) {
            // The locale string is used as a language code only, so "fr" gives Locale("fr") with
            // no country.
            locale = new Locale(jo.getString("locale"));
        }
        
        boolean uvLinkPrompt = false;
        boolean uvLinked = false;
        if (jo != null) {
            uvLinkPrompt = jo.optBoolean("uv_link_prompt", false);
			ElrorixApplication.setUvLinkPrompt(uvLinkPrompt);
            uvLinked = jo.optBoolean("uv_linked", false);
			ElrorixApplication.setUvLinked(uvLinked);
        }
        
        // The token is read back from ElrorixApplication, so a response without auth_token yields
        // a User carrying whatever token was stored before.
        return new User(ElrorixApplication.getAuthToken(), email, firstname, lastname, userId, usersource, locale, uvLinkPrompt, uvLinked, null, null, null, null, null);
    }
}
