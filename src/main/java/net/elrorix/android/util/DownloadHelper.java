/*
 * Downloads of titles for offline viewing, through Android's DownloadManager. A running download is
 * tracked in ElrorixApplication (rights id -> DownloadManager id); a finished one is the file named
 * after the rights id (see ExternalStorage) plus its DrmDownloadInfo row, which holds what the
 * licence needs. Files left by the older app in its folder are moved here once per process.
 */
package net.elrorix.android.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.downloadupdate.DownloadUpdateService;
import net.elrorix.android.database.DrmDownloadInfoDataSource;
import net.elrorix.android.drm.Drm;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.Download;
import net.elrorix.android.model.flixmodel.DownloadAsset;
import net.elrorix.android.model.flixmodel.DrmDownloadInfo;
import net.elrorix.android.storage.ExternalStorage;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.concurrent.Worker;
import net.elrorix.android.util.utils.ElrorixLogger;

/**
 * Every member is static. The only state kept here is the migration flag and its listeners;
 * download tracking lives in ElrorixApplication and licence data in the DrmDownloadInfo table.
 */
public final class DownloadHelper {

    /**
     * resolveStorageType never returns UNKNOWN, because it maps every value except REMOVABLE to
     * INTERNAL.
     */
    public enum StorageType {
        INTERNAL, REMOVABLE, UNKNOWN
    }

    public interface AssetMigrationListener {
        void onAssetMigrationStatusUpdate();
    }

    /**
     * Holds DownloadManager's byte counts as they were when queried; the values do not update
     * afterwards.
     */
    public static class DownloadProgressWrapper {
        private final long mDownloaded;
        private final long mTotal;

        public DownloadProgressWrapper(long downloaded, long total) {
            mDownloaded = downloaded;
            mTotal = total;
        }

        public long getDownloadedSize() {
            return mDownloaded;
        }

        public long getTotalSize() {
            return mTotal;
        }

        public double getProgressPercentage() {
            // A total of zero or less, as when the size is not yet known, yields 0 and avoids
            // division by zero. For example, 250 of 1000 bytes gives 25.0.
            return mTotal > 0 ? mDownloaded * 100d / mTotal : 0d;
        }
    }

    /**
     * Filled by findDownloadedMovieInfo from the file found on either storage; fileSize is in
     * bytes.
     */
    public static class DownloadedMovieFileInfo {
        public long fileSize;
        public String filePath;
    }

    /** The older app's download folder on the primary storage. */
    private static final String LEGACY_FOLDER = "USElrorix";

    /**
     * A copy-on-write list lets listeners be added or removed while setMigrationInProgress
     * iterates, including from inside their callbacks.
     */
    private static final List<AssetMigrationListener> sMigrationListeners =
            new CopyOnWriteArrayList<AssetMigrationListener>();
    /**
     * volatile because the migration task writes the flag and other threads read it through
     * isFTAssetsMigrationInProgress.
     */
    private static volatile boolean sMigrationInProgress;

    private DownloadHelper() {
    }

    private static Context context() {
        return ElrorixApplication.getContext();
    }

