/*
 * Stand-in for the legacy Facebook SDK's DialogError (an error of the login dialog).
 */
package com.facebook.android;

public class DialogError extends Throwable {
    private final int mErrorCode;
    private final String mFailingUrl;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
        mErrorCode = errorCode;
        mFailingUrl = failingUrl;
    }
}
