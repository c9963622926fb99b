/*
 * Sets up a full-screen player activity: subclasses supply the media player listeners, and this
 * class wires them to the video view, shows a loading dialog and toggles the media controller on
 * touch. Captions load off the UI thread in prepareCaptions, and rollCaptions starts a handler
 * loop that every 250 ms shows the cue at the current position until stopCaptions or onDestroy
 * removes it.
 */
package net.elrorix.android.drm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elrorix.android.captioning.CaptionTrack;
import com.elrorix.android.captioning.CaptionView;
import com.wb.elrorix.R;

import java.util.concurrent.Callable;

import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.concurrent.Worker;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.ElrorixMediaController;

/**
 * Base of the full screen players: the video view with its media controller, a loading dialog, and the
 * captions read from the captions file and rolled in step with the playback position.
 */
public abstract class ElrorixVideoPlayer extends Activity {
    private static final int CAPTION_ROLL_MS = 250;

    protected ElrorixMediaController mc;
    protected ObservableVideoView videoView;
    protected Dialog mDialog;
    protected boolean subtitleOn;

    /**
     * Stays null until the background load finishes; the roller shows nothing until then.
     */
    private CaptionTrack mCaptions;
    /**
     * Caption regions; null entries are skipped.
     */
    private CaptionView[] mCaptionViews;
    private final Handler mCaptionHandler = new Handler();
    private final Runnable mCaptionRoller = new Runnable() {
        @Override
        public void run() {
            if (mCaptions != null && mCaptionViews != null) {
                showCaptionAt(videoView.getCurrentPosition());
            }
            // Reposts itself each time, so the loop keeps running, even while captions are still
            // loading, until stopCaptions removes it.
            mCaptionHandler.postDelayed(this, CAPTION_ROLL_MS);
        }
    };

    protected abstract MediaPlayer.OnErrorListener getOnErrorListener();

    protected abstract MediaPlayer.OnPreparedListener getOnPreparedListener();

    protected abstract MediaPlayer.OnCompletionListener getOnCompletionListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_player);
        videoView = (ObservableVideoView) findViewById(R.id.video_view);
        // The three getters are called inside this onCreate, before the rest of a subclass's
        // onCreate runs, so they must not rely on fields that code sets.
        videoView.setOnErrorListener(getOnErrorListener());
        videoView.setOnPreparedListener(getOnPreparedListener());
        videoView.setOnCompletionListener(getOnCompletionListener());

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(Localizer.get(KEYS.ANDROID_LOADING));
        dialog.setIndeterminate(true);
        // Cancelling the loading dialog, for example with Back, closes the player.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        mDialog = dialog;
        mDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new controller each start, so the controls it adds to itself in setAnchorView are added once.
        mc = new ElrorixMediaController(this, videoView);
        mc.setMediaPlayer(videoView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mc != null) {
            mc.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the roller here stops the handler from running it, and reading the video view,
        // after the activity is gone.
        stopCaptions();
        if (mc != null) {
            mc.onDestroy();
            mc = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press toggles the controller and is consumed; moves and releases go to the
        // default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mc != null) {
            if (mc.isShowing()) {
                mc.hide();
            } else {
                mc.show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public boolean shouldRollCaption() {
        return subtitleOn;
    }

    /**
     * Loads the captions file named by captionsUri in the background; the views show nothing until it is read.
     */
    protected void prepareCaptions(ObservableVideoView v, CaptionView[] views, final String captionsUri) {
        // A new call drops any earlier track and hides every region until this file is read.
        mCaptionViews = views;
        mCaptions = null;
        for (CaptionView view : views) {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        // With no captions URI the regions stay hidden and mCaptions stays null, so the roller
        // does nothing.
        if (StringHelper.isEmpty(captionsUri)) {
            return;
        }
        Worker.execute(new Callable<CaptionTrack>() {
            @Override
            public CaptionTrack call() throws Exception {
                return CaptionTrack.load(captionsUri);
            }
        }, new ResultListenerOnUI<CaptionTrack>() {
            @Override
            public void onResultOnUI(CaptionTrack result) {
                // Set on the UI thread, the same thread the roller runs on.
                mCaptions = result;
            }

            @Override
            public <E extends Exception> void onExceptionOnUI(E e) {
                // After a failed load mCaptions stays null and no captions are shown.
                ElrorixLogger.e("FlxDrm", "ElrorixVideoPlayer.prepareCaptions " + captionsUri, e);
            }
        });
    }

    protected void rollCaptions() {
        // Removing first keeps a second call from starting a second loop.
        mCaptionHandler.removeCallbacks(mCaptionRoller);
        if (shouldRollCaption()) {
            mCaptionHandler.post(mCaptionRoller);
        }
    }

    protected void stopCaptions() {
        mCaptionHandler.removeCallbacks(mCaptionRoller);
    }

    /** Puts the lines of the cue at positionMs into the caption regions, the last line in the last region. */
    void showCaptionAt(long positionMs) {
        // A null cue gives count 0, which clears every region.
        CaptionTrack.Cue cue = mCaptions.cueAt(positionMs);
        int n = mCaptionViews.length;
        int count = cue == null ? 0 : Math.min(cue.lines.size(), n);
        for (int i = 0; i < n; i++) {
            int line = i - (n - count);
            if (mCaptionViews[i] != null) {
                mCaptionViews[i].setCaption(line >= 0 ? cue.lines.get(cue.lines.size() - count + line) : null);
            }
        }
    }

    /** Shows the loading dialog while the player buffers. */
    protected class InfoListener implements MediaPlayer.OnInfoListener {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // The message switches to buffering and keeps that text for later shows of the same
            // dialog.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (mDialog instanceof ProgressDialog) {
                    ((ProgressDialog) mDialog).setMessage(Localizer.get(KEYS.ANDROID_BUFFERING));
                }
                mDialog.show();
                return true;
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // hide, not dismiss, keeps the dialog for the next buffering start.
                mDialog.hide();
                return true;
            }
            // Other info codes are left to the player's default handling.
            return false;
        }
    }
}
