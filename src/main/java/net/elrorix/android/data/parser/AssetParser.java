/*
 * Builds an Asset from a JSON object, reading from its "result" member when there is one and from
 * the object itself otherwise.
 */
package net.elrorix.android.data.parser;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.Asset;

import org.json.JSONException;
import org.json.JSONObject;

public final class AssetParser implements Parser<Asset> {

	@Override
	public Asset parse(JSONObject jsonResponse) throws JSONException {
		JSONObject jsonObject;
		if(jsonResponse.has("result")) {
			jsonObject = jsonResponse.getJSONObject("result");
		} else {
			jsonObject = jsonResponse;
		}
		
		// Missing keys give null fields, since each optString falls back to null instead of
		// throwing.
		return new Asset(
				jsonObject.optString("asset_type", null),
				jsonObject.optString("asset_sub_type", null),
				jsonObject.optString("url", null),
				jsonObject.optString("locale", null)
				);
	}
}
