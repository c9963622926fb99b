/*
 * Callback that is told when the user's login state changes between logged in and logged out.
 */
package net.elrorix.android.util;

public interface LoginStatusListener {
    enum LoginStatus {
        USER_LOGGED_IN, USER_LOGGED_OUT
    }

    void onUserLoggedInStatusChanged(LoginStatus newStatus);
}
