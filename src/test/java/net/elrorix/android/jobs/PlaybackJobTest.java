/*
 * Exercises streaming, downloads, casting and licence deletion through the UI against the test
 * back end. Most tests sign in with openTitle and tap through the watch or download panel and a
 * definition choice. player() then waits for the WidevinePlayer, so the test can read the intent
 * extras the details screen sent it. The @After method returns the media router to its default
 * route, so a route chosen by the cast test does not stay selected. Many steps wait fixed times
 * for the app's background work to finish.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.elrorix.android.captioning.CaptionPreferences;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.wb.elrorix.R;

import java.io.File;
import java.nio.file.Files;

import net.elrorix.android.drm.Drm;
import net.elrorix.android.drm.TrailerPlayer;
import net.elrorix.android.drm.WidevinePlayer;
import net.elrorix.android.view.AboutActivity;
import net.elrorix.android.view.CastPlayerActivity;
import net.elrorix.android.view.MovieDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs of playback (jobs.md 4), downloads (5) and the licence reset (9, I3), from the home screen. */
public class PlaybackJobTest extends AppJob {

    /**
     * Selecting the default route ends any cast session a test opened, so the next test plays on
     * the device.
     */
    @After
    public void leaveTheReceiver() {
        MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
        router.selectRoute(router.getDefaultRoute());
    }

    /**
     * Signs in, taps the named title and waits for its details screen. The extra second lets the
     * details load before the watch and download panels are tapped.
     */
    private void openTitle(String name) {
        signIn("alice@example.com", "alice-password");
        app.tap(name);
        assertTrue(app.describe(), app.waitForScreen(MovieDetailsActivity.class, 5000));
        app.waitFor(1000);
    }

    /**
     * Waits up to 8 s for the player to be the top screen, failing with the screen description
     * otherwise; the cast to WidevinePlayer relies on that wait.
     */
    private WidevinePlayer player() {
        assertTrue(app.describe(), app.waitForScreen(WidevinePlayer.class, 8000));
        return (WidevinePlayer) app.top();
    }

    @Test
    public void streamATitleAndStopItWithTheBookmark() {
        openTitle("Harbor Lights");
        app.tap("watch_now_panel").tap("definition_hd_btn");
        WidevinePlayer player = player();
        // The licence asset URI is the key Drm.hasLicense checks below, and it also serves as the
        // failure message of the stream check.
        String asset = player.getIntent().getStringExtra(WidevinePlayer.KEY_LICENSE_ASSET_URI);
        // Only the prefix is fixed: the stream must be c-100.mp4 on the test back end.
        assertTrue(asset, player.getIntent().getDataString().startsWith(backend.getBaseUrl() + "/media/c-100.mp4"));
        assertEquals("HD", player.getIntent().getStringExtra(WidevinePlayer.KEY_DEFINITION));
        assertTrue("licence from the DRM server", Drm.hasLicense(asset));
        // the person touches the controls' time bar a tenth of the way along, pauses and leaves
        app.waitFor(1000).tap("video_view").touchAt("mediacontroller_progress", 10).tap("pause");
        // Positions are in milliseconds. A position past 300000 at a tenth of the bar means the
        // title runs over 3,000,000 ms, that is 50 minutes.
        int at = ((VideoView) player.findViewById(R.id.video_view)).getCurrentPosition();
        assertTrue("sought to " + at, at > 300000);
        // a window over the player for a moment leaves it where it was
        int after = ((VideoView) app.cover().top().findViewById(R.id.video_view)).getCurrentPosition();
        // Integer division rounds the paused position down to a whole second: 312,456 gives
        // 312,000, and any position from there on passes.
        assertTrue("back at " + after, after >= at / 1000 * 1000);
        // Back closes the player, and the wait gives the app time to hand the bookmark to the back
        // end before the details screen is checked.
        app.back().waitFor(1500);
        assertTrue(app.describe(), app.top() instanceof MovieDetailsActivity);
        // watching again resumes at the bookmark the back end kept
        app.tap("watch_now_panel").tap("definition_hd_btn");
        // The new player's resume extra must equal the paused position rounded down to the second,
        // the same rounding as the cover check.
        assertEquals(at / 1000 * 1000, player().getIntent().getIntExtra(WidevinePlayer.KEY_PLAY_POSITION, -1));
    }

