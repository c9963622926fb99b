/*
 * Where downloaded movies are kept: one file per title, named after its rights id (':' becomes
 * '_'), in the app's movie folder on internal storage or on the removable card.
 */
package net.elrorix.android.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.util.DownloadHelper.StorageType;
import net.elrorix.android.util.RemovableStorage;

public final class ExternalStorage {
    private ExternalStorage() {
    }

    public static String fileName(String name) {
        return name.replace(":", "_");
    }

    /** The folder for a storage type; the removable one falls back to internal storage when the card is gone. */
    public static File getDownloadDirectory(StorageType type) {
        File dir = type == StorageType.REMOVABLE ? RemovableStorage.getDirectory() : null;
        if (dir == null) {
            Context c = ElrorixApplication.getContext();
            dir = c.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (dir == null) {
                dir = new File(c.getFilesDir(), Environment.DIRECTORY_MOVIES);
            }
        }
        dir.mkdirs();
        return dir;
    }

    public static File getFile(StorageType type, String name) {
        return new File(getDownloadDirectory(type), fileName(name));
    }

    /** The stored file of that name on either storage, null when there is none. */
    public static File findFileByName(String name) {
        File f = getFile(StorageType.INTERNAL, name);
        if (!f.isFile() && RemovableStorage.isAvailable()) {
            f = getFile(StorageType.REMOVABLE, name);
        }
        return f.isFile() ? f : null;
    }

    /** Deletes the file of that name on both storages; true when none is left. */
    public static boolean deleteFileByName(String name) {
        File f;
        while ((f = findFileByName(name)) != null) {
            if (!f.delete()) {
                return false;
            }
        }
        return true;
    }
}
