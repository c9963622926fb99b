/*
 * Keeps a static table of providers with opt-in data, keyed by provider id and filled with one
 * entry at class load. Both lookups read this table and return null for an id it does not hold.
 */
package net.elrorix.android.util;

import java.util.HashMap;

import net.elrorix.android.model.flixmodel.ElrorixConfig;

/**
 * Providers with an opt-in, used when the config lists none.
 */
public final class DefaultProviderOptinLinks {
    public static HashMap<String, ElrorixConfig.ProviderOptins> providerOptinLinks = new HashMap<String, ElrorixConfig.ProviderOptins>();

    static {
        providerOptinLinks.put("UNIVERSAL", new ElrorixConfig.ProviderOptins("Universal", "/privacy.html"));
    }

    private DefaultProviderOptinLinks() {
    }

    public static String getProviderName(String providerId) {
        ElrorixConfig.ProviderOptins po = providerOptinLinks.get(providerId);
        return po == null ? null : po.name;
    }

    /**
     * Only the map lookup is done here; the locale-specific URL comes from the entry's own
     * getPrivacyPolicyURL.
     */
    public static String getPrivacyPolicyURL(String provider, String locale) {
        ElrorixConfig.ProviderOptins po = providerOptinLinks.get(provider);
        return po == null ? null : po.getPrivacyPolicyURL(locale);
    }
}
