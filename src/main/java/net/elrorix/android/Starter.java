/*
 * Starts the app's screens. Details screens read their content from ElrorixApplication's current
 * content, the cast player from the current playable content (or its "rights_id" extra), the web
 * views their page from "FLIX_URL". Request codes are the ones the callers' onActivityResult
 * handle: 104/105 registration, 110 consents, 1401 UV linking, 1403 repermission, 1405 UV relink.
 */
package net.elrorix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;

import java.net.URLEncoder;
import java.util.List;

import net.elrorix.android.model.flixmodel.AbstractVideoAssetContent;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.service.ElrorixAPI;
import net.elrorix.android.util.TabletUtils;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.view.CastPlayerActivity;
import net.elrorix.android.view.CountryGateViewActivity;
import net.elrorix.android.view.Elrorix;
import net.elrorix.android.view.EpisodesDetailsAvtivity;
import net.elrorix.android.view.FagdangoConsentsWebViewActivity;
import net.elrorix.android.view.ManageUVWebViewActivity;
import net.elrorix.android.view.MovieDetailsActivity;
import net.elrorix.android.view.RegisterWebViewActivity;
import net.elrorix.android.view.RepermissionWebViewActivity;
import net.elrorix.android.view.SeasonDetailsActivity;
import net.elrorix.android.view.UVLinkingWebViewActivity;
import net.elrorix.android.view.bootstrap.BootstrapActivity;
import net.elrorix.android.view.tablet.MovieDetailsActivityTablet;
import net.elrorix.android.view.tablet.SeasonDetailsActivityTablet;

import org.json.JSONObject;

public final class Starter {
    public static final int REGISTRATION_US_ELRORIX_REQUEST = 104;
    public static final int REGISTRATION_REQUEST = 105;
    public static final int CONSENTS_REQUEST = 110;
    public static final int UV_LINKING_REQUEST = 1401;
    public static final int REPERMISSION_REQUEST = 1403;
    public static final int UV_RELINK_REQUEST = 1405;
    /**
     * The result code for the external browser, handled like the other request codes by the
     * caller's onActivityResult.
     */
    public static final int BROWSER_REQUEST = 1406;

    private Starter() {
    }

    public static void launchBootstrapActivity(Context context) {
        Intent i = new Intent(context, BootstrapActivity.class);
        // Clearing the task makes the bootstrap screen the only one in the back stack, so back
        // cannot return to earlier screens.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    /** The home screen. */
    public static void launchFlixterActivity(Context context) {
        Intent i = new Intent(context, Elrorix.class);
        // NEW_TASK allows the home screen to be started from a context that is not an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void launchCountryGateActivity(Context context) {
        Intent i = new Intent(context, CountryGateViewActivity.class);
        // Android requires NEW_TASK when starting an activity from a non-activity context, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    /** The details screen for a content: a season or series lists its children, an episode or movie shows itself. */
    public static Class<? extends Activity> getTitleDetailActivityClass(ContentLocker content, boolean tablet) {
        // Season and series are checked before episode, so a content flagged as both goes to the
        // season screen; on tablets an episode uses the tablet movie screen.
        if (content.isSeason() || content.isSeries()) {
            return tablet ? SeasonDetailsActivityTablet.class : SeasonDetailsActivity.class;
        } else if (content.isEpisode()) {
            return tablet ? MovieDetailsActivityTablet.class : EpisodesDetailsAvtivity.class;
        }
        return tablet ? MovieDetailsActivityTablet.class : MovieDetailsActivity.class;
    }

    public static void launchTitleDetailActivity(ContentLocker content, Activity activity) {
        if (content == null || activity == null) {
            ElrorixLogger.w("FlxMain", "Starter.launchTitleDetailActivity: no content or activity");
            return;
        }
        // The details screens take their content at construction through getContentForActivity.
        ElrorixApplication.setCurrentContent(content);
        activity.startActivity(new Intent(activity, getTitleDetailActivityClass(content, TabletUtils.isTablet())));
    }

    public static void launchCastTrailerPlayer(Activity activity, AbstractVideoAssetContent content, Handler handler) {
        // Offline, the caller learns of it only through message 0 on its handler, if it gave one,
        // and no screen starts.
        if (!ElrorixApplication.isConnected()) {
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
            return;
        }
        Intent i = new Intent(activity, CastPlayerActivity.class);
        // A locker content becomes the current playable content and sends its cast trailer URL;
        // any other non-null content sends only its trailer URL, and null content starts the
        // player with neither extra.
        if (content instanceof ContentLocker) {
            ContentLocker locker = (ContentLocker) content;
            ElrorixApplication.setCurrentPlayableContent(locker);
            i.putExtra("rights_id", locker.getRightsId());
            i.putExtra("trailer_url", locker.getCastTrailerURL());
        } else if (content != null) {
            i.putExtra("trailer_url", content.getTrailerURL());
        }
        activity.startActivity(i);
    }

    /** Hands the content over to the cast player; without a connection the handler gets message 0. */
    public static void launchCastPlayer(Activity activity, ContentLocker content, Handler handler) {
        // A missing content is treated like no connection: the handler gets message 0 and nothing
        // starts.
        if (!ElrorixApplication.isConnected() || content == null) {
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
            return;
        }
        // Set before the player starts because the cast player reads its content from the
        // application rather than only from the intent.
        ElrorixApplication.setCurrentPlayableContent(content);
        Intent i = new Intent(activity, CastPlayerActivity.class);
        i.putExtra("rights_id", content.getRightsId());
        activity.startActivity(i);
    }

    public static void launchBrowserForResult(String url, Activity activity) {
        // The URL is handed to whichever app handles ACTION_VIEW for it, and its return arrives as
        // BROWSER_REQUEST.
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), BROWSER_REQUEST);
    }

