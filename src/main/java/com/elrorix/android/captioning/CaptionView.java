/*
 * Shows one caption line at a time in a TextView and restyles it from CaptionPreferences each time
 * a line is shown, so a settings change takes effect on the next line. Stored indexes are mapped
 * onto fixed size and typeface tables, and the stored opaque colours are joined with the stored
 * opacity percentages into ARGB colours.
 */
package com.elrorix.android.captioning;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * One caption region of the player: shows one line of the current cue, styled from CaptionPreferences.
 */
public class CaptionView extends TextView {
    /**
     * Indexed by the stored text size 0 to 3; out-of-range values are clamped in applyStyle.
     */
    private static final float[] SIZES_SP = {14, 18, 24, 32};
    private static final Typeface[] FONTS = {Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE};

    public CaptionView(Context context) {
        super(context);
    }

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the line, or hides the region when the line is null or empty. */
    public void setCaption(String line) {
        if (line == null || line.length() == 0) {
            setText("");
            // INVISIBLE rather than GONE keeps the region's space in the layout while no line is
            // shown.
            setVisibility(View.INVISIBLE);
            return;
        }
        applyStyle(CaptionPreferences.instance());
        setText(line);
        setVisibility(View.VISIBLE);
    }

    public void applyStyle(CaptionPreferences p) {
        // Clamps the stored index into the table, so 5 gives 32 sp and -1 gives 14 sp.
        int size = Math.min(Math.max(p.getTextSize(), 0), SIZES_SP.length - 1);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZES_SP[size]);
        int font = p.getFontType();
        // An unknown font index falls back to the default typeface instead of failing.
        setTypeface(font >= 0 && font < FONTS.length ? FONTS[font] : Typeface.DEFAULT);
        setTextColor(withOpacity(p.getTextColor(), p.getTextOpacity()));
        setBackgroundColor(withOpacity(p.getBackgroundColor(), p.getBackgroundOpacity()));
    }

    private static int withOpacity(int rgb, int percent) {
        // Replaces the alpha byte with the clamped percentage scaled to 0 to 255, for example 50
        // percent gives 50*255/100 = 127, so alpha 0x7F.
        return (rgb & 0xFFFFFF) | ((Math.min(Math.max(percent, 0), 100) * 255 / 100) << 24);
    }
}
