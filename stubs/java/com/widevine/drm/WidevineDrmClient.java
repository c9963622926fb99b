// Stand-in for the Widevine DRM engine on the device (the platform DRM framework with its Widevine plugin) and
// its licence exchange. A licence is asked from the asset's licence server (drm_server_url) for one asset URI;
// the server grants it only for an asset it issued. Granted licences are kept on the device, so a downloaded
// asset plays offline, until removed.
package com.widevine.drm;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WidevineDrmClient {
    public static final int RIGHTS_VALID = 0;
    public static final int RIGHTS_NOT_ACQUIRED = 3;
    public static final int ERROR_REFUSED = -1;
    public static final int ERROR_NO_SERVER = -2;

    private final SharedPreferences mStore;

    public WidevineDrmClient(Context context) {
        mStore = context.getSharedPreferences("WidevineLicenses", Context.MODE_PRIVATE);
    }

    /** Asks the licence server for the licence of assetUri; blocking, so call it off the UI thread. */
    public int acquireRights(String drmServerUrl, String assetUri, String portalKey, String deviceId) {
        if (drmServerUrl == null || assetUri == null) {
            return ERROR_NO_SERVER;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(drmServerUrl).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body = "asset_uri=" + enc(assetUri) + "&portal_key=" + enc(portalKey) + "&device_id=" + enc(deviceId);
            OutputStream os = c.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            if (c.getResponseCode() != 200) {
                return ERROR_REFUSED;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject jo = new JSONObject(out.toString("UTF-8"));
            JSONObject result = jo.optJSONObject("result") != null ? jo.getJSONObject("result") : jo;
            String licence = result.optString("license_id", null);
            if (licence == null || !assetUri.equals(result.optString("asset_uri"))) {
                return ERROR_REFUSED;
            }
            mStore.edit().putString(assetUri, licence).commit();
            return RIGHTS_VALID;
        } catch (Exception e) {
            return ERROR_NO_SERVER;
        }
    }

    public int checkRightsStatus(String assetUri) {
        return assetUri != null && mStore.contains(assetUri) ? RIGHTS_VALID : RIGHTS_NOT_ACQUIRED;
    }

    public void removeRights(String assetUri) {
        mStore.edit().remove(assetUri).commit();
    }

    public void removeAllRights() {
        mStore.edit().clear().commit();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
