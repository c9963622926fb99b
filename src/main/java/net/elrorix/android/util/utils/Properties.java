/*
 * Singleton that classifies the device once and caches the answer. identifyDevice stores the
 * application context and sets the type, and isTablet and isGoogleTv read it through
 * getDeviceType. After reset, the next query re-runs identifyDevice with the stored context.
 * Before any identifyDevice call, both queries return false.
 */
package net.elrorix.android.util.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The kind of device the app runs on: TABLET, GOOGLE_TV or HANDSET, found once from the context
 * given to identifyDevice; reset makes the next query find it again.
 */
public final class Properties {
    private enum DeviceType { TABLET, GOOGLE_TV, HANDSET }

    private static final Properties sInstance = new Properties();
    private Context mContext;
    private DeviceType mDeviceType;

    public static Properties instance() {
        return sInstance;
    }

    public synchronized void identifyDevice(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The TV feature is checked first, so a large-screen TV reports GOOGLE_TV, not TABLET.
        if (mContext.getPackageManager().hasSystemFeature("com.google.android.tv")) {
            mDeviceType = DeviceType.GOOGLE_TV;
        } else if ((mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            mDeviceType = DeviceType.TABLET;
        } else {
            mDeviceType = DeviceType.HANDSET;
        }
        ElrorixLogger.i("FlxMain", "Device identified as " + mDeviceType);
    }

    private synchronized DeviceType getDeviceType() {
        // identifyDevice locks the same instance, so this nested call re-enters the lock instead
        // of blocking.
        if (mDeviceType == null && mContext != null) {
            identifyDevice(mContext);
        }
        return mDeviceType;
    }

    public boolean isTablet() {
        return getDeviceType() == DeviceType.TABLET;
    }

    public boolean isGoogleTv() {
        return getDeviceType() == DeviceType.GOOGLE_TV;
    }

    public synchronized void reset() {
        mDeviceType = null;
    }
}
