/*
 * Fetches and parses back-end pages for the rights locker, rentals, catalog, offers, title details
 * and redemption codes. Each async method wraps a blocking call in a Worker Callable, which hands
 * the result or exception to the ResultListener. The synchronous variants run the same page
 * builders on the caller's thread and return an empty collection on failure. Locker pages and
 * content details are also written to ContentDataSource through keep, and
 * getDownloadedTopLevelContents reads them back from there without any network call.
 */
package net.elrorix.android.data.dao;

import java.util.List;
import java.util.concurrent.Callable;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.dao.common.AbstractDAO;
import net.elrorix.android.data.parser.ConsumeTokenParser;
import net.elrorix.android.data.parser.ContentLockerParser;
import net.elrorix.android.data.parser.ContentLockerResultParser;
import net.elrorix.android.data.parser.OfferParser;
import net.elrorix.android.data.parser.TitleOfferParser;
import net.elrorix.android.data.parser.ValidateTokenParser;
import net.elrorix.android.database.ContentDataSource;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.TitleOfferContent;
import net.elrorix.android.model.flixmodel.ValidateTokenResult;
import net.elrorix.android.service.ElrorixAPI;
import net.elrorix.android.util.SortingFilterItem;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.concurrent.Worker;
import net.elrorix.android.util.utils.ElrorixLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rights locker, rentals, catalog, offers, title details and redemption codes. Locker and
 * detail answers are also kept in the database, where the downloaded titles are read offline.
 */
public class ContentDAO extends AbstractDAO {

    /**
     * A null sort gives an empty key, so the URL is built without a sort choice rather than
     * failing.
     */
    private static String sortKey(SortingFilterItem sort) {
        return sort == null ? "" : sort.nameKey;
    }

