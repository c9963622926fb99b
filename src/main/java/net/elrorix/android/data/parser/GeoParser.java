/*
 * Builds a Locale from the "locale" field of a geo response, unwrapping "result" when present.
 */
package net.elrorix.android.data.parser;

import java.util.Locale;

import net.elrorix.android.data.parser.common.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoParser implements Parser<Locale> {
	private static final String LOCALE = "locale";

	public Locale parse(JSONObject jsonResponse) throws JSONException {
		JSONObject geoJ = jsonResponse.has("result") ? jsonResponse
				.getJSONObject("result") : jsonResponse;

		// The value must be language_country: "en_US" gives Locale("en","US"); without an
		// underscore l[1] is out of range and parse throws.
		String[] l = geoJ.getString(LOCALE).split("_");

		return new Locale(l[0], l[1]);
	}

}
