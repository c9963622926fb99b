package net.elrorix.android.data.dao.common;

import java.util.HashMap;
import java.util.Map;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.parser.ErrorParser;
import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.util.HttpHelper;
import net.elrorix.android.util.utils.StringHelper;

import org.json.JSONObject;

/**
 * Base of the DAOs: one call to the back end, its JSON, and the error mapping. An error status is
 * read with ErrorParser and thrown as a DaoException carrying the server's code (e.g. DC_100).
 */
public abstract class AbstractDAO {

    /**
     * @param post       send as POST, with the URL's query as the form body
     * @param deviceInfo add the device, locale, country and version parameters
     * @param auth       send the signed-in user's token in the X-Auth-Token header
     */
    protected static Object getResultFieldFromURL(String url, Parser<?> parser, boolean post, boolean deviceInfo,
            boolean auth) throws Exception {
        return parser.parse(getJSONFromURL(url, post, deviceInfo, auth));
    }

    protected static JSONObject getJSONFromURL(String url, boolean post, boolean deviceInfo, boolean auth)
            throws Exception {
        if (deviceInfo) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + "device_id=" + enc(ElrorixApplication.getDeviceID())
                    + "&device_hash=" + enc(ElrorixApplication.getDeviceHash())
                    + "&locale=" + enc(String.valueOf(ElrorixApplication.getLocale()))
                    + "&country=" + enc(ElrorixApplication.getCurrentCountry())
                    + "&app_version=" + enc(ElrorixApplication.getVersionName());
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", ElrorixApplication.getUserAgent());
        headers.put("Accept", "application/json");
        if (auth) {
            headers.put("X-Auth-Token", ElrorixApplication.getAuthToken());
        }
        String body = null;
        int q = url.indexOf('?');
        if (post) {
            body = q < 0 ? "" : url.substring(q + 1);
            url = q < 0 ? url : url.substring(0, q);
        }
        HttpHelper.Response r = HttpHelper.request(post ? "POST" : "GET", url, body, headers);
        JSONObject jo;
        try {
            jo = new JSONObject(StringHelper.isEmpty(r.body) ? "{}" : r.body);
        } catch (Exception e) {
            throw DaoException.create(DaoException.Type.SERVER_DATA, "HTTP " + r.code + ": not JSON");
        }
        if (r.code >= 400) {
            throw DaoException.create(new ErrorParser().parse(jo));
        }
        return jo;
    }

    private static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
