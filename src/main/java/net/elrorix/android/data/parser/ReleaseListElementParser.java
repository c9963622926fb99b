/*
 * Reads one release entry into a ReleaseListElement: release type and date, runtime in three
 * forms, and locale, after unwrapping "result".
 */
package net.elrorix.android.data.parser;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.ReleaseListElement;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReleaseListElementParser implements Parser<ReleaseListElement> {

	@Override
	public ReleaseListElement parse(JSONObject jsonResponse) throws JSONException {		
		JSONObject jsonObject = jsonResponse.has("result") ? jsonResponse.getJSONObject("result") : jsonResponse;		
		final String releaseType = jsonObject.optString("release_type", null);
		final String releaseDate = jsonObject.optString("release_date", null);
		// Runtime values are kept as strings exactly as sent; nothing here converts between hours
		// and minutes.
		final String runtime = jsonObject.optString("runtime", null);
		final String runtimeInHours = jsonObject.optString("runtime_in_hrs", null);
		final String runtimeInMinutes = jsonObject.optString("runtime_in_minutes", null);
		// Locale alone defaults to an empty string; every other missing field becomes null.
		final String locale = jsonObject.optString("locale", "");

		return new ReleaseListElement(releaseType, releaseDate, runtime, runtimeInHours, runtimeInMinutes, locale);
	}
}
