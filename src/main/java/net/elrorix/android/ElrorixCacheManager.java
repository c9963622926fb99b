/*
 * The app's cache on disk (the cache folder: image and HTTP caches) and the image memory cache.
 * The cache policy (ElrorixApplication.getCachePolicy()) sets the disk limit: policy x 10 MB.
 */
package net.elrorix.android;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.elrorix.android.util.PicassoTrustAll;
import net.elrorix.android.util.utils.ElrorixLogger;

public class ElrorixCacheManager {
    /**
     * Ten mebibytes per policy step, so a policy of 3 allows 31,457,280 bytes.
     */
    private static final long BYTES_PER_POLICY_STEP = 10L * 1024 * 1024;
    /**
     * Set by the constructor; until one is built it stays null, so setCacheLimit and clearCache
     * find no files on disk.
     */
    private static File sCacheDir;

    public ElrorixCacheManager(Context context) {
        sCacheDir = context.getCacheDir();
    }

    public static long getCacheLimit() {
        // A negative policy counts as 0, which gives a limit of 0 and makes setCacheLimit delete
        // every file it can.
        return Math.max(0, ElrorixApplication.getCachePolicy()) * BYTES_PER_POLICY_STEP;
    }

    /**
     * Walks the tree recursively and collects only plain files, so directories are never deleted;
     * an unreadable directory yields null and is skipped.
     */
    private static void listFiles(File dir, List<File> into) {
        File[] files = dir == null ? null : dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                listFiles(files[i], into);
            } else {
                into.add(files[i]);
            }
        }
    }

    /** Deletes the oldest cached files until the cache fits the policy's limit. */
    public static synchronized void setCacheLimit() {
        List<File> files = new ArrayList<File>();
        listFiles(sCacheDir, files);
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        // Sorts oldest first by modification time, so the least recently written files are deleted
        // first.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long limit = getCacheLimit();
        // Stops as soon as the total fits, for example 35 MB against a 30 MB limit deletes the
        // oldest 3 MB and 4 MB files and stops at 28 MB.
        for (int i = 0; size > limit && i < files.size(); i++) {
            long length = files.get(i).length();
            // The size drops only when the delete succeeds, so a file that cannot be deleted still
            // counts toward the total.
            if (files.get(i).delete()) {
                size -= length;
            }
        }
        ElrorixLogger.d("FlxMain", "ElrorixCacheManager: " + size + " bytes cached, limit " + limit);
    }

    public static synchronized void clearCache() {
        List<File> files = new ArrayList<File>();
        listFiles(sCacheDir, files);
        for (File f : files) {
            f.delete();
        }
        // The in-memory image cache is emptied as well, not only the files.
        PicassoTrustAll.clearMemoryCache();
    }
}
