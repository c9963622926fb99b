/*
 * Runs sign-in, account, password-reset, geo-IP and UV sync-status calls against the back end. The
 * sign-in and detail calls block and throw, so callers run them off the main thread; the rest post
 * to a Worker and report through a ResultListener. The sign-in calls use POST without the token
 * because no session exists yet, while detail and sync status send it. checkGeoIP stores the
 * client language and country before returning, so the listener runs after they are set.
 */
package net.elrorix.android.data.dao;

import java.util.Locale;
import java.util.concurrent.Callable;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.dao.common.AbstractDAO;
import net.elrorix.android.data.parser.FacebookUserParser;
import net.elrorix.android.data.parser.GenericParser;
import net.elrorix.android.data.parser.GeoParser;
import net.elrorix.android.data.parser.GoogleUserParser;
import net.elrorix.android.data.parser.UVSyncStatusParser;
import net.elrorix.android.data.parser.UserParser;
import net.elrorix.android.model.flixmodel.User;
import net.elrorix.android.service.ElrorixAPI;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.concurrent.Worker;

import org.json.JSONObject;

/**
 * Sign-in, account details, password reset, geo-IP country and UV sync status. The User calls are
 * synchronous (run them on a Worker); the parsers store the session in ElrorixApplication.
 */
public class UserDao extends AbstractDAO {

    /**
     * The POST puts the credentials in the form body rather than the URL.
     */
    public static User login(String user, String pass, boolean consentsAccepted) throws Exception {
        return (User) getResultFieldFromURL(ElrorixAPI.getLoginUrl(user, pass, consentsAccepted), new UserParser(),
                true, true, false);
    }

    public static User loginFBUser(String fbUserId, String fbAccessToken, boolean consents) throws Exception {
        return (User) getResultFieldFromURL(ElrorixAPI.getFacebookLoginUrl(fbUserId, fbAccessToken, consents),
                new FacebookUserParser(), true, true, false);
    }

    /** A Google account with no account here comes back as a User carrying the error code DC_123. */
    public static User loginGoogleUser(String gUserId, String gAccessToken, boolean consents) throws Exception {
        try {
            return (User) getResultFieldFromURL(ElrorixAPI.getGoogleLoginUrl(gUserId, gAccessToken, consents),
                    new GoogleUserParser(), true, true, false);
        } catch (DaoException e) {
            // Any other code, including the null code of a SERVER_DATA failure, is rethrown
            // unchanged.
            if (!"DC_123".equals(e.getErrorCodeString())) {
                throw e;
            }
            // Builds the User from a JSON object holding only user_id, so only what
            // GoogleUserParser reads from that field is set.
            User user = new GoogleUserParser().parse(new JSONObject().put("user_id", gUserId));
            user.setErrorCode(e.getErrorCodeString());
            return user;
        }
    }

    public static User loginWithUSElrorixInfo(String ticketUserId, String ticketPlatformId) throws Exception {
        return (User) getResultFieldFromURL(ElrorixAPI.getTicketLoginUrl(ticketUserId, ticketPlatformId),
                new UserParser(), true, true, false);
    }

    /**
     * A GET with the token; uvLinked is only passed through into the URL.
     */
    public static User getUserDetail(boolean uvLinked) throws Exception {
        return (User) getResultFieldFromURL(ElrorixAPI.getUserDetailUrl(uvLinked), new UserParser(), false, true,
                true);
    }

    public static void resetUserPassword(final String email, ResultListener<Boolean> l) {
        Worker.execute(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A POST without the token, since the user cannot sign in.
                return (Boolean) getResultFieldFromURL(ElrorixAPI.getResetPasswordUrl(email), new GenericParser(),
                        true, true, false);
            }
        }, l);
    }

    /** Hands out the country of the device's address; the client country is stored first. */
    public static void checkGeoIP(ResultListener<String> l) {
        Worker.execute(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Sends no device parameters and no token, so it can run before sign-in and before
                // a country is known.
                Locale locale = (Locale) getResultFieldFromURL(ElrorixAPI.getGeoIPUrl(), new GeoParser(), false,
                        false, false);
                // Both codes are stored before the country is returned, so the listener can rely
                // on them.
                ElrorixApplication.setClientLanguageCode(locale.getLanguage());
                ElrorixApplication.setClientCountryCode(locale.getCountry());
                return locale.getCountry();
            }
        }, l);
    }

    /** True once the UV sync is no longer in progress. */
    public static void getUserSyncStatus(ResultListener<Boolean> l) {
        Worker.execute(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A GET with the token; the Boolean comes from UVSyncStatusParser.
                return (Boolean) getResultFieldFromURL(ElrorixAPI.getSyncStatusUrl(), new UVSyncStatusParser(),
                        false, true, true);
            }
        }, l);
    }
}
