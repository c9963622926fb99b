/*
 * Empty marker interface; it declares no methods for implementers.
 */
package net.elrorix.android.view;

public interface JavascriptCallback {
}
