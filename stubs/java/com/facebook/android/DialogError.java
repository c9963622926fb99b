/*
 * Stand-in for the legacy Facebook SDK's DialogError (an error of the login dialog).
 */
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
    }
}
