/*
 * Reads a cast or crew entry's name, role and character name into a TalentListElement, unwrapping
 * "result" when present.
 */
package net.elrorix.android.data.parser;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.TalentListElement;

import org.json.JSONException;
import org.json.JSONObject;

public final class TalentListElementParser implements Parser<TalentListElement> {

	@Override
	public TalentListElement parse(JSONObject jsonResponse) throws JSONException {		
		JSONObject jsonObject = jsonResponse.has("result") ? jsonResponse.getJSONObject("result") : jsonResponse;		
		// Each missing field becomes null, so a talent with no character_name carries null for it.
		final String name = jsonObject.optString("name", null);
		final String role = jsonObject.optString("role", null);
		final String characterName = jsonObject.optString("character_name", null);
		
		return new TalentListElement(name, role, characterName);
	}

}
