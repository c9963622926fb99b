/*
 * Plays a trailer from the Intent's data URI in the inherited video view, and ends the activity
 * when the trailer completes or when the user confirms an error. The position survives a pause:
 * onPause saves it and stops playback, onResume sets the URI again, and the prepared listener
 * starts playback and seeks back. Cast events are handled only between onResume and onPause,
 * matching the CastControl onStart and onStop calls. An opened Cast session moves the trailer to
 * the Cast trailer player.
 */
package net.elrorix.android.drm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.cast.CastControl;
import net.elrorix.android.cast.CastLocalBroadcaster;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.AbstractVideoAssetContent;
import net.elrorix.android.util.utils.ElrorixLogger;

/**
 * Plays a title's trailer (the Intent's data URI) with no DRM; hands it to the Cast player when a session opens.
 */
public class TrailerPlayer extends ElrorixVideoPlayer {
    private CastLocalBroadcaster mLocalBroadcaster;
    private int mPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ElrorixLogger.d("FlxDrm", "TrailerPlayer.onCreate " + getIntent().getStringExtra("trailer_url"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mc.hide();
        mc.setAnchorView(videoView);
        mLocalBroadcaster = CastLocalBroadcaster.get(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume because onPause stops playback, which drops the prepared media.
        videoView.setVideoURI(getIntent().getData());
        if (CastControl.isAvailable()) {
            mLocalBroadcaster.registerEventListener(mCastEventListener);
            ElrorixApplication.getCastControl().onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while playing; a paused or not yet prepared video keeps the
        // earlier value.
        if (videoView.isPlaying()) {
            mPosition = videoView.getCurrentPosition();
        }
        videoView.stopPlayback();
        if (CastControl.isAvailable()) {
            ElrorixApplication.getCastControl().onStop();
            mLocalBroadcaster.unregisterEventListener();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDialog.dismiss();
    }

    @Override
    protected MediaPlayer.OnPreparedListener getOnPreparedListener() {
        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparation can finish after the activity has begun closing, and then nothing is
                // started.
                if (isFinishing()) {
                    return;
                }
                mDialog.hide();
                mp.setOnInfoListener(new InfoListener());
                videoView.requestFocus();
                videoView.start();
                // Seeks only when a position was saved, so a first start plays from the beginning.
                if (mPosition > 0) {
                    videoView.seekTo(mPosition);
                }
            }
        };
    }

    @Override
    protected MediaPlayer.OnCompletionListener getOnCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        };
    }

    @Override
    protected MediaPlayer.OnErrorListener getOnErrorListener() {
        return new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ElrorixLogger.e("FlxDrm", "TrailerPlayer.onError: " + what + "," + extra);
                mDialog.hide();
                if (!isFinishing()) {
                    // The dialog cannot be cancelled, so the only way out is OK, which finishes
                    // the activity.
                    new AlertDialog.Builder(TrailerPlayer.this).setMessage(Localizer.get(KEYS.ANDROID_PLAYBACK_PROBLEM))
                            .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        };
    }

    private final CastLocalBroadcaster.CastEventListener mCastEventListener = new CastLocalBroadcaster.CastEventListener() {
        @Override
        public void onMediaRouteChange(boolean available) {
            mc.onMediaRouteChange(available);
        }

        @Override
        public void onSessionOpened(boolean newSession) {
            // Local playback pauses as soon as a session opens.
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            AbstractVideoAssetContent content = ElrorixApplication.getCurrentTrailerPlaybackContent();
            // Without trailer content the local player stays open and paused. With content, the
            // Cast trailer player takes over and this activity ends.
            if (content != null) {
                Starter.launchCastTrailerPlayer(TrailerPlayer.this, content, null);
                finish();
            }
        }
    };
}
