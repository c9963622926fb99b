/*
 * Maps one media entry, with its URL, bit rate and format descriptors, into a MediaListElement,
 * unwrapping an optional "result" object first.
 */
package net.elrorix.android.data.parser;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.MediaListElement;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaListElementParser implements Parser<MediaListElement> {

	@Override
	public MediaListElement parse(JSONObject jsonResponse) throws JSONException {		
		JSONObject jsonObject = jsonResponse.has("result") ? jsonResponse.getJSONObject("result") : jsonResponse;

		final String url = jsonObject.optString("url", null);
		// A missing or non-numeric bit_rate becomes 0, while every missing string field becomes
		// null rather than empty.
		int bitRate = jsonObject.optInt("bit_rate", 0);
		final String bitRateProfile = jsonObject.optString("bitrate_profile", null);
		final String mediaType = jsonObject.optString("media_type", null);
		final String mediaTransferType = jsonObject.optString("media_transfer_type", null);
		final String fileType = jsonObject.optString("file_type", null);
		final String profile = jsonObject.optString("profile", null);		
		
		return new MediaListElement(url, bitRate, bitRateProfile, mediaType, mediaTransferType, fileType, profile);
	}

}
