/*
 * Runs under Robolectric with a plain android Application, so these content parsers are checked
 * without the app's own application class. One large SEASON payload covers most ContentLocker
 * fields and their lookup rules. Smaller payloads check the defaults for missing fields and the
 * JSONException raised when a list field has the wrong type. The all-content, consume-token and
 * media-list parsers each get a main case plus a failing or defaulting one.
 */
package net.elrorix.android.data.parser;

import static org.junit.Assert.*;

import java.util.List;

import net.elrorix.android.model.flixmodel.Asset;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.model.flixmodel.MediaListElement;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.model.flixmodel.ReleaseListElement;
import net.elrorix.android.model.flixmodel.TalentListElement;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentParsersTest {

    /**
     * Each list mixes cases: two image sizes, duplicate fr_FR subtitles, SD and HD web locations,
     * three wb stream assets (one without wvn_asset), two trailer encodings, and a child whose
     * parent_rights_id names another content.
     */
    private static final String SEASON = "{'result':{'rights_id':'R1','cid':'C1','flx_movie_id':'M1','name':'Season 1',"
            + "'type':'SEASON','rights_type':'UV','delivery_format':'HD','num_of_downloads':2,'chrome_cast':true,"
            + "'asset_list':[{'asset_type':'IMAGE','asset_sub_type':'SMALL_IMAGE','url':'s.jpg'},"
            + "{'asset_type':'IMAGE','asset_sub_type':'LARGE_IMAGE','url':'l.jpg','locale':'en_US'}],"
            + "'rating_list':[{'name':'PG','display_name':'Rated PG'}],"
            + "'release_list':[{'release_type':'THEATRICAL','release_date':'03-15-2016','runtime_in_hrs':'1','runtime_in_minutes':'42'}],"
            + "'genre_list':[{'type':'Drama'},{'type':'Comedy'}],"
            + "'talent_list':[{'name':'Ann','role':'director'},{'name':'Bob','role':'ACTOR'}],"
            + "'physical_asset_list':[{'apid':'P1','audio':'en_US','lasp_encoding_version':'V1'}],"
            + "'subtitle_list':[{'language':'fr_FR','url':'a.vtt'},{'language':'fr_FR','url':'b.vtt'},{'language':'de_DE','url':'d.vtt'}],"
            + "'stream_web_loc':[{'media_profile':'SD','location':'sd.html'},{'media_profile':'HD','location':'hd.html'}],"
            + "'critic_review_summary':{'score':91,'freshness_icon':'FRESH'},'rot_tom_score':10,'fan_score':77,'fan_icon':'UPRIGHT',"
            + "'wb_stream_asset_list':[{'wvn_asset':'HD','audio':'en_US'},{'wvn_asset':'SD','audio':'fr_FR'},{'audio':'de_DE'}],"
            + "'sonic_download_asset_profile':{'wvn_asset':'SD'},'release_date':'2016-03-15',"
            + "'video_asset':[{'media_list':[{'url':'low.mp4','bit_rate':500,'file_type':'mp4'},{'url':'high.m3u8','bit_rate':2000,'file_type':'m3u8'}]}],"
            + "'children':[{'rights_id':'E2','cid':'C3','type':'EPISODE','episode_number':2},"
            + "{'rights_id':'X1','cid':'C4','type':'FEATURE','parent_rights_id':'OTHER'}]}}";

    @Test
    public void contentLockerParserReadsAFullContent() throws JSONException {
        ContentLocker c = new ContentLockerParser().parse(new JSONObject(SEASON));
        assertEquals("R1", c.getRightsId());
        assertEquals(ElrorixContent.ContentType.SEASON, c.getType());
        assertTrue(c.isUVRightsType());
        assertTrue(c.isCastable());
        assertEquals("l.jpg", c.getPosterURL(Asset.ASSET_SUB_TYPE.LARGE_IMAGE));
        // Only small and large images exist, so the medium lookup returns null instead of another
        // size.
        assertNull(c.getPosterURL(Asset.ASSET_SUB_TYPE.MEDIUM_IMAGE));
        // getRating(false) yields display_name, and getRating(true) yields the short name.
        assertEquals("Rated PG", c.getRating(false));
        assertEquals("PG", c.getRating(true));
        assertEquals("03-15-2016", c.getReleaseDate(ReleaseListElement.RELEASE_TYPE.THEATRICAL));
        assertEquals("42", c.getRuntimeInMinutes());
        assertEquals("Drama, Comedy", c.getGenres());
        assertEquals("Ann", c.getArtistNames(TalentListElement.ARTIST_TYPE.DIRECTOR));
        assertEquals(1, c.getPhysical_assets_list().size());
        assertTrue(c.getPhysical_assets_list().get(0).isV1());
        // the first fr_FR entry is kept
        assertEquals(2, c.getSubtitleList().size());
        assertEquals("a.vtt", c.getSubtitleList().get(0).url);
        // Of the SD and HD web locations, the HD one is returned.
        assertEquals("hd.html", c.getStreamWebLocation());
        // The score comes from critic_review_summary (91), not from rot_tom_score (10).
        assertEquals(91, c.getTomatoScore());
        assertEquals(77, c.getFanScore());
        // Index 0 of getLaspAvail is expected to hold two locales, with en_US at HD; index 3 maps
        // en_US to SD.
        assertEquals(PhysicalAsset.Definition.HD, c.getLaspAvail()[0].get("en_US"));
        assertEquals(2, c.getLaspAvail()[0].size());
        assertEquals(PhysicalAsset.Definition.SD, c.getLaspAvail()[3].get("en_US"));
        assertEquals("en_US", c.getSelectedAudio(false));
        // The trailer is the 2000 bit-rate m3u8 encoding, while the cast trailer is the mp4 one.
        assertEquals("high.m3u8", c.getTrailerURL());
        assertEquals("low.mp4", c.getCastTrailerURL());
        List<ContentLocker> children = c.getChildrenList();
        assertEquals(2, children.size());
        // The second child names OTHER as its parent, yet is expected to report R1, the content it
        // was parsed under.
        assertEquals("R1", children.get(1).getParentRightsId());
        // The EPISODE child counts as an episode, and the FEATURE child counts as an extra.
        assertEquals(1, c.getEpisodesList().size());
        assertEquals("X1", c.getExtraContetnsList().get(0).getRightsId());
    }

    @Test
    public void contentLockerParserDefaultsAnEmptyContentAndRejectsAWrongList() throws JSONException {
        // The constructor argument supplies the parent rights id when the payload has none.
        ContentLocker c = new ContentLockerParser("PARENT").parse(new JSONObject("{'rights_id':'R9'}"));
        assertEquals("0", c.getContentId());
        // A missing name reads back as the four-character string null, and a missing cid reads
        // back as "0".
        assertEquals("null", c.getName());
        assertEquals(ElrorixContent.ContentType.UNKNOWN, c.getType());
        // Other defaults are 5 downloads and SD delivery, and -1 for both the tomato score and the
        // critic icon id.
        assertEquals(5, c.getNum_of_downloads());
        assertEquals("SD", c.getDeliveryFormat());
        assertEquals(-1, c.getTomatoScore());
        assertEquals(-1, c.getCriticIconDrawableId());
        assertEquals("PARENT", c.getParentRightsId());
        assertTrue(c.getChildrenList().isEmpty());
        try {
            // An asset_list given as a string must throw instead of being skipped.
            new ContentLockerParser().parse(new JSONObject("{'asset_list':'none'}"));
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void getAllContentParserParsesEveryContentAndNeedsTheList() throws JSONException {
        // Each entry of available_content_list becomes one content. A result without that list
        // must throw.
        assertEquals(2, new GetAllContentParser().parse(new JSONObject(
                "{'result':{'available_content_list':[{'rights_id':'A'},{'rights_id':'B'}]}}")).size());
        try {
            new GetAllContentParser().parse(new JSONObject("{'result':{}}"));
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void consumeTokenParserMakesABundleAndRequiresTheStreamProfile() throws JSONException {
        // A payload with a cid_list is expected to become a BUNDLE even though its type says
        // FEATURE, with the first cid as its content id.
        ContentLocker c = new ConsumeTokenParser().parse(new JSONObject("{'result':{'cid_list':['C1','C2'],"
                + "'type':'FEATURE','name':'Pack','asset_list':[{'asset_sub_type':'MEDIUM_IMAGE','url':'m.jpg'}],"
                + "'stream_web_loc':[{'media_profile':'SD','location':'sd'},{'media_profile':'HD','location':'hd'}]}}"));
        assertEquals("C1", c.getContentId());
        assertEquals(ElrorixContent.ContentType.BUNDLE, c.getType());
        assertEquals("m.jpg", c.getPosterURL(Asset.ASSET_SUB_TYPE.MEDIUM_IMAGE));
        assertEquals("hd", c.getStreamWebLocation());
        // With no audio data, the locale array is empty rather than null.
        assertEquals(0, c.getAudioLocales().length);
        try {
            // A stream_web_loc entry without media_profile must throw.
            new ConsumeTokenParser().parse(new JSONObject("{'stream_web_loc':[{'location':'x'}]}"));
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void mediaListElementParserReadsAnEncodingAndDefaultsMissingFields() throws JSONException {
        MediaListElement m = new MediaListElementParser().parse(new JSONObject(
                "{'result':{'url':'v.mp4','bit_rate':1500,'file_type':'mp4'}}"));
        assertEquals("v.mp4", m.getUrl());
        assertEquals(1500, m.getBitRate());
        // This payload has no result wrapper. A non-numeric bit_rate and a missing url give 0 and
        // null instead of an exception.
        MediaListElement empty = new MediaListElementParser().parse(new JSONObject("{'bit_rate':'fast'}"));
        assertNull(empty.getUrl());
        assertEquals(0, empty.getBitRate());
    }
}
