/*
 * Turns a title-offer JSON response, optionally wrapped in a "result" object, into a
 * TitleOfferContent. Each list field is handed to its own element parser through ParserUtils.
 * Scores and icons are read with a nested review summary taking priority over flat keys. Day-only
 * offer dates are completed to midnight at UTC-5 before parsing. Constructor arguments come from
 * plain keys with fixed defaults, and the runtime plus the rating, release, genre and talent lists
 * are attached afterwards through initMetaData, which has to follow construction.
 */
package net.elrorix.android.data.parser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.Asset;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.model.flixmodel.GenreListElement;
import net.elrorix.android.model.flixmodel.RatingListElement;
import net.elrorix.android.model.flixmodel.ReleaseListElement;
import net.elrorix.android.model.flixmodel.TalentListElement;
import net.elrorix.android.model.flixmodel.TitleOfferContent;
import net.elrorix.android.model.flixmodel.VideoAsset;
import net.elrorix.android.util.ParserUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleOfferParser implements Parser<TitleOfferContent> {

    @Override
    public TitleOfferContent parse(JSONObject jsonResponse) throws JSONException {

        JSONObject jo = jsonResponse;
        // Responses may wrap the payload in "result"; when that key is present but is not a JSON
        // object, getJSONObject throws JSONException and the whole parse fails.
        if(jsonResponse.has("result")) {
            jo = jsonResponse.getJSONObject("result");
        }

        // A list stays empty, never null, when its key is absent or JSON null. The same pattern
        // repeats for the five lists below, each with the parser for its own element type.
        List<Asset> assetList = new ArrayList<Asset>();
        if (jo.has("asset_list") && !jo.isNull("asset_list")) {
            JSONArray ja = jo.getJSONArray("asset_list");
            assetList = ParserUtils.getFromJSONArray(ja, new AssetParser());
        }

        List<VideoAsset> videoAssetList = new ArrayList<VideoAsset>();
        if (jo.has("video_asset") && !jo.isNull("video_asset")) {
            JSONArray ja = jo.getJSONArray("video_asset");
            videoAssetList = ParserUtils.getFromJSONArray(ja, new VideoAssetParser());
        }

        List<RatingListElement> rating_l = new ArrayList<RatingListElement>();
        if (jo.has("rating_list") && !jo.isNull("rating_list")) {
            JSONArray ja = jo.getJSONArray("rating_list");
            rating_l = ParserUtils.getFromJSONArray(ja, new RatingListElementParser());
        }

        List<ReleaseListElement> release_l = new ArrayList<ReleaseListElement>();
        if (jo.has("release_list") && !jo.isNull("release_list")) {
            JSONArray ja = jo.getJSONArray("release_list");
            release_l = ParserUtils.getFromJSONArray(ja, new ReleaseListElementParser());
        }

        List<GenreListElement> genre_l = new ArrayList<GenreListElement>();
        if (jo.has("genre_list") && !jo.isNull("genre_list")) {
            JSONArray ja = jo.getJSONArray("genre_list");
            genre_l = ParserUtils.getFromJSONArray(ja, new GenreListElementParser());
        }

        List<TalentListElement> talent_l = new ArrayList<TalentListElement>();
        if (jo.has("talent_list") && !jo.isNull("talent_list")) {
            JSONArray ja = jo.getJSONArray("talent_list");
            talent_l = ParserUtils.getFromJSONArray(ja, new TalentListElementParser());
        }

        // Worked case: with rot_tom_score 85 and a critic_review_summary that has no score, the
        // result is -1, because the summary's presence alone replaces the flat value. Here -1
        // marks a missing score. A summary that is not an object makes getJSONObject throw.
        int tomatoScore = jo.optInt("rot_tom_score", -1);
        if (jo.has("critic_review_summary")) {
            tomatoScore = jo.getJSONObject("critic_review_summary").optInt("score", -1);
        }
        int fanScore = jo.optInt("fan_score", -1);
        if (jo.has("user_review_summary")) {
            fanScore = jo.getJSONObject("user_review_summary").optInt("score", -1);
        }
        // optString gives an empty string for a missing key, so parseString receives an empty
        // string rather than null when neither source has the icon.
        String tomatoIconString = jo.optString("freshness_icon");
        if (jo.has("critic_review_summary")) {
            tomatoIconString = jo.getJSONObject("critic_review_summary").optString("freshness_icon");
        }
        ElrorixContent.CriticScoreIcon criticIcon = ElrorixContent.CriticScoreIcon.parseString(tomatoIconString);
        String fanIconString = jo.optString("fan_icon");
        if (jo.has("user_review_summary")) {
            fanIconString = jo.getJSONObject("user_review_summary").optString("fan_icon");
        }
        ElrorixContent.FanScoreIcon fanIcon = ElrorixContent.FanScoreIcon.parseString(fanIconString);

        // The feed carries only the day part. Appending a fixed midnight time and the -0500 offset
        // makes the string match this pattern, so a value in MM-dd-yyyy form becomes midnight of
        // that day at UTC-5.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy'T'HH:mm:ss.SSSZ");
        //Add start time,hours,minutes,seconds to date
        Date offerStartDate = null, offerEndDate = null, offerReleaseDate = null, offerDisplayStartDate = null, offerDisplayEndDate = null;
        if (jo.has("ofr_sart_date")) {
            // A malformed value, or one in a different layout, is swallowed here and leaves the
            // date null, so the offer is still built.
            try {
                offerStartDate = dateFormatter.parse(jo.getString("ofr_sart_date")
                        + "T00:00:00.000-0500");
            } catch (Exception ex) {
            }
        }
        if (jo.has("ofr_end_date")) {
            try {
                offerEndDate = dateFormatter.parse(jo.getString("ofr_end_date")
                        + "T00:00:00.000-0500");
            } catch (Exception ex) {
            }
        }
        if (jo.has("ofr_release_date")) {
            try {
                offerReleaseDate = dateFormatter.parse(jo.getString("ofr_release_date")
                        + "T00:00:00.000-0500");
            } catch (Exception ex) {
            }
        }
        // The display start and end dates read the same ofr_sart_date and ofr_end_date keys as the
        // offer start and end, so each pair holds equal values.
        if (jo.has("ofr_sart_date")) {
            try {
                offerDisplayStartDate = dateFormatter.parse(jo.getString("ofr_sart_date")
                        + "T00:00:00.000-0500");
            } catch (Exception ex) {
            }
        }
        if (jo.has("ofr_end_date")) {
            try {
                offerDisplayEndDate = dateFormatter.parse(jo.getString("ofr_end_date")
                        + "T00:00:00.000-0500");
            } catch (Exception ex) {
            }
        }
        // Missing scalar keys fall back to fixed defaults: empty strings for text, "0" for
        // flx_movie_id, the UNKNOWN content type and the DC rights type, each passed as its enum's
        // string form.
        TitleOfferContent offerContent = new TitleOfferContent(
                jo.optString("cid", ""),
                jo.optString("flx_movie_id", "0"),
                jo.optString("guid", ""),
                jo.optString("name", ""),
                jo.optString("type", ElrorixContent.ContentType.UNKNOWN.toString()),
                jo.optString("rights_type", ContentLocker.RightsType.DC.toString()),
                jo.optString("short_synopsis", ""),
                jo.optString("long_synopsis", ""),
                assetList,
                tomatoScore,
                fanScore,
                videoAssetList,
                offerReleaseDate,
                offerStartDate,
                offerEndDate,
                offerDisplayStartDate,
                offerDisplayEndDate,
                criticIcon,
                fanIcon);
        // Metadata goes in after construction; runtime is an empty string when its key is missing.
        offerContent.initMetaData(jo.optString("runtime"),
                rating_l, release_l, genre_l, talent_l);
        return offerContent;
        
    }

}
