/*
 * Base of the home screen (Elrorix): the DialogBuilder dialog flow of DialogTabActivity, the
 * counterpart of TimerActivity in the tab-host chain.
 */
package net.elrorix.android.view.common;

public class TimerDialogTabActivity extends DialogTabActivity {
}
