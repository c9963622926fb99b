/*
 * Drives a remote cast session as a full-screen controller. onStart finds the content to play,
 * either from the application or from the local database by the rights_id extra. For non-trailers
 * it first asks the stream service for a castable asset, and only then registers the cast event
 * listener through mAttachListenerHandler. When a session opens, the listener takes the remote
 * control, and startPlayback loads media built from the fields the stream result filled in; with
 * no content, it follows what the receiver is already playing. While resumed, a single-thread
 * scheduler polls the remote every 500 ms to update the controls, save the position, start a
 * rental clock and close on terminal idle.
 */
package net.elrorix.android.view;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.MediaStatus;
import com.wb.elrorix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.cast.CastControl;
import net.elrorix.android.cast.CastLocalBroadcaster;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.dao.StreamDAO;
import net.elrorix.android.database.ContentDataSource;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.model.flixmodel.Stream;
import net.elrorix.android.model.flixmodel.StreamAsset;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.PicassoTrustAll;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.utils.F;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.common.ElrorixActivity;

/**
 * Full screen player mode for when the content is being cast
 * 
 */
public class CastPlayerActivity extends ElrorixActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        DialogBuilder.DialogListener {
    public static final String EXTRA_START_POSITION = "StartPosition";
    public static final String EXTRA_RIGHT_PROFILE = "RightProfile";
    public static final String EXTRA_RIGHT_ID = "RightId";

    private CastLocalBroadcaster mLocalBroadcaster;
    private CastControl.CastRemoteControl mRemote;
    /**
     * False while the user drags the seek bar, so the poll loop does not move the thumb under the
     * finger.
     */
    private boolean mUpdateSeekbar = true;

    private ImageView ivPoster;
    private ImageView ivPlayPause;
    private ProgressBar pbPlayPause;
    private ImageView ivCcToggle;
    private TextView tvTarget;
    private TextView tvTimeCur;
    private TextView tvTimeDur;
    private SeekBar sbSeek;

    private String elrorixMovieId;
    private String rightsId;
    private Uri loadedImageUri;
    private String loadedTitle;
    /**
     * Filled from the stream result. While non-empty, onPause and onStop save a bookmark and
     * delete the server stream.
     */
    private String activeStreamId = null;
    private String rmhPassId;
    private String activeLASP;
    private String clasContentId = null;
    private String licenseUrl;
    private String licenseCustomData;
    private String mediaFileUrl;
    private String trailerURL;
    private String release_type;
    /**
     * Seeded from the stream result and sent to the receiver on load. The poll loop uses it as the
     * baseline when deciding whether to save the position.
     */
    private int playbackPosition = 0;
    private Bundle mExtras;
    private boolean mPlaybackCompleted;
    private boolean mPlaybackPrepared;
    private int mStartTime;