    private static DownloadManager manager() {
        return (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** A download goes to the removable card only when that was chosen and the card is there. */
    public static StorageType resolveStorageType(StorageType chosen) {
        // For example, REMOVABLE with no card present gives INTERNAL, and UNKNOWN or INTERNAL
        // always give INTERNAL.
        return chosen == StorageType.REMOVABLE && RemovableStorage.isAvailable() ? StorageType.REMOVABLE
                : StorageType.INTERNAL;
    }

    public static long findRemainingSpace(StorageType type) {
        // getDownloadDirectory creates the folder if it is missing, so this measures the volume
        // that would receive the file.
        return ExternalStorage.getDownloadDirectory(resolveStorageType(type)).getUsableSpace();
    }

    public static long findRemainingStorageSpace(StorageType type) {
        return findRemainingSpace(type);
    }

    public static String readableFileSize(long bytes) {
        if (bytes <= 0) {
            // Zero and negative sizes both print as "0 B", which also keeps log10 away from
            // non-positive input.
            return "0 B";
        }
        String[] units = { "B", "KB", "MB", "GB", "TB" };
        // group is floor(log base 1024 of bytes), capped at the last unit. For 1536 bytes, log1024
        // is about 1.06, so group is 1 and 1536 / 1024 = 1.5, printed as "1.5 KB".
        int group = Math.min(units.length - 1, (int) (Math.log10(bytes) / Math.log10(1024)));
        // Locale.US keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.US, "%.1f %s", bytes / Math.pow(1024, group), units[group]);
    }

    /**
     * Picks the asset of the download (see Download.computeDownloadAsset), keeps what its licence
     * needs and hands the file to DownloadManager. False when no asset can be downloaded.
     */
    public static boolean startDownload(Download download, ContentLocker content) {
        // Returns before any storage, DownloadManager or database work when there is no asset to
        // choose from.
        if (download == null || download.downloadAssetList == null || download.downloadAssetList.isEmpty()) {
            return false;
        }
        download.performAssetFiltering(download.mediaProfile);
        download.computeDownloadAsset();
        DownloadAsset asset = download.getDownloadAsset();
        // A chosen asset with no URL counts as no asset, so nothing is enqueued or saved.
        if (asset == null || asset.fileLocation == null) {
            ElrorixLogger.w("FlxMain", "DownloadHelper.startDownload: no downloadable asset, over 2GB: "
                    + download.hasAssetsOver2GB());
            return false;
        }
        String rightsId = content.getRightsId();
        // The chosen storage is resolved again at start, so a removed card sends the file to
        // internal storage. The file name is the rights id with ':' replaced by '_'.
        File file = ExternalStorage.getFile(resolveStorageType(ElrorixApplication.getDownloadStorageType()), rightsId);
        // The destination is a file URI inside the movie folder, and the visible notification
        // shows the transfer while it runs.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(asset.fileLocation))
                .setDestinationUri(Uri.fromFile(file)).setTitle(content.getName())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.addRequestHeader("User-Agent", ElrorixApplication.getUserAgent());
        // enqueue returns DownloadManager's id at once while the system carries out the transfer.
        // That id, registered below, is what query and cancelDownload use later.
        long id = manager().enqueue(request);

        ContentLocker.Lasp lasp = null;
        try {
            // valueOf throws for a null name as well as for an unknown one, and both cases leave
            // lasp null.
            lasp = ContentLocker.Lasp.valueOf(asset.lasp);
        } catch (Exception e) {
            // no or unknown LASP: the licence request chooses
        }
        DrmDownloadInfoDataSource ds = new DrmDownloadInfoDataSource(context());
        ds.open();
        // The row is keyed by rights id. When the asset has no downloadId, the download's own id
        // is stored instead.
        ds.saveDrmDownloadInfo(new DrmDownloadInfo(rightsId, asset.fileLocation, lasp, asset.drmServerUrl,
                asset.deviceId, asset.downloadId != null ? asset.downloadId : download.getDownloadId(), asset.portalKey,
                content.getSelectedDefinition()));
        ds.close();

        // The anonymous Callable needs a final reference to the asset.
        final DownloadAsset licensed = asset;
        // Handed to Worker.execute with no result listener, so startDownload returns without using
        // the licence result.
        Worker.execute(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // the licence is kept on the device so that the title plays offline
                return Drm.acquireLicense(licensed.drmServerUrl, licensed.fileLocation, licensed.portalKey,
                        licensed.deviceId);
            }
        }, null);

        // Clears any earlier cancel mark before the content is registered as downloading again.
        content.setDownloadCanceled(false);
        // Registering rights id -> DownloadManager id is what lets the progress and in-progress
        // checks find this download.
        ElrorixApplication.addDownloadingFilm(rightsId, id);
        updateListeners(DownloadUpdateService.DOWNLOAD_START);
        return true;
    }

    /** Stops a running download and drops what it left. */
    public static void cancelDownload(ContentLocker content) {
        // -1 means no tracked download, for example one that already finished.
        // DownloadManager.remove cancels the transfer and deletes any partial file.
        long id = ElrorixApplication.getDownloadingFilmDownloadId(content);
        if (id != -1) {
            manager().remove(id);
        }
        content.setDownloadCanceled(true);
        discard(content);
    }

