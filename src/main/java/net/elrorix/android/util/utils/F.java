/*
 * Exposes platform version constants and picks the API and CDN base URLs from
 * ElrorixApplication.getAppEnvironment(). Both getters read the mode on every call, so a change of
 * environment affects the next request. In LOCAL_MODE both return the same stored site. Every mode
 * not matched, including UNDEFINITED and PRODUCTION_MODE, falls to the production base.
 */
package net.elrorix.android.util.utils;

import android.os.Build;

import net.elrorix.android.ElrorixApplication;

/**
 * Platform facts and the back-end bases of the current environment mode. LOCAL_MODE uses the site
 * stored from the change_env deep link; the other hosts are not part of this source.
 */
public final class F {
    /**
     * Read once when the class initializes.
     */
    public static final int API_LEVEL = Build.VERSION.SDK_INT;
    public static final String ANDROID_VERSION = Build.VERSION.RELEASE;

    private static final String PRODUCTION_BASE = "https://www.production.invalid";
    private static final String DEV_BASE = "https://www.dev.invalid";
    private static final String QA_BASE = "https://www.qa.invalid";
    private static final String PRODUCTION_CDN = "https://cdn.production.invalid";
    private static final String DEV_CDN = "https://cdn.dev.invalid";
    private static final String QA_CDN = "https://cdn.qa.invalid";

    private F() {
    }

    public static String getBaseURL() {
        switch (ElrorixApplication.getAppEnvironment()) {
            case LOCAL_MODE:
                return ElrorixApplication.getLocalServerSite();
            case DEV_MODE:
                return DEV_BASE;
            case QA_MODE:
                return QA_BASE;
            // Also reached by UNDEFINITED, so an unset mode talks to production.
            default:
                return PRODUCTION_BASE;
        }
    }

    public static String getCloudFrontBaseUrl() {
        switch (ElrorixApplication.getAppEnvironment()) {
            case LOCAL_MODE:
                return ElrorixApplication.getLocalServerSite();
            case DEV_MODE:
                return DEV_CDN;
            case QA_MODE:
                return QA_CDN;
            // Mirrors getBaseURL case for case, so API and CDN always point at the same
            // environment.
            default:
                return PRODUCTION_CDN;
        }
    }
}
