/*
 * Base of TopLevelActivity on the AppCompat action bar activity (support fragments, action bar,
 * MenuItemCompat menus). Nothing in the app reads a timer of its own from this layer; the
 * per-screen timer is ElrorixActivity.mPageTimer.
 */
package net.elrorix.android.view.common;

import android.support.v7.app.ActionBarActivity;

public class TimerActivity extends ActionBarActivity {
}
