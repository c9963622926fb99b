/*
 * Stores one row of download and licence details per rights id and reads it back as a
 * DrmDownloadInfo. Both directions walk COLUMNS by index, so its order must match the values array
 * in saveDrmDownloadInfo and the cursor indexes in getDrmDownloadInfo.
 */
package net.elrorix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.DrmDownloadInfo;
import net.elrorix.android.model.flixmodel.PhysicalAsset;

/** What a downloaded title needs for its licence, by rights id. */
public class DrmDownloadInfoDataSource extends AbstractDataSource {

    /**
     * Index 2 holds a Lasp and index 7 a Definition; both are stored as the enum's name.
     */
    private static final String[] COLUMNS = { "rights_id", "download_uri", "lasp", "drm_server_url", "device_id",
            "download_id", "portal_key", "profile" };

    public DrmDownloadInfoDataSource(Context context) {
        super(context, "drm_download_info");
    }

    public void saveDrmDownloadInfo(DrmDownloadInfo info) {
        ContentValues v = new ContentValues();
        String[] values = { info.getRightsId(), info.getDownloadUri(), name(info.getLasp()), info.getDrmServerUrl(),
                info.getDeviceId(), info.getDownloadId(), info.getPortalKey(), name(info.getProfile()) };
        for (int i = 0; i < COLUMNS.length; i++) {
            v.put(COLUMNS[i], values[i]);
        }
        // rights_id is the primary key, so saving again for the same title replaces its row
        // instead of adding one.
        db.replace("drm_download_info", null, v);
    }

    /**
     * A null enum becomes a NULL column, which getDrmDownloadInfo reads back as null.
     */
    private static String name(Enum<?> e) {
        return e == null ? null : e.name();
    }

    /** null when the title has no download. */
    public DrmDownloadInfo getDrmDownloadInfo(String rightsId) {
        Cursor c = db.query("drm_download_info", COLUMNS, "rights_id = ?", new String[] { rightsId }, null, null,
                null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // valueOf throws IllegalArgumentException if a stored name is not a constant of its
            // enum.
            return new DrmDownloadInfo(c.getString(0), c.getString(1),
                    c.isNull(2) ? null : ContentLocker.Lasp.valueOf(c.getString(2)), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.isNull(7) ? null : PhysicalAsset.Definition.valueOf(c.getString(7)));
        } finally {
            c.close();
        }
    }

    public void deleteDrmDownloadInfo(String rightsId) {
        db.delete("drm_download_info", "rights_id = ?", new String[] { rightsId });
    }
}
