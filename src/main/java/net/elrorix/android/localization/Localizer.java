package net.elrorix.android.localization;

import android.content.res.Resources;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.service.ElrorixAPI;
import net.elrorix.android.util.HttpHelper;
import net.elrorix.android.util.utils.ElrorixLogger;

import org.json.JSONObject;

/**
 * The app's texts: a map from KEYS values to text for one locale, fetched from the back end and
 * kept in a file per locale, so the last texts are there offline. A key with no text reads as its
 * name in words (e.g. HEADER_LOGIN gives "Header login").
 */
public final class Localizer {

    /** BootstrapActivity's GET_ELRORIX_CONFIG_REQUEST, sent when loadTranslations is done. */
    private static final int TRANSLATIONS_DONE = 9082103;
    private static final String HTTP_DATE = "EEE, dd MMM yyyy kk:mm:ss z";

    /** Countries the back end has texts for, with their languages, the first the main one. */
    public enum Domains {
        US("en"), CA("en", "fr"), GB("en"), AU("en"), IE("en"), FR("fr"), BE("fr", "nl"), DE("de"), AT("de"),
        CH("de", "fr", "it"), ES("es"), MX("es"), IT("it"), NL("nl"), BR("pt");

        public final String[] languages;

        Domains(String... languages) {
            this.languages = languages;
        }

        /** null for a country with no texts. */
        public static Domains languagesFromCountry(String country) {
            for (Domains d : values()) {
                if (d.name().equalsIgnoreCase(country)) {
                    return d;
                }
            }
            return null;
        }
    }

    private static Map<String, String> sTexts;
    private static Locale sLocale = Locale.US;
    private static Locale sSystemLocale;

    private Localizer() {
    }

    public static String get(KEYS key) {
        Map<String, String> texts = sTexts;
        String s = texts == null ? null : texts.get(key.value);
        if (s != null) {
            return s;
        }
        String n = key.name().replace('_', ' ').toLowerCase(Locale.US);
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /** The text of a key the server names (e.g. a notification's text_key); null when unknown. */
    public static String getMessageForStringKey(String key) {
        Map<String, String> texts = sTexts;
        if (texts != null && texts.containsKey(key)) {
            return texts.get(key);
        }
        KEYS k = key == null ? null : KEYS.keyFromValue(key);
        return k == null ? null : get(k);
    }

    /** The opt-in text of a content provider, null when it has none. */
    public static String getStudioOptInString(String provider) {
        Map<String, String> texts = sTexts;
        return texts == null ? null : texts.get("provider-optIn-" + provider + "-0");
    }

    /**
     * Makes locale current and loads its kept texts. False when there are none and its language
     * has no texts on the back end either.
     */
    public static boolean initDefaultLocalization(Locale locale) {
        sSystemLocale = Resources.getSystem().getConfiguration().locale;
        Map<String, String> kept = readKept(locale);
        boolean known = kept != null || Locale.US.equals(locale);
        for (Domains d : Domains.values()) {
            for (String l : d.languages) {
                known |= l.equals(locale.getLanguage()) && d.name().equals(locale.getCountry());
            }
        }
        if (known) {
            sLocale = locale;
            sTexts = kept;
        }
        return known;
    }

    public static boolean isTextloaded() {
        return sTexts != null;
    }

    /** True when the system locale changed since the texts were chosen. */
    public static boolean isLocaleChanged() {
        return sSystemLocale != null && !sSystemLocale.equals(Resources.getSystem().getConfiguration().locale);
    }

    /**
     * On a background thread: follows a change of the system locale, fetches the texts of the
     * current locale unless the kept ones are still current, then sends 9082103 to handler.
     */
    public static void loadTranslations(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isLocaleChanged() || sSystemLocale == null) {
                        Locale system = Resources.getSystem().getConfiguration().locale;
                        if (!initDefaultLocalization(system)) {
                            initDefaultLocalization(Locale.US);
                        }
                        ElrorixApplication.setLocale(sLocale);
                    }
                    fetch(sLocale);
                } catch (Exception e) {
                    ElrorixLogger.e("FlxMain", "Localizer.loadTranslations", e);
                }
                handler.sendEmptyMessage(TRANSLATIONS_DONE);
            }
        }, "translations").start();
    }

    private static void fetch(Locale locale) throws Exception {
        String url = ElrorixAPI.getTranslationsUrl(locale.toString());
        SimpleDateFormat f = new SimpleDateFormat(HTTP_DATE, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, String> headers = new HashMap<String, String>();
        Date since = ElrorixApplication.getLocalizationLastModifiedDate(url);
        if (since != null && sTexts != null) {
            headers.put("If-Modified-Since", f.format(since));
        }
        HttpHelper.Response r = HttpHelper.request("GET", url, null, headers);
        if (r.code != HttpURLConnection.HTTP_OK) {
            return;
        }
        Map<String, String> texts = toMap(r.body);
        FileOutputStream out = new FileOutputStream(keptFile(locale));
        out.write(r.body.getBytes("UTF-8"));
        out.close();
        sTexts = texts;
        ElrorixApplication.setLocalizationLastModifiedDate(url, r.lastModified != null ? r.lastModified
                : f.format(new Date()));
    }

    private static File keptFile(Locale locale) {
        return new File(ElrorixApplication.getContext().getFilesDir(), "translations_" + locale + ".json");
    }

    private static Map<String, String> readKept(Locale locale) {
        try {
            File file = keptFile(locale);
            if (!file.exists()) {
                return null;
            }
            byte[] b = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            for (int n = 0; n < b.length;) {
                n += in.read(b, n, b.length - n);
            }
            in.close();
            return toMap(new String(b, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> toMap(String json) throws Exception {
        JSONObject jo = new JSONObject(json);
        Map<String, String> texts = new HashMap<String, String>();
        for (Iterator<String> it = jo.keys(); it.hasNext();) {
            String k = it.next();
            texts.put(k, jo.getString(k));
        }
        return texts;
    }
}
