package net.elrorix.android.util;

import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;

/**
 * Sort orders and filters of the content lists: nameKey is the value sent to the back end,
 * the display text is localized.
 */
public enum SortingFilterItem {
    SORT_BY_DATE_ADDED_DESC("DATE_ADDED_DESC", KEYS.SORT_DATE_ADDED),
    SORT_BY_DATE_DESC("DATE_DESC", KEYS.SORT_MOST_RECENT),
    SORT_BY_DATE_ASC("DATE_ASC", KEYS.SORT_OLDEST),
    SORT_BY_ALPHABET_ASC("ALPHABET_ASC", KEYS.SORT_A_Z),
    SORT_BY_ALPHABET_DESC("ALPHABET_DESC", KEYS.SORT_Z_A),
    FILTER_BY_ALL("ALL", KEYS.MYCOLLECTION_FILTERALL),
    FILTER_BY_FEATURE("FEATURE", KEYS.FILTER_MOVIES),
    FILTER_BY_SEASON("SEASON", KEYS.FILTER_TVSHOWS),
    FILTER_BY_AVAILABLE_NOW("AVAILABLE_NOW", KEYS.FILTER_AVAILABLE_NOW),
    FILTER_BY_COMING_SOON("COMING_SOON", KEYS.FILTER_COMING_SOON);

    public final String nameKey;
    private final KEYS displayKey;

    SortingFilterItem(String nameKey, KEYS displayKey) {
        this.nameKey = nameKey;
        this.displayKey = displayKey;
    }

    public String getDisplayText() {
        return Localizer.get(displayKey);
    }
}
