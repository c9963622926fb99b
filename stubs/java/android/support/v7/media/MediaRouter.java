// Stand-in for mediarouter-v7's MediaRouter (not served by Maven). It knows two routes: the device's own
// default route and one Cast receiver route, whose extras name the CastDevice stand-in.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
    private static MediaRouter sInstance;

    private final RouteInfo mDefault = new RouteInfo("DEFAULT_ROUTE", "Phone", null, null);
    private final RouteInfo mCast;
    private final List<Callback> mCallbacks = new ArrayList<Callback>();
    private RouteInfo mSelected = mDefault;

    private MediaRouter() {
        Bundle extras = new Bundle();
        extras.putString(CastDevice.EXTRA_DEVICE_ID, CastDevice.RECEIVER_ID);
        mCast = new RouteInfo(CastDevice.RECEIVER_ID, CastDevice.RECEIVER_NAME, extras, CastDevice.CATEGORY_CAST);
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    /**
     * The selector and flags are ignored, so every callback hears every change and no discovery
     * starts, unlike the real router.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public List<RouteInfo> getRoutes() {
        return Arrays.asList(mDefault, mCast);
    }

    public RouteInfo getSelectedRoute() {
        return mSelected;
    }

    public RouteInfo getDefaultRoute() {
        return mDefault;
    }

    /**
     * Callbacks run at once on the calling thread and skip the default route, unlike the real
     * router, which posts them and reports every route.
     */
    public void selectRoute(RouteInfo route) {
        if (route == mSelected) {
            return;
        }
        RouteInfo old = mSelected;
        mSelected = route;
        for (Callback c : new ArrayList<Callback>(mCallbacks)) {
            if (!old.isDefault()) {
                c.onRouteUnselected(this, old);
            }
            if (!route.isDefault()) {
                c.onRouteSelected(this, route);
            }
        }
    }

    public static final class RouteInfo {
        private final String mId, mName, mCategory;
        private final Bundle mExtras;

        RouteInfo(String id, String name, Bundle extras, String category) {
            mId = id;
            mName = name;
            mExtras = extras;
            mCategory = category;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        public boolean isDefault() {
            return mCategory == null;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return mCategory != null && selector.mCategories.contains(mCategory);
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }
}
