/*
 * Maps a streaming start response onto a Stream with Gson, after recording the unwrapped JSON in
 * StreamDAO.
 */
package net.elrorix.android.data.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.elrorix.android.data.dao.StreamDAO;
import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.Stream;

import org.json.JSONException;
import org.json.JSONObject;

public final class StreamParser implements Parser<Stream> {

	public Stream parse(JSONObject jsonResponse) throws JSONException {
	    JSONObject jsonObject = jsonResponse.has("result") ? jsonResponse.getJSONObject("result") : jsonResponse;
		// Recorded before mapping, so StreamDAO keeps the response even if Gson fails; the pattern
		// below reads dates with a numeric zone offset.
		StreamDAO.setLastStreamingStartResponse(jsonObject);
		
		Gson gson = new GsonBuilder()
		        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ").create();
		
		return gson.fromJson(jsonObject.toString(),
                Stream.class);
	}

}
