/*
 * Reads a rating entry's name, description, rating board and display name into a
 * RatingListElement, unwrapping an optional "result" object.
 */
package net.elrorix.android.data.parser;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.RatingListElement;

import org.json.JSONException;
import org.json.JSONObject;

public final class RatingListElementParser implements Parser<RatingListElement> {

	@Override
	public RatingListElement parse(JSONObject jsonResponse) throws JSONException {		
		JSONObject jsonObject = jsonResponse.has("result") ? jsonResponse.getJSONObject("result") : jsonResponse;		
		// Every missing field becomes null, not an empty string, so the element may hold nulls
		// throughout.
		final String name = jsonObject.optString("name", null);
		final String desc = jsonObject.optString("description", null);
		final String ratingBoard = jsonObject.optString("rating_board", null);
		final String displayName = jsonObject.optString("display_name", null);
		
		return new RatingListElement(name, desc, ratingBoard, displayName);
	}

}
