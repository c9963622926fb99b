/*
 * Wraps VideoView so that each pause, start and seek, once the platform call has run, is reported
 * to up to two optional listeners. The action listener gets onPause, onResume or the seek position
 * in ms. The play/pause listener gets true for a pause and false for a start. Either listener may
 * be null, and then its calls are skipped; each setter replaces the one set before.
 */
package net.elrorix.android.drm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its listeners about seeks, pauses and resumes (the media controller drives them).
 */
public class ObservableVideoView extends VideoView {

    public interface PlayPauseListener {
        void playerPaused(boolean paused);
    }

    private IVideoViewActionListener mVideoViewListener;
    private PlayPauseListener mPlayPauseListener;

    public ObservableVideoView(Context context) {
        super(context);
    }

    public ObservableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoViewListener(IVideoViewActionListener listener) {
        mVideoViewListener = listener;
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mPlayPauseListener = listener;
    }

    @Override
    public void pause() {
        // The super call runs first, so listeners are told only after the view has already paused.
        super.pause();
        if (mVideoViewListener != null) {
            mVideoViewListener.onPause();
        }
        if (mPlayPauseListener != null) {
            mPlayPauseListener.playerPaused(true);
        }
    }

    @Override
    public void start() {
        super.start();
        if (mVideoViewListener != null) {
            mVideoViewListener.onResume();
        }
        if (mPlayPauseListener != null) {
            mPlayPauseListener.playerPaused(false);
        }
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        if (mVideoViewListener != null) {
            mVideoViewListener.onTimeBarSeekChanged(msec);
        }
    }
}
