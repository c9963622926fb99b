/*
 * Turns a token-consumption response into a ContentLocker, reading from the "result" member when
 * there is one. Its lists are parsed into asset and content-id lists, and the first content id
 * becomes the locker's id. More than one id marks the item as a bundle. The stream location
 * prefers an HD entry, and most other constructor fields are fixed defaults or nulls.
 */
package net.elrorix.android.data.parser;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.Asset;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.util.ParserUtils;
import net.elrorix.android.util.utils.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeTokenParser implements Parser<ContentLocker> {

	@Override
	public ContentLocker parse(JSONObject jsonResponse) throws JSONException {
		JSONObject jo = null;
		if(jsonResponse.has("result")){
			jo = jsonResponse.getJSONObject("result");
		}else{
			jo = jsonResponse;
		}
		List<PhysicalAsset> phys_l = new ArrayList<PhysicalAsset>();
		// A list key that is missing or JSON null leaves an empty list instead of raising an
		// error; ParserUtils applies the given element parser to each entry.
		if (jo.has("physical_asset_list") && !jo.isNull("physical_asset_list")) {
			JSONArray ja = jo.getJSONArray("physical_asset_list");
			phys_l = ParserUtils.getFromJSONArray(ja,
					new PhysicalAssetElementParser());
		}
		List<Asset> asset_l = new ArrayList<Asset>();
		if (jo.has("asset_list") && !jo.isNull("asset_list")) {
			JSONArray ja = jo.getJSONArray("asset_list");
			asset_l = ParserUtils.getFromJSONArray(ja,
					new AssetParser());
		}
		List<String> cids = new ArrayList<String>();
		if (jo.has("cid_list") && !jo.isNull("cid_list")) {
			JSONArray ja = jo.getJSONArray("cid_list");
			for (int i = 0; i < ja.length(); i++) {
				// Entries keep their order, so cids.get(0) is the first listed id; a missing entry
				// becomes "".
				String str = ja.optString(i, "");
				cids.add(str);
			}
		}
		List<String> rights = new ArrayList<String>();
		if (jo.has("rights_id_list") && !jo.isNull("rights_id_list")) {
			JSONArray ja = jo.getJSONArray("rights_id_list");
			for (int i = 0; i < ja.length(); i++) {
				String str = ja.optString(i, "");
				rights.add(str);
			}
		}

		String contentId="";
		// An empty cid_list leaves contentId as "".
		if(cids.size()>0){
			contentId = cids.get(0);
		}
		String type = jo.optString("type", ElrorixContent.ContentType.FEATURE.toString());
		// For example, cid_list ["a","b"] makes the type BUNDLE and overrides any "type" field,
		// while a single id keeps "type" or falls back to FEATURE.
		if (cids.size() > 1) {
			type = ElrorixContent.ContentType.BUNDLE.toString();
		}

		// Missing rights and format values default to DC and SD.
		String rightsType = jo.optString("rights_type", ContentLocker.RightsType.DC.toString());
		String deliveryFormat = jo.optString("delivery_format",PhysicalAsset.Definition.SD.toString());
		String studio = jo.optString("studio",null);
		String streamWebLocation = "";
		if (jo.has("stream_web_loc") && !jo.isNull("stream_web_loc")) {
			JSONArray ja = jo.getJSONArray("stream_web_loc");
			for(int i=0;i<ja.length();i++){
				// getJSONObject and getString throw when an entry is not an object or has no
				// media_profile, and that aborts the whole parse.
				JSONObject jObj = ja.getJSONObject(i);
				String mediaProfile = jObj.getString("media_profile");
				// The first HD entry wins and ends the loop; otherwise the first non-empty
				// location is kept, so [SD "x", HD "y"] gives "y" and [SD "x", SD "z"] gives "x".
				if(PhysicalAsset.Definition.HD.toString().equals(mediaProfile)){
					streamWebLocation = jObj.optString("location", "");
					break;
				}else{
					if(StringHelper.isEmpty(streamWebLocation)){
						streamWebLocation = jObj.optString("location", "");
					}
				}
			}
		}
		
		// Arguments are positional: missing keys default to flx_movie_id "0", name "", five
		// downloads, streaming and downloading allowed, casting off, and runtime "".
		return new ContentLocker(contentId,
				jo.optString("flx_movie_id","0"), 
				jo.optString("name",""),
				type,
				rightsType,
				jo.optString("short_synopsis", null),
				jo.optString("long_synopsis", null),
				"",
				jo.optInt("num_of_downloads",5),
				jo.optBoolean("can_stream",true),
				jo.optBoolean("can_download",true), 
				jo.optBoolean("chrome_cast",false), 
				asset_l, 
				true,
				false,
				false,
				false, 
				deliveryFormat,
				streamWebLocation, 
				null, 
				null, 
				null, 
				jo.optString("runtime"),
				null,
				null,
				null, 
				null, 
				null, 
				null, 
				null, 
				null, 
				studio,
				0, 
				null,
				0,
				null,
				"", 
				0L, 
				0L,
				-1,
				-1,
				null,
				null,
				null,
				null
				);
	}
}
