/*
 * Builds the ContentLocker list from the "available_content_list" array after unwrapping an
 * optional "result" object.
 */
package net.elrorix.android.data.parser;

import java.util.List;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.util.ParserUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetAllContentParser implements Parser<List<ContentLocker>> {

	@Override
	public List<ContentLocker> parse(JSONObject jsonResponse) throws JSONException {
		JSONObject jo = jsonResponse.has("result") ? jsonResponse
				.getJSONObject("result") : jsonResponse;
		JSONArray arr = jo
				.getJSONArray("available_content_list");

		// Each array element goes through a ContentLockerParser via ParserUtils; a missing array
		// has already made getJSONArray throw.
		return ParserUtils.getFromJSONArray(arr, new ContentLockerParser());
	}

}
