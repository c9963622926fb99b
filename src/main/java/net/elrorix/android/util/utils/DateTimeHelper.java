/*
 * Two shared DateFormat constants, one for date-only values and one for full timestamps of the
 * API. Each wraps a ThreadLocal, so every thread lazily gets its own SimpleDateFormat for the
 * pattern. SimpleDateFormat keeps mutable state between calls, so sharing one instance across
 * threads would corrupt results. format and parse simply delegate to the thread's copy.
 */
package net.elrorix.android.util.utils;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formats of the content API. Parsers run on worker threads, so each format keeps one
 * SimpleDateFormat per thread.
 */
public final class DateTimeHelper {
    public static final DateFormat SHORT_DATE_FORMATTER = new ThreadFormat("yyyy-MM-dd");
    public static final DateFormat CONTENT_MODIFIED_DATE_FORMATTER = new ThreadFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private DateTimeHelper() {
    }

    private static final class ThreadFormat extends DateFormat {
        private final ThreadLocal<SimpleDateFormat> mFormat;

        ThreadFormat(final String pattern) {
            mFormat = new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    // Runs once per thread on first use and takes the device's default locale and
                    // time zone. The Z in the timestamp pattern reads offsets written like +0000.
                    return new SimpleDateFormat(pattern);
                }
            };
        }

        @Override
        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
            return mFormat.get().format(date, toAppendTo, fieldPosition);
        }

        @Override
        public Date parse(String source, ParsePosition pos) {
            return mFormat.get().parse(source, pos);
        }
    }
}
