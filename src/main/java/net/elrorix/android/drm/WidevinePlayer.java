/*
 * Plays a DRM-protected video in the base class's video view and keeps a per-title resume point
 * across pauses and restarts. onStart reads the license, captions, definition and right id from
 * the intent and picks the start time. onResume chooses the URI, either from the intent or from
 * the manager's resume call, and loads it. PreparedListener then starts playback and seeks to that
 * time. Positions and play/pause state are stored in the "PlayPosition" and "PlayState"
 * preferences, under keys made from a key constant plus the right id. Player errors reach the UI
 * through showErrorDialogHandler, which either finishes for a fallback retry in onDestroy or shows
 * a dialog.
 */
package net.elrorix.android.drm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.captioning.CaptionPreferences;
import com.elrorix.android.captioning.CaptionView;
import com.wb.elrorix.R;

import java.util.HashMap;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.analytics.ComScoreAnaytics;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.cast.CastControl;
import net.elrorix.android.cast.CastLocalBroadcaster;
import net.elrorix.android.data.dao.StreamDAO;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.Properties;
import net.elrorix.android.util.utils.StringHelper;

/**
 * Plays videos, auto resume capable
 */
public class WidevinePlayer extends ElrorixVideoPlayer implements ObservableVideoView.PlayPauseListener {
	/**
	 * Sent as the KEY_PLAY_POSITION extra, this value makes onStart ignore the intent and load the
	 * stored position for the right id.
	 */
	public static final int LOCAL_PLAYBACK_STARTTIME = -1;
	public static final String KEY_DEFINITION = "KEY_DEFINITION";
	public static final String KEY_LICENSE_ASSET_URI = "KEY_LICENSE_ASSET_URI";
	public static final String KEY_CAPTIONS_URI = "KEY_CAPTIONS_URI";
	/**
	 * Used both as an intent extra name and as the prefix of the preference key, e.g.
	 * KEY_PLAY_POSITION + rightId.
	 */
	public static final String KEY_PLAY_POSITION = "KEY_PLAY_POSITION";
	public static final String KEY_RIGHT_ID = "KEY_RIGHT_ID";
	public static final String KEY_SUBTITLE_ONOFF = "KEY_SUBTITLE_ONOFF";
	public static final String KEY_PLAYBACK_STANDARD = "KEY_PLAYBACK_STANDARD";
	public static final String KEY_PLAYBACK_LASP = "KEY_PLAYBACK_LASP";
	public static final String KEY_PLAY_STATE = "KEY_PLAY_STATE";
	public static final String KEY_IS_LOCAL_PLAYBACK = "KEY_IS_LOCAL_PLAYBACK";
	/**
	 * Matches the four caption views, caption1 to caption4, that onStart puts into captionViews.
	 */
	private static final int CAPTION_REGIONS = 4;
	private static final int UPDATE_BOOKMARK_INTERVAL_MS = 30 * 1000;

	/**
	 * Assigned in onPrepared; onPause reads its position only while mPlaybackPrepared is true.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Starts true so the first onResume plays the intent's URI; onPause clears it and onResume
	 * sets it again.
	 */
	private boolean mPlaybackActive = true;
	/**
	 * Cleared each time onResume sets a new URI and set at the end of onPrepared, so code never
	 * reads a position from a player that is not ready.
	 */
	private boolean mPlaybackPrepared;
	/**
	 * Once set by the completion listener, every later savePlayPosition stores 0.
	 */
	private boolean mPlaybackCompleted;
	/**
	 * Seek target in milliseconds, used by onPrepared; loaded as stored seconds times 1000.
	 */
	private int mStartTime;
	/**
	 * Passed to streamStop as the bookmark flag; the fallback error path clears it.
	 */
	private boolean bUpdateBookmark = true;
	/**
	 * Set by onPause, so the next onStart resumes the stream and uses the stored position instead
	 * of the intent's.
	 */
	private boolean bPlayAtResumeActivityState = false;

	private TextView assetInfoTextView;

