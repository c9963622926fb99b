/*
 * Loads images into views with Picasso. As its name says, its HTTP client accepts any TLS
 * certificate and host name (image hosts of the catalogue use certificates the device may not
 * trust). URLs that failed once are remembered and not asked again in this process.
 */
package net.elrorix.android.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.elrorix.android.model.flixmodel.PicassoBadUrl;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;

public final class PicassoTrustAll {
    /**
     * Built lazily by getInstance and shared by every load in the process.
     */
    private static Picasso sPicasso;
    /**
     * Kept apart from the Picasso instance so clearMemoryCache can empty it without rebuilding the
     * loader.
     */
    private static LruCache sMemoryCache;
    /**
     * Keyed by the failed URL's string form. The failure listener writes it and loadImageIntoView
     * reads it, possibly from different threads.
     */
    private static Map<String, PicassoBadUrl> sBadUrls = new ConcurrentHashMap<String, PicassoBadUrl>();

    private PicassoTrustAll() {
    }

    /**
     * Swaps in a fresh map rather than clearing the old one, so every URL that failed before is
     * requested again on its next load.
     */
    public static void initiateBadUrlHash() {
        sBadUrls = new ConcurrentHashMap<String, PicassoBadUrl>();
    }

    /**
     * Does nothing until the first load has created the cache.
     */
    public static synchronized void clearMemoryCache() {
        if (sMemoryCache != null) {
            sMemoryCache.clear();
        }
    }

    /**
     * Synchronized so that two threads making their first load still build only one Picasso. The
     * context given on that first call is the one the instance keeps.
     */
    private static synchronized Picasso getInstance(Context context) {
        if (sPicasso == null) {
            sMemoryCache = new LruCache(context);
            sPicasso = new Picasso.Builder(context).memoryCache(sMemoryCache)
                    .downloader(new UrlConnectionDownloader(context) {
                        @Override
                        protected HttpURLConnection openConnection(Uri uri) throws IOException {
                            HttpURLConnection connection = super.openConnection(uri);
                            // Plain HTTP connections are returned as opened; only HTTPS
                            // connections go through trustAll.
                            if (connection instanceof HttpsURLConnection) {
                                trustAll((HttpsURLConnection) connection);
                            }
                            return connection;
                        }
                    }).listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                            String url = uri.toString();
                            ElrorixLogger.w("FlxMain", "PicassoTrustAll: image failed " + url, e);
                            sBadUrls.put(url, new PicassoBadUrl(url));
                        }
                    }).build();
        }
        return sPicasso;
    }

    /**
     * Any setup failure is rethrown as an IOException, so the download fails the way a network
     * error would.
     */
    private static void trustAll(HttpsURLConnection connection) throws IOException {
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[] { new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            } }, null);
            connection.setSSLSocketFactory(ssl.getSocketFactory());
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** An empty or known-bad URL leaves the view as it is. */
    public static void loadImageIntoView(Context context, String url, ImageView view) {
        // A URL that failed earlier returns here before any request, so its view keeps whatever it
        // already shows.
        if (StringHelper.isEmpty(url) || view == null || sBadUrls.containsKey(url)) {
            return;
        }
        // The application context is passed so the process-wide Picasso never holds on to an
        // activity.
        getInstance(context.getApplicationContext()).load(url).into(view);
    }
}
