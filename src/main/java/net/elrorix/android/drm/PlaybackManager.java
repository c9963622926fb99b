/*
 * Runs one title's playback as a chain of asynchronous steps. startPlayback chooses Cast, the
 * download or a stream; stream calls StreamDAO.streamStart, and its result goes to licenseAndPlay.
 * licenseAndPlay picks an asset and gets its licence on a Worker thread, then launchPlayer starts
 * WidevinePlayer and the heartbeat on the UI thread. The player later calls streamStop,
 * streamResume, wvResume, wvStop and retryPlaybackWithFallbackLasp, and these read the state the
 * earlier steps left: playingContent, mAsset, mStreaming and mFallbackTried. A licence failure
 * stops the stream on the back end and tries the fallback LASP at most once per startPlayback
 * before the failure is reported.
 */
package net.elrorix.android.drm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.elrorix.android.captioning.CaptionPreferences;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.data.dao.StreamDAO;
import net.elrorix.android.database.DrmDownloadInfoDataSource;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.DrmDownloadInfo;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.model.flixmodel.Stream;
import net.elrorix.android.model.flixmodel.StreamAsset;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.concurrent.Worker;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.DialogBuilder;

/**
 * Runs one playback: starts the stream on the back end (StreamDAO), gets the asset's licence from the DRM engine,
 * starts WidevinePlayer with the asset and the bookmark, stops the stream with the bookmark, and retries with the
 * other LASP when one fails. A downloaded title plays from its file with its stored licence.
 */
public class PlaybackManager {
    private static final String TAG = "FlxDrm";
    private static final String DEVICE = "ANDROID";

    /** The title being played. */
    public ContentLocker playingContent;

    private WidevinePlayer mPlayer;
    private Context mCaller;
    private PhysicalAsset.Definition mDefinition;
    private String mAudio, mSubtitle;
    private StreamAsset mAsset;
    private String mLocalAssetUri;
    /**
     * mStreaming separates streaming from downloaded playback, and mFailed is read through
     * getPlaybackFailedState. Only startPlayback resets mFallbackTried, so a fallback stream
     * cannot start a second fallback.
     */
    private boolean mStreaming, mFailed, mFallbackTried;
    /**
     * Bound to the main looper, so the heartbeat runs on the UI thread, where the player's video
     * view can be read.
     */
    private final Handler mHeartbeatHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHeartbeat = new Runnable() {
        @Override
        public void run() {
            // Read once into a local, so the checks and calls below all use the same asset even if
            // the field is replaced meanwhile.
            StreamAsset asset = mAsset;
            // The loop stops rescheduling itself once the stream has stopped, the asset is gone,
            // or the asset has no heartbeat URL or no positive poll interval.
            if (mStreaming && asset != null && !StringHelper.isEmpty(asset.heartbeatUrl) && asset.heartbeatPollinSecs > 0) {
                // The video view reports milliseconds, which are sent as whole seconds: 125400 ms
                // is sent as 125. With no player set, 0 is sent.
                int position = mPlayer == null ? 0 : mPlayer.videoView.getCurrentPosition() / 1000;
                StreamDAO.heartbeat(asset.heartbeatUrl, asset.streamId, position, null);
                // Posts itself again; a 30 s poll posts after 30000 ms. The long multiplier keeps
                // the product from overflowing int.
                mHeartbeatHandler.postDelayed(this, asset.heartbeatPollinSecs * 1000L);
            }
        }
    };

    public void setPlayer(WidevinePlayer player) {
        mPlayer = player;
    }

