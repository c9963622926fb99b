package net.elrorix.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.parser.ContentLockerParser;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.util.utils.ElrorixLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's titles as the back end sent them. A title's lists go to the element data
 * sources and its children ("children") to rows of their own that name it as parent; reading puts
 * the JSON together again and parses it with ContentLockerParser.
 */
public class ContentDataSource extends AbstractDataSource {

    private final ElementDataSource[] elements;
    private final ContentToAssetDataSource assets;

    public ContentDataSource(Context context) {
        super(context, "contents");
        elements = new ElementDataSource[] { new GenreElementDataSource(context), new RatingElementDataSource(context),
                new ReleaseElementDataSource(context), new TalentElementDataSource(context),
                new PhysicalDataSource(context), new MediaListElementDataSource(context) };
        assets = new ContentToAssetDataSource(context);
    }

    @Override
    public void open() {
        super.open();
        assets.open();
        for (ElementDataSource e : elements) {
            e.open();
        }
    }

    private static String user() {
        String u = ElrorixApplication.getUserID();
        return u == null ? "" : u;
    }

    /** Stores (or replaces) a title of the current user and its children; no rights id, no row. */
    public void saveContent(JSONObject content) throws JSONException {
        saveContent(content, null);
    }

    private void saveContent(JSONObject content, String parentRid) throws JSONException {
        String rid = content.optString("rights_id");
        if (rid.length() == 0) {
            return;
        }
        JSONObject jo = new JSONObject(content.toString());
        db.beginTransaction();
        try {
            for (ElementDataSource e : elements) {
                JSONArray a = (JSONArray) jo.remove(e.jsonKey);
                e.save(rid, a == null ? new JSONArray() : a);
            }
            JSONArray a = (JSONArray) jo.remove("asset_list");
            assets.save(rid, a == null ? new JSONArray() : a);
            JSONArray children = (JSONArray) jo.remove("children");
            ContentValues v = new ContentValues();
            v.put("rights_id", rid);
            v.put("user_id", user());
            String parent = parentRid != null ? parentRid : jo.optString("parent_rights_id", null);
            if (parent == null) {
                // a child fetched on its own keeps its place under its parent
                List<String> known = ids("SELECT parent_rights_id FROM contents WHERE rights_id = ?", rid);
                parent = known.isEmpty() ? null : known.get(0);
            }
            v.put("parent_rights_id", parent);
            v.put("rights_type", jo.optString("rights_type", ContentLocker.RightsType.DC.toString()));
            v.put("json", jo.toString());
            db.replace("contents", null, v);
            for (int i = 0; children != null && i < children.length(); i++) {
                saveContent(children.getJSONObject(i), rid);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored JSON of a title with its lists and children, or null. */
    JSONObject load(String rid) throws JSONException {
        Cursor c = db.query("contents", new String[] { "json" }, "rights_id = ? AND user_id = ?",
                new String[] { rid, user() }, null, null, null);
        JSONObject jo;
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            jo = new JSONObject(c.getString(0));
        } finally {
            c.close();
        }
        for (ElementDataSource e : elements) {
            jo.putOpt(e.jsonKey, e.get(rid));
        }
        jo.putOpt("asset_list", assets.get(rid));
        JSONArray children = new JSONArray();
        for (String child : ids("SELECT rights_id FROM contents WHERE parent_rights_id = ?", rid)) {
            children.put(load(child));
        }
        if (children.length() > 0) {
            jo.put("children", children);
        }
        return jo;
    }

    private List<String> ids(String sql, String... args) {
        List<String> l = new ArrayList<String>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) {
            l.add(c.getString(0));
        }
        c.close();
        return l;
    }

    private List<ContentLocker> parse(List<String> rids) {
        List<ContentLocker> l = new ArrayList<ContentLocker>();
        for (String rid : rids) {
            try {
                JSONObject jo = load(rid);
                if (jo != null) {
                    l.add(new ContentLockerParser().parse(jo));
                }
            } catch (JSONException e) {
                ElrorixLogger.e("FlxMain", "ContentDataSource: stored title " + rid + " unreadable", e);
            }
        }
        return l;
    }

    /** The stored titles with these rights ids, each with its children. */
    public List<ContentLocker> getTopLevelContentsByRightsId(List<String> rightsIds) {
        return parse(rightsIds);
    }

    /** The current user's top-level titles that have a download, or a child with one. */
    public List<ContentLocker> getDownloadedTopLevelContents() {
        return parse(ids("SELECT rights_id FROM contents WHERE user_id = ? AND IFNULL(parent_rights_id, '') = '' "
                + "AND (rights_id IN (SELECT rights_id FROM drm_download_info) OR rights_id IN (SELECT "
                + "parent_rights_id FROM contents WHERE rights_id IN (SELECT rights_id FROM drm_download_info)))",
                user()));
    }

    /** Drops the current user's titles (only the UV ones when uvOnly) with their lists. */
    public static void deleteContentsForCurrentUser(boolean uvOnly) {
        ContentDataSource ds = new ContentDataSource(ElrorixApplication.getContext());
        ds.open();
        if (uvOnly) {
            ds.db.delete("contents", "user_id = ? AND rights_type = ?", new String[] { user(), "UV" });
        } else {
            ds.db.delete("contents", "user_id = ?", new String[] { user() });
        }
        for (ElementDataSource e : ds.elements) {
            e.deleteOrphans();
        }
        ds.assets.deleteOrphans();
        ds.close();
    }
}
