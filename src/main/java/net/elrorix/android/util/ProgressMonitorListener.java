package net.elrorix.android.util;

/**
 * Told of download progress; may be called on a background thread.
 */
public interface ProgressMonitorListener {
    void update();
}
