/*
 * Keeps a title's asset_list as ordered link rows to the assets table, so an asset JSON used by
 * several titles is stored once. save replaces a title's links and get rebuilds the array in
 * position order. deleteOrphans drops the links of titles no longer in contents, then the assets
 * left unused.
 */
package net.elrorix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The asset_list of stored titles: links from a rights id to shared asset rows, in order. */
public class ContentToAssetDataSource extends AbstractDataSource {

    private final AssetDataSource assets;

    public ContentToAssetDataSource(Context context) {
        super(context, "content_to_asset");
        assets = new AssetDataSource(context);
    }

    /**
     * The inner AssetDataSource needs its own handle, since save calls saveAsset, which uses that
     * source's db field.
     */
    @Override
    public void open() {
        super.open();
        assets.open();
    }

    /**
     * Old links are deleted first, so positions restart at 0; two equal entries get the same asset
     * id at positions 0 and 1.
     */
    public void save(String rightsId, JSONArray list) throws JSONException {
        delete(rightsId);
        for (int i = 0; i < list.length(); i++) {
            ContentValues v = new ContentValues();
            v.put("rights_id", rightsId);
            v.put("asset_id", assets.saveAsset(list.get(i).toString()));
            v.put("position", i);
            db.insert("content_to_asset", null, v);
        }
    }

    public JSONArray get(String rightsId) throws JSONException {
        Cursor c = db.rawQuery("SELECT a.json FROM content_to_asset ca JOIN assets a ON a._id = ca.asset_id "
                + "WHERE ca.rights_id = ? ORDER BY ca.position", new String[] { rightsId });
        try {
            JSONArray a = new JSONArray();
            while (c.moveToNext()) {
                a.put(new JSONObject(c.getString(0)));
            }
            // null rather than an empty array when the title has no links, so putOpt in
            // ContentDataSource.load leaves asset_list out.
            return c.getCount() == 0 ? null : a;
        } finally {
            c.close();
        }
    }

    public void delete(String rightsId) {
        db.delete("content_to_asset", "rights_id = ?", new String[] { rightsId });
    }

    void deleteOrphans() {
        // Links go first, so assets whose only links were just removed count as unused in
        // deleteUnused.
        db.delete("content_to_asset", "rights_id NOT IN (SELECT rights_id FROM contents)", null);
        assets.deleteUnused();
    }
}
