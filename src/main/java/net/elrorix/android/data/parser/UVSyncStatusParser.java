/*
 * Reads a sync-status response, optionally wrapped in "result", updates the application-wide sync
 * flag and reports whether syncing has finished.
 */
package net.elrorix.android.data.parser;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.parser.common.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class UVSyncStatusParser implements Parser<Boolean> {

    @Override
    public Boolean parse(JSONObject jsonResponse) throws JSONException {
        JSONObject jo = jsonResponse;
        if(jsonResponse.has("result")) {
            jo = jsonResponse.getJSONObject("result");
        }
        // An absent key leaves the stored flag as it was, so the result reflects the last known
        // status; any value other than IN_PROGRESS clears it.
        if(jo.has("uv_sync_status")) {
            String uvSyncStatus = jo.getString("uv_sync_status");
            ElrorixApplication.setUVSyncInProgress("IN_PROGRESS".equals(uvSyncStatus));
        }
        // true once the sync is no longer in progress
        return !ElrorixApplication.isUVSyncInProgress();
    }

}
