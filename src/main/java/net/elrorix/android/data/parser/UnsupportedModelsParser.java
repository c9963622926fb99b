/*
 * Builds UnsupportedModels from four string arrays of device model names, one array per
 * unsupported feature, read from the response or its "result" object. When the parser is created
 * with caching on, the unwrapped JSON is first stored in ElrorixApplication as a string, before
 * any field is read.
 */
package net.elrorix.android.data.parser;

import java.util.ArrayList;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.UnsupportedModels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsupportedModelsParser implements Parser<UnsupportedModels> {

    private final boolean m_bSaveToCache;

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public UnsupportedModelsParser(Boolean bSaveToCache) {
        this.m_bSaveToCache = bSaveToCache;
    }

    @Override
    public UnsupportedModels parse(JSONObject jsonResponse) throws JSONException {

        JSONObject jo = jsonResponse;
        if(jsonResponse.has("result")) {
            jo = jsonResponse.getJSONObject("result");
        }

        // The whole unwrapped object is cached as text, not the parsed lists.
        if (m_bSaveToCache) {
            ElrorixApplication.setUnsupportedJSONString(jo.toString());
        }

        ArrayList<String> nativeUnsupportedModels = new ArrayList<String>();
        // optJSONArray yields null for a missing key or a non-array value, and the loop condition
        // turns that into an empty list. Elements that are not strings, such as numbers or nested
        // objects, are skipped. The three arrays below follow the same rules.
        final JSONArray jsonArr = jo.optJSONArray("native_unsupported_models");
        for (int i = 0; jsonArr != null && i < jsonArr.length(); i++ ) {
            Object jsonObj = jsonArr.get(i);
            if (jsonObj instanceof String) {
            	nativeUnsupportedModels.add((String)jsonObj);
            }
        }

        ArrayList<String> pluginDownloadUnsupportedModels = new ArrayList<String>();
        JSONArray jsonArr1 = jo.optJSONArray("plugin_download_unsupported_models");
        for (int i = 0; jsonArr1 != null && i < jsonArr1.length(); i++ ) {
            Object jsonObj = jsonArr1.get(i);
            if (jsonObj instanceof String) {
            	pluginDownloadUnsupportedModels.add((String)jsonObj);
            }
        }

        ArrayList<String> downloadSize2GBUnsupportedModels = new ArrayList<String>();
        jsonArr1 = jo.optJSONArray("2gb_unsupported_models");
        for (int i = 0; jsonArr1 != null && i < jsonArr1.length(); i++ ) {
            Object jsonObj = jsonArr1.get(i);
            if (jsonObj instanceof String) {
            	downloadSize2GBUnsupportedModels.add((String)jsonObj);
            }
        }

        ArrayList<String> vobUnsupportedModels = new ArrayList<String>();
        jsonArr1 = jo.optJSONArray("vob_unsupported_models");
        for (int i = 0; jsonArr1 != null && i < jsonArr1.length(); i++ ) {
            Object jsonObj = jsonArr1.get(i);
            if (jsonObj instanceof String) {
            	vobUnsupportedModels.add((String)jsonObj);
            }
        }
        return new UnsupportedModels(
        		nativeUnsupportedModels,
        		pluginDownloadUnsupportedModels,
        		downloadSize2GBUnsupportedModels,
        		vobUnsupportedModels);
    }

}
