/*
 * Checks parsers that return a model and also write values into static state on
 * ElrorixApplication. The assertions therefore read those values back through the application's
 * getters. Each payload is written with single quotes, which org.json accepts. Each test covers
 * three things: the mapped fields, the stored side effects, and the input shapes that must throw
 * or fall back.
 */
package net.elrorix.android.data.parser;

import static org.junit.Assert.*;

import java.util.Arrays;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.dao.StreamDAO;
import net.elrorix.android.model.flixmodel.ElrorixConfig;
import net.elrorix.android.model.flixmodel.Stream;
import net.elrorix.android.model.flixmodel.UnsupportedModels;
import net.elrorix.android.model.flixmodel.User;
import net.elrorix.android.util.DefaultCountryGateInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Parsers that keep what they read in ElrorixApplication (runs with the app).
 */
@RunWith(RobolectricTestRunner.class)
public class AppParsersTest {

    @Test
    public void userParserStoresTheSignedInUser() throws JSONException {
        // The first name arrives as Al%20ice and is expected back decoded as "Al ice".
        User u = new UserParser().parse(new JSONObject("{'result':{'auth_token':'tok-1','user_id':'U1','email':'alice@example.com',"
                + "'country':'US','first_name':'Al%20ice','last_name':'Smith','uv_linked':true,'tou_countries_list':['us','ca'],"
                + "'user_consents_list':['C1']}}"));
        assertEquals("U1", u.getUser_id());
        assertEquals("tok-1", u.getAuth_token());
        assertEquals("Al ice", u.getFirst_name());
        assertTrue(u.isUvLinked());
        // Parsing is expected to store the user id, token and email in the application as a side
        // effect.
        assertEquals("U1", ElrorixApplication.getUserID());
        assertEquals("tok-1", ElrorixApplication.getAuthToken());
        assertEquals("alice@example.com", ElrorixApplication.getCurrentUserEmail());
        try {
            // A result that is a string instead of an object must make the parser throw
            // JSONException.
            new UserParser().parse(new JSONObject("{'result':'denied'}"));
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void facebookUserParserKeepsTheWarningAndAddsDc2WithoutToken() throws JSONException {
        // This payload has no result wrapper. The warning's code is expected to become the user's
        // error code.
        User u = new FacebookUserParser().parse(new JSONObject("{'user_id':'fb-1','email':'b@example.com','warning':{'code':'DC_116'}}"));
        assertEquals("DC_116", u.getErrorCode());
        assertEquals("fb-1", ElrorixApplication.getUserID());
        // With no auth_token in the payload, the stored user source is expected to be FB followed
        // by DC2.
        assertEquals(Arrays.asList("FB", "DC2"), Arrays.asList(ElrorixApplication.getUserSource()));
    }

    @Test
    public void googleUserParserStoresTheTokenAndSource() throws JSONException {
        // This payload has a result wrapper and a token. The expected outcome is no error code,
        // the stored link prompt flag, and GOOGLE_PLUS as the only source.
        User u = new GoogleUserParser().parse(new JSONObject("{'result':{'user_id':'g-1','auth_token':'tok-g','uv_link_prompt':true}}"));
        assertEquals("tok-g", u.getAuth_token());
        assertNull(u.getErrorCode());
        assertTrue(ElrorixApplication.getUvLinkPrompt());
        assertEquals(Arrays.asList("GOOGLE_PLUS"), Arrays.asList(ElrorixApplication.getUserSource()));
    }

    @Test
    public void uvSyncStatusParserIsDoneUnlessInProgress() throws JSONException {
        // IN_PROGRESS and an absent status both give false, while DONE gives true even when it is
        // not under result.
        assertFalse(new UVSyncStatusParser().parse(new JSONObject("{'result':{'uv_sync_status':'IN_PROGRESS'}}")));
        assertFalse(new UVSyncStatusParser().parse(new JSONObject("{}")));
        assertTrue(new UVSyncStatusParser().parse(new JSONObject("{'uv_sync_status':'DONE'}")));
    }

    @Test
    public void unsupportedModelsParserKeepsStringEntriesOnly() throws JSONException {
        // The non-string entry 7 is dropped. vob_unsupported_models, given as a plain string,
        // yields an empty list instead of an error.
        UnsupportedModels m = new UnsupportedModelsParser(false).parse(new JSONObject("{'result':{"
                + "'native_unsupported_models':['a1',7,'b2'],'2gb_unsupported_models':['c3'],'vob_unsupported_models':'none'}}"));
        assertEquals(Arrays.asList("a1", "b2"), m.getNativeUnsupportedModels());
        assertEquals(Arrays.asList("c3"), m.getDownloadSize2GBUnsupportedModels());
        assertTrue(m.getVOBUnsupportedModels().isEmpty());
    }

    @Test
    public void configParserReadsTheConfigAndFallsBackToDefaults() throws JSONException {
        // Of the two languageCodes entries, de_DE lacks a label, and the expected list size is
        // one.
        ElrorixConfig c = new ElrorixConfigParser(false).parse(new JSONObject("{'result':{"
                + "'languageCodes':[{'id':'fr_FR','label':'Français'},{'id':'de_DE'}],'country_list':['us','gb'],"
                + "'provider':{'optIn':{'UNIVERSAL':{'name':'Uni','privacy':'/p.html'},'BAD':{}}},"
                + "'country_settings':{'CA':{'can_redeem':[true]},'GB':{'can_redeem':true},'XX':{'can_redeem':false}},"
                + "'upgrade':{'android':{'warning_min':5,'force_min':3}},'uv':{'manage':'/m'},'search_box_delay_time':800}}"));
        assertEquals(1, c.getLanguageObjList().size());
        // Country codes are upper-cased: us and gb become US and GB.
        assertEquals(Arrays.asList("US", "GB"), c.getCountryCodeList());
        assertEquals("Uni", c.getProviderName("UNIVERSAL"));
        // A provider entry with no fields counts as having no opt-in.
        assertFalse(c.hasOptInForProvider("BAD"));
        assertTrue(c.getCountrySetting("GB").canRedeem);
        // FR has no entry in country_settings and still yields a setting, with canRedeem false.
        assertFalse(c.getCountrySetting("FR").canRedeem);
        // a setting Gson cannot map is skipped like an absent one
        assertFalse(c.getCountrySetting("CA").canRedeem);
        // Version 4 lies below warning_min 5 and above force_min 3, and is expected to need an
        // upgrade.
        assertTrue(c.shouldUpgrade(4));
        assertEquals("/m", c.getUVManageLink());
        assertEquals(800, c.getSearchBoxDelayTime());

        // An empty object makes every field fall back. The country list is the very
        // DefaultCountryGateInfo list instance, redeeming is allowed for US, the language list is
        // non-empty, and the search delay is 500.
        ElrorixConfig d = new ElrorixConfigParser(false).parse(new JSONObject("{}"));
        assertSame(DefaultCountryGateInfo.countryList, d.getCountryCodeList());
        assertTrue(d.getCountrySetting("US").canRedeem);
        assertFalse(d.getLanguageObjList().isEmpty());
        assertEquals(500, d.getSearchBoxDelayTime());
        assertNotNull(d.getUVManageLink());
    }

    @Test
    public void streamParserMapsTheStreamAndKeepsTheAnswer() throws Exception {
        Stream s = new StreamParser().parse(new JSONObject("{'result':{'rights_id':'R1','media_profile':'HD',"
                + "'stream_asset_list':[{'stream_id':'S1','file_location':'a.wvm','lasp':'WB','bitrate':900}]}}"));
        // With only one asset in stream_asset_list, the lookup returns S1.
        assertEquals("S1", s.getAppropiateStreamAsset("WV").streamId);
        // The parser also keeps the raw answer, which StreamDAO hands back.
        assertTrue(StreamDAO.getLastStreamingStartResponse().contains("a.wvm"));
        try {
            // A stream_asset_list given as a string must make parsing throw.
            new StreamParser().parse(new JSONObject("{'stream_asset_list':'x'}"));
            fail();
        } catch (Exception expected) {
        }
    }
}
