/*
 * The removable SD card: the app's movie folder on a mounted, removable volume, if the device has one.
 */
package net.elrorix.android.util;

import android.os.Environment;

import java.io.File;

import net.elrorix.android.ElrorixApplication;

public final class RemovableStorage {
    private RemovableStorage() {
    }

    public static boolean isAvailable() {
        return getDirectory() != null;
    }

    /** The app's movie folder on the first mounted removable volume, null when there is none. */
    public static File getDirectory() {
        File[] dirs = ElrorixApplication.getContext().getExternalFilesDirs(Environment.DIRECTORY_MOVIES);
        // index 0 is the primary (internal) storage
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                return dirs[i];
            }
        }
        return null;
    }
}
