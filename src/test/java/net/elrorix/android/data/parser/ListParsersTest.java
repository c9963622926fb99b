/*
 * Checks the two paged list parsers under a plain Application. OfferParser handles offer pages,
 * and ContentLockerResultParser handles locker and rental pages. Each parser is built with the
 * sort, filter and search values it reports back. The tests then parse one page and read the
 * count, start, hasMore and per-item fields. Each parser also gets one payload that lacks a
 * required field and must throw.
 */
package net.elrorix.android.data.parser;

import static org.junit.Assert.*;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.TitleOfferContent;
import net.elrorix.android.util.SortingFilterItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListParsersTest {

    @Test
    public void offerParserReadsAPageOfOffersAndNeedsTheTotal() throws JSONException {
        // Start 20 plus 3 items reaches the total of 23, so hasMore is false. Items may come
        // wrapped in content or bare, and both forms are read.
        ContentsCollection<TitleOfferContent> c = new OfferParser(SortingFilterItem.SORT_BY_DATE_DESC, "ALL", "", -1, 20)
                .parse(new JSONObject("{'start':20,'total':23,'system_time':'2016-03-15T10:00:00.000+0000','result_list':["
                        + "{'content':{'cid':'C1','guid':'G1','name':'One','ofr_release_date':'03-15-2016','genre_list':[{'type':'Drama'}]}},"
                        + "{'cid':'C2','guid':'G2','name':'Two','ofr_release_date':'12-31-2099'},"
                        + "{'content':{'cid':'C3','guid':'G3','critic_review_summary':{'score':80,'freshness_icon':'ROTTEN'}}}]}"));
        assertEquals(3, c.getCount());
        assertEquals(20, c.getStart());
        assertFalse(c.hasMore());
        assertEquals("G2", c.getContentsList().get(1).getUniqueID());
        assertEquals("Drama", c.getContentsList().get(0).getGenres());
        // Against a system_time in 2016, the 2016 release is current and the 2099 release is not.
        assertTrue(c.getContentsList().get(0).isCurrent());
        assertFalse(c.getContentsList().get(1).isCurrent());
        assertEquals(80, c.getContentsList().get(2).getTomatoScore());
        try {
            // A page without total must throw.
            new OfferParser(SortingFilterItem.SORT_BY_DATE_DESC, "ALL", "", 0, 20)
                    .parse(new JSONObject("{'result_list':[],'system_time':''}"));
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void lockerResultParserReadsCollectionAndRentals() throws JSONException {
        // Start 0 with 2 items against a total of 9 leaves hasMore true, and the search value star
        // is reported back.
        ContentsCollection<ContentLocker> c = new ContentLockerResultParser(SortingFilterItem.SORT_BY_ALPHABET_ASC,
                "FEATURE", "star", -1).parse(new JSONObject("{'start':0,'total':9,'uv_sync_status':'IN_PROGRESS',"
                + "'uv_relink_required':true,'result_list':[{'user_collection':{'rights_id':'R1'}},{'rights_id':'R2'}]}"));
        assertEquals(2, c.getCount());
        assertTrue(c.hasMore());
        assertEquals("star", c.getSearchValue());
        // uv_sync_status also sets the application's sync flag. The DONE page below clears it
        // again.
        assertTrue(ElrorixApplication.isUVSyncInProgress());
        // With the trailing true, the entries are user_rental objects. The one lacking rights_id
        // is expected to be dropped, so the count is 1.
        ContentsCollection<ContentLocker> rentals = new ContentLockerResultParser(SortingFilterItem.FILTER_BY_ALL,
                "ALL", "", -1, true).parse(new JSONObject("{'uv_sync_status':'DONE','result_list':["
                + "{'user_rental':{'rights_id':'R3','expiry_mins':90}},{'user_rental':{'cid':'no rights'}}]}"));
        assertEquals(1, rentals.getCount());
        assertTrue(rentals.getContentsList().get(0).isRental());
        assertFalse(ElrorixApplication.isUVSyncInProgress());
        try {
            // A page with no result_list must throw.
            new ContentLockerResultParser(SortingFilterItem.FILTER_BY_ALL, "ALL", "", -1).parse(new JSONObject("{'total':1}"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
