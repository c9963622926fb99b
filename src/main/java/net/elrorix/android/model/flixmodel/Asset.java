/*
 * Holds one poster image of a title: its URL and the raw sub-type text, which getAssetSubType maps
 * to a size on each call.
 */
package net.elrorix.android.model.flixmodel;

/**
 * An image of a title (poster in one of three sizes).
 */
public class Asset extends ElrorixData {
    public enum ASSET_SUB_TYPE {
        LARGE_IMAGE, MEDIUM_IMAGE, SMALL_IMAGE, UNKNOWN;

        /**
         * The match ignores case, so "large_image" gives LARGE_IMAGE; null or unknown text gives
         * UNKNOWN.
         */
        public static ASSET_SUB_TYPE parse(String subType) {
            for (ASSET_SUB_TYPE t : values()) {
                if (t.name().equalsIgnoreCase(subType)) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    private final String assetSubType;
    private final String url;

    public Asset(String assetType, String assetSubType, String url, String locale) {
        this.assetSubType = assetSubType;
        this.url = url;
    }

    public ASSET_SUB_TYPE getAssetSubType() {
        return ASSET_SUB_TYPE.parse(assetSubType);
    }

    public String getAssetUrl() {
        return url;
    }
}
