/*
 * Stand-in for the Fabric SDK's Kit (a crash-report or analytics module started by Fabric.with).
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected Context context;

    void start(Context c) {
        context = c;
    }
}
