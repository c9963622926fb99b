/*
 * Inflates a notification banner into itself and holds its icon, text, subtext and close button.
 * The appearance comes from the style attribute in XML at construction, or later from
 * setupAppearance(), which also decides whether the close button shows. setOnClickListener is
 * redirected to the close button, so taps on the banner body reach no listener set through it.
 */
package net.elrorix.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.model.flixmodel.NotificationRemoteInfo;

class NotificationBanner extends LinearLayout {
    ImageView notificationIcon;
    TextView notificationText;
    TextView notificationSubText;
    ImageView notificationButton;
    
    NotificationRemoteInfo.NotificationStyle notificationStyle;
    NotificationRemoteInfo.NotificationAppearance notificationAppearance;

    public NotificationBanner(Context context) {
        super(context);
        init(context, null);
    }

    public NotificationBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NotificationBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation must come first: the view lookups below search the inflated children.
        inflate(context, R.layout.notification_banner, this);
        
        notificationIcon = (ImageView)findViewById(R.id.notication_banner_icon);
        notificationText = (TextView)findViewById(R.id.notification_banner_text);
        notificationSubText = (TextView)findViewById(R.id.notification_banner_subtext);
        notificationButton = (ImageView)findViewById(R.id.notification_banner_button);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.elrorix.video.R.styleable.NotificationBanner);
            // On the first init() call the field is still null, so the XML style is read whenever
            // attributes are given.
            if (notificationStyle == null) {
                // Reads styleable index 0; if the attribute is missing, it falls back to
                // NOTIFICATION_MESSAGE.
                int val = typedArray.getInt(0,
                        NotificationRemoteInfo.NotificationStyle.NOTIFICATION_MESSAGE.intValue);
                notificationStyle = NotificationRemoteInfo.NotificationStyle.valueFromInt(val);
                NotificationRemoteInfo.NotificationAppearance defaultAppearance =
                        NotificationRemoteInfo.NotificationAppearance.getUIAppearance(context, notificationStyle);
                // Banners defined in XML start with the close button hidden.
                setupAppearance(defaultAppearance, false);
            }
            typedArray.recycle();
        }
    }

    public void setupAppearance(NotificationRemoteInfo.NotificationAppearance appearance,
            boolean bShowCloseButton) {
        // A null appearance leaves the banner and the stored appearance unchanged.
        if (appearance != null) {
            notificationAppearance = appearance;
            notificationIcon.setImageResource(appearance.getIconDrawableResourceId());
            notificationText.setTextColor(appearance.getTextColor());
            notificationSubText.setTextColor(appearance.getSubTextColor());
            notificationText.setText(appearance.getText());
            notificationSubText.setText(appearance.getSubtext());
            setBackgroundColor(appearance.getBackgroundColor());
            notificationButton.setVisibility(bShowCloseButton ? VISIBLE : GONE);
        }
    }

    /**
     * Only the close button gets the listener; the banner view itself never gets it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        if (notificationButton != null) {
            notificationButton.setOnClickListener(onClickListener);
        }
    }
}
