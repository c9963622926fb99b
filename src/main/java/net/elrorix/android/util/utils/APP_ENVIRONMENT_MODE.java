package net.elrorix.android.util.utils;

/**
 * Back-end environment the app talks to. Stored in preferences with toString() (= name()) and
 * read back with envFromString, which also takes a deep-link segment in any case.
 */
public enum APP_ENVIRONMENT_MODE {
    UNDEFINITED, PRODUCTION_MODE, LOCAL_MODE, DEV_MODE, QA_MODE;

    /**
     * Null, empty or unknown text gives PRODUCTION_MODE.
     */
    public static APP_ENVIRONMENT_MODE envFromString(String env) {
        for (APP_ENVIRONMENT_MODE mode : values()) {
            if (mode != UNDEFINITED && mode.name().equalsIgnoreCase(env)) {
                return mode;
            }
        }
        return PRODUCTION_MODE;
    }
}