	/**
	 * Stays SD until onStart parses the KEY_DEFINITION extra.
	 */
	private PhysicalAsset.Definition activeDef = PhysicalAsset.Definition.SD;
	private String licenseAssetUri;
	private String captionsUri;
	private String activeLasp;
	private String rightId;
	private CaptionView[] captionViews;
	private CastLocalBroadcaster mLocalBroadcaster;
	/**
	 * Loaded from the stored play state on resume, cleared on pause and kept current by the video
	 * view listener.
	 */
	private boolean isPlaying;
	/**
	 * Set by the error handler and checked in onDestroy, after the activity is gone, to start a
	 * fallback retry.
	 */
	private boolean shouldRetryWithFallback = false;
	/**
	 * Once true, savePlayPosition writes nothing and streamStop gets a false bookmark flag.
	 */
	private boolean bErrorOut = false;
	/**
	 * The field is static, so one tag is shared by all instances of this activity and is built
	 * only once per process.
	 */
	private static ComScoreAnaytics.ElrorixComScoreStreamingTag comScoreStreamingTag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ElrorixLogger.d("FlxDrm", "WidevinePlayer.onCreate");
		// Registers this activity with the manager; onDestroy clears it with null.
		Drm.manager().setPlayer(this);

		assetInfoTextView = (TextView) findViewById(R.id.asset_info_text);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public PhysicalAsset.Definition getActiveDefinition() {
		return this.activeDef;

	}

	@Override
	protected MediaPlayer.OnErrorListener getOnErrorListener() {
		return new ErrorListener();
	}

	@Override
	protected MediaPlayer.OnPreparedListener getOnPreparedListener() {
		return new PreparedListener();
	}

	@Override
	protected MediaPlayer.OnCompletionListener getOnCompletionListener() {
		return new CompletionListener();
	}

	public boolean hasSubtitle() {
		return !StringHelper.isEmpty(this.captionsUri);
	}

	/**
	 * Acts only when the request differs from the current state, and never turns captions on
	 * without a captions URI. For example, bOn true with captionsUri null leaves everything
	 * unchanged.
	 */
	public void setSubtitleOn(Boolean bOn) {
		if ((bOn != isSubtitleOn()) && !(bOn && (this.captionsUri == null))) {
			super.subtitleOn = bOn;
			// The choice is also written to the shared caption preferences.
			CaptionPreferences.instance().setCaptionsEnabled(super.subtitleOn);
			if (bOn) {
				this.rollCaptions();
			} else {
				this.stopCaptions();
				// Stopping the captions leaves the last text on screen, so all four regions are
				// hidden here.
				for (CaptionView view : this.captionViews)
					view.setVisibility(View.INVISIBLE);
			}
		}
	}

