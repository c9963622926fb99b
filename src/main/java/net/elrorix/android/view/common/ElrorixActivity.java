/*
 * Common base for the app's screens that ties per-activity services to the lifecycle. onCreate
 * starts the ad manager, plays the entry transition and locks phones to portrait. onResume
 * reattaches ad listeners, creates the page timer and starts the image loading task, while onPause
 * cancels both and plays the exit transition if the screen is being left. Subclasses queue images
 * through orderImage, request dialogs from other threads through the two handlers, retry failed
 * loads with retryLogic and retryAction, and check shouldSkipBackgroundTask before applying
 * background results. While casting, volume keys drive the remote receiver instead of the device.
 */
package net.elrorix.android.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.prisadex.advertising.AdManager;
import com.wb.elrorix.R;

import java.util.Calendar;
import java.util.Timer;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.analytics.ComScoreAnaytics;
import net.elrorix.android.analytics.Trackers;
import net.elrorix.android.cast.CastControl;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.util.DialogUtils;
import net.elrorix.android.util.TabletUtils;
import net.elrorix.android.util.utils.ErrorDialog;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.ImageTask;
import net.elrorix.android.util.utils.ImageTaskImpl;

/**
 * Intended to be base class for all elrorix activities
 */
public class ElrorixActivity extends TabbedActivity implements ImageTask,
        AdManager.ServiceListener, AdManager.SyncListener {

    protected static final String LISTSTATE_POSITION = "LISTSTATE_POSITION";
    protected static final int ACTIVITY_RESULT_EMAIL = 0;
    protected static final int ACTIVITY_RESULT_INFO = 1;
    protected static final String KEY_PLATFORM_ID = "PLATFORM_ID";
    // Gestures
    protected static final int SWIPE_MIN_DISTANCE = 120;
    protected static final int SWIPE_MAX_OFF_PATH = 250;
    protected static final int SWIPE_THRESHOLD_VELOCITY = 200;
    protected Dialog mLoadingDialog = null;
    /**
     * Counts retries made by retryLogic; it is reset to 0 only when retryLogic gives up and shows
     * an error, so it carries over between calls until then.
     */
    protected int mRetryCount = 0;
    /**
     * True from onResume until onPause or onDestroy.
     */
    protected boolean isRunning;
    /**
     * Recreated on every resume and cancelled with its pending tasks on pause, so work scheduled
     * on it never runs while the screen is in the background.
     */
    protected Timer mPageTimer;
    /**
     * Null outside the resumed state; image orders made then are silently dropped.
     */
    private ImageTaskImpl mImageTask;
    public static final int DIALOGKEY_NETWORKERROR = 2;
    public static final int DIALOGKEY_SORTSELECT = 5;
    public static final int DIALOGKEY_DATESELECT = 6;

    /**
     * Set when the screen is left by the up button, back or finish. onPause reads it to play the
     * reverse transition, and onResume clears it.
     */
    boolean bEndableExitAnimation = false;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ElrorixLogger.w("FlxMain", "ElrorixActivity.onLowMemory");
    }

    protected int[] getTransitInAnimations() {
        return new int[] {
                R.anim.push_left_in, R.anim.push_left_out
        };
    }

    protected int[] getTransitOutAnimations() {
        return new int[] {
                R.anim.push_right_in, R.anim.push_right_out
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so the slide-in animation replaces the default one for
        // this launch.
        overridePendingTransition(getTransitInAnimations()[0], getTransitInAnimations()[1]);
        // Ad manager failures are only printed, so a failing ad service does not stop the screen
        // from opening.
        try {
            AdManager.getInstance().start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ElrorixApplication.setCurrentDimensions(this);
        // dont rotate for phones
        if (!TabletUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledEvent = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button behaves like back, and the flag makes onPause use the exit
                // animation.
                bEndableExitAnimation = true;
                finish();
                break;
            default:
                // Other items return false without calling the superclass, leaving them to
                // subclass overrides.
                handledEvent = false;
        }
        return handledEvent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ComScoreAnaytics.onEnterForeground();

        // Cleared on each resume, so a later pause caused by opening another screen plays no exit
        // animation.
        bEndableExitAnimation = false;
        isRunning = true;
        try {
            AdManager manager = AdManager.getInstance();
            manager.setServiceListener(this);
            manager.setSyncListener(this);
            manager.resume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The null checks matter because onPause nulls both fields, and a resume must not start a
        // second timer or image task.
        if (mPageTimer == null) {
            mPageTimer = new Timer();
        }

        if (mImageTask == null) {
            ElrorixLogger.d("FlxMain", className + ".onResume start ImageTask");
            mImageTask = new ImageTaskImpl();
            mImageTask.startTask();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ComScoreAnaytics.onExitForeground();
        // onPause runs while the activity is finishing, so overriding the transition here sets the
        // animation for leaving it.
        if (bEndableExitAnimation) {
            overridePendingTransition(getTransitOutAnimations()[0], getTransitOutAnimations()[1]);
        }
        isRunning = false;

        if (mPageTimer != null) {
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
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        try {
            AdManager.getInstance().stop(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // finish only schedules the pause, so the flag set here is already in place when onPause
        // runs.
        bEndableExitAnimation = true;
    }

    public void onBackPressed() {
        bEndableExitAnimation = true;
        Activity parentAct = getParent();
        // When hosted inside a parent activity, back is handed to the parent so the parent handles
        // navigation for the whole group.
        if (parentAct == null) {
            super.onBackPressed();
        } else {
            parentAct.onBackPressed();
        }
    }

    /**
     * Lets code on any thread request a dialog by posting a message whose what field is the dialog
     * id. The handler is bound to the thread that created the activity, where showDialog must run.
     */
    protected final Handler mShowDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dialogs are not shown on a finishing activity, whose window may already be gone.
            if (isFinishing()) {
                return;
            }
            try {
                showDialog(msg.what);
            } catch (IllegalArgumentException didNotCreateADialog) {
                ElrorixLogger.w("FlxMain", "ElrorixActivity.mShowDialogHandler", didNotCreateADialog);
            }
        }
    };

    protected final Handler mRemoveDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            try {
                // Mirrors the show handler: msg.what is the id, and the exception raised when the
                // dialog's view is no longer attached is logged.
                removeDialog(msg.what);
            } catch (IllegalArgumentException viewNotAttachedToWindowManager) {
                ElrorixLogger.w("FlxMain", "ElrorixActivity.mRemoveDialogHandler",
                        viewNotAttachedToWindowManager);
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOGKEY_NETWORKERROR:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("The network connection failed. Press Retry to make another attempt.")
                        .setTitle("Network Error").setCancelable(true)
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Retry reruns onResume, so whatever the screen loads when resumed
                                // is attempted again.
                                onResume();
                            }
                        }).setNegativeButton(getResources().getString(R.string.label_cancel), null)
                        .create();
                break;
            case DIALOGKEY_DATESELECT:
                dialog = new AlertDialog.Builder(this).setTitle(getResourceString(R.string.select_date))
                        .setItems(DialogUtils.getShowtimesDateOptions(this),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ElrorixLogger.d("FlxMain", "ShowtimesList DIALOG_DATE_SELECT which:" + which);
                                        // First choice starts on today, all
                                        // other options should
                                        // show values for future days
                                        Calendar date = Calendar.getInstance();
                                        // The chosen index is a day offset. For example, which 0
                                        // keeps today and which 2 moves the date two days ahead.
                                        date.add(Calendar.DATE, which);
                                        ElrorixLogger.d("FlxMain", "ShowtimesList DIALOG_DATE_SELECT date:"
                                                + date.getTime());
                                        ElrorixApplication.setShowtimesDate(date.getTime());
                                        Trackers.instance().track("/showtimes/selectDate", "Select Date");
                                        // Reloads the screen for the new date, then removes the
                                        // dialog so its next opening rebuilds the date options.
                                        onResume();
                                        removeDialog(DIALOGKEY_DATESELECT);
                                    }
                                }).create();
                break;
            default:
                // Ids not handled here, such as those built by DialogBuilder, go on to
                // DialogActivity.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Child classes should override to refresh their sticky list header
     */
    public void refreshSticky() {
    }

    public void orderImage(ImageOrder io) {
        orderImageLifo(io);
    }

    public void orderImageLifo(ImageOrder io) {
        // Both ordering methods drop the order while no image task exists, which is whenever the
        // screen is not resumed.
        if (mImageTask != null) {
            mImageTask.orderImageLifo(io);
        }
    }

    public void orderImageFifo(ImageOrder io) {
        if (mImageTask != null) {
            mImageTask.orderImageFifo(io);
        }
    }

    protected String getResourceString(int id) {
        return getResources().getString(id);
    }

    protected void retryLogic(DaoException de) {
        // Offline failures are not retried: the error is shown at once and the count reset.
        if (!ElrorixApplication.isConnected()) {
            mRetryCount = 0;
            ErrorDialog.handleException(de, this);
        } else if (mRetryCount < 3) {
            mRetryCount++;
            retryAction();
        } else {
            mRetryCount = 0;
            ErrorDialog.handleException(de, this);
        }
    }

    /**
     * Hook run by retryLogic for each retry; it does nothing here.
     */
    protected void retryAction() {
        // do nothing unless override in child class
    }

    @Override
    public void onServiceConnected() {
        ElrorixLogger.i("FlxAd", "ElrorixActivity Prisadex onServiceConnected");
    }

    @Override
    public void onSyncComplete() {
        ElrorixLogger.i("FlxAd", "ElrorixActivity Prisadex onSyncComplete");
    }

    @Override
    public void onSyncFailed(int error) {
        ElrorixLogger.i("FlxAd", "ElrorixActivity Prisadex onSyncFailed");
    }

    @Override
    public void onSyncStarted() {
        ElrorixLogger.i("FlxAd", "ElrorixActivity Prisadex onSyncStarted");
    }

    protected boolean shouldSkipBackgroundTask(int currResumeCtr) {
        // A task records getResumeCtr when it starts. If the screen is pausing or any
        // TopLevelActivity has resumed since, the result should be dropped; for example, a task
        // started at 4 is skipped once another resume makes the counter 5.
        if (isPausing() || currResumeCtr != getResumeCtr()) {
            ElrorixLogger.w("FlxMain", className + ".shouldSkipBackgroundTask #" + currResumeCtr);
            return true;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed and never opens a menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res = true;
        int action = event.getAction();
        CastControl cast = ElrorixApplication.getCastControl();
        CastControl.CastRemoteControl remote = null;

        // Volume keys are redirected only while the cast application is running and casting.
        if (cast.isApplicationRunning()
                && cast.isCasting()) {

            if (cast.isApplicationRunning() && cast != null) {
                remote = cast.getExternalRemote();
            }

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Only ACTION_DOWN changes the remote volume, but both down and up events of
                    // the volume keys return true, so the device volume does not change while
                    // casting.
                    if ((action == android.view.KeyEvent.ACTION_DOWN) && (remote != null)) {
                        remote.volumeUp();
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if ((action == android.view.KeyEvent.ACTION_DOWN) && (remote != null)) {
                        remote.volumeDown();
                    }
                    break;
                default:
                    // we didn't care about the keypress nor should we act on it
                    res = super.dispatchKeyEvent(event);
            }
        } else {
            res = super.dispatchKeyEvent(event);
        }

        return res;
    }
}
