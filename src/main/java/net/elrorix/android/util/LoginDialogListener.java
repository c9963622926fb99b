/*
 * Callback that receives the username and password entered in a login dialog.
 */
package net.elrorix.android.util;

public interface LoginDialogListener {
    void onLoginCompleted(String username, String password);
}
