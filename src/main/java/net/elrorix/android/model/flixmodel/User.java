/*
 * Holds the parts of a login answer the app reads back: the auth token, first and last name, user
 * id and whether uv is linked. These fields are fixed at construction, and errorCode is the only
 * one that can change afterwards. The shorter constructor passes a null country and birthday to
 * the full one, which stores just these fields.
 */
package net.elrorix.android.model.flixmodel;

import java.util.List;
import java.util.Locale;

/**
 * A signed-in user as the back end describes it (the profile fields themselves are kept by
 * ElrorixApplication); errorCode carries a warning of the login answer.
 */
public class User {
    private final String authToken;
    private final String firstName;
    private final String lastName;
    private final String userId;
    private final boolean uvLinked;
    /**
     * Starts as null and is set afterwards when the login answer carries a warning; null means
     * there is no warning.
     */
    private String errorCode;

    public User(String authToken, String email, String firstName, String lastName, String userId,
            String[] sources, Locale locale, boolean uvLinkPrompt, boolean uvLinked, List<String> touCountries,
            String uvPrimaryEmail, String audioPref, String subtitlePref, List<String> consents) {
        // Delegates to the full constructor with country and birthday set to null.
        this(authToken, email, firstName, lastName, userId, null, null, sources, locale, uvLinkPrompt, uvLinked,
                touCountries, uvPrimaryEmail, audioPref, subtitlePref, consents);
    }

    public User(String authToken, String email, String firstName, String lastName, String userId, String country,
            String birthday, String[] sources, Locale locale, boolean uvLinkPrompt, boolean uvLinked,
            List<String> touCountries, String uvPrimaryEmail, String audioPref, String subtitlePref,
            List<String> consents) {
        this.authToken = authToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userId = userId;
        this.uvLinked = uvLinked;
    }

    public String getAuth_token() {
        return authToken;
    }

    public String getFirst_name() {
        return firstName;
    }

    public String getLast_name() {
        return lastName;
    }

    public String getUser_id() {
        return userId;
    }

    public boolean isUvLinked() {
        return uvLinked;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
