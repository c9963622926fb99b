/*
 * Reads a login response and writes the user id, email, names, country, auth token, user source
 * and UV link flags into ElrorixApplication's global state. It then returns a User built from the
 * same values. The User's token is read back from ElrorixApplication, so a response without
 * auth_token yields whatever token was stored before. A missing user_id or email is stored as an
 * empty string, while missing names are stored as null.
 */
package net.elrorix.android.data.parser;

import java.util.Locale;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.User;
import net.elrorix.android.util.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUserParser implements Parser<User> {

    @SuppressWarnings("deprecation")
    @Override
    public User parse(JSONObject jsonResponse) throws JSONException {
        JSONObject jo = null;
        if (jsonResponse.has("result")) {
            jo = jsonResponse.getJSONObject("result");
        } else {
            jo = jsonResponse;
        }
        String userId = jo.optString("user_id");
        ElrorixApplication.setUserID(userId);

        String email = jo.optString("email");
        ElrorixApplication.setCurrentUserEmail(email);
        if (jo.has("country")) {
            ElrorixApplication.setUserCountry(jo.getString("country"));
        }

        String firstname = jo.optString("first_name", null);
        ElrorixApplication.setCurrentUserFirstname(firstname);

        String lastname = jo.optString("last_name", null);
        ElrorixApplication.setCurrentUserLastname(lastname);
        // A response that includes auth_token sets the source to FB only; without one it becomes
        // FB plus DC2.
        String usersource[] = { "FB" };
        if (jo != null && jo.has("auth_token")) {
            ElrorixApplication.setAuthToken(jo.getString("auth_token"));
            usersource = new String[] { "FB" };
        } else {
            usersource = new String[] { "FB", "DC2" };
        }
        ElrorixApplication.setUserSource(usersource);
        // Falls back to the application locale; a locale string from the response is used as the
        // language argument of new Locale.
        Locale locale = ElrorixApplication.getLocale();
        if (jo != null && jo.has("locale")) {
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
        User user = new User(ElrorixApplication.getAuthToken(), email, firstname, lastname, userId, usersource, locale, uvLinkPrompt, uvLinked, null, null, null, null, null);
        // A non-empty warning code is copied onto the returned user, which is still returned
        // normally.
        if (jo != null && jo.has("warning")) {
            JSONObject warningObj = jo.getJSONObject("warning");
            String errorCode = warningObj.optString("code");
            if (!StringHelper.isEmpty(errorCode)) {
                user.setErrorCode(errorCode);
            }
        }
        return user;
    }

}
