/*
 * Lists at most two notification banners taken from the app config, leaving out messages the user
 * has closed. The view listens for client country changes and then reloads the list on the UI
 * thread. When canDismiss is true, tapping a banner's close button slides that row out and, when
 * the animation ends, records its message id as closed, filters again and refreshes. The inner
 * adapter also acts as the item click listener and as a sticky header adapter with one header id
 * and no header views.
 */
package net.elrorix.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elrorix.video.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.flixmodel.NotificationRemoteInfo;
import net.elrorix.android.util.utils.ElrorixLogger;

/**
 * A list view displaying notifications. An xml attribute controls if list
 * items show a dismiss button and can be hidden by the user.
 */
public class NotificationListView extends ListView implements
        ElrorixApplication.ClientCountryListenerInterface {

    /**
     * Read from styleable index 0 in init(); when false, banners hide their close button and no
     * item click listener is set.
     */
    private boolean canDismiss = true;

    /**
     * Field initializers run before the constructor body, so the adapter has already loaded and
     * filtered the config list when init() runs.
     */
    private NotificationListAdaptor listAdaptor = new NotificationListAdaptor();

    public NotificationListView(Context context) {
        super(context, null);
        init(null);
    }

    public NotificationListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public NotificationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NotificationListView(Context context, AttributeSet attrs,
            int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs);
    }

    /** Registers again when a detached view comes back, as init() did. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ElrorixApplication.addClientCountryListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ElrorixApplication.removeClientCountryListener(this);
    }

    private void init(AttributeSet attrs) {
        getContext();
        onDetachedFromWindow();
        // Registers at construction so country changes are heard before the view is attached.
        ElrorixApplication.addClientCountryListener(this);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.NotificationListView);
            canDismiss = typedArray.getBoolean(0, true);
            typedArray.recycle();
        }

        if (canDismiss) {
            setOnItemClickListener(listAdaptor);
            listAdaptor.filterCancelledNotifications();
        }

        setAdapter(listAdaptor);
    }

    @Override
    public void onClientCountryChanged() {
        // Runs only when the context is an Activity; with any other context a country change is
        // ignored.
        if (getContext() instanceof Activity) {
            Activity context = (Activity) getContext();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listAdaptor.reloadList();
                    listAdaptor.notifyDataSetChanged();
                }
            });
        }
    }

    class NotificationListAdaptor extends BaseAdapter implements
            StickyGridHeadersSimpleAdapter, AdapterView.OnItemClickListener {

        /**
         * Stays null until a config is available.
         */
        private List<NotificationRemoteInfo> remoteInfos;

        NotificationListAdaptor() {
            super();
            reloadList();
        }

        /**
         * With no config, the previous list is kept.
         */
        void reloadList() {
            if (ElrorixApplication.getElrorixConfig() != null) {
                remoteInfos = ElrorixApplication.getElrorixConfig()
                        .getNotificationRemoteInfos();
                filterCancelledNotifications();
            }
        }

        /**
         * Builds a new list instead of removing from the old one, so the list the config returned
         * is not changed; null or empty input is left as is.
         */
        void filterCancelledNotifications() {
            if (remoteInfos != null && remoteInfos.size() != 0) {
                List<NotificationRemoteInfo> newList = new ArrayList<NotificationRemoteInfo>();
                for (NotificationRemoteInfo remoteInfo : remoteInfos) {
                    if (!ElrorixApplication.hasMessageIdClosed(remoteInfo.messageId)) {
                        newList.add(remoteInfo);
                    }
                }

                remoteInfos = newList;
            }
        }

        /**
         * Caps the count at two: 5 messages give 2, 1 gives 1, and a null list gives 0.
         */
        @Override
        public int getCount() {
            // we only allow a maximum of 2 notifications
            int nNotificationCount = 2;

            if (remoteInfos == null) {
                nNotificationCount = 0;
            } else if (remoteInfos.size() <= 2) {
                nNotificationCount = remoteInfos.size();
            }

            return nNotificationCount;
        }

        @Override
        public NotificationRemoteInfo getItem(int index) {
            // An index past the end gives null.
            return index < remoteInfos.size() ? remoteInfos.get(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            NotificationBanner target = null;

            // A recycled row is reused as a NotificationBanner; its close listener is replaced on
            // every bind so it holds the current index.
            if (convertView != null) {
                target = (NotificationBanner) convertView;
            } else {
                target = new NotificationBanner(getContext());
            }

            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the close button tap into the same handler as an item click, with
                    // this list as the parent and id 0.
                    onItemClick(NotificationListView.this, v, index, 0);
                }
            });

            // The close button shows only when this list allows dismissing.
            target.setupAppearance(getItem(index).getNotificationAppearance(),
                    NotificationListView.this.canDismiss);

            return target;
        }

        @Override
        public long getHeaderId(int index) {
            // Every row shares one header group.
            return 0;
        }

        @Override
        public View getHeaderView(int index, View convertView, ViewGroup parent) {
            return null;
        }

        /**
         * Slides the row out over 500 ms; only when the animation ends is the message recorded as
         * closed and the list filtered again, so the row stays in the data until then.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                final int index, long id) {
            ElrorixLogger.d("CLicked message ", "Clicking!!! ");

            Animation anim = AnimationUtils.loadAnimation(getContext(),
                    android.R.anim.slide_out_right);
            anim.setDuration(500);

            // getChildAt counts only the children on screen, so the position is shifted by the
            // header count and the first visible position; with no headers and row 0 first, index
            // 1 gives child 1.
            View notificationToRemove = getChildAt(getHeaderViewsCount() + index - getFirstVisiblePosition());
            // The message is the one clicked, whatever closes before the animation ends.
            final NotificationRemoteInfo closed = getItem(index);

            notificationToRemove.startAnimation(anim);

            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ElrorixApplication
                        .addUserClosedMessageId(closed.messageId);
                    filterCancelledNotifications();
                    notifyDataSetChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            anim.setAnimationListener(animationListener);
            anim.start();

        }
    }
}
