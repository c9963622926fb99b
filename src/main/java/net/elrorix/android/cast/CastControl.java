/*
 * Finds Cast receiver routes through MediaRouter, opens a receiver application session when the
 * user selects such a route, and wraps the receiver's player in CastRemoteControl; each change is
 * announced to the listeners from CastLocalBroadcaster. init must run first: it sets the static
 * instance that isAvailable reads and builds the router and selector used by the route buttons,
 * onStart and onStop. The selected route id is saved in ElrorixApplication on selection and in
 * onStop, and cleared on unselection. CastRemoteControl.load sends the media with the current
 * content's title, poster and licence data and then applies the app's caption setting.
 */
package net.elrorix.android.cast;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.elrorix.android.captioning.CaptionPreferences;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.flixmodel.AbstractVideoAssetContent;
import net.elrorix.android.model.flixmodel.Asset;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.util.utils.ElrorixLogger;

/**
 * Casting: finds the Cast receiver route, opens a session on it when the user picks it with a route button,
 * gives the remote control of its player, and tells the listening screens (CastLocalBroadcaster) of it all.
 */
public class CastControl {
    private static final String TAG = "FlxCast";
    private static final String RECEIVER_APP_ID = "PLAYER_RECEIVER";
    /**
     * Package-visible and null until init runs, so isAvailable returns false before that.
     */
    static CastControl sInstance;

    private final Context mContext;
    private MediaRouter mRouter;
    private MediaRouteSelector mSelector;
    private CastDevice mDevice;
    private CastRemoteControl mRemote;
    /**
     * Assigned only in init, so isAvailable and onStart report the routes that were known when
     * init ran.
     */
    private boolean mRouteVisible;

    public CastControl(Context context) {
        mContext = context;
    }

    public void init() {
        sInstance = this;
        mRouter = MediaRouter.getInstance(mContext);
        mSelector = new MediaRouteSelector.Builder().addControlCategory(CastDevice.CATEGORY_CAST).build();
        // The discovery flag asks the router to scan actively for Cast routes rather than only
        // listing known ones.
        mRouter.addCallback(mSelector, mRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        mRouteVisible = false;
        for (MediaRouter.RouteInfo route : mRouter.getRoutes()) {
            // OR-ing means one matching route among all known routes is enough to mark Cast as
            // visible.
            mRouteVisible |= route.matchesSelector(mSelector);
        }
    }

    /** Cast can be offered: a receiver route was found. */
    public static boolean isAvailable() {
        return sInstance != null && sInstance.mRouteVisible;
    }

    public boolean isApplicationRunning() {
        return mDevice != null && mDevice.isApplicationRunning();
    }

    public boolean isCasting() {
        // Casting needs a running receiver application, a remote control and media already loaded
        // on that remote player.
        return isApplicationRunning() && mRemote != null && mRemote.mPlayer.getMediaInfo() != null;
    }

    public boolean isRouteVisible() {
        return mRouteVisible;
    }

    public String getDeviceName() {
        return mDevice == null ? null : mDevice.getFriendlyName();
    }

    public CastRemoteControl getExternalRemote() {
        return mRemote;
    }

    public void initRouteButton(MediaRouteActionProvider provider) {
        if (provider != null) {
            // Route buttons then list only Cast routes; mSelector is null until init has run.
            provider.setRouteSelector(mSelector);
        }
    }

    public void initRouteButton(MediaRouteButton button) {
        if (button != null) {
            button.setRouteSelector(mSelector);
        }
    }

    /** A screen that shows Cast controls starts: it learns whether a receiver is there. */
    public void onStart() {
        // Registers the router callback again and tells each listener whether a receiver route is
        // visible.
        mRouter.addCallback(mSelector, mRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        for (CastLocalBroadcaster.CastEventListener l : CastLocalBroadcaster.listeners()) {
            l.onMediaRouteChange(mRouteVisible);
        }
    }

    /** The screen stops: the route and session in use are remembered. */
    public void onStop() {
        MediaRouter.RouteInfo route = mRouter.getSelectedRoute();
        // The device's own default route is stored as null, so only a real Cast route is
        // remembered.
        ElrorixApplication.setCastLastRoute(route.isDefault() ? null : route.getId());
    }

    private final MediaRouter.Callback mRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            mDevice = CastDevice.getFromBundle(route.getExtras());
            // A route without a Cast device in its extras opens no session; each listener gets
            // onSessionStartFailed with code 0.
            if (mDevice == null) {
                for (CastLocalBroadcaster.CastEventListener l : CastLocalBroadcaster.listeners()) {
                    l.onSessionStartFailed(0);
                }
                return;
            }
            ElrorixLogger.d(TAG, "CastControl session on " + mDevice.getFriendlyName());
            // The new remote control replaces any earlier one, so getExternalRemote always returns
            // the latest session's control.
            mRemote = new CastRemoteControl(mDevice.launchApplication(RECEIVER_APP_ID));
            ElrorixApplication.setCastLastRoute(route.getId());
            for (CastLocalBroadcaster.CastEventListener l : CastLocalBroadcaster.listeners()) {
                l.onSessionOpened(true);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            // Stops the receiver application, then drops the device and remote so isCasting
            // becomes false, and forgets the saved route.
            if (mDevice != null) {
                mDevice.stopApplication();
            }
            mDevice = null;
            mRemote = null;
            ElrorixApplication.setCastLastRoute(null);
            for (CastLocalBroadcaster.CastEventListener l : CastLocalBroadcaster.listeners()) {
                l.onSessionEnded();
            }
        }
    };

    /** The remote control of the receiver's player. Positions and lengths are in seconds. */
    public static class CastRemoteControl {
        /**
         * Each volume call moves the stream volume by this amount, for example from 0.50 to 0.55.
         */
        private static final double VOLUME_STEP = 0.05;
        final RemoteMediaPlayer mPlayer;
        /**
         * Whether onPlayStart has already been sent for the current load; load resets it.
         */
        private boolean mPlayStarted;

        /** What to cast: the media, the title it belongs to, its licence data, the start and the subtitles. */
        public static class CastMediaInfo {
            public String rightsId, movieId, mediaUrl, streamId, clasContentId, licenseUrl, lasp, licenseCustomData;
            public int position;
            public List<ContentLocker.ContentSubtitle> subtitleList;
        }

        CastRemoteControl(RemoteMediaPlayer player) {
            mPlayer = player;
            mPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
                @Override
                public void onStatusUpdated() {
                    boolean playing = getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
                    for (CastLocalBroadcaster.CastEventListener l : CastLocalBroadcaster.listeners()) {
                        // On the first PLAYING update each listener gets onPlayStart and then
                        // onRefresh; later updates send onRefresh only.
                        if (playing && !mPlayStarted) {
                            l.onPlayStart();
                        }
                        l.onRefresh();
                    }
                    // Updated after the loop so that every listener, not just the first, receives
                    // onPlayStart.
                    mPlayStarted |= playing;
                }
            });
        }

