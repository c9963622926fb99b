package net.elrorix.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** A data source over some tables of ElrorixDatabase: open, close and wipe. */
public abstract class AbstractDataSource {

    protected final ElrorixDatabase helper;
    protected SQLiteDatabase db;
    private final String[] tables;

    protected AbstractDataSource(Context context, String... tables) {
        helper = ElrorixDatabase.get(context);
        this.tables = tables;
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    /** The connection is shared by every data source, so only this handle is dropped. */
    public void close() {
        db = null;
    }

    /** Empties this source's tables; needs no open(). */
    public void cleanupDB() {
        SQLiteDatabase d = helper.getWritableDatabase();
        for (String t : tables) {
            d.delete(t, null, null);
        }
    }
}