    /**
     * Every web view screen started here reads its page from the FLIX_URL extra set by this
     * helper.
     */
    private static Intent webView(Context context, Class<?> target, String url) {
        Intent i = new Intent(context, target);
        i.putExtra("FLIX_URL", url);
        return i;
    }

    /** A javascript: URL that hands the JSON to the page once it has loaded. */
    private static String bridge(String json) {
        // JSONObject.quote turns the JSON into a quoted JavaScript string literal, for example
        // {"a":1} becomes "{\"a\":1}", so its quotes cannot end the call early.
        return "javascript:FLX.NativeBridge.setRedemptionResponse(" + JSONObject.quote(json) + ");";
    }

    /**
     * Shared by the registration launchers, so every variant opens the register URL with the same
     * JSON_STRING extra and differs only in its extra values and request code.
     */
    private static Intent register(Context context, String json) {
        Intent i = webView(context, RegisterWebViewActivity.class, ElrorixAPI.getRegisterUrl());
        i.putExtra("JSON_STRING", json);
        return i;
    }

    public static void launchRegisterWebView(Activity activity, String json) {
        activity.startActivityForResult(register(activity, json), REGISTRATION_REQUEST);
    }

    public static void launchRegisterWebView(Fragment fragment, String json) {
        // The fragment's activity is the intent's context, while the result is delivered to the
        // fragment itself.
        fragment.startActivityForResult(register(fragment.getActivity(), json), REGISTRATION_REQUEST);
    }

    public static void launchRegisterWebView(Activity activity, String json, boolean facebookRegistration,
            String facebookValues) {
        Intent i = register(activity, json);
        i.putExtra(RegisterWebViewActivity.FACEBOOK_REG_KEY, facebookRegistration);
        i.putExtra(RegisterWebViewActivity.FACEBOOK_USER_VALUES, facebookValues);
        activity.startActivityForResult(i, REGISTRATION_REQUEST);
    }

    public static void launchRegisterWebViewUSElrorix(Activity activity, String json, String user, String password) {
        Intent i = register(activity, json);
        i.putExtra(RegisterWebViewActivity.EMAIL_LOGIN, user);
        i.putExtra(RegisterWebViewActivity.PASSWORD_LOGIN, password);
        // This variant reports under request code 104 instead of 105, so the caller can tell a
        // login-with-credentials registration apart.
        activity.startActivityForResult(i, REGISTRATION_US_ELRORIX_REQUEST);
    }

    private static Intent uvLinking(Context context, String json) {
        Intent i = webView(context, UVLinkingWebViewActivity.class, ElrorixAPI.getUVLinkingUrl());
        // With no JSON the page gets no bridge call and loads on its own.
        if (json != null) {
            i.putExtra("JAVA_NATIVEBRIDGE", bridge(json));
        }
        return i;
    }

    /** The result goes to the fragment when there is one. */
    public static void launchUVLinkingWebView(Activity activity, Fragment fragment, String json) {
        // Starting from the fragment routes the result to the fragment's onActivityResult;
        // otherwise the activity receives it.
        if (fragment != null) {
            launchUVLinkingWebView(fragment, json);
        } else {
            activity.startActivityForResult(uvLinking(activity, json), UV_LINKING_REQUEST);
        }
    }

    public static void launchUVLinkingWebView(Fragment fragment, String json) {
        fragment.startActivityForResult(uvLinking(fragment.getActivity(), json), UV_LINKING_REQUEST);
    }

    public static void launchRepermissionWebView(Fragment fragment, String json, List<String> distributionCountries) {
        StringBuilder countries = new StringBuilder();
        // Joins the countries with commas, for example US and CA give "US,CA"; a null or empty
        // list gives an empty value.
        for (int n = 0; distributionCountries != null && n < distributionCountries.size(); n++) {
            countries.append(n > 0 ? "," : "").append(distributionCountries.get(n));
        }
        String url = ElrorixAPI.getRepermissionUrl();
        try {
            // Uses "&" when the URL already has a query and "?" otherwise; the encoded comma makes
            // "US,CA" become "countries=US%2CCA".
            url += (url.indexOf('?') < 0 ? "?" : "&") + "countries=" + URLEncoder.encode(countries.toString(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        Intent i = webView(fragment.getActivity(), RepermissionWebViewActivity.class, url);
        if (json != null) {
            i.putExtra("JAVA_NATIVEBRIDGE", bridge(json));
        }
        fragment.startActivityForResult(i, REPERMISSION_REQUEST);
    }

    private static Intent uvRelink(Context context) {
        String url = ElrorixApplication.getElrorixConfig() != null
                ? ElrorixApplication.getElrorixConfig().getUVManageLink() : null;
        // A missing link or a relative path starting with "/" is replaced by the full manage URL
        // from the API.
        if (url == null || url.startsWith("/")) {
            url = ElrorixAPI.getManageUvURL();
        }
        Intent i = webView(context, ManageUVWebViewActivity.class, url);
        // Lets the manage screen offer a cancel action.
        i.putExtra("can_cancel", true);
        return i;
    }

    public static void launchUVRelinkWebViewActivity(Activity activity) {
        activity.startActivityForResult(uvRelink(activity), UV_RELINK_REQUEST);
    }

    public static void launchUVRelinkWebViewActivity(Fragment fragment) {
        fragment.startActivityForResult(uvRelink(fragment.getActivity()), UV_RELINK_REQUEST);
    }

    public static void launchFandangoConsentsWebView(Activity activity) {
        // Opens the consents page and reports under CONSENTS_REQUEST.
        activity.startActivityForResult(webView(activity, FagdangoConsentsWebViewActivity.class,
                ElrorixAPI.getConsentsUrl()), CONSENTS_REQUEST);
    }
}