    public static void deleteDownloadedMovie(ContentLocker content) {
        discard(content);
    }

    /** Frees the server's download slot, then removes file, licence data and tracking. */
    private static void discard(ContentLocker content) {
        // Both rights ids are cleaned because findDownloadedFile may find the file under either
        // one; a null id is skipped.
        for (String rightsId : new String[] { content.getRightsId(), content.getESRightsId() }) {
            if (rightsId == null) {
                continue;
            }
            // The data source is closed again before the server call, so a throw from that call
            // leaves it closed.
            DrmDownloadInfoDataSource ds = new DrmDownloadInfoDataSource(context());
            ds.open();
            DrmDownloadInfo info = ds.getDrmDownloadInfo(rightsId);
            ds.close();
            if (info != null) {
                // The server mark needs the stored LASP, so the row is read before it is deleted.
                // Ids without a row get no server call.
                ElrorixApplication.removeDownloadingMarkFromServer(rightsId,
                        info.getLasp() != null ? info.getLasp().name() : null);
                ds.open();
                ds.deleteDrmDownloadInfo(rightsId);
                ds.close();
            }
            // Runs even when there is no row, so a file without licence data is still removed.
            ExternalStorage.deleteFileByName(rightsId);
        }
        // Tracking is dropped once per call, after both ids are handled.
        ElrorixApplication.deleteFilmFromDownloadings(content);
    }

