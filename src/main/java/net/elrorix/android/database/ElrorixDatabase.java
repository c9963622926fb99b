/*
 * Defines the single SQLite file at version 1 and hands out one shared helper per process. The
 * data sources get it through get and share its connection.
 */
package net.elrorix.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite schema. Titles are stored per user as their JSON without the lists; each
 * list lives in its element table keyed by rights id, and posters are shared through
 * content_to_asset.
 */
public class ElrorixDatabase extends SQLiteOpenHelper {

    /**
     * Must list the same table names that the ElementDataSource subclasses pass to their
     * constructor.
     */
    static final String[] ELEMENT_TABLES = { "genres", "ratings", "releases", "talents", "physical_assets",
            "media_list" };
    private static ElrorixDatabase sInstance;

    private ElrorixDatabase(Context context) {
        super(context, "elrorix.db", null, 1);
    }

    static synchronized ElrorixDatabase get(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the static instance does not hold on to an
            // activity.
            sInstance = new ElrorixDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // rights_id is the key, so a title has one row and replace in ContentDataSource overwrites
        // it.
        db.execSQL("CREATE TABLE contents (rights_id TEXT PRIMARY KEY, user_id TEXT, parent_rights_id TEXT, "
                + "rights_type TEXT, json TEXT NOT NULL)");
        // UNIQUE on json lets the CONFLICT_IGNORE insert in saveAsset reuse an existing row
        // instead of adding a duplicate.
        db.execSQL("CREATE TABLE assets (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE content_to_asset (rights_id TEXT NOT NULL, asset_id INTEGER NOT NULL, "
                + "position INTEGER)");
        for (String t : ELEMENT_TABLES) {
            db.execSQL("CREATE TABLE " + t + " (rights_id TEXT NOT NULL, position INTEGER, json TEXT NOT NULL)");
        }
        db.execSQL("CREATE TABLE drm_download_info (rights_id TEXT PRIMARY KEY, download_uri TEXT, lasp TEXT, "
                + "drm_server_url TEXT, device_id TEXT, download_id TEXT, portal_key TEXT, profile TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
