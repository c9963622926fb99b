/*
 * Deserializes a video asset, taken from a "result" object when present, by handing the JSON text
 * to Gson, which maps its keys onto VideoAsset fields.
 */
package net.elrorix.android.data.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.VideoAsset;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoAssetParser implements Parser<VideoAsset> {

    @Override
    public VideoAsset parse(JSONObject jsonResponse) throws JSONException {
        JSONObject object = jsonResponse.has("result") ? jsonResponse
                .getJSONObject("result") : jsonResponse;
        // A new Gson with default settings is built on each call.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(object.toString(), VideoAsset.class);
    }

}
