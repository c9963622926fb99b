/*
 * Exercises the DAO layer against a BackendServer started with port 0 before each test and stopped
 * after it. setUp sets LOCAL_MODE and points the application at the server's base URL. Synchronous
 * DAO calls are made directly. Callback-based calls go through await, which turns a ResultListener
 * into a blocking result or a rethrown exception, so one try/fail/catch pattern checks both kinds.
 * Failures are recognised by the DaoException error code string. The signed-in token is kept in
 * ElrorixApplication, so each test that needs it logs in first.
 */
package net.elrorix.android.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.model.flixmodel.Stream;
import net.elrorix.android.util.SortingFilterItem;
import net.elrorix.android.util.concurrent.ResultListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The DAO calls the jobs rest on, as the app makes them, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        ElrorixApplication.setAppEnvironment("LOCAL_MODE");
        // getBaseUrl is read after start, so the DAO calls use the address the server actually
        // bound to.
        ElrorixApplication.setLocalServerSite(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Stops the server after each test so none outlives the test that started it.
        server.stop();
    }

    /** Runs an async DAO call and waits for its result or exception. */
    static <T> T await(Consumer<ResultListener<T>> call) throws Exception {
        // The future is completed by whichever callback the DAO invokes, possibly on another
        // thread, while this thread blocks on get.
        final CompletableFuture<T> f = new CompletableFuture<T>();
        call.accept(new ResultListener<T>() {
            @Override
            public void onResult(T result) {
                f.complete(result);
            }

            @Override
            public <E extends Exception> void onException(E e) {
                f.completeExceptionally(e);
            }
        });
        try {
            // The 20-second limit makes a call that never calls back fail with TimeoutException
            // instead of hanging the run.
            return f.get(20, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwraps the ExecutionException so callers catch the DAO's own exception, such as a
            // DaoException carrying DC_401. The cast holds because onException only accepts
            // Exception subtypes.
            throw (Exception) e.getCause();
        }
    }

    private static void assertCode(String code, Exception e) {
        // The failure message is the exception's text, so an unexpected exception type shows what
        // was actually thrown.
        assertTrue(String.valueOf(e), e instanceof DaoException);
        assertEquals(code, ((DaoException) e).getErrorCodeString());
    }

    private static List<String> names(ContentsCollection<ContentLocker> c) {
        List<String> l = new ArrayList<String>();
        for (ContentLocker x : c.getContentsList()) {
            l.add(x.getName());
        }
        return l;
    }

    /**
     * Synchronous locker query with fixed filters and ascending alphabetical sort; only start,
     * count and search text vary.
     */
    private static ContentsCollection<ContentLocker> locker(int start, int count, String search) {
        return ContentDAO.getUserRightsLockerGridSynchronous(start, count, "CONTENT", "ALL", "ALL", "ALL",
                SortingFilterItem.SORT_BY_ALPHABET_ASC, new ArrayList<String>(), search);
    }

    @Test
    public void signInChecksThePassword() throws Exception {
        assertEquals("u-1001", UserDao.login("alice@example.com", "alice-password", false).getUser_id());
        // A successful login is expected to leave a non-empty token in the application for the
        // calls that follow.
        assertFalse(ElrorixApplication.getAuthToken().isEmpty());
        try {
            UserDao.login("alice@example.com", "wrong", false);
            fail();
        } catch (Exception e) {
            // A wrong password is expected to fail with DC_100.
            assertCode("DC_100", e);
        }
    }

    @Test
    public void lockerNeedsTheSignInToken() throws Exception {
        try {
            // This test never logs in and expects the locker call to fail with DC_401.
            await((ResultListener<ContentsCollection<ContentLocker>> l) -> ContentDAO.getUserRightsLockerGrid(0, 10,
                    "CONTENT", "ALL", "ALL", "ALL", SortingFilterItem.SORT_BY_ALPHABET_ASC, new ArrayList<String>(), "", l));
            fail();
        } catch (Exception e) {
            assertCode("DC_401", e);
        }
    }

    @Test
    public void lockerIsPagedSortedAndSearched() throws Exception {
        UserDao.login("alice@example.com", "alice-password", false);
        ContentsCollection<ContentLocker> first = locker(0, 2, "");
        // The total counts all five matches even though only two are returned.
        assertEquals(5, first.getTotalMatchesCount());
        assertEquals(List.of("Autumn Road", "Borrowed Time"), names(first));
        // In descending order the five titles run Zero Gravity Kitchen, another title, Harbor
        // Lights, Borrowed Time, Autumn Road. Start 2 with count 2 therefore gives Harbor Lights
        // then Borrowed Time.
        ContentsCollection<ContentLocker> second = await((ResultListener<ContentsCollection<ContentLocker>> l) ->
                ContentDAO.getUserRightsLockerGrid(2, 2, "CONTENT", "ALL", "ALL", "ALL",
                        SortingFilterItem.SORT_BY_ALPHABET_DESC, new ArrayList<String>(), "", l));
        assertEquals(2, second.getStart());
        assertEquals(List.of("Harbor Lights", "Borrowed Time"), names(second));
        // The lower-case search kitchen is expected to find Zero Gravity Kitchen.
        assertEquals(List.of("Zero Gravity Kitchen"), names(locker(0, 10, "kitchen")));
    }

    @Test
    public void aCodeRedeemsOnce() throws Exception {
        UserDao.login("carol@example.com", "carol-password", false);
        // The explicit type argument is needed here. Without it, the implicitly typed lambda
        // leaves T inferred as Object, and getName would not compile.
        assertEquals("Zero Gravity Kitchen", DaoTest.<net.elrorix.android.model.flixmodel.ValidateTokenResult>await(
                l -> ContentDAO.validateRedemptionToken("REDEEM-0002", "offer-guid-2", l)).getName());
        ContentLocker c = await(l -> ContentDAO.consumeRedemptionToken("REDEEM-0002", "offer-guid-2", true, l));
        assertEquals("c-200", c.getContentId());
        // After the redemption, carol's locker is expected to list only the redeemed title.
        assertEquals(List.of("Zero Gravity Kitchen"), names(locker(0, 10, "")));
        try {
            // Redeeming the same code a second time is expected to fail with DC_201.
            DaoTest.<ContentLocker>await(l -> ContentDAO.consumeRedemptionToken("REDEEM-0002", "offer-guid-2", true, l));
            fail();
        } catch (Exception e) {
            assertCode("DC_201", e);
        }
    }

    @Test
    public void aStreamStartsAndStopsAndKeepsItsPosition() throws Exception {
        UserDao.login("alice@example.com", "alice-password", false);
        final ContentLocker harbor = locker(0, 10, "harbor").getContentsList().get(0);
        Stream s = await(l -> StreamDAO.streamStart(harbor, null, PhysicalAsset.Definition.HD, "ANDROID", "en_US", l));
        final String id = s.streamAssetList.get(0).streamId;
        assertTrue(s.streamAssetList.get(0).fileLocation.contains("/media/c-100.mp4"));
        // The delete reports position 42. After it, the heartbeat on the same stream id must fail
        // with DC_404.
        assertTrue(DaoTest.<Boolean>await(l -> StreamDAO.streamDelete(id, 42, "WB", l)));
        try {
            DaoTest.<Boolean>await(l -> StreamDAO.heartbeat(server.getBaseUrl() + "/api/stream/heartbeat", id, 50, l));
            fail();
        } catch (Exception e) {
            assertCode("DC_404", e);
        }
        // A new start of the same title returns playPosition 42, the position given on delete.
        assertEquals(42, DaoTest.<Stream>await(l -> StreamDAO.streamStart(harbor, null, PhysicalAsset.Definition.HD,
                "ANDROID", "en_US", l)).playPosition);
    }
}
