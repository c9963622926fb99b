// Stand-in for Google Cast's RemoteMediaPlayer and the receiver's player behind it (play-services-cast is not
// served). It takes load/play/pause/seek/stop, and reports state and position; the position advances with the
// clock while playing. It does not decode the media, so it reports a fixed length of MEDIA_LENGTH_MS.
package com.google.android.gms.cast;

import android.os.SystemClock;

public class RemoteMediaPlayer {
    public static final long MEDIA_LENGTH_MS = 60 * 60 * 1000L;

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    private MediaInfo mMedia;
    private int mState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private long mPosition, mSince;
    private long[] mActiveTracks = new long[0];
    private double mVolume = 0.5;
    private OnStatusUpdatedListener mListener;

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the Cast RemoteMediaPlayer, whose commands take a GoogleApiClient and answer later
     * through a PendingResult, each command here takes effect at once and calls the listener
     * before returning.
     */
    public synchronized void load(MediaInfo media, boolean autoplay, long positionMs) {
        mMedia = media;
        mActiveTracks = new long[0];
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
        set(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, Math.max(0, positionMs));
    }

    public synchronized void play() {
        if (mMedia != null) {
            set(MediaStatus.PLAYER_STATE_PLAYING, getApproximateStreamPosition());
        }
    }

    public synchronized void pause() {
        if (mMedia != null) {
            set(MediaStatus.PLAYER_STATE_PAUSED, getApproximateStreamPosition());
        }
    }

    public synchronized void seek(long positionMs) {
        if (mMedia != null) {
            set(getMediaStatus().getPlayerState(), Math.min(Math.max(0, positionMs), MEDIA_LENGTH_MS));
        }
    }

    public synchronized void stop() {
        if (mMedia != null) {
            mIdleReason = MediaStatus.IDLE_REASON_CANCELED;
            set(MediaStatus.PLAYER_STATE_IDLE, 0);
            mMedia = null;
        }
    }

    public synchronized void setActiveMediaTracks(long[] trackIds) {
        mActiveTracks = trackIds;
        notifyListener();
    }

    public synchronized void setStreamVolume(double volume) {
        mVolume = Math.min(1.0, Math.max(0.0, volume));
    }

    public synchronized double getStreamVolume() {
        return mVolume;
    }

    public synchronized MediaInfo getMediaInfo() {
        return mMedia;
    }

    public synchronized long getStreamDuration() {
        return mMedia == null ? 0 : MEDIA_LENGTH_MS;
    }

    public synchronized long getApproximateStreamPosition() {
        if (mState != MediaStatus.PLAYER_STATE_PLAYING) {
            return mPosition;
        }
        return Math.min(MEDIA_LENGTH_MS, mPosition + SystemClock.elapsedRealtime() - mSince);
    }

    public synchronized MediaStatus getMediaStatus() {
        long pos = getApproximateStreamPosition();
        // Reaching the end turns the state IDLE/FINISHED only when status is read, with no
        // listener call; the Cast player reports it through onStatusUpdated.
        if (mState == MediaStatus.PLAYER_STATE_PLAYING && pos >= MEDIA_LENGTH_MS) {
            mState = MediaStatus.PLAYER_STATE_IDLE;
            mIdleReason = MediaStatus.IDLE_REASON_FINISHED;
            mPosition = pos;
        }
        return new MediaStatus(mState, mIdleReason, pos, mActiveTracks);
    }

    private void set(int state, long position) {
        mState = state;
        mPosition = position;
        mSince = SystemClock.elapsedRealtime();
        notifyListener();
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onStatusUpdated();
        }
    }
}
