/*
 * Keeps the parts of a redeem-code check answer that are read back: offer name, poster assets,
 * offer type text, distribution countries, content provider and the raw JSON. getBiggestPosterURL
 * chooses a single poster URL by size rank.
 */
package net.elrorix.android.model.flixmodel;

import java.util.List;

/**
 * Answer to a redeem code check: the offer, its posters and where it may be redeemed.
 */
public class ValidateTokenResult {
    public enum OfferType {
        DC, UV
    }

    private final String name;
    private final List<Asset> assets;
    /**
     * Kept as raw text; OfferType lists the values DC and UV.
     */
    private final String offerType;
    private final List<String> distributionCountries;
    private final String contentProvider;
    private final String jsonResponse;

    public ValidateTokenResult(String name, List<Asset> assets, String offerType, boolean geoIpCheck,
            List<String> distributionCountries, String contentProvider, String userConsentKey, String synopsis,
            String jsonResponse) {
        this.name = name;
        this.assets = assets;
        this.offerType = offerType;
        this.distributionCountries = distributionCountries;
        this.contentProvider = contentProvider;
        this.jsonResponse = jsonResponse;
    }

    public String getName() {
        return name;
    }

    /**
     * URL of the largest poster: large, else medium, else small; null without posters.
     */
    public String getBiggestPosterURL() {
        String url = null;
        // A lower ordinal means a larger image (LARGE_IMAGE 0, MEDIUM_IMAGE 1, SMALL_IMAGE 2,
        // UNKNOWN 3). The strict < keeps the first asset of each rank, so medium then large gives
        // large. Assets with a null URL are skipped, and UNKNOWN ones are used only when nothing
        // ranks higher.
        int best = Integer.MAX_VALUE;
        for (Asset a : assets) {
            int rank = a.getAssetSubType().ordinal();
            if (a.getAssetUrl() != null && rank < best) {
                best = rank;
                url = a.getAssetUrl();
            }
        }
        return url;
    }

    public String getOfferType() {
        return offerType;
    }

    public List<String> getDistributionCountryList() {
        return distributionCountries;
    }

    public String getContentProvider() {
        return contentProvider;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }
}
