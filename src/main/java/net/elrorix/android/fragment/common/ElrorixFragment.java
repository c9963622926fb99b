/*
 * Base fragment that ties an ad service, analytics, image loading and a page timer to the fragment
 * lifecycle. onCreateView starts the AdManager, records screen dimensions, locks phones to
 * portrait and logs a page view. onResume registers this fragment as the AdManager's listener,
 * resumes it and creates the Timer and ImageTaskImpl if they are absent; onPause cancels and drops
 * both, and onDestroy stops the AdManager. Image orders reach the task only while it exists, and
 * the two Handlers ask the host activity to show or remove a managed dialog whose id is the
 * message's what.
 */
package net.elrorix.android.fragment.common;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisadex.advertising.AdManager;
import com.wb.elrorix.R;

import java.util.Timer;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.analytics.ComScoreAnaytics;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.analytics.KruxAnalytics;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.util.TabletUtils;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.ImageTask;
import net.elrorix.android.util.utils.ImageTaskImpl;

public class ElrorixFragment extends Fragment implements ImageTask,
		AdManager.ServiceListener, AdManager.SyncListener {

	public static final int DIALOGKEY_NETWORKERROR = 0x2;
	public static final int DIALOGKEY_SORTSELECT = 0x5;
	public static final int DIALOGKEY_DATESELECT = 0x6;
	protected static final int ACTIVITY_RESULT_EMAIL = 0x0;
	protected static final int ACTIVITY_RESULT_INFO = 0x1;
	protected static final String LISTSTATE_POSITION = "LISTSTATE_POSITION";
	protected static final String KEY_PLATFORM_ID = "PLATFORM_ID";
	protected static final int SWIPE_MIN_DISTANCE = 120;
	protected static final int SWIPE_THRESHOLD_VELOCITY = 200;
	protected static final int SWIPE_MAX_OFF_PATH = 250;
	protected Dialog mLoadingDialog;
	/**
	 * Created in onResume and stopped and cleared in onPause, so it is null while paused; the
	 * orderImage methods check for null and drop orders made then.
	 */
	private ImageTaskImpl mImageTask;
	/**
	 * True from onResume until onPause or onDestroy clears it.
	 */
	protected boolean isRunning;
	/**
	 * Rebuilt on each onResume because onPause cancels it, and a cancelled java.util.Timer accepts
	 * no new tasks.
	 */
	protected Timer mPageTimer;
	protected int mRetryCount;

	/**
	 * Set from the runtime class, so each subclass reports its own simple name to analytics, not
	 * "ElrorixFragment".
	 */
	protected final String className;

	public ElrorixFragment() {
		mLoadingDialog = null;
		mRetryCount = 0;
		className = getClass().getSimpleName();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ElrorixLogger.w("FlxMain",
				"ElrorixActivity.onLowMemory");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Prisadex initiate
		try {
			// Any exception from the ad library is caught and printed, so ad setup cannot stop the
			// view from being created.
			AdManager adManager = AdManager.getInstance();
			adManager.start(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		ElrorixApplication.setCurrentDimensions(getActivity());
		
		// Phones are locked to portrait; on tablets the requested orientation is left unchanged.
		if (!TabletUtils.isTablet()) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
        // One page view is logged per view creation, so each rebuild of the view counts as another
        // page view.
        trackPageView();
        
		// The base Fragment returns null here; a subclass such as CollectionTabFragment calls this
		// for its side effects and inflates its own layout.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// getView() is dereferenced, so the subclass's onCreateView must have returned a view.
		getView().setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onResume() {
		super.onResume();
		ComScoreAnaytics.onEnterForeground();
		this.isRunning = true;
		try {
			// Prisadex restart request handling
			AdManager adManager = AdManager.getInstance();
			// Listeners are set on every resume because AdManager.getInstance() is shared and
			// every ElrorixFragment registers itself here, so another fragment may have replaced
			// them since.
			adManager.setServiceListener(this);
			adManager.setSyncListener(this);
			adManager.resume(getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mPageTimer == null) {
			mPageTimer = new Timer();
		}

		// Only created when none exists, so a resume without a pause in between does not start a
		// second task.
		if (mImageTask == null) {
			ElrorixLogger.d("FlxMain",
					this.getClass().getName() + ".onResume start ImageTask");
			mImageTask = new ImageTaskImpl();
			mImageTask.startTask();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		ComScoreAnaytics.onExitForeground();
		this.isRunning = false;

		if (mPageTimer != null) {
			// cancel stops scheduled tasks and purge removes them from the queue; clearing the
			// field lets onResume build a fresh Timer.
			mPageTimer.cancel();
			mPageTimer.purge();
			mPageTimer = null;
		}

		if (mImageTask != null) {
			mImageTask.stopTask();
			mImageTask = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.isRunning = false;

		try {
			// Prisadex closing
			AdManager adManager = AdManager.getInstance();
			adManager.stop(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshSticky() {

	}

	@Override
	public void orderImage(ImageOrder io) {
		// Plain orders take the same path as orderImageLifo.
		this.orderImageLifo(io);
	}

	@Override
	public void orderImageLifo(ImageOrder io) {
		if (mImageTask != null) {
			mImageTask.orderImageLifo(io);
		}
	}

	@Override
	public void orderImageFifo(ImageOrder io) {
		if (mImageTask != null) {
			mImageTask.orderImageFifo(io);
		}
	}

	protected String getResourceString(int resourceId) {
		return getResources().getString(resourceId);
	}

	protected void retryAction() {
	}

	// Prisadex
	@Override
	public void onServiceConnected() {
		ElrorixLogger.i("FlxAd",
				"ElrorixActivity Prisadex onServiceConnected");
	}

	// Prisadex
	@Override
	public void onSyncComplete() {
		ElrorixLogger.i("FlxAd",
				"ElrorixActivity Prisadex onSyncComplete");
	}

	// Prisadex
	@Override
	public void onSyncFailed(int result) {
		ElrorixLogger.i("FlxAd",
				"ElrorixActivity Prisadex onSyncFailed");
	}

	// Prisadex
	@Override
	public void onSyncStarted() {
		ElrorixLogger.i("FlxAd",
				"ElrorixActivity Prisadex onSyncStarted");
	}

	/**
	 * Reports the runtime subclass name; getAssociatedMovieId returns null here, and a subclass
	 * can override it to attach a movie id to the Krux page view.
	 */
	protected void trackPageView() {
        GAnalytics.trackPageViewByClassName(className);
        KruxAnalytics.trackPageView(className, getAssociatedMovieId());
	}

	protected String getAssociatedMovieId() {
		return null;
	}
	
	  /**
	   * Built with the no-argument Handler constructor, so it runs on the looper of the thread
	   * that created the fragment; msg.what is passed on as the activity's dialog id.
	   */
	  protected final Handler mShowDialogHandler = new Handler() {
	        public void handleMessage(final Message msg) {
	            // Showing a dialog on a finishing activity, or with none once the fragment is
	            // detached, would fail, so the request is dropped.
	            if (ElrorixFragment.this.getActivity() != null && !ElrorixFragment.this.getActivity().isFinishing()) {
	                try {
	                	ElrorixFragment.this.getActivity().showDialog(msg.what);
	                } catch (IllegalArgumentException didNotCreateADialog) {
	                    ElrorixLogger.w("FlxMain", "ElrorixActivity.mShowDialogHandler", didNotCreateADialog);
	                }
	            }
	        }
	    };

	    protected final Handler mRemoveDialogHandler = new Handler() {
	        public void handleMessage(final Message msg) {
	            // Same guard as the show handler: with no activity or a finishing one the request
	            // is dropped.
	            if (ElrorixFragment.this.getActivity() != null && !ElrorixFragment.this.getActivity().isFinishing()) {
	                try {
	                	ElrorixFragment.this.getActivity().removeDialog(msg.what);
	                } catch (IllegalArgumentException viewNotAttachedToWindowManager) {
	                    ElrorixLogger.w("FlxMain", "ElrorixActivity.mRemoveDialogHandler", viewNotAttachedToWindowManager);
	                }
	            }
	        }
	    };
}
