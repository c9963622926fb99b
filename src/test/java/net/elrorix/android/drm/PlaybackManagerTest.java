/*
 * Starts streams through Drm.manager() against an in-process back end, with alice signed in. It
 * reads the Intent the manager launches on a blank Activity to check which player, asset, licence,
 * bookmark and LASP were chosen. The manager's work finishes through the main looper, so every
 * check first waits with nextPlayer or pause, both of which idle the looper and sleep. Bookmarks
 * and the fallback LASP carry from one startPlayback to the next within a test, so the order of
 * the calls in each test matters.
 */
package net.elrorix.android.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.dao.UserDao;
import net.elrorix.android.data.parser.ContentLockerParser;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.PhysicalAsset;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Starting a stream: the asset and licence, the bookmark kept on stop and used on the next start, the LASP fallback. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {
    private BackendServer server;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh back end, reached through the base URL it reports.
        server = BackendServer.start(0);
        // LOCAL_MODE together with the local site sends the app's requests to that server.
        ElrorixApplication.setAppEnvironment("LOCAL_MODE");
        ElrorixApplication.setLocalServerSite(server.getBaseUrl());
        UserDao.login("alice@example.com", "alice-password", false);
        // The tests read the intents this Activity starts.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Title r-1 of alice's locker, with a WB stream asset and, when asked, a SONIC one. */
    private static ContentLocker title(boolean sonicToo) throws Exception {
        return title("r-1", "c-100", sonicToo);
    }

    /**
     * Every title has the WB stream asset, and sonicToo adds a SONIC stream profile, which gives
     * the manager a second LASP to fall back to.
     */
    private static ContentLocker title(String rightsId, String cid, boolean sonicToo) throws Exception {
        return new ContentLockerParser().parse(new JSONObject("{\"rights_id\":\"" + rightsId + "\",\"cid\":\"" + cid
                + "\",\"name\":\"T\","
                + "\"wb_stream_asset_list\":[{\"wvn_asset\":\"SD\",\"audio\":\"en_US\"}]"
                + (sonicToo ? ",\"sonic_stream_asset_profile\":{\"wvn_asset\":\"SD\"}" : "") + "}"));
    }

    /**
     * Polls up to 200 times, each round idling the main looper 50 ms and sleeping 25 ms, so it
     * gives up after about five seconds of real time and returns null.
     */
    private Intent nextPlayer() throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(caller).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /**
     * Waits ms of real time while letting main-looper work run, so a stop can reach the back end
     * before the next start.
     */
    private static void pause(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    @Test
    public void theBookmarkSavedOnStopIsWhereTheNextStartResumes() throws Exception {
        PlaybackManager pm = Drm.manager();
        pm.startPlayback(caller, title(false), PhysicalAsset.Definition.SD, "en_US", null);
        Intent first = nextPlayer();
        assertNotNull(first);
        assertEquals(WidevinePlayer.class.getName(), first.getComponent().getClassName());
        assertEquals("r-1", first.getStringExtra(WidevinePlayer.KEY_RIGHT_ID));
        // The intent's data URI and the licence asset URI extra are the same string.
        assertEquals(first.getData().toString(), first.getStringExtra(WidevinePlayer.KEY_LICENSE_ASSET_URI));
        assertTrue(Drm.hasLicense(first.getStringExtra(WidevinePlayer.KEY_LICENSE_ASSET_URI)));
        assertTrue(pm.isStreamingMode());
        // Kept so the test can check at its end that the first start carried a position; -2 means
        // the extra was missing.
        int startMs = first.getIntExtra(WidevinePlayer.KEY_PLAY_POSITION, -2);

        // A stop at 125 seconds with the bookmark flag set is saved, and the next start resumes at
        // 125000 ms.
        pm.streamStop(125, true);
        pause(1500);
        pm.startPlayback(caller, title(false), PhysicalAsset.Definition.SD, "en_US", null);
        Intent second = nextPlayer();
        assertNotNull(second);
        assertEquals(125000, second.getIntExtra(WidevinePlayer.KEY_PLAY_POSITION, -2));

        // A stop with the flag cleared saves nothing, so the next start still resumes at 125000
        // rather than 300000.
        pm.streamStop(300, false);
        pause(1500);
        pm.startPlayback(caller, title(false), PhysicalAsset.Definition.SD, "en_US", null);
        assertEquals(125000, nextPlayer().getIntExtra(WidevinePlayer.KEY_PLAY_POSITION, -2));
        assertTrue(startMs >= 0);
    }

    @Test
    public void aRefusedLicenceFallsBackToTheOtherLasp() throws Exception {
        // the back end refuses the WB licence of r-5 and grants the SONIC one
        PlaybackManager pm = Drm.manager();
        // The back end refuses the WB licence of r-5, so within this one start the manager falls
        // back to SONIC by itself.
        pm.startPlayback(caller, title("r-5", "c-500", true), PhysicalAsset.Definition.SD, "en_US", null);
        Intent player = nextPlayer();
        assertNotNull(player);
        assertEquals("SONIC", player.getStringExtra(WidevinePlayer.KEY_PLAYBACK_LASP));
        assertTrue(Drm.hasLicense(player.getStringExtra(WidevinePlayer.KEY_LICENSE_ASSET_URI)));
        // The fallback has been used up.
        assertFalse(pm.hasFallBackLasp());

        // Without a SONIC profile there is nothing to fall back to, so this start ends in the
        // failed state.
        pm.startPlayback(caller, title("r-5", "c-500", false), PhysicalAsset.Definition.SD, "en_US", null);
        // Waits for the failed state for at most 200 pauses of 50 ms.
        for (int i = 0; i < 200 && !pm.getPlaybackFailedState(); i++) {
            pause(50);
        }
        assertTrue(pm.getPlaybackFailedState());
        // A failed start launches no player.
        assertEquals(null, shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void afterAFailedStreamTheOtherLaspIsTriedOnce() throws Exception {
        PlaybackManager pm = Drm.manager();
        pm.startPlayback(caller, title(false), PhysicalAsset.Definition.SD, "en_US", null);
        // With one LASP only, nothing is kept to fall back to.
        assertEquals("WB", nextPlayer().getStringExtra(WidevinePlayer.KEY_PLAYBACK_LASP));
        assertFalse(pm.hasFallBackLasp());

        // With a SONIC profile as well, WB is still tried first and SONIC is kept in reserve.
        pm.startPlayback(caller, title(true), PhysicalAsset.Definition.SD, "en_US", null);
        assertEquals("WB", nextPlayer().getStringExtra(WidevinePlayer.KEY_PLAYBACK_LASP));
        assertTrue(pm.hasFallBackLasp());
        // the player failed on WB, stopped the stream without a bookmark, and asks for the retry
        pm.streamStop(0, false);
        // Starts again on the reserved LASP and clears it, so a second failure has nothing left to
        // try.
        pm.retryPlaybackWithFallbackLasp(caller);
        Intent retry = nextPlayer();
        assertNotNull(retry);
        assertEquals("SONIC", retry.getStringExtra(WidevinePlayer.KEY_PLAYBACK_LASP));
        assertFalse(pm.hasFallBackLasp());
    }
}
