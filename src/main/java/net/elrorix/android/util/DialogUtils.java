/*
 * Choices shown in dialogs.
 */
package net.elrorix.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

public final class DialogUtils {
    private static final int SHOWTIMES_DAYS = 7;

    private DialogUtils() {
    }

    /** The showtimes dates: item n is n days from today. */
    public static CharSequence[] getShowtimesDateOptions(Context context) {
        CharSequence[] options = new CharSequence[SHOWTIMES_DAYS];
        // Starts from the current moment in the default time zone. Each pass formats the day and
        // then advances it, so with 7 days item 0 is today and item 6 is six days ahead.
        Calendar day = Calendar.getInstance();
        for (int n = 0; n < SHOWTIMES_DAYS; n++) {
            options[n] = DateUtils.formatDateTime(context, day.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
            // Calendar.add rolls the month and year over, so the 31st plus one day gives the 1st
            // of the next month.
            day.add(Calendar.DATE, 1);
        }
        return options;
    }
}
