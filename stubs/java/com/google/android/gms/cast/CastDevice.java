// Stand-in for Google Cast's CastDevice (play-services-cast is not served): the one receiver on the network.
// Launching the receiver application gives its media channel (RemoteMediaPlayer).
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    public static final String EXTRA_DEVICE_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    public static final String RECEIVER_ID = "cast-receiver-1";
    public static final String RECEIVER_NAME = "Living Room TV";
    private static final CastDevice sReceiver = new CastDevice();

    private RemoteMediaPlayer mApp;

    public static CastDevice getFromBundle(Bundle extras) {
        return extras != null && RECEIVER_ID.equals(extras.getString(EXTRA_DEVICE_ID)) ? sReceiver : null;
    }

    public String getDeviceId() {
        return RECEIVER_ID;
    }

    public String getFriendlyName() {
        return RECEIVER_NAME;
    }

    /** Starts the receiver application (or joins it when it runs) and returns its media channel. */
    public synchronized RemoteMediaPlayer launchApplication(String appId) {
        if (mApp == null) {
            mApp = new RemoteMediaPlayer();
        }
        return mApp;
    }

    public synchronized void stopApplication() {
        if (mApp != null) {
            mApp.stop();
        }
        mApp = null;
    }

    public synchronized boolean isApplicationRunning() {
        return mApp != null;
    }
}