    /**
     * Watch now: hands over to the Cast player while casting, plays the downloaded copy when there is one, and
     * streams otherwise.
     */
    public void startPlayback(Activity caller, ContentLocker content, PhysicalAsset.Definition definition,
            String audioLocale, String subtitleLocale) {
        // Recorded before the branch, so every path (Cast, download or stream) sets the
        // application's current content.
        ElrorixApplication.setCurrentPlayableContent(content);
        // Casting is chosen only when a Cast application is running and the title is castable.
        // Otherwise a downloaded copy is played in preference to streaming.
        if (ElrorixApplication.getCastControl() != null && ElrorixApplication.getCastControl().isApplicationRunning()
                && content.isCastable()) {
            playingContent = content;
            Starter.launchCastPlayer(caller, content, null);
        } else if (DownloadHelper.isDownloaded(content)) {
            playDownload(caller, content);
        } else {
            // Only the streaming path stores these choices, because stream, launchPlayer and
            // streamResume read them later.
            mDefinition = definition;
            mAudio = audioLocale;
            mSubtitle = subtitleLocale;
            // Reset for each user-started playback, so each Watch now gets one fallback attempt.
            mFallbackTried = false;
            ContentLocker.Lasp forced = ElrorixApplication.getForcedLasp();
            // UNKNOWN means no LASP is forced; in that case null is passed instead.
            stream(caller, content, forced == ContentLocker.Lasp.UNKNOWN ? null : forced);
        }
    }

    private void stream(Context caller, final ContentLocker content, final ContentLocker.Lasp lasp) {
        // Resets the per-stream state. Clearing mAsset makes hasFallBackLasp, streamStop and
        // streamResume do nothing until licenseAndPlay picks a new asset.
        playingContent = content;
        mCaller = caller;
        mStreaming = true;
        mFailed = false;
        mAsset = null;
        ElrorixLogger.d(TAG, "PlaybackManager.stream " + content.getRightsId() + " lasp " + lasp);
        // Asynchronous: the result continues in licenseAndPlay. A failure here goes straight to
        // fail with no fallback, because no asset and so no LASP to fall back from is known yet.
        StreamDAO.streamStart(content, lasp, mDefinition, DEVICE, mAudio, new ResultListener<Stream>() {
            @Override
            public void onResult(Stream stream) {
                licenseAndPlay(stream);
            }

            @Override
            public <E extends Exception> void onException(E e) {
                fail(e);
            }
        });
    }

    /** Picks the asset this device plays, gets its licence (off the UI thread), then starts the player. */
    private void licenseAndPlay(final Stream stream) {
        Worker.execute(new Callable<StreamAsset>() {
            @Override
            public StreamAsset call() throws Exception {
                // Throws NoRequestedDRMException when no asset fits. The filter argument depends
                // on whether the DRM logic reports native Widevine.
                StreamAsset asset = stream.getAppropiateStreamAsset(Drm.logic().isNativeWv() ? "ODF" : null);
                if (asset == null) {
                    throw new Stream.NoRequestedDRMException();
                }
                // Stored before the licence request so that, if the request is refused, the
                // failure handler can still delete this stream and work out the fallback LASP.
                mAsset = asset;
                // A refused licence becomes a SecurityException, so fail shows the
                // playback-problem dialog rather than passing it to the generic handler.
                if (!Drm.acquireLicense(asset.drmServerUrl, asset.fileLocation, asset.portalKey, asset.deviceId)) {
                    throw new SecurityException("licence refused for " + asset.fileLocation);
                }
                return asset;
            }
        }, new ResultListenerOnUI<StreamAsset>() {
            @Override
            public void onResultOnUI(StreamAsset asset) {
                launchPlayer(stream, asset);
            }

            @Override
            public <E extends Exception> void onExceptionOnUI(E e) {
                ElrorixLogger.e(TAG, "PlaybackManager.licenseAndPlay", e);
                // mAsset is still null when no asset was picked, for example after
                // NoRequestedDRMException, and then the back end gets no stop.
                if (mAsset != null) {
                    // Ends the failed stream at position 0 before any retry opens a new one.
                    StreamDAO.streamDelete(mAsset.streamId, 0, mAsset.lasp, null);
                }
                // Falls back only when hasFallBackLasp allows another LASP and the device fallback
                // setting is on. The retry restarts at stream with the other LASP.
                if (hasFallBackLasp() && ElrorixApplication.getDeviceFallback()) {
                    retryPlaybackWithFallbackLasp(mCaller);
                } else {
                    fail(e);
                }
            }
        });
    }

