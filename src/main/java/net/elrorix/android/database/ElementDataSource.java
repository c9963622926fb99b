package net.elrorix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/** One list of a title (the JSON array under jsonKey), one row per element, kept in order. */
public abstract class ElementDataSource extends AbstractDataSource {

    final String table;
    final String jsonKey;

    protected ElementDataSource(Context context, String table, String jsonKey) {
        super(context, table);
        this.table = table;
        this.jsonKey = jsonKey;
    }

    public void save(String rightsId, JSONArray elements) throws JSONException {
        delete(rightsId);
        for (int i = 0; i < elements.length(); i++) {
            ContentValues v = new ContentValues();
            v.put("rights_id", rightsId);
            v.put("position", i);
            v.put("json", elements.get(i).toString());
            db.insert(table, null, v);
        }
    }

    /** The stored list, or null when the title has none. */
    public JSONArray get(String rightsId) throws JSONException {
        Cursor c = db.query(table, new String[] { "json" }, "rights_id = ?", new String[] { rightsId }, null, null,
                "position");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            JSONArray a = new JSONArray();
            do {
                a.put(new JSONTokener(c.getString(0)).nextValue());
            } while (c.moveToNext());
            return a;
        } finally {
            c.close();
        }
    }

    public void delete(String rightsId) {
        db.delete(table, "rights_id = ?", new String[] { rightsId });
    }

    /** Drops the rows of titles that are no longer stored. */
    void deleteOrphans() {
        db.delete(table, "rights_id NOT IN (SELECT rights_id FROM contents)", null);
    }
}
