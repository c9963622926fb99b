/*
 * Stands in for the app's back end: the JSON API the DAOs call, the CDN files (config.json, the
 * unsupported-models list), the translations, the web pages the app opens and small placeholder
 * media. Everything is answered from the state it holds, seeded from backend/seed.json on the
 * class path. JDK HTTP server and gson only; listens on 127.0.0.1.
 * Run: java -cp <classes>:<gson jar>:<resources> backend.BackendServer <port>
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final int MAX_STREAMS = 3;
    private static final String HTTP_DATE = "EEE, dd MMM yyyy HH:mm:ss z";

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new HashMap<>();   // user_id -> user (with locker, rentals)
    private final Map<String, JsonObject> titles = new HashMap<>();  // cid -> title
    private final Map<String, JsonObject> offers = new HashMap<>();  // guid -> offer
    private final Map<String, JsonObject> codes = new HashMap<>();   // code -> {guid, used_by}
    private final Map<String, String> tokens = new HashMap<>();      // auth token -> user_id
    private final Map<String, JsonObject> streams = new HashMap<>(); // stream_id -> {user_id, rights_id}
    private final Map<String, JsonObject> downloads = new HashMap<>();
    private final Map<String, String> issued = new HashMap<>();      // file_location -> lasp (or "" when refused)
    private final long started = System.currentTimeMillis() / 1000 * 1000;
    private int seq;
    private String geoLocale; // set by setGeoLocale: the geo-IP answer for every caller

    /** An answer with an error status and the server's error code. */
    static final class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private BackendServer(int port) throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(str(e.getAsJsonObject(), "user_id"), e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("titles")) {
            titles.put(str(e.getAsJsonObject(), "cid"), e.getAsJsonObject());
            JsonArray kids = e.getAsJsonObject().getAsJsonArray("children");
            for (int i = 0; kids != null && i < kids.size(); i++) {
                titles.put(str(kids.get(i).getAsJsonObject(), "cid"), kids.get(i).getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("offers")) {
            offers.put(str(e.getAsJsonObject(), "guid"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("codes")) {
            codes.put(str(e.getAsJsonObject(), "code"), e.getAsJsonObject().deepCopy());
        }
        // Binds only to the loopback address, so callers on other machines cannot reach it.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Makes the geo-IP lookup answer this locale (e.g. "de_DE") for every caller; null = the seed's. */
    public synchronized void setGeoLocale(String locale) {
        geoLocale = locale;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Back-end stand-in on http://127.0.0.1:" + s.port());
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                route(ex, path, p, base);
            }
        } catch (ApiError e) {
            JsonObject r = new JsonObject();
            r.addProperty("code", e.code);
            r.addProperty("description", e.getMessage());
            send(ex, e.status, "application/json", result(r).toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            into.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, head || status == 304 ? -1 : body.length);
        if (!head && status != 304) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject result(JsonObject o) {
        JsonObject r = new JsonObject();
        r.add("result", o);
        return r;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String need(Map<String, String> p, String k) throws ApiError {
        String v = p.get(k);
        if (v == null || v.isEmpty()) {
            throw new ApiError(400, "DC_400", "missing parameter " + k);
        }
        return v;
    }

    private static boolean any(String v) {
        return v == null || v.isEmpty() || "ALL".equalsIgnoreCase(v);
    }

    // ---- routes

    private void route(HttpExchange ex, String path, Map<String, String> p, String base) throws IOException, ApiError {
        switch (path) {
            case "/config.json": {
                JsonObject c = seed.getAsJsonObject("config").deepCopy();
                JsonObject uv = new JsonObject();
                uv.addProperty("manage", base + "/uv_manage.html");
                c.add("uv", uv);
                json(ex, c);
                return;
            }
            case "/data/android_blacklist.json":
                json(ex, seed.getAsJsonObject("unsupported_models"));
                return;
            case "/api/translations":
                translations(ex, p.getOrDefault("locale", "en_US"));
                return;
            case "/api/geo": {
                JsonObject geo = seed.getAsJsonObject("geo");
                String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                JsonObject r = new JsonObject();
                // The locale comes from setGeoLocale, or else from the seed's table keyed by the
                // caller's IP address, falling back to its "default" entry; no geo-IP database is
                // consulted.
                r.addProperty("locale", geoLocale != null ? geoLocale : geo.has(ip) ? str(geo, ip) : str(geo, "default"));
                json(ex, result(r));
                return;
            }
            case "/api/user/login":
                json(ex, login(p));
                return;
            case "/api/user/login/facebook":
                json(ex, social(p.get("fb_user_id"), p.get("fb_token"), "fb_id", "DC_116"));
                return;
            case "/api/user/login/google":
                json(ex, social(p.get("g_user_id"), p.get("g_token"), "google_id", "DC_123"));
                return;
            case "/api/user/login/ticket":
                json(ex, social(p.get("user_id"), p.get("platform_id"), "user_id", "DC_100"));
                return;
            case "/api/user/register": {
                JsonObject known = byEmail(need(p, "email"));
                if (known != null && known.has("web_login_required") && str(known, "password").equals(p.get("password"))) {
                    // the web login a web_login_required account was sent to: done once
                    known.remove("web_login_required");
                    json(ex, signIn(known, p));
                    return;
                }
                if (known != null) {
                    throw new ApiError(409, "DC_102", "an account with this e-mail exists");
                }
                JsonObject u = new JsonObject();
                u.addProperty("user_id", "u-" + (++seq));
                for (String k : new String[] { "email", "password", "first_name", "last_name", "country" }) {
                    u.addProperty(k, p.getOrDefault(k, ""));
                }
                u.addProperty("sources", "DC2");
                u.add("locker", new JsonArray());
                u.add("rentals", new JsonArray());
                users.put(str(u, "user_id"), u);
                json(ex, signIn(u, p));
                return;
            }
            case "/api/user/detail": {
                JsonObject u = user(ex);
                if (relinkRequired(u)) {
                    throw new ApiError(403, "UV_40009", "link the UV account again");
                }
                json(ex, result(userJson(u, null)));
                return;
            }
            case "/api/user/uv_link": {
                // the uv_link and uv_manage pages' form: the account to link signs in with e-mail and password
                JsonObject u = pageUser(p);
                u.addProperty("uv_linked", true);
                u.addProperty("uv_link_prompt", false);
                u.remove("uv_relink_required");
                json(ex, result(userJson(u, null)));
                return;
            }
            case "/api/user/repermission": {
                // the repermission page's form: the account accepts the terms of the countries given
                JsonObject u = pageUser(p);
                JsonArray tou = u.has("tou_countries_list") ? u.getAsJsonArray("tou_countries_list") : new JsonArray();
                for (String c : need(p, "countries").split(",")) {
                    tou.add(c.toLowerCase(Locale.ROOT));
                }
                u.add("tou_countries_list", tou);
                JsonObject r = new JsonObject();
                r.addProperty("tou_countries_list[]", p.get("countries"));
                json(ex, result(r));
                return;
            }
            case "/api/user/password/reset": {
                JsonObject u = byEmail(need(p, "email"));
                if (u == null) {
                    throw new ApiError(404, "DC_104", "no account with this e-mail");
                }
                u.addProperty("password_reset_requested", true);
                json(ex, result(new JsonObject()));
                return;
            }
            case "/api/user/sync_status": {
                JsonObject r = new JsonObject();
                String s = str(user(ex), "uv_sync_status");
                r.addProperty("uv_sync_status", s.isEmpty() ? "COMPLETE" : s);
                json(ex, result(r));
                return;
            }
            case "/api/locker":
                json(ex, locker(user(ex), p, base));
                return;
            case "/api/rentals":
                json(ex, rentals(user(ex), p, base));
                return;
            case "/api/catalog":
                json(ex, catalog(p, base));
                return;
            case "/api/offer":
                json(ex, result(offerJson(findOffer(p), base)));
                return;
            case "/api/content":
                json(ex, result(contentJson(entry(user(ex), p.get("rights_id"), p.get("cid")), base)));
                return;
            case "/api/token/validate":
                json(ex, result(validate(p, base)));
                return;
            case "/api/token/consume":
                json(ex, result(consume(user(ex), p)));
                return;
            case "/api/stream/start":
                json(ex, result(streamStart(user(ex), p, base)));
                return;
            case "/api/stream/stop": {
                JsonObject u = user(ex);
                JsonObject s = stream(u, need(p, "stream_id"));
                streams.remove(need(p, "stream_id"));
                int pos = Integer.parseInt(p.getOrDefault("position", "0"));
                if (pos > 0) {
                    entry(u, str(s, "rights_id"), null).addProperty("play_position", pos);
                }
                json(ex, result(new JsonObject()));
                return;
            }
            case "/api/stream/heartbeat":
                stream(user(ex), need(p, "stream_id"));
                json(ex, result(new JsonObject()));
                return;
            case "/api/stream/bookmark":
                entry(user(ex), need(p, "rights_id"), null).addProperty("play_position",
                        Integer.parseInt(p.getOrDefault("position", "0")));
                json(ex, result(new JsonObject()));
                return;
            case "/api/stream/rental_clock":
                json(ex, result(rentalClock(user(ex), need(p, "rights_id"))));
                return;
            case "/api/download/start":
                json(ex, result(downloadStart(user(ex), p, base)));
                return;
            case "/api/download/delete": {
                JsonObject d = downloads.get(need(p, "download_id"));
                if (d == null || !str(d, "user_id").equals(str(user(ex), "user_id"))) {
                    throw new ApiError(404, "DC_404", "no such download");
                }
                downloads.remove(p.get("download_id"));
                json(ex, result(new JsonObject()));
                return;
            }
            default:
                files(ex, path, p);
        }
    }

    /**
     * Web pages (any path ending in <page>.html), placeholder media, the Widevine licence (only for
     * a file_location this server issued, and not for a licence path the title refuses) and the Cast
     * licence.
     */
    private void files(HttpExchange ex, String path, Map<String, String> p) throws IOException, ApiError {
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject pages = seed.getAsJsonObject("pages");
        if (name.endsWith(".html") && pages.has(name.substring(0, name.length() - 5))) {
            page(ex, name, str(pages, name.substring(0, name.length() - 5)));
        } else if (path.startsWith("/watch/") && watchable(name) != null) {
            // stream_web_loc: where a title that the app cannot play is watched in the browser
            page(ex, name, "<h1>" + str(titles.get(str(watchable(name), "cid")), "name") + "</h1><p>This title plays here, on the web.</p>");
        } else if (path.startsWith("/media/") && name.matches(".*\\.(jpg|jpeg|png)")) {
            // Every image gets the same grey PNG, sent as image/png, whatever its name or
            // extension.
            send(ex, 200, "image/png", poster());
        } else if (path.startsWith("/media/") && name.endsWith(".vtt")) {
            // Captions of a title (<cid>-<lang>.vtt): two timed lines naming the title.
            JsonObject t = titles.get(name.substring(0, Math.max(0, name.lastIndexOf('-'))));
            String title = t == null ? name : str(t, "name");
            send(ex, 200, "text/vtt", ("WEBVTT\n\n00:00:01.000 --> 00:00:04.000\n" + title
                    + "\n\n00:00:05.000 --> 00:00:09.000\n" + title + " (" + name + ")\n").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/") && !name.isEmpty()) {
            JsonObject t = titles.get(name.replace("-download.mp4", ""));
            if (t != null && t.has("download_missing")) {
                throw new ApiError(404, "DC_404", "no download file: " + path);
            }
            // Media files are a short text body sent as video/mp4, not playable video.
            send(ex, 200, "video/mp4", ("placeholder media " + name).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/drmlicense/widevine/")) {
            // Answers with JSON holding a generated license_id and the asset URI, the shape
            // WidevineDrmClient in this program reads, rather than a Widevine licence message.
            String lasp = issued.get(p.get("asset_uri"));
            if (lasp == null || lasp.isEmpty()) {
                throw new ApiError(403, "DRM_403", "no licence for this asset");
            }
            JsonObject r = new JsonObject();
            r.addProperty("license_id", "lic-" + (++seq));
            r.addProperty("asset_uri", p.get("asset_uri"));
            json(ex, result(r));
        } else if (path.startsWith("/drmlicense/")) {
            // Other licence paths, such as the Cast one, get a short text body naming the path's
            // last segment rather than licence data.
            send(ex, 200, "application/octet-stream", ("licence for " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            throw new ApiError(404, "DC_404", "not found: " + path);
        }
    }

    private static void page(HttpExchange ex, String name, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The locker entry with this rights id, of any user, or null. */
    private JsonObject watchable(String rid) {
        for (JsonObject u : users.values()) {
            for (JsonElement e : u.getAsJsonArray("locker")) {
                if (str(e.getAsJsonObject(), "rights_id").equals(rid)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Every poster and image: one placeholder PNG, 120 x 180, of a single grey. */
    private static byte[] poster() throws IOException {
        BufferedImage img = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x80, 0x80, 0x80));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void translations(HttpExchange ex, String locale) throws IOException {
        JsonObject all = seed.getAsJsonObject("translations");
        String key = all.has(locale) ? locale : "en_US";
        for (String k : all.keySet()) {
            if (!all.has(locale) && k.startsWith(locale.split("_")[0] + "_")) {
                key = k;
                break;
            }
        }
        SimpleDateFormat f = new SimpleDateFormat(HTTP_DATE, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        ex.getResponseHeaders().set("Last-Modified", f.format(new Date(started)));
        try {
            if (since != null && !f.parse(since).before(new Date(started))) {
                send(ex, 304, "application/json", new byte[0]);
                return;
            }
        } catch (java.text.ParseException e) {
            // answered in full
        }
        json(ex, all.getAsJsonObject(key));
    }

    // ---- users

    private JsonObject user(HttpExchange ex) throws ApiError {
        String id = tokens.get(ex.getRequestHeaders().getFirst("X-Auth-Token"));
        if (id == null) {
            throw new ApiError(401, "DC_401", "sign-in required");
        }
        return users.get(id);
    }

    private JsonObject byEmail(String email) {
        for (JsonObject u : users.values()) {
            if (str(u, "email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userJson(JsonObject u, String token) {
        JsonObject r = new JsonObject();
        for (String k : new String[] { "user_id", "sources", "email", "country", "first_name", "last_name", "locale",
                "uv_link_prompt", "uv_linked", "tou_countries_list", "uv_primary_email", "audio_language",
                "subtitle_language", "user_consents_list", "birthday" }) {
            if (u.has(k)) {
                r.add(k, u.get(k));
            }
        }
        if (token != null) {
            r.addProperty("auth_token", token);
        }
        return r;
    }

    private JsonObject signIn(JsonObject u, Map<String, String> p) {
        if ("true".equals(p.get("consents"))) {
            JsonArray c = new JsonArray();
            c.add("TOU");
            u.add("user_consents_list", c);
        }
        String token = "t-" + UUID.randomUUID();
        tokens.put(token, str(u, "user_id"));
        return result(userJson(u, token));
    }

    /** Whether the account must link its UV account again (cleared by the uv_link form). */
    private static boolean relinkRequired(JsonObject u) {
        return u.has("uv_relink_required") && u.get("uv_relink_required").getAsBoolean();
    }

    /** The account a page's form names by e-mail and password. */
    private JsonObject pageUser(Map<String, String> p) throws ApiError {
        JsonObject u = byEmail(need(p, "email"));
        if (u == null || !str(u, "password").equals(p.get("password"))) {
            throw new ApiError(401, "DC_100", "wrong e-mail or password");
        }
        return u;
    }

    private JsonObject login(Map<String, String> p) throws ApiError {
        JsonObject u = byEmail(need(p, "email"));
        if (u == null || !str(u, "password").equals(p.get("password"))) {
            throw new ApiError(401, "DC_100", "wrong e-mail or password");
        }
        if (u.has("web_login_required") && u.get("web_login_required").getAsBoolean()) {
            throw new ApiError(403, "DC_106", "finish signing in on the web");
        }
        return signIn(u, p);
    }

    /** Facebook, Google and ticket sign-in: the token must be "token-" + the id. */
    private JsonObject social(String id, String token, String idKey, String unknownCode) throws ApiError {
        // A token is accepted if it equals "token-" plus the id; no Facebook or Google service is
        // asked to verify it.
        if (id == null || id.isEmpty() || !("token-" + id).equals(token)) {
            throw new ApiError(401, "DC_100", "invalid token");
        }
        for (JsonObject u : users.values()) {
            if (str(u, idKey).equals(id)) {
                return signIn(u, new HashMap<>());
            }
        }
        throw new ApiError(404, unknownCode, "no account for " + id + ": registration required");
    }

    // ---- content

    /** A locker or rental entry of the user (or a child episode of one), by rights id or cid. */
    private JsonObject entry(JsonObject u, String rid, String cid) throws ApiError {
        for (String list : new String[] { "locker", "rentals" }) {
            for (JsonElement e : u.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                if (rid != null && !rid.isEmpty() ? str(o, "rights_id").equals(rid)
                        : cid != null && str(o, "cid").equals(cid)) {
                    return o;
                }
                JsonArray kids = titles.get(str(o, "cid")).getAsJsonArray("children");
                for (int i = 0; kids != null && i < kids.size(); i++) {
                    String kcid = str(kids.get(i).getAsJsonObject(), "cid");
                    if (rid != null && rid.equals(str(o, "rights_id") + "-" + kcid)) {
                        if (!o.has("child_" + kcid)) {
                            JsonObject child = new JsonObject();
                            child.addProperty("rights_id", rid);
                            child.addProperty("cid", kcid);
                            o.add("child_" + kcid, child);
                        }
                        return o.getAsJsonObject("child_" + kcid);
                    }
                }
            }
        }
        throw new ApiError(404, "DC_404", "no rights to this title");
    }

    /** A copy of the title with its image paths made absolute. */
    private JsonObject title(String cid, String base) {
        JsonObject c = titles.get(cid).deepCopy();
        List<JsonElement> urls = new ArrayList<>();
        if (c.has("asset_list")) {
            c.getAsJsonArray("asset_list").forEach(urls::add);
        }
        if (c.has("video_asset")) {
            c.getAsJsonArray("video_asset").forEach(v -> v.getAsJsonObject().getAsJsonArray("media_list").forEach(urls::add));
        }
        for (JsonElement e : urls) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "url").startsWith("/")) {
                a.addProperty("url", base + str(a, "url"));
            }
        }
        return c;
    }

    /** The content object the parsers read: the title with the user's rights on it. */
    private JsonObject contentJson(JsonObject entry, String base) {
        JsonObject c = title(str(entry, "cid"), base);
        String rid = str(entry, "rights_id");
        c.addProperty("rights_id", rid);
        c.addProperty("rights_type", entry.has("rights_type") ? str(entry, "rights_type") : "DC");
        c.addProperty("date_added", str(entry, "date_added"));
        JsonArray loc = new JsonArray();
        JsonObject l = new JsonObject();
        l.addProperty("media_profile", str(c, "delivery_format"));
        l.addProperty("location", base + "/watch/" + rid);
        loc.add(l);
        c.add("stream_web_loc", loc);
        JsonArray kids = c.getAsJsonArray("children");
        for (int i = 0; kids != null && i < kids.size(); i++) {
            JsonObject k = kids.get(i).getAsJsonObject();
            k.addProperty("rights_id", rid + "-" + str(k, "cid"));
            JsonObject ke = entry.getAsJsonObject("child_" + str(k, "cid"));
            if (ke != null && ke.has("play_position")) {
                k.add("play_position", ke.get("play_position"));
            }
        }
        return c;
    }

    private boolean matches(JsonObject c, Map<String, String> p, boolean offer) {
        String ctype = p.get("ctype");
        if (!any(ctype)) {
            String release = offer ? ymd(str(c, "ofr_release_date")) : str(c, "release_date");
            boolean out = release.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) <= 0;
            if ("AVAILABLE_NOW".equalsIgnoreCase(ctype) ? !out
                    : "COMING_SOON".equalsIgnoreCase(ctype) ? out : !ctype.equalsIgnoreCase(str(c, "type"))) {
                return false;
            }
        }
        // The app's lists send their type filter (FEATURE, SEASON) in the studio slot.
        if (!any(p.get("studio")) && !p.get("studio").equalsIgnoreCase(str(c, "studio"))
                && !p.get("studio").equalsIgnoreCase(str(c, "type"))) {
            return false;
        }
        if (!any(p.get("subscription")) && !p.get("subscription").equalsIgnoreCase(str(c, "rights_type"))) {
            return false;
        }
        String search = p.get("search");
        if (search != null && !search.isEmpty()
                && !str(c, "name").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) {
            return false;
        }
        String genres = p.get("genres");
        if (genres != null && !genres.isEmpty()) {
            JsonArray g = c.getAsJsonArray("genre_list");
            for (int i = 0; g != null && i < g.size(); i++) {
                if (("," + genres + ",").toLowerCase(Locale.ROOT).contains(
                        "," + str(g.get(i).getAsJsonObject(), "type").toLowerCase(Locale.ROOT) + ",")) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /** MM-dd-yyyy (offer dates) as yyyy-MM-dd, for comparing. */
    private static String ymd(String mdy) {
        return mdy.length() == 10 ? mdy.substring(6) + "-" + mdy.substring(0, 5) : mdy;
    }

    private static void sort(List<JsonObject> l, String sort, boolean offer) {
        if (sort == null || sort.isEmpty()) {
            return;
        }
        Comparator<JsonObject> c = sort.contains("ALPHABET")
                ? Comparator.comparing((JsonObject o) -> str(o, "name").toLowerCase(Locale.ROOT))
                : sort.contains("DATE_ADDED") ? Comparator.comparing((JsonObject o) -> str(o, "date_added"))
                : sort.contains("DATE") ? Comparator.comparing((JsonObject o) ->
                        offer ? ymd(str(o, "ofr_release_date")) : str(o, "release_date")) : null;
        if (c != null) {
            l.sort(sort.endsWith("DESC") ? c.reversed() : c);
        }
    }

    /** Sorts, pages and wraps a list the way the list parsers read it. */
    private static JsonObject page(List<JsonObject> l, Map<String, String> p, String wrapper, boolean offer) {
        sort(l, p.get("sort"), offer);
        int start = Math.max(0, Integer.parseInt(p.getOrDefault("start", "0")));
        int count = Integer.parseInt(p.getOrDefault("count", "0"));
        int end = count > 0 ? Math.min(l.size(), start + count) : l.size();
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) {
            JsonObject w = new JsonObject();
            w.add(wrapper, l.get(i));
            list.add(w);
        }
        JsonObject r = new JsonObject();
        r.add("result_list", list);
        r.addProperty("start", start);
        r.addProperty("total", l.size());
        return r;
    }

    private JsonObject locker(JsonObject u, Map<String, String> p, String base) {
        List<JsonObject> l = new ArrayList<>();
        boolean relink = relinkRequired(u);
        // the UV locker cannot be read while the account must link it again
        for (JsonElement e : relink ? new JsonArray() : u.getAsJsonArray("locker")) {
            JsonObject c = contentJson(e.getAsJsonObject(), base);
            if (matches(c, p, false)) {
                l.add(c);
            }
        }
        JsonObject r = page(l, p, "user_collection", false);
        String s = str(u, "uv_sync_status");
        r.addProperty("uv_sync_status", s.isEmpty() ? "COMPLETE" : s);
        r.addProperty("uv_relink_required", relink);
        return r;
    }

    private JsonObject rentals(JsonObject u, Map<String, String> p, String base) {
        List<JsonObject> l = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonElement e : u.getAsJsonArray("rentals")) {
            JsonObject en = e.getAsJsonObject();
            long ends = en.has("clock_started") ? en.get("clock_started").getAsLong() + en.get("rental_hours").getAsLong() * 3600000L
                    : now + en.get("window_days").getAsLong() * 86400000L;
            if (ends > now) {
                JsonObject c = contentJson(en, base);
                c.addProperty("expiry_mins", (ends - now) / 60000);
                l.add(c);
            }
        }
        return page(l, p, "user_rental", false);
    }

    private JsonObject offerJson(JsonObject offer, String base) {
        JsonObject o = title(str(offer, "cid"), base);
        o.remove("children");
        for (String k : offer.keySet()) {
            o.add(k, offer.get(k));
        }
        return o;
    }

    private JsonObject catalog(Map<String, String> p, String base) {
        List<JsonObject> l = new ArrayList<>();
        String country = p.get("country");
        for (JsonObject offer : offers.values()) {
            JsonObject o = offerJson(offer, base);
            JsonArray dist = o.getAsJsonArray("distribution_country_list");
            boolean here = country == null || country.isEmpty() || dist == null
                    || dist.contains(new com.google.gson.JsonPrimitive(country.toUpperCase(Locale.ROOT)));
            if (here && matches(o, p, true)) {
                l.add(o);
            }
        }
        l.sort(Comparator.comparing((JsonObject o) -> str(o, "guid")));
        JsonObject r = page(l, p, "content", true);
        r.addProperty("system_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
        return r;
    }

    private JsonObject findOffer(Map<String, String> p) throws ApiError {
        String guid = p.get("guid"), cid = p.get("cid");
        for (JsonObject o : offers.values()) {
            if (guid != null && !guid.isEmpty() ? str(o, "guid").equals(guid) : str(o, "cid").equals(cid)) {
                return o;
            }
        }
        throw new ApiError(404, "DC_404", "no such offer");
    }

    // ---- redemption

    private JsonObject code(Map<String, String> p) throws ApiError {
        JsonObject c = codes.get(need(p, "token").trim().toUpperCase(Locale.ROOT));
        if (c == null) {
            throw new ApiError(404, "DC_200", "unknown code");
        }
        if (c.has("used_by")) {
            throw new ApiError(409, "DC_201", "code already redeemed");
        }
        String guid = p.get("guid");
        if (guid != null && !guid.isEmpty() && !guid.equals(str(c, "guid"))) {
            throw new ApiError(400, "DC_202", "code is for another offer");
        }
        return c;
    }

    private JsonObject validate(Map<String, String> p, String base) throws ApiError {
        JsonObject o = offerJson(offers.get(str(code(p), "guid")), base);
        JsonObject r = new JsonObject();
        for (String k : new String[] { "asset_list", "name", "offer_type", "content_provider", "user_consent_key",
                "short_synopsis", "geo_ip_check", "distribution_country_list", "guid", "short_name" }) {
            if (o.has(k)) {
                r.add(k, o.get(k));
            }
        }
        return r;
    }

    private JsonObject consume(JsonObject u, Map<String, String> p) throws ApiError {
        JsonObject code = code(p);
        JsonObject t = titles.get(str(offers.get(str(code, "guid")), "cid"));
        code.addProperty("used_by", str(u, "user_id"));
        JsonObject e = owned(u, str(t, "cid"));
        if (e == null) {
            e = new JsonObject();
            e.addProperty("rights_id", "r-" + str(u, "user_id") + "-" + (++seq));
            e.addProperty("cid", str(t, "cid"));
            e.addProperty("date_added", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
            e.addProperty("opt_in", "true".equals(p.get("opt_in")));
            u.getAsJsonArray("locker").add(e);
        }
        String rid = str(e, "rights_id");
        JsonObject r = new JsonObject();
        for (String k : new String[] { "type", "delivery_format", "studio", "physical_asset_list", "asset_list",
                "flx_movie_id", "name", "short_synopsis", "long_synopsis", "num_of_downloads", "can_stream",
                "can_download", "chrome_cast", "runtime" }) {
            if (t.has(k)) {
                r.add(k, t.get(k));
            }
        }
        r.addProperty("rights_type", "DC");
        JsonArray cids = new JsonArray();
        cids.add(str(t, "cid"));
        r.add("cid_list", cids);
        JsonArray rids = new JsonArray();
        rids.add(rid);
        r.add("rights_id_list", rids);
        return r;
    }

    /** The user's locker entry of the title (one a title), or null. */
    private static JsonObject owned(JsonObject u, String cid) {
        for (JsonElement e : u.getAsJsonArray("locker")) {
            if (str(e.getAsJsonObject(), "cid").equals(cid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- streams and downloads

    private JsonObject stream(JsonObject u, String id) throws ApiError {
        JsonObject s = streams.get(id);
        if (s == null || !str(s, "user_id").equals(str(u, "user_id"))) {
            throw new ApiError(404, "DC_404", "no such stream");
        }
        return s;
    }

    private JsonObject asset(String cid, String def, String transfer, String device, String lasp, String base,
            String file) {
        JsonObject a = new JsonObject();
        a.addProperty("profile", def);
        a.addProperty("media_transfer", transfer);
        a.addProperty("drm", "CHROMECAST".equals(device) ? "PLAYREADY" : "WIDEVINE");
        a.addProperty("drm_server_url", base + "/drmlicense/widevine/" + cid);
        a.addProperty("drm_ack_server_url", base + "/drmlicense/ack/" + cid);
        a.addProperty("lasp", lasp == null || lasp.isEmpty() ? "WB" : lasp);
        a.addProperty("playback_params", "");
        a.addProperty("bitrate_profile", "fixed");
        a.addProperty("bitrate", "HD".equals(def) ? 3000 : 1200);
        a.addProperty("clas_content_id", cid);
        a.addProperty("file_location", base + "/media/" + file);
        JsonObject t = titles.get(cid);
        issued.put(base + "/media/" + file, str(a, "lasp").equals(str(t, "refuse_lasp")) ? "" : str(a, "lasp"));
        a.addProperty("wv_portal_key", "portal");
        a.addProperty("wv_device_id_key", "device");
        return a;
    }

    private JsonObject captions(JsonObject r, String base, String cid) {
        JsonArray cc = new JsonArray();
        JsonObject c = new JsonObject();
        c.addProperty("language", "en_US");
        c.addProperty("url", base + "/media/" + cid + "-en.vtt");
        cc.add(c);
        r.add("available_closed_captions_list", cc);
        return r;
    }

    private JsonObject streamStart(JsonObject u, Map<String, String> p, String base) throws ApiError {
        String rid = need(p, "rights_id");
        JsonObject e = entry(u, rid, null);
        int open = 0;
        for (JsonObject s : streams.values()) {
            open += str(s, "user_id").equals(str(u, "user_id")) ? 1 : 0;
        }
        if (open >= MAX_STREAMS) {
            throw new ApiError(409, "DC_301", "too many streams at once");
        }
        String def = p.getOrDefault("definition", "SD");
        String id = "s-" + (++seq);
        JsonObject s = new JsonObject();
        s.addProperty("user_id", str(u, "user_id"));
        s.addProperty("rights_id", rid);
        streams.put(id, s);
        JsonObject a = asset(str(e, "cid"), def, "STREAMING", p.get("device"), p.get("lasp"), base,
                str(e, "cid") + ".mp4?stream_id=" + id);
        a.addProperty("stream_id", id);
        a.addProperty("heartbeat_url", base + "/api/stream/heartbeat");
        a.addProperty("heartbeat_pollin_secs", 60);
        JsonObject r = new JsonObject();
        r.addProperty("cid", str(e, "cid"));
        r.addProperty("rights_id", rid);
        r.addProperty("media_profile", def);
        r.addProperty("has_rental_clock_ticked", e.has("clock_started"));
        JsonArray list = new JsonArray();
        list.add(a);
        r.add("stream_asset_list", list);
        r.addProperty("last_watched", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()));
        r.addProperty("play_position", e.has("play_position") ? e.get("play_position").getAsInt() : 0);
        return captions(r, base, str(e, "cid"));
    }

    private JsonObject rentalClock(JsonObject u, String rid) throws ApiError {
        JsonObject e = entry(u, rid, null);
        if (!e.has("rental_hours")) {
            throw new ApiError(400, "DC_405", "not a rental");
        }
        if (!e.has("clock_started")) {
            e.addProperty("clock_started", System.currentTimeMillis());
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(e.get("clock_started").getAsLong() + e.get("rental_hours").getAsLong() * 3600000L);
        JsonObject r = new JsonObject();
        r.addProperty("year", c.get(Calendar.YEAR));
        r.addProperty("month", c.get(Calendar.MONTH));
        r.addProperty("dayOfMonth", c.get(Calendar.DAY_OF_MONTH));
        r.addProperty("hourOfDay", c.get(Calendar.HOUR_OF_DAY));
        r.addProperty("minute", c.get(Calendar.MINUTE));
        r.addProperty("second", c.get(Calendar.SECOND));
        return r;
    }

    private JsonObject downloadStart(JsonObject u, Map<String, String> p, String base) throws ApiError {
        String rid = need(p, "rights_id");
        JsonObject e = entry(u, rid, null);
        JsonObject t = titles.get(str(e, "cid"));
        int used = 0;
        for (JsonObject d : downloads.values()) {
            used += str(d, "rights_id").equals(rid) ? 1 : 0;
        }
        int allowed = t != null && t.has("num_of_downloads") ? t.get("num_of_downloads").getAsInt() : 5;
        if (t != null && t.has("can_download") && !t.get("can_download").getAsBoolean() || used >= allowed) {
            throw new ApiError(409, "DC_501", "no download left for this title");
        }
        String def = p.getOrDefault("definition", "SD");
        String id = "d-" + (++seq);
        JsonObject d = new JsonObject();
        d.addProperty("user_id", str(u, "user_id"));
        d.addProperty("rights_id", rid);
        downloads.put(id, d);
        JsonObject a = asset(str(e, "cid"), def, "DOWNLOAD", "ANDROID", null, base,
                str(e, "cid") + "-download.mp4?download_id=" + id);
        a.addProperty("download_id", id);
        JsonObject r = new JsonObject();
        r.addProperty("rights_id", rid);
        r.addProperty("media_profile", def);
        JsonArray list = new JsonArray();
        list.add(a);
        r.add("download_asset_list", list);
        return captions(r, base, str(e, "cid"));
    }
}
