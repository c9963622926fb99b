/*
 * Stand-in for the Fabric SDK entry point: starts the given kits once per process with the
 * application context. No report leaves the device.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric sInstance;
    private final List<Class<?>> mKits = new ArrayList<Class<?>>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        for (Kit kit : kits) {
            if (!sInstance.mKits.contains(kit.getClass())) {
                sInstance.mKits.add(kit.getClass());
                kit.start(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
        }
        return sInstance;
    }
}