	public boolean isSubtitleOn() {
		return shouldRollCaption();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = getIntent();
		// The intent is read on every start, so these fields are refreshed after each stop.
		this.licenseAssetUri = intent.getStringExtra(KEY_LICENSE_ASSET_URI);
		this.captionsUri = intent.getStringExtra(KEY_CAPTIONS_URI);
		boolean bSubOn = intent.getBooleanExtra(KEY_SUBTITLE_ONOFF, false);
		this.setSubtitleOn(bSubOn);
		this.activeLasp = intent.getStringExtra(KEY_PLAYBACK_LASP);
		this.activeDef = PhysicalAsset.Definition.parse(intent
				.getStringExtra(KEY_DEFINITION));

		this.mc.hide();
		this.mc.setAnchorView(this.videoView);

		this.captionViews = new CaptionView[CAPTION_REGIONS];
		this.captionViews[0] = (CaptionView) findViewById(R.id.caption1);
		this.captionViews[1] = (CaptionView) findViewById(R.id.caption2);
		this.captionViews[2] = (CaptionView) findViewById(R.id.caption3);
		this.captionViews[3] = (CaptionView) findViewById(R.id.caption4);
		// Hands the video view, the four caption regions and the captions URI to the caption setup
		// in the base class.
		this.prepareCaptions(this.videoView, this.captionViews,
				this.captionsUri);

		// Initializing cast necessary event listener
		mLocalBroadcaster = CastLocalBroadcaster.get(WidevinePlayer.this);

		this.rightId = intent.getStringExtra(KEY_RIGHT_ID);
		// First start: the position comes from the intent. After a pause: the manager resumes the
		// stream, and the stored position is used.
		if ((this.bPlayAtResumeActivityState == false)) {
			this.mStartTime = intent
					.getIntExtra(KEY_PLAY_POSITION, 0);

			// For example, an extra of -1 with 125 stored for this right id gives mStartTime
			// 125000 ms.
			if (this.mStartTime == LOCAL_PLAYBACK_STARTTIME) {
				this.mStartTime = loadPlayPosition() * 1000;
			}

		} else {
			Drm.manager().streamResume();
			this.mStartTime = loadPlayPosition() * 1000;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Returns whole seconds. The result is 0 when there is no right id or nothing is stored.
	 */
	private int loadPlayPosition() {
		int position = 0;
		if (!StringHelper.isEmpty(this.rightId)) {
			SharedPreferences settings = getSharedPreferences("PlayPosition",
					Context.MODE_PRIVATE);
			ElrorixLogger.d(
					"FlxDrm",
					"WidevinePlayer.loadPlayPosition: rightId="
							+ this.rightId
							+ " at "
							+ settings.getInt(KEY_PLAY_POSITION + this.rightId,
									0));
			position = settings.getInt(KEY_PLAY_POSITION + this.rightId, 0);
		}
		return position;
	}

	/**
	 * Takes whole seconds. It does nothing when there is no right id or after an error-out. It
	 * also updates mStartTime, so a later onPrepared in this instance seeks to the saved point.
	 */
	private void savePlayPosition(int position) {
		if (!StringHelper.isEmpty(this.rightId)) {
			if (!bErrorOut) {
				SharedPreferences settings = getSharedPreferences(
						"PlayPosition", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Completed playback always stores 0, whatever position is passed, so the next
				// start of this title begins from the top. The stored value is whole seconds, e.g.
				// 125400 ms is saved as 125 and reloaded by loadPlayPosition as 125000 ms; mStartTime
				// keeps milliseconds, as onPrepared seeks to it.
				mStartTime = (mPlaybackCompleted ? 0 : position) * 1000;
				editor.putInt(KEY_PLAY_POSITION + this.rightId, mStartTime / 1000);
				// commit writes synchronously, so the value is stored before the caller goes on,
				// for example before onPause stops playback.
				editor.commit();
				ElrorixLogger.d("FlxDrm",
						"WidevinePlayer.savePlayPosition: rightId="
								+ this.rightId + ", saving seek time "
								+ mStartTime);
			}
		}
	}

	/**
	 * Defaults to true when no state is stored for the title, and returns false when there is no
	 * right id.
	 */
	private boolean wasPlaying() {
		boolean result = false;
		if (!StringHelper.isEmpty(this.rightId)) {
			SharedPreferences settings = getSharedPreferences("PlayState",
					Context.MODE_PRIVATE);
			result = settings.getBoolean(KEY_PLAY_STATE + this.rightId, true);
			ElrorixLogger.d("FlxDrm", "WidevinePlayer.wasPlaying: rightId="
					+ this.rightId + " " + result);
		}
		return result;
	}

	/**
	 * Stores the play/pause state per right id, so wasPlaying can restore it on the next resume.
	 */
	private void savePlayState(boolean state) {
		if (!StringHelper.isEmpty(this.rightId)) {
			SharedPreferences settings = getSharedPreferences("PlayState",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(KEY_PLAY_STATE + this.rightId, state);
			editor.commit();
			ElrorixLogger.d("FlxDrm", "WidevinePlayer.savePlayState: rightId="
					+ this.rightId + ", state " + state);
		}
	}

	/**
	 * Picks the URI, opens the streaming sessions in streaming mode, and then loads the URI.
	 * Playback itself starts later, in PreparedListener.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Restores the last play/pause state recorded for this title.
		isPlaying = wasPlaying();
		Uri uri;
		trackPlaybackEvent("playback_init_", 0);

		// mPlaybackActive starts true, so the first resume plays the intent's URI. After onPause
		// clears it, the non-native path asks the manager for a resume URI and finishes, going no
		// further, when none is given.
		if (mPlaybackActive || Drm.logic().isNativeWv()) {
			Intent intent = getIntent();
			uri = intent.getData();
		} else {
			uri = Drm.manager().wvResume();
			if (uri == null) {
				finish();
				return;
			}
		}

		// In streaming mode, a session is opened with the content, license URI, video view and
		// LASP, and the static tag is created on first use. Any exception here is swallowed, so
		// playback still goes on.
		if (Drm.manager().isStreamingMode()) {
			try {
				ConvivaHelper.createSession(
						ElrorixApplication.getCurrentContent(),
						licenseAssetUri, videoView, activeLasp);

				// The tag is built only once because the field is static; onPause stops it.
				if(comScoreStreamingTag == null) {
					comScoreStreamingTag = new ComScoreAnaytics.ElrorixComScoreStreamingTag();
					HashMap<String,String> metadata = new HashMap<String, String>();
					metadata.put("ns_st_ci", "137849");
					metadata.put("c3", "MyChannel");
					metadata.put("c4", "*null");
					metadata.put("c6", "*null");
				}
			} catch (Exception ex) {
			}
		} else {
			if (StringHelper.isEmpty(this.rightId)) {
			}
		}

		mPlaybackActive = true;
		ElrorixLogger.d("FlxDrm",
                "WidevinePlayer.onResume: start playing: "
                        + uri + " play position: " + mStartTime);
        this.videoView.setVisibility(View.VISIBLE);
        // Setting a new URI starts a new prepare cycle. mPlaybackPrepared is cleared at once so
        // position reads wait for onPrepared.
        this.videoView.setVideoURI(uri);
        this.mPlaybackPrepared = false;

        // The asset info text is shown only when the application's setting asks for it.
        if ((assetInfoTextView != null) && ElrorixApplication.getShowPlaybackAssetInfo()) {
            assetInfoTextView.setText(StreamDAO.getLastStreamingStartResponse());
            assetInfoTextView.setVisibility(View.VISIBLE);
        } else {
            assetInfoTextView.setVisibility(View.GONE);
        }

        // The cast listener is registered only for castable content when cast is available.
        // onPause unregisters it whenever cast is available.
        if (CastControl.isAvailable()
                && (ElrorixApplication.getCurrentPlayableContent() != null)
                && ElrorixApplication.getCurrentPlayableContent().isCastable()) {
		    mLocalBroadcaster.registerEventListener(mCastEventListener);
            ElrorixApplication.getCastControl().onStart();
        }

        GAnalytics.trackPageViewByClassName("Video Player View");
    }

	/**
	 * The order matters here. The position is saved while the player is still prepared, then
	 * playback stops and the URI is cleared. Last, the stream stop is reported with the same
	 * position in seconds.
	 */
	@Override
	public void onPause() {
		int currentPos = 0;

		super.onPause();
		// Tells the next onStart that this is a resume rather than a first start.
		this.bPlayAtResumeActivityState = true;
		this.isPlaying = false;

		if(comScoreStreamingTag != null) {
			comScoreStreamingTag.stop();
		}

		ElrorixLogger.d("FlxDrm", "WidevinePlayer.onPause");
		if (Drm.manager().isStreamingMode()) {
			ConvivaHelper.cleanupSession();
		}
		// The position is read from the MediaPlayer given to onPrepared. IllegalStateException is
		// caught, because the player may already be in a state where position is unavailable.
		if (this.mPlaybackPrepared) {
            try {
                currentPos = this.mPlayer.getCurrentPosition() / 1000;
                savePlayPosition(currentPos);
            }
            catch (IllegalStateException ex) {
                ElrorixLogger.e("FlxDrm", "IllegalStateException at savePlayPosition()" + ex.getMessage());
            }
		}
		if (this.videoView.isPlaying()) {
			this.videoView.stopPlayback();
		}
		// Clearing the URI releases the current source, so onResume always loads afresh.
		this.videoView.setVideoURI(null);

		this.mPlaybackActive = false;
		this.stopCaptions();
		
		if (CastControl.isAvailable()) {
			ElrorixApplication.getCastControl().onStop();
			mLocalBroadcaster.unregisterEventListener();
		}

		if (Drm.manager().isStreamingMode()) {
			// currentPos stays 0 if the player was never prepared. The bookmark flag is false
			// after an error-out or a fallback.
			Drm.manager().streamStop(currentPos,
					bUpdateBookmark && !bErrorOut);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the manager and stops the DRM session, then dismisses the dialog. The
		// fallback retry comes last, so it runs only once this player is torn down.
		super.onDestroy();
		ElrorixLogger.d("FlxDrm", "WidevinePlayer.onDestroy");
		Drm.manager().setPlayer(null);
		Drm.manager().wvStop();

		playbackActive = false;

		ElrorixApplication.setCurrentPlayableContent(null);
		try {
			// A dismiss failure is logged, so it cannot stop the fallback retry below from
			// running.
			mDialog.dismiss();
		} catch (Exception e) {
			ElrorixLogger.e("FlxDrm", "WidevinePlayer.onDestroy", e);
		}
		if (shouldRetryWithFallback) {
			Drm.manager().retryPlaybackWithFallbackLasp(null);
		}
	}

	/**
	 * Sends an event in the "Player" category, labelled with the manager's current playback title.
	 */
	private void trackPlaybackEvent(String eventLabel, int eventValue) {
        GAnalytics.trackEvent("Player", Drm.manager().getPlaybackTitle(), eventLabel);
    }

    /**
     * Separate from mPlaybackActive; cleared in onBackPressed and onDestroy.
     */
    boolean playbackActive = false;
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API 5 (Eclair) the platform does not call onBackPressed, so the first back press,
		// with a repeat count of 0, is routed there by hand.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onBackPressed() {
		this.playbackActive = false;
		this.mDialog.dismiss();
		try {
			// Shows the rating dialog past 85 percent watched. For example, 5400000 of 6000000 ms
			// gives 90. A zero duration throws ArithmeticException, which is caught and logged,
			// and the activity still finishes.
			if ((this.videoView.getCurrentPosition() * 100)
					/ (this.videoView.getDuration()) > 85) {
				ElrorixApplication.showStarRateDialog();
			}
		} catch (Exception ex) {
			ElrorixLogger.e("FlxDrm", ex.getLocalizedMessage());
		}
		this.finish();
	}

	private class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The activity may finish before the media is ready; in that case playback is not
			// started.
			if (isFinishing()) {
				// this callback runs after video is ready to play
				ElrorixLogger.d("FlxDrm",
						"WidevinePlayer.onPrepared activity finished");
				return;
			}
			// When the manager reports a failed playback, the player is left unstarted.
			if (Drm.manager().getPlaybackFailedState()) {
				return;
			}
			mDialog.hide();
			mp.setOnInfoListener(new InfoListener());

			// Except when isGoogleTv is true, a start time at or past the duration is reset to 0.
			// For example, a stored 7200000 ms against a 7000000 ms video plays from the start.
			if (!Properties.instance().isGoogleTv()
					&& mStartTime >= WidevinePlayer.this.videoView.getDuration()) {
				mStartTime = 0;
			}

			WidevinePlayer.this.videoView.requestFocus();
			// When shouldDelayForV1Playback is set, this waits 1000 ms on this thread before start
			// and 10 ms before the seek.
			if (ElrorixApplication.shouldDelayForV1Playback()) {
				try {
					Thread.sleep(1000);
				} catch (Exception ignore) {
				}
			}
			WidevinePlayer.this.videoView.start();
			if (ElrorixApplication.shouldDelayForV1Playback()) {
				try {
					Thread.sleep(10);
				} catch (Exception ignore) {
				}
			}
			// The seek is issued after start, using the millisecond start time picked in onStart
			// or savePlayPosition.
			WidevinePlayer.this.videoView.seekTo(mStartTime);

			// Seek-bar moves save the position in seconds, and play/pause taps store the play
			// state for wasPlaying.
			WidevinePlayer.this.videoView
					.setVideoViewListener(new IVideoViewActionListener() {

						@Override
						public void onTimeBarSeekChanged(int currentTime) {
							savePlayPosition(currentTime / 1000);
						}

						@Override
						public void onResume() {
							isPlaying = true;
							savePlayState(isPlaying);
						}

						@Override
						public void onPause() {
							isPlaying = false;
							savePlayState(isPlaying);
						}
					});
			WidevinePlayer.this.videoView
					.setPlayPauseListener(WidevinePlayer.this);
			// Set only after start, seek and listener setup, so onPause and playerPaused read
			// positions only from a started player.
			mPlaybackPrepared = true;
			mPlayer = mp;
			WidevinePlayer.this.rollCaptions();
			ElrorixLogger
					.d("FlxDrm", "WidevinePlayer.onPrepared: rightId "
							+ rightId + ", seeking to " + mStartTime);

		}
	}

	private class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Marks completion before saving, so the stored position becomes 0 and the next start
			// begins at the top; the activity then finishes.
			trackPlaybackEvent("playback_complete", 0);
			ElrorixLogger.d("FlxDrm",
					"WidevinePlayer.onCompletion: rightId=" + rightId
							+ ", resetting seek time");
			mPlaybackCompleted = true;
			savePlayPosition(0);
			ElrorixApplication.showStarRateDialog();
			WidevinePlayer.this.finish();
		}
	}