    private ScheduledFuture<?> mFuture;
    /**
     * A single worker thread runs mUpdateRunnable; onDestroy shuts it down.
     */
    private ScheduledThreadPoolExecutor mThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    private boolean isTrailer = false;
    private boolean hasRentalClockStarted = false;
    private ContentLocker playbackContent = null;
    private List<ContentLocker.ContentSubtitle> subtitleList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_player_view);

        ivPoster = (ImageView) findViewById(R.id.cast_poster);

        ivPlayPause = (ImageView) findViewById(R.id.cast_playpause);
        ivPlayPause.setOnClickListener(this);
        pbPlayPause = (ProgressBar) findViewById(R.id.cast_playpause_spinner);
        ivCcToggle = (ImageView) findViewById(R.id.cast_cc_toggle);
        ivCcToggle.setOnClickListener(this);
        // Stays disabled until refreshMetadata finds that the remote has captions.
        ivCcToggle.setEnabled(false);

        tvTarget = (TextView) findViewById(R.id.cast_target);
        tvTimeCur = (TextView) findViewById(R.id.cast_time_cur);
        tvTimeDur = (TextView) findViewById(R.id.cast_time_dur);

        sbSeek = (SeekBar) findViewById(R.id.cast_seek);
        sbSeek.setOnSeekBarChangeListener(this);

        // get the local cast broadcaster
        mLocalBroadcaster = CastLocalBroadcaster.get(this);

        // A non-empty trailer_url extra switches to trailer mode. Trailer mode skips the stream
        // request and casts the content's trailer URL instead.
        if (!StringHelper.isEmpty(getIntent().getStringExtra("trailer_url"))) {
            isTrailer = true;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.detail_page_menu, menu);
        final MenuItem mediaRouteMenuItem = menu.findItem(R.id.menuChromecast);
        final MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat
                .getActionProvider(mediaRouteMenuItem);
        ElrorixApplication.getCastControl().initRouteButton(mediaRouteActionProvider);
        mediaRouteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ElrorixApplication.getCastControl().onStart();

        // Content handed over by the application wins. The rights_id extra is only a fallback: it
        // looks up top-level content in the local database and takes the first match.
        playbackContent = ElrorixApplication.getCurrentPlayableContent();
        if (null == playbackContent) {
            final String rid = getIntent().getStringExtra("rights_id");
            if (!StringHelper.isEmpty(rid)) {
                final ContentDataSource contentDS = new ContentDataSource(ElrorixApplication.getContext());
                contentDS.open();
                final List<String> rids = new ArrayList<String>();
                rids.add(rid);
                final List<ContentLocker> contents = contentDS.getTopLevelContentsByRightsId(rids);
                if (contents != null && contents.size() > 0) {
                    playbackContent = contents.get(0);
                }
                contentDS.close();
            }
        }

        if (null != playbackContent) {
            rightsId = playbackContent.getRightsId();
            rmhPassId = playbackContent.getRMHPassId();

            // A trailer needs no stream session, so the listener is registered at once.
            if (isTrailer) {
                mAttachListenerHandler.sendEmptyMessage(0);
            } else {
                // Requests a stream for the content's delivery format and selected audio, tagged
                // as a Chromecast device. The listener below handles both a result and a failure.
                StreamDAO.streamStart(playbackContent, null, PhysicalAsset.Definition.valueOf(playbackContent.getDeliveryFormat()),
                        "CHROMECAST", playbackContent.getSelectedAudio(false), new ResultListener<Stream>() {

                            @Override
                            public void onResult(final Stream result) {
                                if (result.streamAssetList != null && result.streamAssetList.size() > 0) {
                                    // The first asset that is not Widevine wins. Its URL, license
                                    // data and subtitles are copied into fields, the listener is
                                    // registered, and the method returns. Example: with assets
                                    // [Widevine, other], the loop skips the first asset and uses
                                    // the second.
                                    for (final StreamAsset asset : result.streamAssetList) {
                                        // The stream id and position are taken before the Widevine
                                        // check. If every asset is skipped, they still hold the
                                        // last asset's values for the delete below.
                                        activeStreamId = asset.streamId;
                                        playbackPosition = result.playPosition;
                                        int index;
                                        activeLASP = asset.lasp;

                                        // Widevine assets cannot be cast, skip them.
                                        if (!StringHelper.isEmpty(asset.drm) && "WIDEVINE".equals(asset.drm)) {
                                            continue;
                                        }
                                        activeStreamId = asset.streamId;
                                        mediaFileUrl = asset.fileLocation;
                                        licenseUrl = asset.drmServerUrl;
                                        licenseCustomData = asset.playbackParams;
                                        clasContentId = asset.clasContentId;
                                        subtitleList = result.subtitleList;
                                        hasRentalClockStarted = result.hasRentalClockStarted;
                                        index = asset.fileLocation.indexOf("?");
                                        if (index > 0) {
                                            asset.fileLocation.substring(0, index);
                                        } else {
                                            final String fileLocation = asset.fileLocation;
                                        }
                                        mAttachListenerHandler.sendEmptyMessage(0);
                                        return;
                                    }
                                }
                                // Reached when the list is empty or every asset is Widevine. The
                                // stream just opened is released and a server-data error is
                                // reported.
                                StreamDAO.streamDelete(activeStreamId, playbackPosition, activeLASP, null);

                                ExceptionHandler.handleException(DaoException.create(DaoException.Type.SERVER_DATA,
                                        "No castable asset"), CastPlayerActivity.this, null);
                            }

                            @Override
                            public <E extends Exception> void onException(final E e) {
                                // A failed stream request closes the screen.
                                finish();
                            }
                        });

            }

        } else {
            // With no content at all, the listener is still registered, so startPlayback can
            // attach to whatever the receiver is already playing.
            mAttachListenerHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ElrorixApplication.getCastControl().onStop();

        // Runs only when a stream was opened. It stores the last position as a server bookmark,
        // then releases the stream with position 0.
        if (!StringHelper.isEmpty(activeStreamId)) {
            StreamDAO.updateBookmark(rightsId, rmhPassId, activeLASP, playbackPosition);
            StreamDAO.streamDelete(activeStreamId, 0, activeLASP, null);
        }
        // Stops the poll loop scheduled in onResume. Passing false lets a tick that is already
        // running finish.
        mFuture.cancel(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling starts 500 ms after resume and repeats 500 ms after each tick ends.
        mFuture = mThreadPoolExecutor.scheduleWithFixedDelay(mUpdateRunnable, 500, 500, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mThreadPoolExecutor.shutdown();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the content both here and in the application, so a later onStart looks it up
        // again.
        playbackContent = null;
        ElrorixApplication.setCurrentPlayableContent(null);

        if (!StringHelper.isEmpty(activeStreamId)) {
            // activeStreamId is not cleared in onPause, so this repeats the delete that onPause
            // already issued.
            StreamDAO.streamDelete(activeStreamId, 0, activeLASP, null);
        }
        if (null != mLocalBroadcaster) {
            // Stops cast events from reaching this activity. onStart registers the listener again,
            // either directly or after the stream request.
            mLocalBroadcaster.unregisterEventListener();
        }
    }

    /**
     * Listen for clicks on the buttons
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.cast_playpause:
                if (null != mRemote) {
                    // The play/pause button calls pause on the remote whatever the current player
                    // state is.
                    mRemote.pause();
                }
                break;

            case R.id.cast_cc_toggle:
                if (null != mRemote) {
                    // Toggles captions only when the current media has them. The button's look is
                    // updated by the next refreshMetadata call.
                    if (mRemote.isCaptionsAvailable()) {
                        mRemote.setCaptionsEnabled(!mRemote.isCaptionsEnabled());
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ElrorixApplication.setCurrentPlayableContent(null);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        mUpdateSeekbar = false;
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        mUpdateSeekbar = true;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user drags seek the receiver. The poll loop's setProgress calls report fromUser as
        // false and are ignored here.
        if (fromUser && null != mRemote) {
            mRemote.seek(progress);
        }
    }

    /**
     * Updates title, poster and caption button from the remote's current media.
     */
    private void refreshMetadata() {
        ElrorixLogger.v("FlxCast", "CastPlayerActivity.refreshMetadata");
        if (null != mRemote) {
            final String title = mRemote.getTitle();
            // Title and poster are compared with the last loaded values, so the 500 ms poll
            // neither resets the title nor reloads the image on every tick.
            if (null != title && !title.equals(loadedTitle)) {
                // set ActionBar title
                setTitle(mRemote.getTitle());
                loadedTitle = title;
            }
            // Poster
            final Uri imageUrl = mRemote.getImageUrl();
            if (null != imageUrl && !imageUrl.equals(loadedImageUri)) {
                ElrorixLogger.d("FlxCast", "CastPlayerActivity.refreshMetadata loading poster url: " + imageUrl);
                loadedImageUri = imageUrl;
                PicassoTrustAll.loadImageIntoView(ElrorixApplication.getContext(), loadedImageUri.toString(), ivPoster);
            }
            // CC Button
            ivCcToggle.setEnabled(mRemote.isCaptionsAvailable());
            ivCcToggle.setSelected(mRemote.isCaptionsEnabled());
        }
    }

    /**
     * Kicks off playback on the currently selected device
     */
    private void startPlayback() {
        if (null != mRemote) {

            // With local content, builds the media description. A trailer sends only the cast
            // trailer URL; a full title adds the stream id, DRM license data, resume position and
            // subtitles.
            if (null != playbackContent) {
                final CastControl.CastRemoteControl.CastMediaInfo castMediaInfo = new CastControl.CastRemoteControl.CastMediaInfo();
                castMediaInfo.rightsId = playbackContent.getRightsId();
                castMediaInfo.movieId = playbackContent.getFlxMovieId();
                if (isTrailer) {
                    castMediaInfo.mediaUrl = playbackContent.getCastTrailerURL();
                } else {
                    castMediaInfo.mediaUrl = mediaFileUrl;
                    castMediaInfo.streamId = activeStreamId;
                    castMediaInfo.clasContentId = clasContentId;
                    // An empty license URL falls back to the base URL plus the PlayReady stream
                    // path. For the WB locker with clasContentId "abc", the URL becomes
                    // ".../drmlicense/playready/stream/abc". The endsWith check stops the id from
                    // being appended twice when the URL already ends with it.
                    castMediaInfo.licenseUrl = StringHelper.isEmpty(licenseUrl) ? F.getBaseURL()
                            + "/drmlicense/playready/stream/" : licenseUrl;
                    castMediaInfo.lasp = activeLASP;
                    if (ContentLocker.Lasp.WB.toString().equals(activeLASP) && !StringHelper.isEmpty(clasContentId)
                            && !castMediaInfo.licenseUrl.endsWith(clasContentId)) {
                        castMediaInfo.licenseUrl += clasContentId;
                    }
                    castMediaInfo.licenseCustomData = licenseCustomData;
                    castMediaInfo.position = playbackPosition;
                    castMediaInfo.subtitleList = subtitleList;
                }
                mRemote.load(castMediaInfo);
                refreshMetadata();
            } else {
                // no local content: follow whatever the remote player is doing
                mRemote.refreshSubtitleStatus();
                ElrorixLogger.d("FlxCast", "CastPlayerActivity.startPlayback attempting to request playback status");
                // An idle receiver has nothing to follow, so the screen closes. Any other state
                // shows the receiver's metadata.
                if (mRemote.getPlayerState() != MediaStatus.PLAYER_STATE_IDLE) {
                    refreshMetadata();
                } else {
                    ElrorixLogger.d("FlxCast", "CastPlayerActivity.startPlayback player state IDLE");
                    finish();
                }
            }
        }
    }

    /**
     * Loops every 500ms to check the state of playback
     */
    private Runnable mUpdateRunnable = new Runnable() {
        // State kept across ticks. playPauseMadeVisible records that the button was ever shown,
        // playPauseIsVisible whether it is shown now, and startedPlaying whether the first playing
        // state was handled.
        private boolean playPauseMadeVisible = false;
        private boolean playPauseIsVisible = false;
        private boolean startedPlaying = false;

        @Override
        public void run() {
            // This runs on the executor thread. mRemote is checked here to avoid posting work, and
            // checked again on the UI thread, because a session end can clear it in between.
            if (null == mRemote) {
                // mRemote not ready, skip
                return;
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (null == mRemote) {
                        // checking again...
                        return;
                    }
                    ElrorixLogger.v("FlxCast", "CastPlayerActivity.mUpdateRunnable.run executed" + " ps:"
                            + mRemote.getPlayerState() + " (ir:" + mRemote.getIdleReason() + ")" + " for pos:"
                            + mRemote.getPosition() + " of dur:" + mRemote.getDuration());
                    int playerState = mRemote.getPlayerState();
                    int idleReason = mRemote.getIdleReason();
                    String deviceName = ElrorixApplication.getCastControl().getDeviceName();
                    // Buffering or idle shows the spinner in place of the play/pause button, with
                    // a loading label naming the device.
                    if (playerState == MediaStatus.PLAYER_STATE_BUFFERING || playerState == MediaStatus.PLAYER_STATE_IDLE) {

                        pbPlayPause.setVisibility(View.VISIBLE);
                        ivPlayPause.setVisibility(View.GONE);
                        playPauseIsVisible = false;
                        tvTarget.setText(getResources().getString(R.string.loading_on_str, deviceName));

                    } else {
                        // The views are switched back only on the first tick after buffering or
                        // idle ends, not on every tick.
                        if (!playPauseIsVisible) {
                            if (playerState != MediaStatus.PLAYER_STATE_IDLE) {
                                pbPlayPause.setVisibility(View.GONE);
                                ivPlayPause.setVisibility(View.VISIBLE);
                                playPauseMadeVisible = true;
                                playPauseIsVisible = true;
                                tvTarget.setText(getResources().getString(R.string.playing_on_str, deviceName));
                            }
                        }
                    }
                    // The first playing state ticks the rental clock for a rental whose clock the
                    // server reported as not started. It reads the application's current content,
                    // which onStop and onBackPressed clear.
                    if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                        if (!startedPlaying) {
                            final ContentLocker currentContent = ElrorixApplication.getCurrentPlayableContent();
                            if (null != currentContent && currentContent.isRental() && !hasRentalClockStarted) {
                                // start the rental clock on first playback if it has not started yet
                                StreamDAO.tickRentalClock(currentContent.getRightsId());
                            }
                            startedPlaying = true;
                        }
                        ivPlayPause.setImageResource(R.drawable.ic_media_pause_flat_large);
                    } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                        ivPlayPause.setImageResource(R.drawable.ic_media_play_flat_large);
                    } else if (playPauseMadeVisible && playerState == MediaStatus.PLAYER_STATE_IDLE
                    && idleReason != MediaStatus.IDLE_REASON_INTERRUPTED && idleReason != MediaStatus.IDLE_REASON_NONE) {
                        ElrorixLogger.d("FlxCast", "CastPlayerActivity.mUpdateRunnable.run ending activity due to idle state "
                                + idleReason);
                        finish();
                    }
                    // Position and duration serve both as the seek bar's range and as the seconds
                    // that secondsToHms formats.
                    int position = (int) mRemote.getPosition();
                    int duration = (int) mRemote.getDuration();
                    // Without a positive duration, the seek bar and both time labels are hidden.
                    if (duration > 0) {
                        if (mUpdateSeekbar) {
                            sbSeek.setProgress(position);
                            sbSeek.setMax(duration);
                        }
                        sbSeek.setVisibility(View.VISIBLE);
                        // persist the position when it moves forward by more than 9 seconds or goes back
                        if (position - playbackPosition > 9 || position < playbackPosition) {
                            savePlayPosition(position);
                        }
                        tvTimeCur.setVisibility(View.VISIBLE);
                        tvTimeCur.setText(secondsToHms(position));
                        tvTimeDur.setVisibility(View.VISIBLE);
                        tvTimeDur.setText(secondsToHms(duration));
                    } else {
                        sbSeek.setVisibility(View.INVISIBLE);
                        tvTimeCur.setVisibility(View.INVISIBLE);
                        tvTimeDur.setVisibility(View.INVISIBLE);
                    }
                    refreshMetadata();
                }
            });
        }
    };

    /**
     * Formats seconds as h:mm:ss, or as m:ss under an hour. Example: 3725 gives hours 1, minutes 2
     * and seconds 5, so "1:02:05"; 125 gives "2:05".
     */
    private String secondsToHms(final int inputSeconds) {
        final int hours = inputSeconds / 3600;
        final int minutes = (inputSeconds % 3600) / 60;
        final int seconds = inputSeconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds) : String.format(Locale.US,
                "%d:%02d", minutes, seconds);
    }

    /**
     * Handler that registers the cast event listener asynchronously
     */
    Handler mAttachListenerHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Any message registers mEventListener. The handler's no-argument constructor binds it
            // to the thread that creates the activity, so registration runs there even when the
            // message comes from the stream callback.
            mLocalBroadcaster.registerEventListener(mEventListener);
        }
    };

    /**
     * Main event listener
     */
    private CastLocalBroadcaster.CastEventListener mEventListener = new CastLocalBroadcaster.CastEventListener() {
        @Override
        public void onSessionOpened(final boolean newSession) {
            final CastControl castControl = ElrorixApplication.getCastControl();
            mRemote = castControl.getExternalRemote();

            if (null != tvTarget) {
                tvTarget.setText(getResources().getString(R.string.loading_on_str, castControl.getDeviceName()));
            }
            startPlayback();
        }

        @Override
        public void onSessionEnded() {
            // Clearing mRemote stops the poll loop and the button handlers from using the ended
            // session.
            mRemote = null;
            finish();
        }

        @Override
        public void onSessionStartFailed(final int e) {
            Toast.makeText(CastPlayerActivity.this, R.string.cast_network_error, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onPlayStart() {
            refreshMetadata();
        }

        @Override
        public void onRefresh() {
            refreshMetadata();
        }

        @Override
        public void onError(final String msg) {
            finish();
        }

        @Override
        public void onDetatchEventListener() {
            // Nulls mRemote so that polls and clicks do nothing until a session opens again.
            mRemote = null;
        }
    };

    /**
     * Reads the saved position for rightsId from the PlayPosition preferences. It returns 0 when
     * there is no rights id or no saved value.
     */
    private int loadPlayPosition() {
        int second = 0;
        if (!StringHelper.isEmpty(rightsId)) {
            final SharedPreferences prefs = getSharedPreferences("PlayPosition", MODE_PRIVATE);
            second = prefs.getInt("KEY_PLAY_POSITION" + rightsId, 0);
            ElrorixLogger.d("FlxDrm", "CastPlayerActivity.loadPlayPosition: rightId=" + rightsId + " at " + second);

            second = prefs.getInt("KEY_PLAY_POSITION" + rightsId, 0);
        }
        return second;
    }

    // persistent play backup
    private void savePlayPosition(final int position) {
        // The in-memory baseline is updated first, so the poll threshold moves even when there is
        // no rights id to save under.
        playbackPosition = position;
        // save the bookmark position.
        if (!StringHelper.isEmpty(rightsId)) {
            final SharedPreferences prefs = getSharedPreferences("PlayPosition", MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            // A completed playback stores 0; otherwise the current position is stored under
            // KEY_PLAY_POSITION plus the rights id. commit writes synchronously on the calling
            // thread.
            mStartTime = mPlaybackCompleted ? 0 : position;
            editor.putInt("KEY_PLAY_POSITION" + rightsId, mStartTime);
            editor.commit();
        }
    }

    @Override
    public void onPositiveButtonClick(final int dialogId) {
        finish();
    }

    @Override
    public void onNeutralButtonClick(final int dialogId) {
        finish();
    }

    @Override
    public void onNegativeButtonClick(final int dialogId) {
        finish();
    }
}
