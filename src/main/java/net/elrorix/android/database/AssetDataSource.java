package net.elrorix.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Context;

/** Posters and other images, each stored once and shared by titles through content_to_asset. */
public class AssetDataSource extends AbstractDataSource {

    public AssetDataSource(Context context) {
        super(context, "assets");
    }

    /** The row id of the asset, stored now when it was not yet. */
    public long saveAsset(String json) {
        ContentValues v = new ContentValues();
        v.put("json", json);
        db.insertWithOnConflict("assets", null, v, SQLiteDatabase.CONFLICT_IGNORE);
        Cursor c = db.query("assets", new String[] { "_id" }, "json = ?", new String[] { json }, null, null, null);
        try {
            c.moveToFirst();
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    /** Drops the assets no title uses any more. */
    void deleteUnused() {
        db.delete("assets", "_id NOT IN (SELECT asset_id FROM content_to_asset)", null);
    }
}
