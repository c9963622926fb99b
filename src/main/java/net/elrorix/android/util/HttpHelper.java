package net.elrorix.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP on HttpURLConnection: one request with its status, body and Last-Modified header,
 * and the size of a remote file.
 */
public final class HttpHelper {

    private static final int TIMEOUT_MS = 30000;

    private HttpHelper() {
    }

    public static final class Response {
        public final int code;
        public final String body;
        public final String lastModified;

        Response(int code, String body, String lastModified) {
            this.code = code;
            this.body = body;
            this.lastModified = lastModified;
        }
    }

    /**
     * Sends method to url with the given headers and, when body is not null, a form-encoded body.
     * Error statuses are returned with their body, not thrown.
     */
    public static Response request(String method, String url, String body, Map<String, String> headers)
            throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod(method);
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    if (h.getValue() != null) {
                        c.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0;) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            return new Response(code, buf.toString("UTF-8"), c.getHeaderField("Last-Modified"));
        } finally {
            c.disconnect();
        }
    }

    /** Content length from a HEAD request, -1 when the server does not tell. */
    public static long getRemoteFileSize(URL url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try {
            c.setRequestMethod("HEAD");
            c.setConnectTimeout(TIMEOUT_MS);
            c.getResponseCode();
            return c.getContentLengthLong();
        } finally {
            c.disconnect();
        }
    }
}
