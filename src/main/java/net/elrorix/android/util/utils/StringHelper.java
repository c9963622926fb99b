package net.elrorix.android.util.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

public final class StringHelper {
    private StringHelper() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Replaces each {token} in text with the value at the same index; a null value gives "".
     */
    public static String formatStringWithParameterMappings(String text, String[] tokens, String[] values) {
        if (text == null) {
            return null;
        }
        for (int i = 0; i < tokens.length; i++) {
            text = text.replace("{" + tokens[i] + "}", i < values.length && values[i] != null ? values[i] : "");
        }
        return text;
    }

    /**
     * The value set in a bold label: in place of "%s" when the label has one, else after it.
     */
    public static SpannableStringBuilder getFormattedContentMetadata(String label, String value) {
        label = label == null ? "" : label;
        value = value == null ? "" : value;
        int at = label.indexOf("%s");
        SpannableStringBuilder sb = new SpannableStringBuilder();
        bold(sb, at < 0 ? label : label.substring(0, at));
        if (value.length() > 0) {
            sb.append(at < 0 && label.length() > 0 ? " " : "").append(value);
        }
        if (at >= 0) {
            bold(sb, label.substring(at + 2));
        }
        return sb;
    }

    private static void bold(SpannableStringBuilder sb, String text) {
        int start = sb.length();
        sb.append(text);
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
