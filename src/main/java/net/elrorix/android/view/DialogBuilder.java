/*
 * Builds the app's dialogs by id and routes their buttons, with the dialog id, to the listeners
 * registered in DialogEvents (or to the activity itself when it is a DialogListener). Also keeps
 * one shared progress/info dialog that dismissDialog closes.
 */
package net.elrorix.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ElrorixConfig;

/**
 * Holds only static members: each dialog is built against the activity passed in, while sDialog
 * and the listeners of DialogEvents are shared by the whole process.
 */
public class DialogBuilder {
    /**
     * Each id is handed back to the button listeners so one listener can tell the dialogs apart;
     * createDialog knows the first five, and showUpgradeDialog uses the two upgrade ids.
     */
    public static final int DIALOG_DOWNLOAD_CANCEL = 1000000201;
    public static final int DIALOG_DOWNLOAD_DELETE = 1000000202;
    public static final int DIALOG_NOT_ENOUGH_SPACE = 1000000205;
    public static final int DIALOG_NO_CONNECTION = 1000000900;
    public static final int DIALOG_DOWNLOAD_FAILED = 1001001104;
    public static final int DIALOG_UPGRADE = 1000000100;
    public static final int DIALOG_FORCE_UPGRADE = 1000000101;

    /**
     * The single dialog opened through show(); a new one dismisses it first and dismissDialog
     * clears it, so at most one such dialog is tracked.
     */
    private static Dialog sDialog;

    /**
     * Each method receives the id of the dialog whose button was pressed.
     */
    public interface DialogListener {
        void onPositiveButtonClick(int dialogId);

        void onNeutralButtonClick(int dialogId);

        void onNegativeButtonClick(int dialogId);
    }

    /** Process-wide listeners of the dialogs' buttons. */
    public static class DialogEvents implements DialogListener {
        /**
         * Created with the class, so every caller shares the same list.
         */
        private static final DialogEvents sInstance = new DialogEvents();
        /**
         * A copy-on-write list: a listener may add or clear listeners while a click is being
         * delivered, and the loop keeps walking the list as it was when the loop began.
         */
        private final List<DialogListener> mListeners = new CopyOnWriteArrayList<DialogListener>();

        public static DialogEvents instance() {
            return sInstance;
        }

        /**
         * There is no duplicate check, so a listener added twice is called twice per click.
         */
        public void addListener(DialogListener l) {
            mListeners.add(l);
        }

        /**
         * Drops every listener, including those registered by other screens.
         */
        public void removeListeners() {
            mListeners.clear();
        }

        @Override
        public void onPositiveButtonClick(int dialogId) {
            for (DialogListener l : mListeners) {
                l.onPositiveButtonClick(dialogId);
            }
        }

        @Override
        public void onNeutralButtonClick(int dialogId) {
            for (DialogListener l : mListeners) {
                l.onNeutralButtonClick(dialogId);
            }
        }

        @Override
        public void onNegativeButtonClick(int dialogId) {
            for (DialogListener l : mListeners) {
                l.onNegativeButtonClick(dialogId);
            }
        }
    }