    /** DownloadManager's status, bytes so far and total of the content's running download; null if none. */
    private static long[] query(ContentLocker content) {
        long id = ElrorixApplication.getDownloadingFilmDownloadId(content);
        if (id == -1) {
            return null;
        }
        // Filtering by the tracked id yields at most that one download.
        Cursor c = manager().query(new DownloadManager.Query().setFilterById(id));
        try {
            // An empty cursor means DownloadManager no longer knows the id, for example after it
            // was removed.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            // The status int is widened to long so all three values fit one array: [0] status, [1]
            // bytes so far, [2] total.
            return new long[] { c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)),
                    c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)),
                    c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) };
        } finally {
            // The finally block closes the cursor on every path, including the early null return.
            if (c != null) {
                c.close();
            }
        }
    }

    /** Ends the tracking of a finished or failed download; true while it is still running. */
    private static boolean checkRunning(ContentLocker content, long[] state) {
        if (state == null) {
            return false;
        }
        // Success only drops the tracking. The file stays, and isDownloaded finds it from then on.
        if (state[0] == DownloadManager.STATUS_SUCCESSFUL) {
            ElrorixApplication.deleteFilmFromDownloadings(content);
            updateListeners(DownloadUpdateService.DOWNLOAD_COMPLETE);
            return false;
        }
        if (state[0] == DownloadManager.STATUS_FAILED) {
            // A failure removes the partial file and licence row, then notifies both the update
            // listeners and the failure listeners.
            discard(content);
            updateListeners(DownloadUpdateService.DOWNLOAD_FAILED);
            DownloadFailedService.notifyDownloadFailed();
            return false;
        }
        // Any other status, such as pending, running or paused, counts as running.
        return true;
    }

    public static boolean isMovieDownloadInProgress(ContentLocker content) {
        // Short-circuits, so DownloadManager is only queried for tracked content. A download found
        // finished or failed is untracked as a side effect.
        return content != null && ElrorixApplication.isFilmDownloading(content) && checkRunning(content, query(content));
    }

    /** null when the content is not being downloaded. */
    public static DownloadProgressWrapper getMovieDownloadProgress(ContentLocker content) {
        if (content == null) {
            return null;
        }
        long[] state = query(content);
        // checkRunning is false for a null state, so state[1] and state[2] are read only when a
        // query result exists. For example, 300 of 1200 bytes gives 25.0.
        return checkRunning(content, state) ? new DownloadProgressWrapper(state[1], state[2]) : null;
    }

    public static double getMovieDownloadPercentage(ContentLocker content) {
        DownloadProgressWrapper p = getMovieDownloadProgress(content);
        // With no running download, a stored file counts as 100 and anything else as 0. Because
        // checkRunning untracks a just-completed download, that call already returns 100.
        return p != null ? p.getProgressPercentage() : isDownloaded(content) ? 100d : 0d;
    }

    private static File findDownloadedFile(ContentLocker content) {
        // A tracked download's file is still partial, so nothing counts as downloaded while it is
        // tracked.
        if (content == null || ElrorixApplication.isFilmDownloading(content)) {
            return null;
        }
        // The main rights id is tried first, then the ES one; each lookup checks internal storage
        // before the card.
        File f = content.getRightsId() != null ? ExternalStorage.findFileByName(content.getRightsId()) : null;
        if (f == null && content.getESRightsId() != null) {
            f = ExternalStorage.findFileByName(content.getESRightsId());
        }
        return f;
    }

    public static boolean isDownloaded(ContentLocker content) {
        return findDownloadedFile(content) != null;
    }

    /** null when the content has no downloaded file. */
    public static DownloadedMovieFileInfo findDownloadedMovieInfo(ContentLocker content) {
        File f = findDownloadedFile(content);
        if (f == null) {
            return null;
        }
        DownloadedMovieFileInfo info = new DownloadedMovieFileInfo();
        info.fileSize = f.length();
        info.filePath = f.getAbsolutePath();
        return info;
    }

    private static void updateListeners(final int type) {
        // Posted to the main looper so DownloadUpdateService's listeners run on the UI thread
        // whichever thread started or checked the download.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DownloadUpdateService.updateListeners(type);
            }
        });
    }

    public static void addAssetMigrationListener(AssetMigrationListener l) {
        // There is no duplicate check, so a listener added twice is called twice for each status
        // change.
        sMigrationListeners.add(l);
    }

    public static void removeAssetMigrationListener(AssetMigrationListener l) {
        sMigrationListeners.remove(l);
    }

    public static boolean isFTAssetsMigrationInProgress() {
        return sMigrationInProgress;
    }

    /**
     * Listeners are called directly on the calling thread, not posted to the main thread.
     */
    private static void setMigrationInProgress(boolean inProgress) {
        sMigrationInProgress = inProgress;
        for (AssetMigrationListener l : sMigrationListeners) {
            l.onAssetMigrationStatusUpdate();
        }
    }

    /**
     * Moves the older app's downloaded files (named by rights id) to internal storage and records
     * them as migrated downloads (no licence server data). The listener gets the number moved.
     */
    public static void downloadAssetsMigrationFromUSElrorix(ResultListener<Object> listener) {
        Worker.execute(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // listFiles gives null when the folder is missing or unreadable. That is handled
                // like an empty folder: 0 is returned and the flag is never set.
                File[] files = new File(Environment.getExternalStorageDirectory(), LEGACY_FOLDER).listFiles();
                int moved = 0;
                if (files == null || files.length == 0) {
                    return moved;
                }
                // The finally blocks clear the flag and close the data source even when a move or
                // save throws.
                setMigrationInProgress(true);
                try {
                    DrmDownloadInfoDataSource ds = new DrmDownloadInfoDataSource(context());
                    ds.open();
                    try {
                        for (File f : files) {
                            // Every migrated file goes to internal storage, whatever storage the
                            // user chose.
                            File target = ExternalStorage.getFile(StorageType.INTERNAL, f.getName());
                            // Folders, and files that renameTo cannot move, are skipped, left in
                            // the old folder and not counted.
                            if (f.isFile() && f.renameTo(target)) {
                                // The row stores the new file's URI and the device id; LASP,
                                // server URL, download id, portal key and definition stay null.
                                ds.saveDrmDownloadInfo(new DrmDownloadInfo(f.getName(), Uri.fromFile(target).toString(),
                                        null, null, ElrorixApplication.getDeviceID(), null, null, null));
                                moved++;
                            }
                        }
                    } finally {
                        ds.close();
                    }
                } finally {
                    setMigrationInProgress(false);
                }
                // For example, three files of which one fails to rename give 2.
                return moved;
            }
        }, listener);
    }
}
