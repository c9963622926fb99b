// Stand-in for Google Cast's MediaStatus (play-services-cast is not served): a snapshot of the receiver's player.
package com.google.android.gms.cast;

/**
 * Holds only state, idle reason, position and active track ids; the Cast MediaStatus also reports
 * media info and volume.
 */
public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    private final int mState, mIdleReason;
    private final long mPosition;
    private final long[] mActiveTracks;

    MediaStatus(int state, int idleReason, long position, long[] activeTracks) {
        mState = state;
        mIdleReason = idleReason;
        mPosition = position;
        mActiveTracks = activeTracks;
    }

    public int getPlayerState() {
        return mState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public long getStreamPosition() {
        return mPosition;
    }

    public long[] getActiveTrackIds() {
        return mActiveTracks;
    }
}
