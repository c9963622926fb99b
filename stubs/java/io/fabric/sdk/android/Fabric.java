/*
 * Stand-in for the Fabric SDK entry point: records the kits started in this process. No report
 * leaves the device.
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
            }
        }
        return sInstance;
    }
}