    /** Keeps the content objects of a list answer, unwrapped from wrapperKey when present. */
    private static void keep(JSONArray list, String wrapperKey) throws JSONException {
        // Opens a database connection for each call; the finally block closes it even when
        // saveContent throws.
        ContentDataSource ds = new ContentDataSource(ElrorixApplication.getContext());
        ds.open();
        try {
            // The null check sits in the loop condition, so a null list saves nothing.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject jo = list.optJSONObject(i);
                // An item with a user_collection object (for example) has that inner object saved
                // instead of the item itself.
                ds.saveContent(jo.has(wrapperKey) ? jo.optJSONObject(wrapperKey) : jo);
            }
        } finally {
            ds.close();
        }
    }

    /**
     * Runs lockerPage on a Worker; the page or its exception goes to l.
     */
    public static void getUserRightsLockerGrid(final int start, final int count, final String filter,
            final String ctype, final String studio, final String subscription, final SortingFilterItem sort,
            final List<String> genres, final String search, ResultListener<ContentsCollection<ContentLocker>> l) {
        Worker.execute(new Callable<ContentsCollection<ContentLocker>>() {
            @Override
            public ContentsCollection<ContentLocker> call() throws Exception {
                return lockerPage(start, count, filter, ctype, studio, subscription, sort, genres, search);
            }
        }, l);
    }

    /**
     * Issues a GET with device parameters and the auth token, parses the page, then stores its
     * result_list entries. If result_list is missing, getJSONArray throws after parsing, so the
     * whole call fails.
     */
    private static ContentsCollection<ContentLocker> lockerPage(int start, int count, String filter, String ctype,
            String studio, String subscription, SortingFilterItem sort, List<String> genres, String search)
            throws Exception {
        JSONObject jo = getJSONFromURL(ElrorixAPI.getLockerUrl(start, count, filter, ctype, studio, subscription,
                sortKey(sort), genres, search), false, true, true);
        // The collection's callers pass their type filter (FEATURE, SEASON) as studio; the grid compares it.
        ContentsCollection<ContentLocker> result = new ContentLockerResultParser(sort, studio,
                search == null ? "" : search, start).parse(jo);
        // Storing happens after parsing, so a parse failure leaves the database untouched.
        keep(jo.getJSONArray("result_list"), "user_collection");
        return result;
    }

    /** Blocks the calling thread; an empty collection when the call fails. */
    public static ContentsCollection<ContentLocker> getUserRightsLockerGridSynchronous(int start, int count,
            String filter, String ctype, String studio, String subscription, SortingFilterItem sort,
            List<String> genres, String search) {
        // Every exception is logged and swallowed, so a failed call looks like an empty page to
        // the caller.
        try {
            return lockerPage(start, count, filter, ctype, studio, subscription, sort, genres, search);
        } catch (Exception e) {
            ElrorixLogger.e("FlxApi", "ContentDAO.getUserRightsLockerGridSynchronous", e);
            return new ContentsCollection<ContentLocker>();
        }
    }

    /**
     * The caller decides whether the token is sent. Rentals are parsed with a fixed "ALL" filter,
     * no search and start 0, and unlike the locker they are not stored in the database.
     */
    public static void getUserRentalLockerGrid(final SortingFilterItem sort, final String subscription,
            final boolean auth, ResultListener<ContentsCollection<ContentLocker>> l) {
        Worker.execute(new Callable<ContentsCollection<ContentLocker>>() {
            @Override
            public ContentsCollection<ContentLocker> call() throws Exception {
                return (ContentsCollection<ContentLocker>) getResultFieldFromURL(
                        ElrorixAPI.getRentalsUrl(sortKey(sort), subscription),
                        new ContentLockerResultParser(sort, "ALL", "", 0, true), false, true, auth);
            }
        }, l);
    }

    /** The stored titles that have a download, read from the database only. */
    public static void getDownloadedTopLevelContents(ResultListener<ContentsCollection<ContentLocker>> l) {
        // Reads only the database, so it works offline.
        Worker.execute(new Callable<ContentsCollection<ContentLocker>>() {
            @Override
            public ContentsCollection<ContentLocker> call() throws Exception {
                ContentDataSource ds = new ContentDataSource(ElrorixApplication.getContext());
                ds.open();
                try {
                    List<ContentLocker> list = ds.getDownloadedTopLevelContents();
                    // The whole stored list is returned as one collection with no paging.
                    return new ContentsCollection<ContentLocker>(list, list.size(), 0, list.size());
                } finally {
                    ds.close();
                }
            }
        }, l);
    }

    /**
     * A GET with device parameters that sends the token only when someone is signed in, so the
     * catalog also loads signed out. OfferParser gets ctype, and nothing is stored.
     */
    private static ContentsCollection<TitleOfferContent> catalogPage(int start, int count, String filter,
            String ctype, String studio, String subscription, SortingFilterItem sort, List<String> genres,
            String search) throws Exception {
        return (ContentsCollection<TitleOfferContent>) getResultFieldFromURL(
                ElrorixAPI.getCatalogUrl(start, count, filter, ctype, studio, subscription, sortKey(sort), genres,
                        search),
                new OfferParser(sort, ctype, search == null ? "" : search, start, count), false, true,
                ElrorixApplication.isLoggedin());
    }

    public static void getCatalog(final int start, final int count, final String filter, final String ctype,
            final String studio, final String subscription, final SortingFilterItem sort, final List<String> genres,
            final String search, ResultListener<ContentsCollection<TitleOfferContent>> l) {
        Worker.execute(new Callable<ContentsCollection<TitleOfferContent>>() {
            @Override
            public ContentsCollection<TitleOfferContent> call() throws Exception {
                // Shares catalogPage with searchCatalogSynchronous, so both build the same URL and
                // parser.
                return catalogPage(start, count, filter, ctype, studio, subscription, sort, genres, search);
            }
        }, l);
    }

    /** Blocks the calling thread; an empty collection when the call fails. */
    public static ContentsCollection<TitleOfferContent> searchCatalogSynchronous(int start, int count,
            String filter, String ctype, String studio, String subscription, SortingFilterItem sort,
            List<String> genres, String search) {
        try {
            return catalogPage(start, count, filter, ctype, studio, subscription, sort, genres, search);
        } catch (Exception e) {
            ElrorixLogger.e("FlxApi", "ContentDAO.searchCatalogSynchronous", e);
            return new ContentsCollection<TitleOfferContent>();
        }
    }

    /**
     * Exactly one of cid and guid is set by the two public callers, and the other is null.
     */
    private static void offer(final String cid, final String guid, final boolean post, final boolean deviceInfo,
            final boolean auth, ResultListener<TitleOfferContent> l) {
        Worker.execute(new Callable<TitleOfferContent>() {
            @Override
            public TitleOfferContent call() throws Exception {
                return (TitleOfferContent) getResultFieldFromURL(ElrorixAPI.getOfferUrl(cid, guid),
                        new TitleOfferParser(), post, deviceInfo, auth);
            }
        }, l);
    }

    public static void findOfferByContentId(String cid, boolean post, boolean deviceInfo, boolean auth,
            ResultListener<TitleOfferContent> l) {
        offer(cid, null, post, deviceInfo, auth, l);
    }

    public static void findOfferByGuid(String guid, boolean post, boolean deviceInfo, boolean auth,
            ResultListener<TitleOfferContent> l) {
        offer(null, guid, post, deviceInfo, auth, l);
    }

    /**
     * Uses getJSONFromURL rather than getResultFieldFromURL because it needs the raw answer to
     * store after parsing.
     */
    public static void getContentDetailByContentId(final String cid, final String rightsId, final boolean post,
            final boolean deviceInfo, final boolean auth, ResultListener<ContentLocker> l) {
        Worker.execute(new Callable<ContentLocker>() {
            @Override
            public ContentLocker call() throws Exception {
                JSONObject jo = getJSONFromURL(ElrorixAPI.getContentDetailUrl(cid, rightsId), post, deviceInfo,
                        auth);
                ContentLocker content = new ContentLockerParser().parse(jo);
                // Wraps the result object, or the whole answer when there is none, in a
                // one-element array so keep can store it the same way as a locker page entry.
                JSONArray one = new JSONArray();
                one.put(jo.has("result") ? jo.getJSONObject("result") : jo);
                keep(one, "user_collection");
                return content;
            }
        }, l);
    }

    /** Drops the signed-in user's UV titles from the database. */
    public static void deleteUVContentFromDB() {
        ContentDataSource.deleteContentsForCurrentUser(true);
    }

    /**
     * A GET that sends the token only when signed in, so a code can be checked before sign-in.
     */
    public static void validateRedemptionToken(final String token, final String offerGuid,
            ResultListener<ValidateTokenResult> l) {
        Worker.execute(new Callable<ValidateTokenResult>() {
            @Override
            public ValidateTokenResult call() throws Exception {
                return (ValidateTokenResult) getResultFieldFromURL(ElrorixAPI.getValidateTokenUrl(token, offerGuid),
                        new ValidateTokenParser(), false, true, ElrorixApplication.isLoggedin());
            }
        }, l);
    }

    public static void consumeRedemptionToken(final String token, final String offerGuid, final boolean optIn,
            ResultListener<ContentLocker> l) {
        Worker.execute(new Callable<ContentLocker>() {
            @Override
            public ContentLocker call() throws Exception {
                // Always a POST with the token, since consuming a code adds a title to the
                // signed-in user's locker and returns it.
                return (ContentLocker) getResultFieldFromURL(ElrorixAPI.getConsumeTokenUrl(token, offerGuid, optIn),
                        new ConsumeTokenParser(), true, true, true);
            }
        }, l);
    }
}