    /**
     * One listener serves all buttons of a dialog and forwards which button was pressed, with the
     * id, to target.
     */
    private static DialogInterface.OnClickListener buttons(final int dialogId, final DialogListener target) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    target.onPositiveButtonClick(dialogId);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    target.onNegativeButtonClick(dialogId);
                } else {
                    target.onNeutralButtonClick(dialogId);
                }
            }
        };
    }

    public static Dialog createDialog(Activity activity, int dialogId) {
        return createDialog(activity, dialogId, null);
    }

    /**
     * Returns null for an id it does not know. customText, when given, replaces the message.
     */
    public static Dialog createDialog(Activity activity, int dialogId, String customText) {
        // Stays null for the ids that set no title, which gives a dialog without one.
        String title = null;
        String message;
        // Only the cancel and delete confirmations get a second, cancel button.
        boolean confirm = false;
        switch (dialogId) {
            case DIALOG_DOWNLOAD_CANCEL:
                message = Localizer.get(KEYS.ANDROID_DOWNLOAD_CANCEL_MSG);
                confirm = true;
                break;
            case DIALOG_DOWNLOAD_DELETE:
                title = Localizer.get(KEYS.ANDROID_DOWNLOAD_DELETE_TITLE);
                message = Localizer.get(KEYS.ANDROID_DOWNLOAD_DELETE_MSG);
                confirm = true;
                break;
            case DIALOG_NOT_ENOUGH_SPACE:
                title = Localizer.get(KEYS.ANDROID_DOWNLOAD_EXCEEDED_SPACE_TITLE);
                message = Localizer.get(KEYS.ANDROID_DOWNLOAD_NOT_ENOUGH_SPACE);
                break;
            case DIALOG_NO_CONNECTION:
                message = Localizer.get(KEYS.CONNECTION_UNAVAILABLE);
                break;
            case DIALOG_DOWNLOAD_FAILED:
                title = Localizer.get(KEYS.TITLEDETAIL_DOWNLOAD);
                message = Localizer.get(KEYS.HINT_ERROR_GENERICERRORMESSAGE);
                break;
            default:
                // For an unknown id nothing is built, so callers must handle null.
                return null;
        }
        if (customText != null) {
            message = customText;
        }
        // These buttons reach the DialogEvents listeners and not the activity, even when the
        // activity is a DialogListener.
        DialogInterface.OnClickListener l = buttons(dialogId, DialogEvents.instance());
        // The positive button uses the platform's OK text, not a localized key.
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, l);
        if (confirm) {
            b.setNegativeButton(Localizer.get(KEYS.FORM_BUTTON_CANCEL), l);
        }
        // The dialog is built but not shown; the caller shows it, and it is not tracked in
        // sDialog.
        return b.create();
    }

    private static void show(Dialog dialog) {
        // Closes the previously tracked dialog first, so showing a second one never leaves the
        // first open and forgotten.
        dismissDialog();
        sDialog = dialog;
        dialog.show();
    }

    public static void showProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        // Not cancelable, so back does not close it; only dismissDialog or another show() call
        // does.
        dialog.setCancelable(false);
        dialog.setMessage(Localizer.get(KEYS.HINT_FORM_LOADING));
        show(dialog);
    }

    public static void dismissDialog() {
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (IllegalArgumentException notAttached) {
                // The activity that showed it is already gone.
            }
            // Cleared even when dismiss threw, so a dialog of a finished activity is not dismissed
            // again.
            sDialog = null;
        }
    }

    public static void showInfoDialog(Activity activity, String title, String message) {
        // With a null click listener, OK only closes the dialog.
        show(new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create());
    }

    /** Shown once until dismissed, however many requests fail meanwhile. */
    public static void showNoInternetDialog(Activity activity) {
        // The flag is kept by ElrorixApplication rather than per activity, so while a
        // no-connection dialog is open, further calls show nothing.
        if (ElrorixApplication.isNetworkErrorDiaologShown()) {
            return;
        }
        ElrorixApplication.setNetworkErrorDiaologShown(true);
        // DIALOG_NO_CONNECTION is a known id, so createDialog returns a dialog here.
        Dialog dialog = createDialog(activity, DIALOG_NO_CONNECTION);
        // Runs however the dialog closes (its button, dismissDialog, or being replaced in show()),
        // so the next failure can show it again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ElrorixApplication.setNetworkErrorDiaologShown(false);
            }
        });
        show(dialog);
    }

    public static void showNoInternetDialogForStream(Activity activity) {
        showInfoDialog(activity, null, Localizer.get(KEYS.CONNECTION_REQUIRED_FOR_STREAMING));
    }

    public static void showGalaxyS5SDCardDownloadWarningDialog(Activity activity, int dialogId, Object data,
            DialogInterface.OnClickListener listener) {
        // Both buttons go to the single given listener, which tells them apart by its which
        // argument.
        show(new AlertDialog.Builder(activity).setMessage(Localizer.get(KEYS.DOWNLOAD_S5_SD_WARNING))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(Localizer.get(KEYS.FORM_BUTTON_CANCEL), listener).create());
    }

    /** Tells which environment mode the app now uses (its caller stores a new local site only after this). */
    public static void showAppEnvironment(Activity activity) {
        // String.valueOf turns a null environment into the text null instead of failing.
        showInfoDialog(activity, "App environment", String.valueOf(ElrorixApplication.getAppEnvironment()));
    }

    /**
     * Shows the upgrade prompt when the config asks for it; the activity (a DialogListener) gets
     * positive to open the store, negative to ignore the version and neutral (back) to go on.
     * A forced upgrade cannot be ignored. Returns whether a dialog was shown.
     */
    public static boolean showUpgradeDialog(Activity activity, ElrorixConfig config) {
        // Without a config there is no prompt.
        if (config == null) {
            return false;
        }
        int version = ElrorixApplication.getVersionCode();
        // A forced upgrade is checked first and wins over both shouldUpgrade and the stored ignore
        // flag: with force true, the dialog shows even after the user ignored the version.
        boolean force = config.shouldForceUpgrade(version);
        // For example, force false, shouldUpgrade true and a version already ignored return false
        // without a dialog.
        if (!force && (!config.shouldUpgrade(version) || ElrorixApplication.getIsUpgradeIgnored())) {
            return false;
        }
        final int id = force ? DIALOG_FORCE_UPGRADE : DIALOG_UPGRADE;
        // Unlike createDialog, the buttons go to the activity itself when it implements
        // DialogListener, and to DialogEvents otherwise.
        final DialogListener target = activity instanceof DialogListener ? (DialogListener) activity
                : DialogEvents.instance();
        DialogInterface.OnClickListener l = buttons(id, target);
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle(Localizer.get(KEYS.VERSION_UPGRADE_TITLE))
                .setMessage(Localizer.get(KEYS.VERSION_UPGRADE_TEXT))
                .setPositiveButton(Localizer.get(KEYS.VERSION_UPGRADE_OK), l).setCancelable(!force);
        if (!force) {
            b.setNegativeButton(Localizer.get(KEYS.VERSION_UPGRADE_IGNORE), l);
            // Back on a normal prompt is reported as a neutral click with the same id, since this
            // dialog has no neutral button.
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    target.onNeutralButtonClick(id);
                }
            });
        }
        show(b.create());
        return true;
    }
}
