/*
 * Turns one content JSON object into a ContentLocker. It unwraps an optional "result" envelope and
 * hands each nested list to its own element parser through ParserUtils. It reads scalar fields,
 * dates, scores, the preferred stream URL and a per-locale availability table first, and passes
 * them all to a single ContentLocker constructor; the physical asset list and activation date are
 * then set again on the result. A "children" array is parsed recursively by a new instance that
 * carries this item's rights id, so every child records it as its parent. Missing keys fall back
 * to defaults instead of failing, but a present key of the wrong type still throws JSONException.
 */
package net.elrorix.android.data.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.Asset;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.model.flixmodel.GenreListElement;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.model.flixmodel.RatingListElement;
import net.elrorix.android.model.flixmodel.ReleaseListElement;
import net.elrorix.android.model.flixmodel.TalentListElement;
import net.elrorix.android.model.flixmodel.VideoAsset;
import net.elrorix.android.util.ParserUtils;
import net.elrorix.android.util.utils.DateTimeHelper;
import net.elrorix.android.util.utils.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentLockerParser implements Parser<ContentLocker> {
    /**
     * Parent rights id given by the caller. When it is non-empty it takes precedence over any
     * parent_rights_id in the JSON; the no-argument constructor leaves it null.
     */
    private String presetParentRid = null;

    public ContentLockerParser() {
    }

    /**
     * Used for child entries, so each child's parentRightsId is the rights id of the object that
     * contains it.
     */
    public ContentLockerParser(String parentRid) {
        presetParentRid = parentRid;
    }

    @Override
    public ContentLocker parse(JSONObject jsonResponse) throws JSONException {
        JSONArray ja = null;
        JSONObject jo = null;
        // Accepts both a wrapped response and a bare content object, so the same parser serves
        // single lookups and elements of a result array.
        if (jsonResponse.has("result")) {
            jo = jsonResponse.getJSONObject("result");
        } else {
            jo = jsonResponse;
        }

        // rights_id
        final String rid = jo.optString("rights_id");
        // physical_asset_list
        List<PhysicalAsset> physical_asset_l = new ArrayList<PhysicalAsset>();
        // The isNull check matters because getJSONArray throws on an explicit JSON null; when the
        // list is absent or null, the empty default list stays in place.
        if ((jo.has("physical_asset_list")) && (!jo.isNull("physical_asset_list"))) {
            ja = jo.getJSONArray("physical_asset_list");
            ParserUtils.getFromJSONArray(ja, new PhysicalAssetElementParser());
        }

        // asset_list
        List<Asset> asset_l = new ArrayList<Asset>();
        if ((jo.has("asset_list")) && (!jo.isNull("asset_list"))) {
            ja = jo.getJSONArray("asset_list");
            // The parsed list replaces the empty default only when the key holds a real array.
            asset_l = ParserUtils.getFromJSONArray(ja, new AssetParser());
        }

        // rating list
        List<RatingListElement> rating_l = new ArrayList<RatingListElement>();
        if ((jo.has("rating_list")) && (!jo.isNull("rating_list"))) {
            ja = jo.getJSONArray("rating_list");
            rating_l = ParserUtils.getFromJSONArray(ja, new RatingListElementParser());
        }
        // release list
        List<ReleaseListElement> release_l = new ArrayList<ReleaseListElement>();
        if ((jo.has("release_list")) && (!jo.isNull("release_list"))) {
            ja = jo.getJSONArray("release_list");
            release_l = ParserUtils.getFromJSONArray(ja, new ReleaseListElementParser());
        }
        // genre list
        List<GenreListElement> genre_l = new ArrayList<GenreListElement>();
        if ((jo.has("genre_list")) && (!jo.isNull("genre_list"))) {
            ja = jo.getJSONArray("genre_list");
            genre_l = ParserUtils.getFromJSONArray(ja, new GenreListElementParser());
        }
        // talent list
        List<TalentListElement> talent_l = new ArrayList<TalentListElement>();
        if ((jo.has("talent_list")) && (!jo.isNull("talent_list"))) {
            ja = jo.getJSONArray("talent_list");
            talent_l = ParserUtils.getFromJSONArray(ja, new TalentListElementParser());
        }

        // physical assets
        List<PhysicalAsset> physical_l = new ArrayList<PhysicalAsset>();
        // This is the list that reaches ContentLocker, both through the constructor and again
        // through setPhysical_assets_list below.
        if ((jo.has("physical_asset_list")) && (!jo.isNull("physical_asset_list"))) {
            ja = jo.getJSONArray("physical_asset_list");
            physical_l = ParserUtils.getFromJSONArray(ja, new PhysicalAssetElementParser());
        }

        // subtitle urls
        List<ContentLocker.ContentSubtitle> subtitleURLs = new ArrayList<ContentLocker.ContentSubtitle>();
        if ((jo.has("subtitle_list")) && (!jo.isNull("subtitle_list"))) {
            ja = jo.getJSONArray("subtitle_list");
            SubtitleURLsElementParser parser = new SubtitleURLsElementParser();
            ArrayList<String> localeList = new ArrayList<String>();
            // Keeps only the first subtitle for each subtitleLocale, and localeList records the
            // locales already taken. For example, two entries with locale fr_FR keep only the
            // first one's URL.
            for (int i = 0; i < ja.length(); ++i) {
                ContentLocker.ContentSubtitle cs = parser.parse(ja.getJSONObject(i));
                if (!localeList.contains(cs.subtitleLocale)) {
                    subtitleURLs.add(cs);
                    localeList.add(cs.subtitleLocale);
                }
            }
        }

        // episode list
        List<ContentLocker> episodeList = new ArrayList<ContentLocker>();
        // optJSONArray returns null when children is absent or is not an array, so either case
        // leaves an empty episode list instead of throwing. Each child is parsed with rid as its
        // preset parent id.
        if (jo.optJSONArray("children") != null) {
            ja = jo.getJSONArray("children");
            episodeList = ParserUtils.getFromJSONArray(ja, new ContentLockerParser(rid));
        }
        // Both numeric dates are epoch milliseconds and stay 0 when parsing throws for any reason,
        // including a missing field.
        long releaseDate = 0;
        try {
            Date d = DateTimeHelper.SHORT_DATE_FORMATTER.parse(jo.optString("release_date"));
            releaseDate = d.getTime();
        } catch (Exception e) {
            // do nothing
        }
        long dateAdded = 0;
        try {
            Date d = DateTimeHelper.CONTENT_MODIFIED_DATE_FORMATTER.parse(jo.optString("date_added"));
            dateAdded = d.getTime();
        } catch (Exception e) {
            // do nothing
        }
        // Unlike the two dates above, this one stays null on failure, so the setter at the end is
        // skipped.
        Date activationDate = null;
        try {
            activationDate = DateTimeHelper.SHORT_DATE_FORMATTER.parse(jo.optString("activation_date"));
        } catch (Exception e) {
            // do nothing
        }
        // Takes the first HD location; otherwise keeps the first non-empty location seen. Entries
        // [SD:a, HD:b] give b, [SD:a, SD:c] give a, and an empty array leaves the empty string.
        String streamWebLocation = "";
        if (jo.has("stream_web_loc") && !jo.isNull("stream_web_loc")) {
            ja = jo.getJSONArray("stream_web_loc");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jObj = ja.getJSONObject(i);
                String mediaProfile = jObj.optString("media_profile", null);
                if (mediaProfile != null && PhysicalAsset.Definition.HD.toString().equals(mediaProfile)) {
                    streamWebLocation = jObj.optString("location", "");
                    break;
                } else if (StringHelper.isEmpty(streamWebLocation)) {
                    // At the very least, get the SD stream URL in case no HD
                    // stream is available
                    streamWebLocation = jObj.optString("location", "");
                }
            }
        }
        // Scores default to -1. A nested review summary overrides the flat field, and a summary
        // that has no score forces -1 even when the flat field had one.
        int tomatoScore = jo.optInt("rot_tom_score", -1);
        if (jo.has("critic_review_summary")) {
            tomatoScore = jo.getJSONObject("critic_review_summary").optInt("score", -1);
        }
        int fanScore = jo.optInt("fan_score", -1);
        if (jo.has("user_review_summary")) {
            fanScore = jo.getJSONObject("user_review_summary").optInt("score", -1);
        }
        
        // Rotten Tomato Critic Score Icon
        String tomatoScoreStr = jo.optString("freshness_icon", "UNKNOWN");
        // As with the scores, the summary object wins over the flat field, and UNKNOWN is the
        // string handed to parseString when no icon is given.
        if (jo.has("critic_review_summary"))
        {
        	tomatoScoreStr = jo.getJSONObject("critic_review_summary").optString("freshness_icon", "UNKNOWN");
        }
        ElrorixContent.CriticScoreIcon criticScoreIcon = ElrorixContent.CriticScoreIcon.parseString(tomatoScoreStr);
        
        // Fan Score Icon
        String fanScoreStr = jo.optString("fan_icon", "UNKNOWN");
        if (jo.has("user_review_summary"))
        {
        	fanScoreStr = jo.getJSONObject("user_review_summary").optString("fan_icon", "UNKNOWN");
        }
        ElrorixContent.FanScoreIcon fanScoreIcon = ElrorixContent.FanScoreIcon.parseString(fanScoreStr);

        List<VideoAsset> trailers = new ArrayList<VideoAsset>();
        // Each video_asset entry becomes a trailer, kept in array order.
        if (jo.has("video_asset")) {
            ja = jo.getJSONArray("video_asset");
            VideoAssetParser vap = new VideoAssetParser();
            for (int i = 0; i < ja.length(); ++i) {
                VideoAsset va = vap.parse(ja.getJSONObject(i));
                trailers.add(va);
            }
        }

        // The constructor's preset id wins; parent_rights_id from the JSON is read only when no
        // non-empty preset was given.
        String parentRightsId = presetParentRid;
        if (StringHelper.isEmpty(presetParentRid) && jo.has("parent_rights_id")) {
            parentRightsId = jo.getString("parent_rights_id");
        }
        /**
         * Index 0: Warner stream, 1: Sonic stream,
         * 2: Warner download, 3: Sonic download.
         * Each maps an audio locale to its definition.
         */
        HashMap<String, PhysicalAsset.Definition>[] laspAvail = new HashMap[4];
        // Every slot gets a map up front, so all four are non-null even when their source keys are
        // absent.
        for (int i = 0; i < 4; i++) {
            laspAvail[i] = new HashMap<String, PhysicalAsset.Definition>();
        }

        // Sonic profiles carry one definition and no audio locale, so it is keyed by
        // Locale.US.toString(), which is en_US.
        if (jo.has("sonic_stream_asset_profile")
                && jo.getJSONObject("sonic_stream_asset_profile").has("wvn_asset")) {
            laspAvail[1].put(Locale.US.toString(), PhysicalAsset.Definition.parse(jo
                    .getJSONObject("sonic_stream_asset_profile").getString("wvn_asset")));
        }

        if (jo.has("sonic_download_asset_profile")
                && jo.getJSONObject("sonic_download_asset_profile").has("wvn_asset")) {
            laspAvail[3].put(
                    Locale.US.toString(),
                    PhysicalAsset.Definition.parse(jo.getJSONObject("sonic_download_asset_profile")
                            .getString("wvn_asset")));
        }
        // wb_download_asset_list
        if ((jo.has("wb_download_asset_list")) && (!jo.isNull("wb_download_asset_list"))) {
            // Each entry that has wvn_asset maps its audio locale to the parsed definition, with
            // en_US when audio is missing; entries without wvn_asset are skipped. A later entry
            // for the same locale overwrites an earlier one, so two en_US entries keep the second
            // definition.
            ja = jo.getJSONArray("wb_download_asset_list");
            if (ja.length() > 0) {
                for (int i = 0; i < ja.length(); ++i) {
                    if (ja.getJSONObject(i).has("wvn_asset")) {
                        if (ja.getJSONObject(i).has("audio")) {
                            laspAvail[2].put(ja.getJSONObject(i).getString("audio"),
                                    PhysicalAsset.Definition.parse(ja.getJSONObject(i).getString("wvn_asset")));
                        } else {
                            laspAvail[2].put(Locale.US.toString(),
                                    PhysicalAsset.Definition.parse(ja.getJSONObject(i).getString("wvn_asset")));
                        }
                    }
                }
            }
        }
        // wb_stream_asset_list
        if ((jo.has("wb_stream_asset_list")) && (!jo.isNull("wb_stream_asset_list"))) {
            // Same mapping as the download list above, written into slot 0 instead of slot 2.
            ja = jo.getJSONArray("wb_stream_asset_list");
            if (ja.length() > 0) {
                for (int i = 0; i < ja.length(); ++i) {
                    if (ja.getJSONObject(i).has("wvn_asset")) {
                        if (ja.getJSONObject(i).has("audio")) {
                            laspAvail[0].put(ja.getJSONObject(i).getString("audio"),
                                    PhysicalAsset.Definition.parse(ja.getJSONObject(i).getString("wvn_asset")));
                        } else {
                            laspAvail[0].put(Locale.US.toString(),
                                    PhysicalAsset.Definition.parse(ja.getJSONObject(i).getString("wvn_asset")));
                        }
                    }
                }
            }
        }
        // Defaults are fixed here. cid and flx_movie_id fall back to the string 0, name to the
        // string null, num_of_downloads to 5, can_stream, can_download and fulfillable to true,
        // and delivery_format to SD. The literal true argument does not depend on the input.
        ContentLocker content = new ContentLocker(jo.optString("cid", "0"),
                jo.optString("flx_movie_id", "0"), jo.optString("name", "null"),
                jo.optString("type", ElrorixContent.ContentType.UNKNOWN.toString()),
                jo.optString("rights_type", ContentLocker.RightsType.DC.toString()),
                jo.optString("short_synopsis", ""), jo.optString("long_synopsis", ""), rid,
                jo.optInt("num_of_downloads", 5), jo.optBoolean("can_stream", true),
                jo.optBoolean("can_download", true), jo.optBoolean("chrome_cast", false),
                asset_l, true, jo.optBoolean("fulfillable", true),
                jo.optBoolean("uv_upgradeable"), jo.optBoolean("geo_ip_check"),
                jo.optString("delivery_format", PhysicalAsset.Definition.SD.toString()), streamWebLocation,
                jo.optString("es_cid", null), jo.optString("es_rights_id", null),
                jo.optString("old_cid", null), jo.optString("runtime"), rating_l, release_l,
                genre_l, talent_l, physical_l, subtitleURLs, jo.optString("audio_pref", null),
                jo.optString("subtitle_pref", null), jo.optString("studio", null),
                jo.optInt("season_number", 0), parentRightsId, jo.optInt("episode_number", 0),
                episodeList, jo.optString("rmh_pass_id", ""), releaseDate, dateAdded, tomatoScore,
                fanScore, trailers, laspAvail, criticScoreIcon, fanScoreIcon);
        // do a second pass for physical asset list
        content.setPhysical_assets_list(physical_l);
        // Only an activation date that parsed successfully is applied.
        if (activationDate != null) {
            content.setActivationDate(activationDate);
        }
        return content;
    }
}
