/*
 * Stand-in for the Fabric SDK's Kit (a crash-report or analytics module started by Fabric.with).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
