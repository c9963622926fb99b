/*
 * Builds a PhysicalAsset from one asset entry's id, audio, standard, DRM framework and encoding
 * version fields, unwrapping "result" when present.
 */
package net.elrorix.android.data.parser;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.PhysicalAsset;

import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalAssetElementParser implements Parser<PhysicalAsset> {
    
    public PhysicalAsset parse(JSONObject jsonResponse) throws JSONException {
        JSONObject jsonObject = jsonResponse.has("result") ? jsonResponse.getJSONObject("result") : jsonResponse;

        // Defaults differ per field: apid becomes the string "0", audio and standard become null,
        // and the two DRM fields become empty strings.
        final String apid = jsonObject.optString("apid", "0");
        final String audio = jsonObject.optString("audio", null);
        final String standard = jsonObject.optString("standard", null);
        final String androidDrmFramework = jsonObject.optString("android_drm_framework");
        final String laspEncodingVersion = jsonObject.optString("lasp_encoding_version");

        return new PhysicalAsset(apid, audio, standard, androidDrmFramework, laspEncodingVersion);
    }

}
