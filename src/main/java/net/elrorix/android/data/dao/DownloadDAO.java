/*
 * Starts and deletes downloads on the back end. Each method runs its request on a Worker and
 * reports to the ResultListener. downloadStart maps the answer's result object straight to a
 * Download with Gson instead of a Parser, and downloadDelete returns GenericParser's Boolean.
 */
package net.elrorix.android.data.dao;

import java.util.concurrent.Callable;

import com.google.gson.Gson;

import net.elrorix.android.data.dao.common.AbstractDAO;
import net.elrorix.android.data.parser.GenericParser;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.Download;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.service.ElrorixAPI;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.concurrent.Worker;

import org.json.JSONObject;

/** Starting a download of a title and telling the back end a download was removed. */
public class DownloadDAO extends AbstractDAO {

    public static void downloadStart(final ContentLocker content, final PhysicalAsset.Definition def,
            final String audioLocale, ResultListener<Download> l) {
        Worker.execute(new Callable<Download>() {
            @Override
            public Download call() throws Exception {
                // A POST with device parameters and the token; a null def sends no definition
                // name, as in streamStart.
                JSONObject jo = getJSONFromURL(ElrorixAPI.getDownloadStartUrl(content.getRightsId(),
                        content.getContentId(), def == null ? null : def.name(), audioLocale), true, true, true);
                // Gson reads the "result" object when present, otherwise the whole answer, so both
                // answer shapes map to Download.
                return new Gson().fromJson((jo.has("result") ? jo.getJSONObject("result") : jo).toString(),
                        Download.class);
            }
        }, l);
    }

    public static void downloadDelete(final String downloadId, final String lasp, ResultListener<Boolean> l) {
        Worker.execute(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A POST with the token; lasp is passed through into the URL.
                return (Boolean) getResultFieldFromURL(ElrorixAPI.getDownloadDeleteUrl(downloadId, lasp),
                        new GenericParser(), true, true, true);
            }
        }, l);
    }
}