    private void launchPlayer(Stream stream, StreamAsset asset) {
        String captions = captionsUrl(stream.subtitleList);
        // For streams the same file location serves as both the data URI and the licence asset
        // URI, and the player's definition extra gets the asset's profile.
        Intent intent = playerIntent(asset.fileLocation, asset.fileLocation, asset.lasp, asset.profile);
        intent.putExtra(WidevinePlayer.KEY_CAPTIONS_URI, captions);
        // Captions start switched on only when a caption URL exists and either a subtitle locale
        // was chosen or captions are enabled in CaptionPreferences.
        intent.putExtra(WidevinePlayer.KEY_SUBTITLE_ONOFF, captions != null
                && (!StringHelper.isEmpty(mSubtitle) || CaptionPreferences.instance().getCaptionsEnabled()));
        // Scaled by 1000 to match the milliseconds the video view uses; a playPosition of 90 is
        // sent as 90000.
        intent.putExtra(WidevinePlayer.KEY_PLAY_POSITION, stream.playPosition * 1000);
        intent.putExtra(WidevinePlayer.KEY_PLAYBACK_STANDARD, standard());
        intent.putExtra(WidevinePlayer.KEY_IS_LOCAL_PLAYBACK, false);
        start(intent);
        // Started after the player activity is requested; the first beat comes one poll interval
        // later.
        startHeartbeat(asset);
    }

    /** While the stream runs, the back end is told every heartbeat_pollin_secs that it does. */
    private void startHeartbeat(StreamAsset asset) {
        // Removes any pending beat first, so a restarted stream never runs two heartbeat loops at
        // once.
        mHeartbeatHandler.removeCallbacks(mHeartbeat);
        // A zero or negative poll interval posts the runnable at once, and the runnable's own
        // check then ends the loop.
        mHeartbeatHandler.postDelayed(mHeartbeat, asset.heartbeatPollinSecs * 1000L);
    }

    /** The subtitle of the chosen locale; with none chosen, the first one (shown if captions are on). */
    private String captionsUrl(List<ContentLocker.ContentSubtitle> subtitles) {
        // Null means no captions, which also keeps captions switched off in launchPlayer.
        if (subtitles == null || subtitles.isEmpty()) {
            return null;
        }
        // Looks for an exact locale match: with mSubtitle fr and subtitles en and fr, the fr URL
        // is returned.
        for (ContentLocker.ContentSubtitle s : subtitles) {
            if (s.subtitleLocale != null && s.subtitleLocale.equals(mSubtitle)) {
                return s.url;
            }
        }
        // With no match, an empty choice falls back to the first subtitle. A chosen locale that is
        // absent, such as de, gives null.
        return StringHelper.isEmpty(mSubtitle) ? subtitles.get(0).url : null;
    }

    private String standard() {
        List<PhysicalAsset> assets = playingContent.getPhysical_assets_list();
        if (assets != null) {
            for (PhysicalAsset a : assets) {
                // A null audio locale takes the first physical asset. Otherwise the first asset
                // whose audio equals it is used, and null is returned when none does.
                if (mAudio == null || mAudio.equals(a.getAudio())) {
                    return a.getStandard();
                }
            }
        }
        return null;
    }

    private Intent playerIntent(String dataUri, String licenseAssetUri, String lasp, String definition) {
        Intent intent = new Intent(mCaller, WidevinePlayer.class);
        intent.setData(Uri.parse(dataUri));
        intent.putExtra(WidevinePlayer.KEY_LICENSE_ASSET_URI, licenseAssetUri);
        intent.putExtra(WidevinePlayer.KEY_PLAYBACK_LASP, lasp);
        intent.putExtra(WidevinePlayer.KEY_DEFINITION, definition);
        intent.putExtra(WidevinePlayer.KEY_RIGHT_ID, playingContent.getRightsId());
        return intent;
    }

    private void start(Intent intent) {
        // Starting an activity from a non-Activity context, such as the application context a
        // fallback retry may use, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(mCaller instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mCaller.startActivity(intent);
    }

    private void fail(Exception e) {
        mFailed = true;
        ElrorixLogger.e(TAG, "PlaybackManager playback failed", e);
        // Only an Activity caller can show a dialog. With any other context the failure is just
        // logged and flagged.
        if (mCaller instanceof Activity) {
            // Licence and DRM-selection failures show the localized playback-problem dialog; any
            // other exception goes to the shared exception handler.
            if (e instanceof SecurityException || e instanceof Stream.NoRequestedDRMException) {
                DialogBuilder.showInfoDialog((Activity) mCaller, null, Localizer.get(KEYS.ANDROID_PLAYBACK_PROBLEM));
            } else {
                ExceptionHandler.handleException(e, (Activity) mCaller, null);
            }
        }
    }