        public int getPlayerState() {
            return mPlayer.getMediaStatus().getPlayerState();
        }

        public int getIdleReason() {
            return mPlayer.getMediaStatus().getIdleReason();
        }

        public long getPosition() {
            // Converts milliseconds to whole seconds by truncation, for example 65,900 ms gives
            // 65.
            return mPlayer.getApproximateStreamPosition() / 1000;
        }

        public long getDuration() {
            return mPlayer.getStreamDuration() / 1000;
        }

        public String getTitle() {
            MediaInfo media = mPlayer.getMediaInfo();
            return media == null ? null : media.getTitle();
        }

        public Uri getImageUrl() {
            MediaInfo media = mPlayer.getMediaInfo();
            return media == null || media.getImageUrl() == null ? null : Uri.parse(media.getImageUrl());
        }

        public boolean isCaptionsAvailable() {
            MediaInfo media = mPlayer.getMediaInfo();
            return media != null && media.getTextTracks() != null && !media.getTextTracks().isEmpty();
        }

        public boolean isCaptionsEnabled() {
            // Captions count as on when the receiver reports any active track id.
            return mPlayer.getMediaStatus().getActiveTrackIds().length > 0;
        }

        /** Captions on the receiver use the first subtitle track. */
        public void setCaptionsEnabled(boolean enabled) {
            if (isCaptionsAvailable()) {
                // Track id 0 is taken as the first subtitle track and an empty array turns all
                // tracks off; without text tracks nothing is sent.
                mPlayer.setActiveMediaTracks(enabled ? new long[] {0} : new long[0]);
            }
        }

        /** The receiver's captions follow the caption setting of the app. */
        public void refreshSubtitleStatus() {
            setCaptionsEnabled(CaptionPreferences.instance().getCaptionsEnabled());
        }

        public void load(CastMediaInfo info) {
            // Title and poster come from the current playable content, falling back to the trailer
            // content; with neither, both are null.
            AbstractVideoAssetContent content = ElrorixApplication.getCurrentPlayableContent();
            if (content == null) {
                content = ElrorixApplication.getCurrentTrailerPlaybackContent();
            }
            JSONObject custom = new JSONObject();
            List<String> tracks = new ArrayList<String>();
            try {
                // If any put throws, the error is logged and the load still goes ahead with the
                // fields added before the failure.
                custom.put("rights_id", info.rightsId).put("movie_id", info.movieId).put("stream_id", info.streamId)
                        .put("clas_content_id", info.clasContentId).put("license_url", info.licenseUrl)
                        .put("lasp", info.lasp).put("license_custom_data", info.licenseCustomData);
            } catch (Exception e) {
                ElrorixLogger.e(TAG, "CastRemoteControl.load", e);
            }
            if (info.subtitleList != null) {
                // Subtitle URLs are added in list order, so the first subtitle becomes the track
                // that setCaptionsEnabled turns on.
                for (ContentLocker.ContentSubtitle s : info.subtitleList) {
                    tracks.add(s.url);
                }
            }
            // Reset before loading so the next PLAYING status sends onPlayStart again for the new
            // media.
            mPlayStarted = false;
            // Autoplay is on and the start is converted from seconds to milliseconds, for example
            // 90 becomes 90,000.
            mPlayer.load(new MediaInfo(info.mediaUrl, content == null ? null : content.getName(),
                    content == null ? null : content.getPosterURL(Asset.ASSET_SUB_TYPE.LARGE_IMAGE), custom, tracks),
                    true, info.position * 1000L);
            // Applies the app's on/off caption choice, which takes effect only if the player
            // already reports text tracks.
            refreshSubtitleStatus();
        }

        /** Play/pause toggle. */
        public void pause() {
            // Any state other than PLAYING, such as paused, buffering or idle, is answered with
            // play.
            if (getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                mPlayer.pause();
            } else {
                mPlayer.play();
            }
        }

        public void seek(int positionSec) {
            // Converts seconds to the milliseconds the remote player expects, for example 120
            // becomes 120,000.
            mPlayer.seek(positionSec * 1000L);
        }

        public void volumeUp() {
            mPlayer.setStreamVolume(mPlayer.getStreamVolume() + VOLUME_STEP);
        }

        public void volumeDown() {
            mPlayer.setStreamVolume(mPlayer.getStreamVolume() - VOLUME_STEP);
        }
    }
}
