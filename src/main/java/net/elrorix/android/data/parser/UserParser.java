/*
 * Reads a user or login response, optionally wrapped in "result", copies auth, profile, UV link
 * and language settings into static ElrorixApplication state, and builds a User. The User is
 * partly assembled from that state: auth token, user ID and source are read back from
 * ElrorixApplication rather than from the JSON, so the setters must run before construction.
 * Several absent keys leave stored values in place, while sources, uv_link_prompt and uv_linked
 * are always overwritten.
 */
package net.elrorix.android.data.parser;

import com.crashlytics.android.Crashlytics;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.database.ContentDataSource;
import net.elrorix.android.model.flixmodel.User;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides returning the User, parsing stores auth and profile fields in ElrorixApplication as a
 * side effect.
 */
public final class UserParser implements Parser<User> {

    @Override
    public User parse(JSONObject jsonResponse) throws JSONException {
        JSONObject jo = jsonResponse;
        if(jsonResponse.has("result")) {
            jo = jsonResponse.getJSONObject("result");
        }
        // These are overwritten only when present, so a response without auth_token or user_id
        // keeps the previously stored values, which the User below then carries.
        if(jo.has("auth_token")) {
            ElrorixApplication.setAuthToken(jo.getString("auth_token"));
        }
        if(jo.has("user_id")) {
            ElrorixApplication.setUserID(jo.getString("user_id"));
        }
        // Unlike the fields around it, a missing sources key clears the stored value to an empty
        // string.
        if(jo.has("sources")) {
            ElrorixApplication.setUserSource(jo.getString("sources"));
        } else {
            ElrorixApplication.setUserSource("");
        }
        if(jo.has("email")) {
            ElrorixApplication.setCurrentUserEmail(jo.getString("email"));
        }
        if(jo.has("country")) {
            ElrorixApplication.setUserCountry(jo.getString("country"));
        }
        // A missing name falls back to the stored one and is written back unchanged. Stored names
        // keep their raw, still-encoded form, because decoding below applies only to the values
        // given to the User.
        String firstname = jo.optString("first_name", ElrorixApplication.getUserFirstname());
        String lastname = jo.optString("last_name", ElrorixApplication.getUserLastname());
        ElrorixApplication.setCurrentUserFirstname(firstname);
        ElrorixApplication.setCurrentUserLastname(lastname);
        
        Locale locale = ElrorixApplication.getLocale();
        if(jo.has("locale")) {
            // The locale value is passed as a language code and applies only to the returned User.
            // It is not stored in ElrorixApplication.
            locale = new Locale(jo.getString("locale"));
        } 
        // URL decoding turns "a+b" or "a%20b" into "a b". If only the last name fails to decode,
        // the first name stays decoded and the last name keeps its raw form.
        try {
            firstname = URLDecoder.decode(firstname, "UTF-8");
            lastname = URLDecoder.decode(lastname, "UTF-8");
        } catch (Exception ex) {
        }
        boolean uvLinkPrompt = jo.optBoolean("uv_link_prompt", false);
        ElrorixApplication.setUvLinkPrompt(uvLinkPrompt);
        // optBoolean treats a missing key as false, so any response without uv_linked also
        // triggers deleteContentsForCurrentUser(true).
        boolean uvLinked = jo.optBoolean("uv_linked", false);
        ElrorixApplication.setUvLinked(uvLinked);
        if (!uvLinked) {
            ContentDataSource.deleteContentsForCurrentUser(true);
        }
        List<String> touCountryList = new ArrayList<String>();
        JSONArray countryArray = jo.optJSONArray("tou_countries_list");
        for (int i = 0; countryArray != null && i < countryArray.length(); i++) {
            try {
                // Codes are upper-cased with the US locale, so "us" becomes "US" whatever the
                // device language is. An element that throws is skipped.
                String ctry = countryArray.get(i).toString().toUpperCase(Locale.US);
                touCountryList.add(ctry);
            } catch (Exception e) {
            }
        }
        // An empty or missing list leaves the stored TOU countries untouched, though the User
        // still receives the empty list.
        if(touCountryList.size() > 0) {
            ElrorixApplication.setUserTou(touCountryList.toArray(new String[touCountryList.size()]));
        }
        String uvPrimaryEmail = jo.optString("uv_primary_email");
        
        String audioPref = jo.optString("audio_language");
        // Empty preferences are not stored, but the User below still receives them as given.
        if (!StringHelper.isEmpty(audioPref)) {
            ElrorixApplication.setGlobalAudioPref(audioPref);
        }
        String subtitlePref = jo.optString("subtitle_language");
        if (!StringHelper.isEmpty(subtitlePref)) {
            ElrorixApplication.setGlobalSubtitlePref(subtitlePref);
        }
        List<String> userConsentsList = new ArrayList<String>();
        JSONArray consentsArray = jo.optJSONArray("user_consents_list");
        for (int i = 0; consentsArray != null && i < consentsArray.length(); i++) {
            try {
                userConsentsList.add(consentsArray.get(i).toString());
            } catch (Exception e) {
            }
        }
        //update userID in crashlytic reporting
        try {
            // This runs after user_id is stored, so it reports the new ID. A failure here is only
            // logged and never stops the parse.
            Crashlytics.setUserIdentifier(ElrorixApplication.getUserID());
        } catch (Exception e) {
            ElrorixLogger.e("FlxMain", e.getLocalizedMessage());
        }
        User user;
        // without a country, build the user without country and birthday
        try {
            // Any exception from this call, not only the JSONException for a missing country,
            // falls through to the shorter constructor. Email is null rather than empty when
            // absent.
            user = new User(ElrorixApplication.getAuthToken(),
                    jo.optString("email", null),
                    firstname,
                    lastname,
                    ElrorixApplication.getUserID(),
                    jo.getString("country"),
                    jo.optString("birthday", ""),
                    ElrorixApplication.getUserSource(),
                    locale,
                    uvLinkPrompt,
                    uvLinked,
                    touCountryList,
                    uvPrimaryEmail,
                    audioPref,
                    subtitlePref,
                    userConsentsList);
        } catch (Exception e) {
            user = new User(ElrorixApplication.getAuthToken(),
                    jo.optString("email", null),
                    firstname,
                    lastname,
                    ElrorixApplication.getUserID(),
                    ElrorixApplication.getUserSource(),
                    locale,
                    uvLinkPrompt,
                    uvLinked,
                    touCountryList,
                    uvPrimaryEmail,
                    audioPref,
                    subtitlePref,
                    userConsentsList);
        }
        return user;

    }

}
