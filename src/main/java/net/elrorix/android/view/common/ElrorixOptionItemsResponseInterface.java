/*
 * Implemented by the home screen's tab fragments: the menu items each one shows and its handling
 * of a picked item. allMenuItems lists every item the home screen hides before showing a tab's.
 */
package net.elrorix.android.view.common;

import android.view.MenuItem;

import com.wb.elrorix.R;

public interface ElrorixOptionItemsResponseInterface {
    int[] allMenuItems = { R.id.menuChromecast, R.id.menuSearch, R.id.menuFilter, R.id.menuSort,
            R.id.menuRefresh };

    int[] getVisibleMenuItems();

    boolean onSelectItem(MenuItem item);
}
