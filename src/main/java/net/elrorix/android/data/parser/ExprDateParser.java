/*
 * Builds an epoch-millisecond timestamp from separate date and time fields, optionally wrapped in
 * result. A missing or non-numeric field throws JSONException.
 */
package net.elrorix.android.data.parser;

import java.util.Date;

import net.elrorix.android.data.parser.common.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExprDateParser implements Parser<Long> {
	private static final String YEAR = "year";
	private static final String MONTH = "month";
	private static final String DAY = "dayOfMonth";
	private static final String HOUR = "hourOfDay";
	private static final String MIN = "minute";
	private static final String SEC = "second";
	
	@Override
	public Long parse(JSONObject jsonResponse) throws JSONException {
		JSONObject jsonObject = null;
		if (jsonResponse.has("result")) {
			jsonObject = jsonResponse.getJSONObject("result");
		} else {
			jsonObject = jsonResponse;
		}

		int y = jsonObject.getInt(YEAR);
		int m = jsonObject.getInt(MONTH);
		int d = jsonObject.getInt(DAY);
		int h = jsonObject.getInt(HOUR);
		int min = jsonObject.getInt(MIN);
		int s = jsonObject.getInt(SEC);
		
		// y is the full calendar year, as a serialized Calendar gives it. The deprecated Date
		// constructor takes years since 1900 and m as a 0-based month, and reads the fields in
		// the device's default time zone.
		Date date = new Date(y - 1900, m, d, h, min, s);
		return date.getTime();
	}

}
