/*
 * Provides built-in country gate defaults as public, mutable static collections filled once when
 * the class loads. The country list holds only "US", and the table maps "US" to its
 * showtimes-and-tickets texts, so any change made to either is seen by every reader.
 */
package net.elrorix.android.util;

import java.util.ArrayList;
import java.util.Hashtable;

import net.elrorix.android.localization.constants.KEYS;

/**
 * Country gate defaults used when the config has none.
 */
public final class DefaultCountryGateInfo {
    public static ArrayList<String> countryList = new ArrayList<String>();
    public static Hashtable<String, ShowtimeAndTicketsTexts> showtimeAndTicketsEnabledCountries = new Hashtable<String, ShowtimeAndTicketsTexts>();

    static {
        countryList.add("US");
        // The button and the title both get the same localization key's value.
        showtimeAndTicketsEnabledCountries.put("US",
                new ShowtimeAndTicketsTexts(KEYS.HEADER_SHOWTIMES_TICKETS.value, KEYS.HEADER_SHOWTIMES_TICKETS.value));
    }

    private DefaultCountryGateInfo() {
    }

    public static class ShowtimeAndTicketsTexts {
        public final String buttonKey;
        public final String titleKey;

        public ShowtimeAndTicketsTexts(String buttonKey, String titleKey) {
            this.buttonKey = buttonKey;
            this.titleKey = titleKey;
        }
    }
}
