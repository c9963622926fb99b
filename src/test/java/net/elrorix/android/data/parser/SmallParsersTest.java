/*
 * Checks five small response parsers one at a time, each fed a JSONObject built from a
 * single-quoted literal that org.json accepts. The passing cases put their fields in a "result"
 * object, and the failing cases leave a field out to pin down which exception each parser throws.
 */
package net.elrorix.android.data.parser;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Locale;

import net.elrorix.android.model.flixmodel.ValidateTokenResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmallParsersTest {

    @Test
    public void errorParserReadsTheCodeOrNull() throws JSONException {
        // The code is read from result.code, and a result object with no code gives null rather
        // than an exception.
        assertEquals("DC_106", new ErrorParser().parse(new JSONObject("{'result':{'code':'DC_106','msg':'x'}}")).getCode());
        assertNull(new ErrorParser().parse(new JSONObject("{'result':{}}")).getCode());
    }

    @Test
    public void genericParserAcceptsAnyAnswer() throws JSONException {
        // Even an empty object parses to true.
        assertTrue(new GenericParser().parse(new JSONObject("{}")));
    }

    @Test
    public void exprDateParserBuildsTheTimeAndNeedsEveryField() throws JSONException {
        // The month field is zero-based like Calendar's, so 2 comes back as MARCH below.
        long t = new ExprDateParser().parse(new JSONObject(
                "{'result':{'year':2016,'month':2,'dayOfMonth':15,'hourOfDay':10,'minute':30,'second':5}}"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        assertEquals(2016, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(30, c.get(Calendar.MINUTE));
        try {
            // Without the result wrapper, and without dayOfMonth, hourOfDay, minute and second,
            // parsing must throw JSONException.
            new ExprDateParser().parse(new JSONObject("{'year':2016,'month':2}"));
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void geoParserSplitsTheLocaleAndRejectsOneWithoutCountry() throws JSONException {
        // "fr_CA" is split at the underscore into language fr and country CA.
        assertEquals(new Locale("fr", "CA"), new GeoParser().parse(new JSONObject("{'result':{'locale':'fr_CA'}}")));
        try {
            // A locale with no underscore has no second part, and the test expects the array index
            // exception, not a JSONException.
            new GeoParser().parse(new JSONObject("{'locale':'fr'}"));
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void validateTokenParserReadsTheOfferAndRejectsAnIncompleteAsset() throws JSONException {
        ValidateTokenResult r = new ValidateTokenParser().parse(new JSONObject("{'result':{'name':'Film','offer_type':'DC',"
                + "'content_provider':'UNIVERSAL','geo_ip_check':true,'guid':'G1','distribution_country_list':['us','ca'],"
                + "'asset_list':[{'asset_type':'IMAGE','asset_sub_type':'SMALL_IMAGE','url':'s.jpg'},"
                + "{'asset_type':'IMAGE','asset_sub_type':'LARGE_IMAGE','url':'l.jpg'},"
                + "{'asset_type':'IMAGE','asset_sub_type':'MEDIUM_IMAGE','url':'m.jpg'}]}}"));
        assertEquals("Film", r.getName());
        assertEquals(ValidateTokenResult.OfferType.DC.toString(), r.getOfferType());
        // Of the small, large and medium images, the large one is the biggest poster, even though
        // it is not last in the list.
        assertEquals("l.jpg", r.getBiggestPosterURL());
        // Country codes come back upper-cased, so us and ca become US and CA.
        assertEquals("[US, CA]", r.getDistributionCountryList().toString());
        // The raw response is kept, so fields with no getter, such as guid, can still be read from
        // it.
        assertEquals("G1", new JSONObject(r.getJsonResponse()).getString("guid"));
        try {
            // One asset with no asset_sub_type makes the whole parse throw JSONException.
            new ValidateTokenParser().parse(new JSONObject("{'asset_list':[{'asset_type':'IMAGE','url':'x'}]}"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
