/*
 * Star rating prompt. showAfter(n) counts the calls and shows the prompt from the n-th one on
 * (at once in force mode) until the user rates or picks "never". Four or five stars open the
 * store page, fewer open an e-mail to the support address. reset() starts counting again (done
 * after an app upgrade).
 */
package net.elrorix.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;

public class FiveStarsDialog {
    private static final String PREFS = "FiveStarsDialog";
    private static final String KEY_COUNT = "numOfAccess";
    private static final String KEY_DISABLED = "disabled";

    private final Context mContext;
    private final String mSupportEmail;
    private final SharedPreferences mPrefs;
    private boolean mForceMode;

    public FiveStarsDialog(Context context, String supportEmail) {
        mContext = context;
        mSupportEmail = supportEmail;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        mForceMode = forceMode;
        return this;
    }

    public static void reset(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public void showAfter(int numberOfAccess) {
        int count = mPrefs.getInt(KEY_COUNT, 0) + 1;
        mPrefs.edit().putInt(KEY_COUNT, count).commit();
        if (mForceMode || (!mPrefs.getBoolean(KEY_DISABLED, false) && count >= numberOfAccess)) {
            show();
        }
    }

    private void disable() {
        mPrefs.edit().putBoolean(KEY_DISABLED, true).commit();
    }

    private void show() {
        final RatingBar ratingBar = new RatingBar(mContext);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // a RatingBar shows just its stars when its width wraps them; the dialog stretches the view it is given
        FrameLayout stars = new FrameLayout(mContext);
        stars.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(Localizer.get(KEYS.APP_RATE_DIALOG_TITLE))
                .setMessage(Localizer.get(KEYS.APP_RATE_DIALOG_MSG)).setView(stars)
                .setNegativeButton(Localizer.get(KEYS.APP_RATE_NEVER_BTN_TXT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        disable();
                    }
                })
                .setNeutralButton(Localizer.get(KEYS.APP_RATE_NOTNOW_BTN_TXT), null).create();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                disable();
                dialog.dismiss();
                Intent intent = rating >= 4
                        ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()))
                        : new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mSupportEmail));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                } catch (android.content.ActivityNotFoundException noApp) {
                    // No store or mail app on the device: the rating is still recorded.
                }
            }
        });
        dialog.show();
    }
}
