/*
 * Empty final class with no members or behavior.
 */
package net.elrorix.android.view.common;

public final class AbstractWebViewActivity {}
