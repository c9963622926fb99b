/*
 * Turns the app configuration response into one ElrorixConfig, optionally caching the raw JSON in
 * ElrorixApplication first. parse unwraps an optional "result" object, then reads each section on
 * its own: languages, default locale, country gate list, showtime-and-tickets texts, provider
 * opt-ins, per-country settings, upgrade thresholds, UV manage link, search delay and notification
 * messages. Most sections catch their own errors and fall back to DefaultCountryGateInfo,
 * DefaultCountrySettings, ElrorixAPI or fixed values, so a partial response still yields a
 * complete object. The cache flag set at construction is the only instance state.
 */
package net.elrorix.android.data.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.ElrorixConfig;
import net.elrorix.android.model.flixmodel.NotificationRemoteInfo;
import net.elrorix.android.service.ElrorixAPI;
import net.elrorix.android.util.DefaultCountryGateInfo;
import net.elrorix.android.util.DefaultCountrySettings;
import net.elrorix.android.util.utils.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElrorixConfigParser implements Parser<ElrorixConfig> {
    private final boolean m_bSaveToCache;
    
    /**
     * The Boolean is auto-unboxed into the primitive field, so passing null throws
     * NullPointerException here.
     */
    public ElrorixConfigParser(Boolean saveToCache) {
        m_bSaveToCache = saveToCache;
    }

    public ElrorixConfig parse(JSONObject jsonResponse) throws JSONException{
        // The whole response, including any "result" wrapper, is cached before parsing, so it is
        // stored even if a later step throws.
        if (m_bSaveToCache) {
            ElrorixApplication.setConfigJSONString(jsonResponse.toString());
        }
        JSONObject jo = jsonResponse.has("result") ? jsonResponse.getJSONObject("result") : jsonResponse;
        ArrayList<ElrorixConfig.LanguageObj> langObjList = new ArrayList<ElrorixConfig.LanguageObj>();
        JSONArray langArr = jo.optJSONArray("languageCodes");
        // A missing "languageCodes" array leaves the list empty; an element that is not an object
        // makes getJSONObject throw out of parse.
        for (int i = 0; langArr != null && i < langArr.length(); i++) {
            JSONObject langObj = langArr.getJSONObject(i);
            String id = langObj.optString("id");
            String label = langObj.optString("label");
            // Entries lacking either id or label are dropped, so {"id":"fr"} alone adds nothing.
            if (!StringHelper.isEmpty(id) && !StringHelper.isEmpty(label)) {
                langObjList.add(new ElrorixConfig.LanguageObj(id, label));
            }
        }
        String defaultLocale = jo.optString("defaultLocale", "");
        
        // Parse "country list". If this tag does not exist, return default value.
        ArrayList<String> countryList = new ArrayList<String>();
        try {
            // getJSONArray throws when the key is absent or not an array, which the catch turns
            // into the defaults; codes are upper-cased, so ["us","gb"] becomes "US","GB".
            JSONArray countryListJA = jo.getJSONArray("country_list");
            if (countryListJA != null && countryListJA.length() > 0) {
                for (int i=0; i < countryListJA.length(); i++) {
                    countryList.add(countryListJA.getString(i).toUpperCase());
                }
            } else {
                // No countries were returned. Use defaults.
                countryList = DefaultCountryGateInfo.countryList;
            }
        } catch (Exception ex) {
            // SWALLOW THIS AND USE DEFAULT VALUE
            countryList = DefaultCountryGateInfo.countryList;
        }        
        
        // Parse "showtime and tickets enabled" countries. If this tag does not exist, return default value.
        Hashtable<String, DefaultCountryGateInfo.ShowtimeAndTicketsTexts> showtimeAndTickets = new Hashtable<String, DefaultCountryGateInfo.ShowtimeAndTicketsTexts>();
        try {
            // A failure in any element, such as a missing "page_title", discards the entries
            // already parsed and substitutes the whole default table.
            JSONArray showtimeAndTicketsJA = jo.getJSONArray("showtime_and_tickets_enabled");
            if (showtimeAndTicketsJA != null && showtimeAndTicketsJA.length() > 0) {
                for (int i=0; i < showtimeAndTicketsJA.length(); i++) {
                    // Each element is an object keyed by one country, e.g.
                    // {"US":{"button_text":...,"page_title":...}}; only its first key is read, and
                    // keys are stored without upper-casing.
                    String country = showtimeAndTicketsJA.getJSONObject(i).keys().next().toString();
                    String buttonKey = showtimeAndTicketsJA.getJSONObject(i).getJSONObject(country).getString("button_text");
                    String titleKey = showtimeAndTicketsJA.getJSONObject(i).getJSONObject(country).getString("page_title");
                    showtimeAndTickets.put(country, new DefaultCountryGateInfo.ShowtimeAndTicketsTexts(buttonKey, titleKey));
                }
            } else {
                // No countries were returned. Use defaults.
                showtimeAndTickets = DefaultCountryGateInfo.showtimeAndTicketsEnabledCountries;
            }
        } catch (Exception ex) {

            // SWALLOW THIS AND USE DEFAULT VALUE
            showtimeAndTickets = DefaultCountryGateInfo.showtimeAndTicketsEnabledCountries;
        }
        
        // Unlike the sections above, opt-ins have no default: a missing "provider" or "optIn"
        // object leaves this map empty.
        HashMap<String, ElrorixConfig.ProviderOptins> providerOptIns = new HashMap<String, ElrorixConfig.ProviderOptins>();
        try {
            JSONObject optInsJO = jo.getJSONObject("provider").getJSONObject("optIn");
            Iterator<?> providerKeys = optInsJO.keys();
            while (providerKeys.hasNext()) {
                String provider = (String) providerKeys.next();
                // Non-object values are skipped, and an entry without "name" is dropped by the
                // inner catch without stopping the loop.
                if (optInsJO.get(provider) instanceof JSONObject) {
                    try {
                        JSONObject providerJO = optInsJO.getJSONObject(provider);
                        String name = providerJO.getString("name");
                        String privacy = providerJO.has("privacy") ? providerJO.getString("privacy") : null;
                        providerOptIns.put(provider, new ElrorixConfig.ProviderOptins(name, privacy));
                    } catch (JSONException e) { }
                }
            }
        } catch (JSONException e) {
        }

        
        
        // Parse "country settings". If this tag does not exist, return default value.
        HashMap<String, ElrorixConfig.CountrySetting> countrySettings = new HashMap<String, ElrorixConfig.CountrySetting>();
        try {
            // Defaults apply only when "country_settings" itself is missing; otherwise each
            // object-valued country key is mapped by Gson, and non-object values are skipped.
            JSONObject countrySettingsJO = jo.getJSONObject("country_settings");
            Iterator<?> countrySettingsKeys = countrySettingsJO.keys();
            while (countrySettingsKeys.hasNext()) {
                String country = (String) countrySettingsKeys.next();
                if (countrySettingsJO.get(country) instanceof JSONObject) {
                    try {
                        // Dates inside each setting are read with this pattern, which ends in a
                        // numeric zone offset such as +0000.
                        Gson gson = new GsonBuilder()
                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ").create();
                        ElrorixConfig.CountrySetting thisSetting = gson.fromJson(countrySettingsJO.get(country).toString(), ElrorixConfig.CountrySetting.class);
                        countrySettings.put(country, thisSetting);
                    } catch (JSONException e) {
                    } catch (JsonParseException e) {
                        // A setting Gson cannot map (a field of another type, a date in another
                        // format) is skipped like one that is not an object.
                    }
                }
            }
        } catch (JSONException e) {
            // Country settings were not returned. Use defaults.
            countrySettings = DefaultCountrySettings.countrySettings;
        }
               
        
        // Parse android upgrade warnings and force upgrades
        int warningVer = 0, forceVer = 0;
        // Both thresholds stay 0 when the "upgrade"/"android" block is absent; if only force_min
        // is missing, warningVer keeps its parsed value and forceVer stays 0.
        try {
            JSONObject androidUpdateInfo = jo.getJSONObject("upgrade").getJSONObject("android");
            warningVer = androidUpdateInfo.getInt("warning_min");
            forceVer = androidUpdateInfo.getInt("force_min");
        } catch (JSONException ex) {
        }

        String uvManageLink = null;
        try {
            uvManageLink = jo.getJSONObject("uv").getString("manage");
        } catch (JSONException ex) {
        }
        // A missing "uv" object or "manage" string falls back to the URL from ElrorixAPI.
        if (uvManageLink == null) {
            uvManageLink = ElrorixAPI.getManageUvURL();
        }
        
        // The delay defaults to 500 when the key is absent; a present but non-numeric value makes
        // getLong throw out of parse.
        long searchBoxDelayTime = 500L;
        if(jo.has("search_box_delay_time")) {
            searchBoxDelayTime  = jo.getLong("search_box_delay_time");
        }
        
        // remoteInfos stays null, not empty, when "notification_message" is missing, so
        // ElrorixConfig may receive null.
        List<NotificationRemoteInfo> remoteInfos = null;
        try {
            JSONArray notificationMessageJA = jo.getJSONArray("notification_message");
            Gson gson = new GsonBuilder().create();
            Type remoteInfoListType = new TypeToken<ArrayList<NotificationRemoteInfo>>(){}.getType();
            remoteInfos = gson.fromJson(notificationMessageJA.toString(), remoteInfoListType);
        } catch (JSONException e) {
        }
        
        
        return new ElrorixConfig(langObjList, defaultLocale,
                providerOptIns, warningVer, forceVer, uvManageLink,
                countryList, showtimeAndTickets, countrySettings,
                searchBoxDelayTime, remoteInfos);
    }
}
