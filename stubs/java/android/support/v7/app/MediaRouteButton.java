// Stand-in for mediarouter-v7's MediaRouteButton (not served by Maven): a click selects the Cast receiver route,
// or goes back to the device's own route when the receiver is already selected.
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    private MediaRouteSelector mSelector;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        MediaRouter router = MediaRouter.getInstance(getContext());
        if (!router.getSelectedRoute().isDefault()) {
            router.selectRoute(router.getDefaultRoute());
            return true;
        }
        for (MediaRouter.RouteInfo r : router.getRoutes()) {
            if (mSelector != null && r.matchesSelector(mSelector)) {
                router.selectRoute(r);
                break;
            }
        }
        return true;
    }
}
