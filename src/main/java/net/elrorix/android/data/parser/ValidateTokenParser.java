/*
 * Converts a token-validation response, optionally wrapped in "result", into a
 * ValidateTokenResult. The result holds typed fields plus a compact JSON string of selected offer
 * fields.
 */
package net.elrorix.android.data.parser;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.Asset;
import net.elrorix.android.model.flixmodel.ValidateTokenResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ValidateTokenParser implements Parser<ValidateTokenResult> {

    @Override
    public ValidateTokenResult parse(JSONObject jsonResponse) throws JSONException {
        JSONObject jo = jsonResponse;
        if(jsonResponse.has("result")) {
            jo = jsonResponse.getJSONObject("result");
        }
        List<Asset> assetList = new ArrayList<Asset>();
        JSONArray ja = jo.optJSONArray("asset_list");
        // asset_type, asset_sub_type and url are required: a missing one, or an element that is
        // not an object, throws JSONException and fails the whole parse. Only locale may be null.
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject json = ja.getJSONObject(i);
            assetList.add(new Asset(
                    json.getString("asset_type"),
                    json.getString("asset_sub_type"),
                    json.getString("url"),
                    json.optString("locale", null)));
        }
        String name = jo.optString("name", "");
        String offerType = jo.optString("offer_type");
        String contentProvider = jo.optString("content_provider");
        String userConsentKey = jo.optString("user_consent_key");
        String synopsis = jo.optString("short_synopsis");
        boolean geoIpCheck = jo.optBoolean("geo_ip_check");
        List<String> distributionCountries = new ArrayList<String>();
        JSONArray countryArray = jo.optJSONArray("distribution_country_list");
        for (int i = 0; countryArray != null && i < countryArray.length(); i++) {
        	Object ctry = countryArray.get(i);
            // toUpperCase() without an argument uses the default locale, unlike the US-locale
            // upper-casing in UserParser.
            distributionCountries.add(ctry.toString().toUpperCase());
        }
        // The copy keeps the original country array, not the upper-cased list, and the original
        // asset array. Putting a null array into a JSONObject removes the key, so absent lists are
        // left out of the string rather than written as null.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("guid", jo.optString("guid"));
        jsonObj.put("geo_ip_check", geoIpCheck);
        jsonObj.put("distribution_country_list", countryArray);
        jsonObj.put("offer_type", offerType);
        jsonObj.put("name", name);
        jsonObj.put("short_name", jo.optString("short_name"));
        jsonObj.put("content_provider", jo.optString("content_provider"));
        jsonObj.put("asset_list", ja);
        return new ValidateTokenResult(
                name,
                assetList,
                offerType,
                geoIpCheck,
                distributionCountries,
                contentProvider,
                userConsentKey,
                synopsis,
                jsonObj.toString());
        
    }

}
