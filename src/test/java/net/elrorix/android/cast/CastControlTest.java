/*
 * Drives one cast session through CastControl under Robolectric. A click on the route button opens
 * the session, and a load through the external remote starts playback. The main looper's clock is
 * then advanced to move the playback position, and a second click ends the session. A listener
 * registered with CastLocalBroadcaster appends each session event to a list. Each check reads only
 * the last entry, so event order matters and earlier entries are ignored.
 */
package net.elrorix.android.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.MediaRouteButton;

import com.google.android.gms.cast.MediaStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ElrorixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A cast session: picked with the route button, a title loaded, seeked, paused, and stopped with the button. */
@RunWith(RobolectricTestRunner.class)
public class CastControlTest {

    @Test
    public void aSessionLoadsSeeksAndStops() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CastControl cc = ElrorixApplication.getCastControl();
        assertTrue(CastControl.isAvailable());
        final List<String> events = new ArrayList<String>();
        CastLocalBroadcaster.get(screen).registerEventListener(new CastLocalBroadcaster.CastEventListener() {
            @Override
            public void onSessionOpened(boolean newSession) {
                events.add("opened");
            }

            @Override
            public void onSessionEnded() {
                events.add("ended");
            }
        });
        MediaRouteButton button = new MediaRouteButton(screen);
        // The button must be wired to the control before the clicks below. Those clicks are the
        // only steps that open and close the session.
        cc.initRouteButton(button);

        button.performClick();
        // Only the newest event is compared, so any events recorded before it do not affect the
        // check.
        assertEquals("opened", events.get(events.size() - 1));
        assertTrue(cc.isApplicationRunning());
        CastControl.CastRemoteControl remote = cc.getExternalRemote();
        CastControl.CastRemoteControl.CastMediaInfo info = new CastControl.CastRemoteControl.CastMediaInfo();
        info.mediaUrl = "http://127.0.0.1/media/c-100.mp4";
        info.rightsId = "r-1";
        info.position = 30;
        // Loading with position 30 is expected to start playback immediately at that position.
        remote.load(info);
        assertTrue(cc.isCasting());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, remote.getPlayerState());
        assertEquals(30, remote.getPosition());

        // Time here is looper time, not wall time; idleFor advances the main looper's clock by
        // five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of looper time while playing move the position from 30 to 35, so the
        // position counts seconds.
        assertEquals(35, remote.getPosition());
        remote.seek(600);
        assertEquals(600, remote.getPosition());
        remote.pause();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, remote.getPlayerState());
        // While paused, the same five-second advance must leave the position at 600.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(600, remote.getPosition());
        // A second pause call is expected to resume playing, so pause acts as a toggle here.
        remote.pause();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, remote.getPlayerState());

        button.performClick();
        assertEquals("ended", events.get(events.size() - 1));
        assertFalse(cc.isApplicationRunning());
        // After the session ends, the control returns no remote. The remote object kept by the
        // test still reports idle, with the canceled reason.
        assertNull(cc.getExternalRemote());
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, remote.getPlayerState());
        assertEquals(MediaStatus.IDLE_REASON_CANCELED, remote.getIdleReason());
        // Removes the listener so it does not stay registered after this test ends.
        CastLocalBroadcaster.get(screen).unregisterEventListener();
    }
}