    /** Plays the open title in SD and touches the end of the controls' time bar; returns the player. */
    private WidevinePlayer watchToTheEnd() {
        app.tap("watch_now_panel").tap("definition_sd_btn");
        WidevinePlayer player = player();
        // Touching 100 on the bar seeks to the end, and the wait lets the player finish and close
        // before the caller checks the screen.
        app.waitFor(1000).tap("video_view").touchAt("mediacontroller_progress", 100).waitFor(1000);
        return player;
    }

    @Test
    public void watchATitleToItsEnd() {
        openTitle("Harbor Lights");
        // The right ID from the finished player's intent names the saved-position entry checked
        // below.
        String rightId = watchToTheEnd().getIntent().getStringExtra(WidevinePlayer.KEY_RIGHT_ID);
        // the end closes the player, asks for a rating and starts the title from the top next time
        assertTrue(app.describe(), app.top() instanceof MovieDetailsActivity && app.shows("Rate Elrorix"));
        // PlayPosition holds one entry per right, keyed by KEY_PLAY_POSITION plus the right ID. A
        // value of 0 means the next play starts at the top, while the -1 default would mean there
        // is no entry.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("PlayPosition", Context.MODE_PRIVATE)
                .getInt(WidevinePlayer.KEY_PLAY_POSITION + rightId, -1));
    }

    @Test
    public void rateTheAppFromThePrompt() {
        openTitle("Harbor Lights");
        watchToTheEnd();
        // the bar wraps its five stars (stretched, it would draw more), and the fifth asks for the app's page in the
        // store; the prompt stays away after
        View stars = app.find("RatingBar");
        assertTrue(stars.getWidth() < ((View) stars.getParent()).getWidth());
        // With five stars sharing the bar's width, a touch at 90 falls in the last fifth (80 to
        // 100), the fifth star.
        app.touchAt("RatingBar", 90);
        // app.outside lists the intents sent out of the app; the last one must open the store page
        // for this package.
        assertEquals("market://details?id=com.wb.elrorix", app.outside.get(app.outside.size() - 1).getDataString());
        assertFalse(app.describe(), app.shows("Rate Elrorix"));
        // Once a rating has been given, a second finish must not bring the prompt back.
        watchToTheEnd();
        assertTrue(app.describe(), app.top() instanceof MovieDetailsActivity && !app.shows("Rate Elrorix"));
    }

    @Test
    public void downloadATitleWatchItOfflineAndDeleteIt() throws Exception {
        openTitle("Harbor Lights");
        // DownloadManager (AppDriver) fetches the title's download file and reports the download complete after 12 s
        app.tap("download_text").tap("definition_sd_btn").waitFor(16000);
        // The delete button has taken the download link's place, which marks the download as
        // complete.
        assertTrue(app.describe(), app.find("delete_button") != null);

        // With the network off, the title can only play from the downloaded file.
        app.network(false).tap("watch_now_panel");
        WidevinePlayer player = player();
        assertTrue(player.getIntent().getBooleanExtra(WidevinePlayer.KEY_IS_LOCAL_PLAYBACK, false));
        File file = new File(player.getIntent().getData().getPath());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").endsWith("c-100-download.mp4"));
        // Back to the details screen, with the network restored before the delete so the later
        // steps do not run offline.
        app.back().network(true);

        app.tap("delete_button");
        // button1 is the dialog's positive button, as Android names it, and tapping it confirms
        // the deletion.
        app.tap("button1").waitFor(1500);
        // Deleting must remove the file from storage as well as swap the buttons back.
        assertFalse(file.exists());
        assertTrue(app.describe(), app.find("delete_button") == null && app.find("download_text") != null);
    }

    @Test
    public void cancelARunningDownload() {
        openTitle("Harbor Lights");
        app.tap("download_text").tap("definition_sd_btn").waitFor(6000);
        // At 6 s, well before the 12 s completion, the progress text still shows part of the
        // 36-byte total.
        assertTrue(app.describe(), app.shows(" / 36.0 B"));
        // Confirming the cancel must leave the title with its download link again and no cancel
        // button.
        app.tap("cancel_download_button").tap("button1").waitFor(1500);
        assertTrue(app.describe(), app.find("cancel_download_button") == null && app.find("download_text") != null);
    }

    @Test
    public void aDownloadWhoseFileIsMissingFails() {
        openTitle("Zero Gravity Kitchen");
        app.tap("download_text").tap("definition_ok_btn").waitFor(6000);
        // the back end has no file for this title: the fetch fails and the failure dialog shows
        assertTrue(app.describe(), app.shows("+ dialog") && app.shows("Something went wrong. Please try again."));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chooseAudioAndSubtitlesThenToggleCaptions() {
        openTitle("Zero Gravity Kitchen");
        app.tap("watch_now_panel");
        app.frames();
        View french = app.find("Français");
        // getGlobalVisibleRect returns true only when part of the view is on screen, so the French
        // option must be visible and not merely present.
        assertTrue(app.describe(), french != null && french.getGlobalVisibleRect(new Rect()));
        app.tap("Français");
        app.tap("English #2");
        app.tap("language_selection_ok_btn");
        WidevinePlayer player = player();
        // Picking Français and English #2 sets the audio and subtitle tracks, and the caption URI
        // ending -en.vtt shows that the English track reached the player.
        assertTrue(player.getIntent().getStringExtra(WidevinePlayer.KEY_CAPTIONS_URI).endsWith("-en.vtt"));
        assertTrue(player.isSubtitleOn());
        // the controls stay up while the screen is drawn
        app.tap("video_view").frames().tap("fmc_cc");
        assertFalse(player.isSubtitleOn());
        // The cc tap turns captions off both in this player and in the shared CaptionPreferences,
        // so the choice outlasts the player.
        assertFalse(CaptionPreferences.instance().getCaptionsEnabled());
    }

    @Test
    public void watchATrailer() {
        openTitle("Harbor Lights");
        app.tap("play_trailer_button");
        assertTrue(app.describe(), app.waitForScreen(TrailerPlayer.class, 5000));
        // The trailer plays straight from the back end's trailer file, with no definition choice.
        assertEquals(backend.getBaseUrl() + "/media/c-100-trailer.mp4", app.top().getIntent().getDataString());
    }

    /**
     * Builds the receiver device from a bundle that holds RECEIVER_ID and returns the player of
     * its screen application. The tests call it after each action to read what the app sent to the
     * receiver.
     */
    private RemoteMediaPlayer receiver() {
        Bundle device = new Bundle();
        device.putString(CastDevice.EXTRA_DEVICE_ID, CastDevice.RECEIVER_ID);
        return CastDevice.getFromBundle(device).launchApplication("screen");
    }

    @Test
    public void castATitleAndATrailer() {
        openTitle("Harbor Lights");
        // Tapping the cast button first makes the HD watch open the cast player instead of
        // WidevinePlayer.
        app.tap("detail_cast").tap("watch_now_panel").tap("definition_hd_btn");
        assertTrue(app.describe(), app.waitForScreen(CastPlayerActivity.class, 8000));
        assertTrue(app.describe(), app.shows("Living Room TV"));
        assertTrue(receiver().getMediaInfo().getContentId().startsWith(backend.getBaseUrl() + "/media/c-100.mp4"));
        app.tap("cast_playpause");
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, receiver().getMediaStatus().getPlayerState());
        SeekBar seek = (SeekBar) app.find("cast_seek");
        // A D-pad right key on the seek bar moves it one step, enough to leave 0.
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(seek.getProgress() > 0);
        // The bar counts seconds and the receiver counts milliseconds, so progress 10 must match a
        // stream position of 10,000.
        assertEquals(seek.getProgress() * 1000L, receiver().getApproximateStreamPosition());
        // Back leaves the cast player while the route stays on the receiver, so the trailer must
        // also open the cast player.
        app.back().waitFor(1000);
        app.tap("play_trailer_button");
        assertTrue(app.describe(), app.waitForScreen(CastPlayerActivity.class, 5000));
        assertEquals(backend.getBaseUrl() + "/media/c-100-trailer.mp4", receiver().getMediaInfo().getContentId());
    }

    @Test
    public void deleteAllLicencesFromAbout() {
        // a licence kept on the device from an earlier download (the DRM engine opens in this run's process)
        Drm.terminateDRMManagers();
        String asset = backend.getBaseUrl() + "/media/c-100-download.mp4";
        // commit writes synchronously, unlike apply, so the hasLicense check just below sees the
        // entry at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("WidevineLicenses", Context.MODE_PRIVATE).edit()
                .putString(asset, "lic-1").commit();
        assertTrue(Drm.hasLicense(asset));
        drawer("Settings");
        app.tap("settings_about_row");
        assertTrue(app.waitForScreen(AboutActivity.class, 5000));
        // The third tap on the version row must delete every licence and show the toast.
        app.tap("about_version_row").tap("about_version_row").tap("about_version_row");
        assertEquals("Deleted all Widevine licenses", ShadowToast.getTextOfLatestToast());
        assertFalse(Drm.hasLicense(asset));
    }
}
