/*
 * The back end's addresses: every API call and web page the app opens, built on F.getBaseURL(),
 * which follows the current environment mode (LOCAL_MODE takes the stored local server site).
 * Query values are URL-encoded here; AbstractDAO moves the query into the body for POST calls.
 */
package net.elrorix.android.service;

import java.net.URLEncoder;
import java.util.List;

import net.elrorix.android.util.utils.F;

public final class ElrorixAPI {

    private ElrorixAPI() {
    }

    /** Base URL plus path and "name=value" pairs; null values are sent as empty. */
    public static String url(String path, Object... params) {
        // The base URL is read on every call, so a change of environment mode affects URLs built
        // after it.
        StringBuilder sb = new StringBuilder(F.getBaseURL()).append(path);
        // params alternate name and value, and i + 1 < length drops a trailing name with no value:
        // ("a", 1, "b") gives ?a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            // The first pair opens the query with '?' and later pairs use '&'. Names are appended
            // without encoding, so they must already be URL-safe.
            sb.append(i == 0 ? '?' : '&').append(params[i]).append('=');
            try {
                // String.valueOf turns booleans and ints into text such as "true" or "5".
                // URLEncoder uses form encoding, turning a space into '+' and '@' into %40.
                sb.append(URLEncoder.encode(params[i + 1] == null ? "" : String.valueOf(params[i + 1]), "UTF-8"));
            } catch (Exception e) {
                // UTF-8 is always supported
            }
        }
        return sb.toString();
    }

    /**
     * Joins the items with commas and does not escape commas inside an item. A null or empty list
     * gives "", which url sends as genres=.
     */
    private static String join(List<String> l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; l != null && i < l.size(); i++) {
            sb.append(i > 0 ? "," : "").append(l.get(i));
        }
        return sb.toString();
    }

    // Web pages opened in web views
    public static String getHelpPageUrl() { return url("/help.html"); }
    public static String getSupportPageUrl() { return url("/support.html"); }
    public static String getTermsUrl() { return url("/terms.html"); }
    public static String getPrivacyUrl() { return url("/privacy.html"); }
    public static String getManageUvURL() { return url("/uv_manage.html"); }
    public static String getRegisterUrl() { return url("/register.html"); }
    public static String getUVLinkingUrl() { return url("/uv_link.html"); }
    public static String getRepermissionUrl() { return url("/repermission.html"); }
    public static String getConsentsUrl() { return url("/consents.html"); }
    public static String getForgotPasswordUrl() { return url("/forgot_password.html"); }

    // User
    public static String getLoginUrl(String user, String pass, boolean consents) {
        // consents is sent as the text true or false.
        return url("/api/user/login", "email", user, "password", pass, "consents", consents);
    }
    public static String getFacebookLoginUrl(String id, String token, boolean consents) {
        return url("/api/user/login/facebook", "fb_user_id", id, "fb_token", token, "consents", consents);
    }
    public static String getGoogleLoginUrl(String id, String token, boolean consents) {
        return url("/api/user/login/google", "g_user_id", id, "g_token", token, "consents", consents);
    }
    public static String getTicketLoginUrl(String userId, String platformId) {
        return url("/api/user/login/ticket", "user_id", userId, "platform_id", platformId);
    }
    public static String getUserDetailUrl(boolean uvLinked) { return url("/api/user/detail", "uv_linked", uvLinked); }
    public static String getResetPasswordUrl(String email) { return url("/api/user/password/reset", "email", email); }
    public static String getSyncStatusUrl() { return url("/api/user/sync_status"); }
    public static String getGeoIPUrl() { return url("/api/geo"); }
    public static String getTranslationsUrl(String locale) { return url("/api/translations", "locale", locale); }

    // Content
    public static String getListUrl(String path, int start, int count, String filter, String ctype, String studio,
            String subscription, String sort, List<String> genres, String search) {
        // Every filter is always sent in this fixed order, even when it is null. For example,
        // start 0 and count 20 with everything else null gives
        // path?start=0&count=20&filter=&ctype=&studio=&subscription=&sort=&genres=&search=.
        return url(path, "start", start, "count", count, "filter", filter, "ctype", ctype, "studio", studio,
                "subscription", subscription, "sort", sort, "genres", join(genres), "search", search);
    }
    public static String getLockerUrl(int start, int count, String filter, String ctype, String studio,
            String subscription, String sort, List<String> genres, String search) {
        // Locker and catalog lists are built the same way and differ only in their path.
        return getListUrl("/api/locker", start, count, filter, ctype, studio, subscription, sort, genres, search);
    }
    public static String getCatalogUrl(int start, int count, String filter, String ctype, String studio,
            String subscription, String sort, List<String> genres, String search) {
        return getListUrl("/api/catalog", start, count, filter, ctype, studio, subscription, sort, genres, search);
    }
    public static String getRentalsUrl(String sort, String subscription) {
        return url("/api/rentals", "sort", sort, "subscription", subscription);
    }
    public static String getOfferUrl(String cid, String guid) { return url("/api/offer", "cid", cid, "guid", guid); }
    public static String getContentDetailUrl(String cid, String rightsId) {
        return url("/api/content", "cid", cid, "rights_id", rightsId);
    }
    public static String getValidateTokenUrl(String token, String guid) {
        return url("/api/token/validate", "token", token, "guid", guid);
    }
    public static String getConsumeTokenUrl(String token, String guid, boolean optIn) {
        // optIn is sent as the text true or false.
        return url("/api/token/consume", "token", token, "guid", guid, "opt_in", optIn);
    }

    // Streams and downloads
    public static String getStreamStartUrl(String rightsId, String cid, String definition, String device, String audio,
            String lasp) {
        // Null values arrive at the back end as empty values rather than being left out, and lasp
        // is sent as the caller's text.
        return url("/api/stream/start", "rights_id", rightsId, "cid", cid, "definition", definition, "device", device,
                "audio", audio, "lasp", lasp);
    }
    public static String getStreamStopUrl(String streamId, int position, String lasp) {
        return url("/api/stream/stop", "stream_id", streamId, "position", position, "lasp", lasp);
    }
    public static String getBookmarkUrl(String rightsId, String rmhPassId, String lasp, int position) {
        // position is appended last, after lasp, using the int's decimal text.
        return url("/api/stream/bookmark", "rights_id", rightsId, "rmh_pass_id", rmhPassId, "lasp", lasp,
                "position", position);
    }
    public static String getRentalClockUrl(String rightsId) { return url("/api/stream/rental_clock", "rights_id", rightsId); }
    public static String getDownloadStartUrl(String rightsId, String cid, String definition, String audio) {
        return url("/api/download/start", "rights_id", rightsId, "cid", cid, "definition", definition, "audio", audio);
    }
    public static String getDownloadDeleteUrl(String downloadId, String lasp) {
        return url("/api/download/delete", "download_id", downloadId, "lasp", lasp);
    }
}