    /** Plays the downloaded copy from its file, with the licence kept on the device (got now if it is missing and online). */
    public void playDownload(Activity caller, final ContentLocker content) {
        playingContent = content;
        mCaller = caller;
        // Downloaded playback is not streaming, so no heartbeat, stream stop or fallback applies
        // to it.
        mStreaming = false;
        mFailed = false;
        // The data source is opened and closed around a single lookup by rights id.
        DrmDownloadInfoDataSource ds = new DrmDownloadInfoDataSource(caller);
        ds.open();
        final DrmDownloadInfo info = ds.getDrmDownloadInfo(content.getRightsId());
        ds.close();
        final DownloadHelper.DownloadedMovieFileInfo file = DownloadHelper.findDownloadedMovieInfo(content);
        // Both the stored DRM record and the file on disk are needed. If either is missing, the
        // attempt ends with a SecurityException.
        if (info == null || file == null) {
            fail(new SecurityException("no download of " + content.getRightsId()));
            return;
        }
        mLocalAssetUri = info.getDownloadUri();
        Worker.execute(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Short-circuits: a licence already on the device is used as it is, and a new one
                // is requested only when online. Offline with no licence therefore gives false.
                return Drm.hasLicense(mLocalAssetUri) || (ElrorixApplication.isConnected() && Drm.acquireLicense(
                        info.getDrmServerUrl(), mLocalAssetUri, info.getPortalKey(), info.getDeviceId()));
            }
        }, new ResultListenerOnUI<Boolean>() {
            @Override
            public void onResultOnUI(Boolean licensed) {
                if (!licensed) {
                    fail(new SecurityException("no licence for " + mLocalAssetUri));
                    return;
                }
                // The player reads the file on disk, while the licence is looked up by the stored
                // download URI.
                Intent intent = playerIntent(Uri.fromFile(new File(file.filePath)).toString(), mLocalAssetUri,
                        String.valueOf(info.getLasp()), String.valueOf(info.getProfile()));
                // Downloads start from the player's fixed start time rather than from a back-end
                // bookmark.
                intent.putExtra(WidevinePlayer.KEY_PLAY_POSITION, WidevinePlayer.LOCAL_PLAYBACK_STARTTIME);
                intent.putExtra(WidevinePlayer.KEY_IS_LOCAL_PLAYBACK, true);
                start(intent);
            }

            @Override
            public <E extends Exception> void onExceptionOnUI(E e) {
                fail(e);
            }
        });
    }

    /** The player comes back after a pause: its stream was stopped then, so a new one is started for the title. */
    public void streamResume() {
        // Nothing is resumed for downloads, or before a stream asset exists.
        if (!mStreaming || playingContent == null || mAsset == null) {
            return;
        }
        final StreamAsset previous = mAsset;
        // Keeps the LASP of the stream that was stopped: SONIC when the previous asset reports it,
        // WB otherwise.
        ContentLocker.Lasp lasp = previous.isSonicLasp() ? ContentLocker.Lasp.SONIC : ContentLocker.Lasp.WB;
        StreamDAO.streamStart(playingContent, lasp, mDefinition, DEVICE, mAudio,
                new ResultListener<Stream>() {
                    @Override
                    public void onResult(Stream stream) {
                        try {
                            // If no asset fits, the exception leaves mAsset unchanged and sets the
                            // failed flag.
                            mAsset = stream.getAppropiateStreamAsset(Drm.logic().isNativeWv() ? "ODF" : null);
                        } catch (Stream.NoRequestedDRMException e) {
                            mFailed = true;
                        }
                        // Keeps the previous asset when the new stream gives none, so the
                        // heartbeat and a later stop still have a stream id.
                        if (mAsset == null) {
                            mAsset = previous;
                        }
                        // No licence is requested here and no new player is launched; only the
                        // heartbeat restarts, on the new stream.
                        startHeartbeat(mAsset);
                    }

                    @Override
                    public <E extends Exception> void onException(E e) {
                        // A failed restart is only logged, and the previous asset stays in mAsset.
                        ElrorixLogger.e(TAG, "PlaybackManager.streamResume", e);
                    }
                });
    }

    /** The URI to play again after a pause when the platform does not play Widevine itself; null when there is no licence. */
    public android.net.Uri wvResume() {
        // Streams check the asset's file location. Downloads check the stored download URI, which
        // wvStop clears.
        String uri = mStreaming ? (mAsset == null ? null : mAsset.fileLocation) : mLocalAssetUri;
        if (uri == null || !Drm.hasLicense(uri)) {
            return null;
        }
        if (!mStreaming) {
            // For downloads the licence is checked on the download URI, but the URI returned is
            // the file on disk.
            DownloadHelper.DownloadedMovieFileInfo file = DownloadHelper.findDownloadedMovieInfo(playingContent);
            return file == null ? null : Uri.fromFile(new File(file.filePath));
        }
        return Uri.parse(uri);
    }

    public boolean isStreamingMode() {
        return mStreaming;
    }

    /** Stops the stream on the back end at positionSec, and saves that as the title's bookmark when asked. */
    public void streamStop(int positionSec, boolean updateBookmark) {
        // The heartbeat is cancelled first, even for downloads or when no asset exists.
        mHeartbeatHandler.removeCallbacks(mHeartbeat);
        if (!mStreaming || mAsset == null) {
            return;
        }
        ElrorixLogger.d(TAG, "PlaybackManager.streamStop " + mAsset.streamId + " at " + positionSec + " bookmark "
                + updateBookmark);
        if (updateBookmark) {
            // The bookmark is written with the title's rights id and pass id and the current LASP.
            StreamDAO.updateBookmark(playingContent.getRightsId(), playingContent.getRMHPassId(), mAsset.lasp, positionSec);
        }
        // as the Cast player does: the position went with the bookmark, so the stop carries none
        StreamDAO.streamDelete(mAsset.streamId, 0, mAsset.lasp, null);
    }

    /** The player is gone: the local playback ends; the stream's title and LASP stay for a fallback retry. */
    public void wvStop() {
        // Clearing the player reference makes any later heartbeat send position 0.
        mPlayer = null;
        mLocalAssetUri = null;
        if (!mStreaming) {
            // Only downloads forget the title. A stream keeps playingContent and mAsset, which
            // retryPlaybackWithFallbackLasp needs.
            playingContent = null;
        }
    }

    /** Starts the title again on the other LASP (caller null: from the application context). */
    public void retryPlaybackWithFallbackLasp(Context caller) {
        // With no asset there is no known LASP to fall back from, so nothing happens.
        ContentLocker.Lasp other = mAsset == null ? null : Drm.logic().fallbackLasp(playingContent, mAsset.lasp);
        // mFallbackTried limits this to a single retry per startPlayback, whether it is called
        // from licenseAndPlay or by the player.
        if (other == null || mFallbackTried) {
            return;
        }
        mFallbackTried = true;
        ElrorixLogger.d(TAG, "PlaybackManager.retryPlaybackWithFallbackLasp " + mAsset.lasp + " -> " + other);
        // stream resets mAsset, the failed flag and the caller for the new attempt, and keeps the
        // chosen definition and audio.
        stream(caller != null ? caller : ElrorixApplication.getContext(), playingContent, other);
    }

    public boolean hasFallBackLasp() {
        // True only for a stream that has an asset and no fallback yet, when the application
        // forces no LASP and the DRM logic knows a fallback for the current LASP.
        return mStreaming && !mFallbackTried && mAsset != null
                && ElrorixApplication.getForcedLasp() == ContentLocker.Lasp.UNKNOWN
                && Drm.logic().fallbackLasp(playingContent, mAsset.lasp) != null;
    }

    public String getPlaybackTitle() {
        return playingContent == null ? null : playingContent.getName();
    }

    public boolean getPlaybackFailedState() {
        return mFailed;
    }

    public boolean isRooted() {
        // Returns true when the build tags contain test-keys or when any of the listed paths
        // exists; the first hit returns at once.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
