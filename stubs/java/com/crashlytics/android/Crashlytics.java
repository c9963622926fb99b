/*
 * Stand-in for the Crashlytics crash-report kit: keeps the user identifier that reports would
 * carry; nothing is sent.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static String sUserIdentifier;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }
}