	@Override
	public void playerPaused(boolean paused) {
        // Until onPrepared is done with a new URI, the player stands at 0, not at the resume
        // point, so there is no position to save yet.
        if (mPlaybackPrepared) {
            try {
                int currentPos = videoView.getCurrentPosition() / 1000;
                savePlayPosition(currentPos);
            }
            catch (IllegalStateException e) {
                // At some point during playback, getCurrentPosition may throw
            }
        }
		// In streaming mode, the pause state is also reported to the streaming session.
		if (Drm.manager().isStreamingMode()) {
			ConvivaHelper.reportPlayerPaused(paused);
		}
	}

	private class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			ElrorixLogger.e("FlxDrm", "WidevinePlayer.onError: " + what + ","
					+ extra);
			String connectionName = ElrorixApplication.getConnectionType();
			String rootStatus = Drm.manager().isRooted() ? "Rooted" : "Valid";
			// For example, what 1, extra -1004 on an unrooted device gives "playback_error_Valid_"
			// + connection + "_1_-1004".
			trackPlaybackEvent("playback_error_" + rootStatus + "_" + connectionName + "_" + Integer.toString(what) + "_" + Integer.toString(extra), 0);

			stopCaptions();
			// The handler gets what as Message.what and extra boxed in Message.obj; handleMessage
			// unboxes it.
			showErrorDialogHandler.sendMessage(Message.obtain(null, what,
					Integer.valueOf(extra)));
			if (Drm.manager().isStreamingMode()) {
				ConvivaHelper.sendInsightEvent("playback-error",
						ElrorixApplication.getCurrentContent(),
						Integer.toString(what) + "_" + Integer.toString(extra));
			}
			return true;
		}
	}

	/**
	 * The handler is built with the activity, so its messages are handled on the thread that
	 * created it. It stops the view, logs the extra code and then ends playback.
	 */
	private final Handler showErrorDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				ElrorixLogger.d("FlxDrm",
						"WidevinePlayer.showErrorDialogHandler activity finished");
				return;
			}
			if (WidevinePlayer.this.videoView.isPlaying()) {
				WidevinePlayer.this.videoView.stopPlayback();
			}
			WidevinePlayer.this.videoView.setVideoURI(null);
			WidevinePlayer.this.videoView.setVisibility(View.GONE);
			mDialog.hide();
			int what = msg.what;
			int extra = (Integer) msg.obj;
			// Only MEDIA_ERROR_UNKNOWN gets a detailed log by extra code; every code then goes on
			// to the same handling below.
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				if (extra == MediaPlayer.MEDIA_ERROR_IO) {
					ElrorixLogger
							.e("FlxDrm",
									"WidevinePlayer MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO");
				} else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
					ElrorixLogger
							.e("FlxDrm",
									"WidevinePlayer MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_TIMED_OUT");
				} else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
					ElrorixLogger
							.e("FlxDrm",
									"WidevinePlayer MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_MALFORMED");
				} else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
					ElrorixLogger
							.e("FlxDrm",
									"WidevinePlayer MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_UNSUPPORTED");
				} else {
					ElrorixLogger.e("FlxDrm",
							"WidevinePlayer MEDIA_ERROR_UNKNOWN, " + extra);
				}
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			default:
				break;
			}

			String message = Localizer.get(KEYS.ANDROID_PLAYBACK_PROBLEM);
			// With no localized message, only the video view stays hidden and the activity does
			// not finish here.
			if (message != null) {
				// Fallback path: bErrorOut stops the onPause that finish triggers from saving a
				// position. Clearing bUpdateBookmark keeps the bookmark unset. onDestroy then
				// retries if the device allows a fallback.
				if ((Drm.manager().hasFallBackLasp())) {
					shouldRetryWithFallback = ElrorixApplication
							.getDeviceFallback();
					bUpdateBookmark = false;
					bErrorOut = true;
					WidevinePlayer.this.finish();
				} else {
					// With no fallback, a dialog that cannot be cancelled is shown, and its OK
					// button finishes the activity.
					AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(
							WidevinePlayer.this);
					dialogueBuilder
							.setMessage(message)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											WidevinePlayer.this.finish();
										}
									});
					AlertDialog alert = dialogueBuilder.create();
					alert.show();
				}
			}
		}
	};

    /**
     * Listens for cast events and hands playback over to the cast player
     * when a cast session opens.
     */
	private final CastLocalBroadcaster.CastEventListener mCastEventListener = new CastLocalBroadcaster.CastEventListener() {
        /**
         * Forwards media route availability to the media controller.
         */
		@Override
		public void onMediaRouteChange(boolean available) {
			WidevinePlayer.this.mc.onMediaRouteChange(available);
		}

        /**
         * Called when a cast session is opened.
         */
		@Override
		public void onSessionOpened(boolean newSession) {
			ElrorixLogger.d("FlxCast", "MovieTrailer.mCastEventListener." +
					"onSessionOpened starting cast");

            // Local playback is paused before playback is handed over to the cast player.
            if (WidevinePlayer.this.videoView.isPlaying()) {
                WidevinePlayer.this.videoView.pause();
            }

            PlaybackManager playbackMgr = Drm.manager();
            if (ElrorixApplication.getCurrentPlayableContent().
                    isCastable()){
                // Launches the cast player with the manager's playing content. The handler passed
                // in shows a "connection required" dialog when it gets a message.
                Starter.launchCastPlayer(WidevinePlayer.this, playbackMgr.playingContent,
                        new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                AlertDialog.Builder b =
                                        new AlertDialog.Builder(WidevinePlayer.this);
                                b.setTitle(R.string.cast_chromecast);
                                b.setMessage(Localizer.get(KEYS
                                        .CONNECTION_REQUIRED_FOR_STREAMING));
                                b.setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception ignore){
                                                }
                                            }
                                        });
                                b.show();
                                return true;
                            }
                        }));
                // The local player finishes once the cast player is launched, which also runs
                // onPause's save and stop steps.
                WidevinePlayer.this.finish();
           }
        }

        /**
         * Called when an error occurs.
         *
         * @param error Error message description.
         */
		@Override
		public void onError(String error) {
			// Cast errors are shown as a long toast, and local playback goes on.
			Toast.makeText(WidevinePlayer.this, "Cast error: " + error, Toast.LENGTH_LONG).show();
		}
	};
}
