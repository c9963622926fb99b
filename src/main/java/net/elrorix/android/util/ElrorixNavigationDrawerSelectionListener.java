/*
 * Selects a drawer item by integer key and reports the current key.
 */
package net.elrorix.android.util;

public interface ElrorixNavigationDrawerSelectionListener {
    boolean onSelectItem(int itemKey);

    int getCurrentSelectedDrawerKey();
}
