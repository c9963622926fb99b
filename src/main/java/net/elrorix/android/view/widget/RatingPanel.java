/*
 * Shows two scores, a critic tomatometer score and a fan score, each as a layout with a title, a
 * percentage text and an optional icon. loadWithContent() finds the views again, returns early
 * when there is no content or both scores are -1 or lower, and otherwise makes the panel visible.
 * Each score's layout is hidden when that score is -1 and shown otherwise, laid out in the
 * orientation the caller gives. Icons are scaled to a fixed height from resources and keep their
 * aspect ratio.
 */
package net.elrorix.android.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ElrorixContent;

public class RatingPanel extends LinearLayout {
    public enum IconSize {
        SMALL,
        MEDIUM;
    }
    
    private TextView tomatoMeterScoreTextView;
    private TextView elrorixFansScoreTextView;
    private TextView tomatoMeterTitleTextView;
    private TextView elrorixFansTitleTextView;
    private LinearLayout tomatometerScoreLayout;
    private LinearLayout elrorixFansScoreLayout;

    public RatingPanel(Context context) {
        super(context);
    }

    public RatingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initialize();
    }
    
    /**
     * Looked up again on every call; a view missing from the layout gives null, and each use
     * checks for that.
     */
    private void initialize() {
        tomatoMeterScoreTextView = (TextView) findViewById(R.id.tomatometer_score_view);
        elrorixFansScoreTextView = (TextView) findViewById(R.id.elrorix_fan_score_view);
        tomatoMeterTitleTextView = (TextView) findViewById(R.id.tomatometer_score_title);
        elrorixFansTitleTextView = (TextView) findViewById(R.id.elrorix_fan_score_title);
        tomatometerScoreLayout = (LinearLayout) findViewById(R.id.tomatometer_score_layout);
        elrorixFansScoreLayout = (LinearLayout) findViewById(R.id.elrorix_fan_score_layout);
    }
    
    public void loadWithContent(ElrorixContent content, IconSize iconSize, int orientation) {
        initialize();
        
        // The early return leaves the panel's visibility as it was; nothing is hidden here.
        if (content == null || (content.getTomatoScore() <= -1 && content.getFanScore() <= -1)) {
            return;
        }
        
        setVisibility(View.VISIBLE);
        
        if (tomatoMeterTitleTextView != null) {
            tomatoMeterTitleTextView.setText(Localizer.get(KEYS.RATING_ROTTEN_TOMATO_SCORE_TITLE));
        }
        
        if (elrorixFansTitleTextView != null) {
            elrorixFansTitleTextView.setText(Localizer.get(KEYS.RATING_ELRORIX_FANS_SCORE_TITLE));
        }
        
        if (tomatoMeterScoreTextView != null) {
            // A score of -1 means there is none, so its whole layout is hidden.
            if (content.getTomatoScore() == -1) {
                if (tomatometerScoreLayout != null) {
                    tomatometerScoreLayout.setVisibility(View.GONE);
                }
            } else {
                if (tomatometerScoreLayout != null) {
                    tomatometerScoreLayout.setVisibility(View.VISIBLE);
                    // The caller's value goes straight to LinearLayout.setOrientation, so it
                    // should be HORIZONTAL or VERTICAL.
                    tomatometerScoreLayout.setOrientation(orientation);
                }
                
                // Setting text
                tomatoMeterScoreTextView.setText(content.getTomatoScore() + "%");
                
                // Setting icon
                int icon = content.getCriticIconDrawableId();
                // An icon id of -1 means no icon, and the text keeps any drawable set before.
                if (icon != -1) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
                    int iconSizeDimension =
                            (int) getResources().getDimension(R.dimen.collection_item_icon_width);
                    // Maintain the ratio
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                                                      iconSizeDimension * bitmap.getWidth()
                                                              / bitmap.getHeight(),
                                                      iconSizeDimension,
                                                      false);
                    Drawable d = new BitmapDrawable(getResources(),  bitmap);
                    // The icon goes to the left of the text at its own bounds.
                    tomatoMeterScoreTextView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                }
            }
        }
        
        if (elrorixFansScoreTextView != null) {
            // Same rules as the tomatometer score: -1 hides the fan score layout.
            if (content.getFanScore() == -1) {
                if (elrorixFansScoreLayout != null) {
                    elrorixFansScoreLayout.setVisibility(View.GONE);
                }
            } else {
                if (elrorixFansScoreLayout != null) {
                    elrorixFansScoreLayout.setVisibility(View.VISIBLE);
                    elrorixFansScoreLayout.setOrientation(orientation);
                }
                
                // Setting text
                elrorixFansScoreTextView.setText(content.getFanScore() + "%");
                
                // Setting icon
                int icon = content.getFanScoreIconDrawableId();
                // Scaled the same way as the critic icon, with the same target height.
                if (icon != -1) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
                    int iconSizeDimension =
                            (int) getResources().getDimension(R.dimen.collection_item_icon_width);
                    // Maintain the ratio
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                                                      iconSizeDimension * bitmap.getWidth()
                                                              / bitmap.getHeight(),
                                                      iconSizeDimension,
                                                      false);
                    Drawable d = new BitmapDrawable(getResources(),  bitmap);
                    elrorixFansScoreTextView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                }
            }
        }
    }
}
