/*
 * Callback that DownloadFailedService calls on the main thread.
 */
package net.elrorix.android.util;

public interface DownloadFailedListener {
    void downloadFailed();
}
