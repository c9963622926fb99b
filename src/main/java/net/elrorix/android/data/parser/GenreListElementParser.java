/*
 * Reads a genre entry's "type" into a GenreListElement, unwrapping an optional "result" object
 * first.
 */
package net.elrorix.android.data.parser;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.GenreListElement;

import org.json.JSONException;
import org.json.JSONObject;

public final class GenreListElementParser implements Parser<GenreListElement> {

	@Override
	public GenreListElement parse(JSONObject jsonResponse) throws JSONException {		
		JSONObject jsonObject = jsonResponse.has("result") ? jsonResponse.getJSONObject("result") : jsonResponse;		
		// A missing "type" gives null rather than an empty string.
		String type = jsonObject.optString("type", null);
		return new GenreListElement(type);
	}

}
