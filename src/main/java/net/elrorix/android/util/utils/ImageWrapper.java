package net.elrorix.android.util.utils;

import android.content.Context;

/**
 * Holds the application context that image loading runs with.
 */
public final class ImageWrapper {
    private static Context sContext;

    private ImageWrapper() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
