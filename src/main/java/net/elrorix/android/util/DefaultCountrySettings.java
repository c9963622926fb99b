package net.elrorix.android.util;

import java.util.HashMap;

import net.elrorix.android.model.flixmodel.ElrorixConfig;

/**
 * Country settings used when the config has none: redeeming is allowed in the US only.
 */
public final class DefaultCountrySettings {
    public static HashMap<String, ElrorixConfig.CountrySetting> countrySettings = new HashMap<String, ElrorixConfig.CountrySetting>();

    static {
        countrySettings.put("US", new ElrorixConfig.CountrySetting(true));
        countrySettings.put(ElrorixConfig.DEFAULT_OTHER_COUNTRY_CODE, new ElrorixConfig.CountrySetting(false));
    }

    private DefaultCountrySettings() {
    }
}
