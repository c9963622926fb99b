/*
 * Turns one subtitle entry into a ContentLocker.ContentSubtitle from its language and URL,
 * unwrapping "result" when present.
 */
package net.elrorix.android.data.parser;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.ContentLocker;

import org.json.JSONException;
import org.json.JSONObject;

public class SubtitleURLsElementParser implements Parser<ContentLocker.ContentSubtitle> {

	@Override
	public ContentLocker.ContentSubtitle parse(JSONObject jsonResponse) throws JSONException {
		ContentLocker.ContentSubtitle subtitle = null;
		JSONObject jsonObject = jsonResponse.has("result") ? 
				jsonResponse.getJSONObject("result") :
				jsonResponse;
		final String language = jsonObject.optString(
				"language", null);
		final String url = jsonObject.optString(
				"url", "");
		
		// Language is required: without it parse returns null, so callers must skip null results;
		// a missing url alone still yields a subtitle with an empty URL.
		if (language != null) {
			subtitle = new ContentLocker.ContentSubtitle(language, url);
		}
		return subtitle;
	}

}
