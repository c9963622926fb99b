/*
 * Keeps the caption settings in a private SharedPreferences file behind one lazily created shared
 * instance. Each setter commits its value at once, and each getter returns a fixed default while
 * its key is absent. CaptionView reads these values to style captions, CastControl reads the
 * on/off choice, and VersionedCaptionHelper writes them from the system settings. Colours are
 * stored fully opaque, so their transparency is kept only in the two separate opacity values.
 */
package com.elrorix.android.captioning;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import net.elrorix.android.ElrorixApplication;

/**
 * The caption settings kept on the device: on/off, font (index into R.array.captions_fonts), text size
 * (0 small, 1 medium, 2 large, 3 huge), text and background colours (opaque RGB) and their opacity (percent).
 */
public class CaptionPreferences {
    private static final String PREFS = "CaptionPreferences";
    /**
     * These key names are what is stored on the device, so renaming one makes settings saved under
     * the old name unreadable and the getter falls back to its default.
     */
    private static final String ENABLED = "enabled", FONT = "font", SIZE = "size", TEXT_COLOR = "text_color",
            BG_COLOR = "bg_color", TEXT_OPACITY = "text_opacity", BG_OPACITY = "bg_opacity";
    private static CaptionPreferences sInstance;

    private final SharedPreferences mPrefs;

    private CaptionPreferences(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls still build only one instance around one
     * preferences file.
     */
    public static synchronized CaptionPreferences instance() {
        if (sInstance == null) {
            sInstance = new CaptionPreferences(ElrorixApplication.getContext());
        }
        return sInstance;
    }

    public boolean getCaptionsEnabled() {
        return mPrefs.getBoolean(ENABLED, false);
    }

    public void setCaptionsEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(ENABLED, enabled).commit();
    }

    public int getFontType() {
        return mPrefs.getInt(FONT, 0);
    }

    public void setFontType(int index) {
        mPrefs.edit().putInt(FONT, index).commit();
    }

    public int getTextSize() {
        // The default index 1 is the medium size.
        return mPrefs.getInt(SIZE, 1);
    }

    public void setTextSize(int index) {
        mPrefs.edit().putInt(SIZE, index).commit();
    }

    public int getTextColor() {
        return mPrefs.getInt(TEXT_COLOR, Color.WHITE);
    }

    public void setTextColor(int rgb) {
        // Forces the alpha byte to 0xFF, for example 0x80FF0000 becomes 0xFFFF0000, so
        // transparency comes only from setTextOpacity.
        mPrefs.edit().putInt(TEXT_COLOR, rgb | 0xFF000000).commit();
    }

    public int getBackgroundColor() {
        return mPrefs.getInt(BG_COLOR, Color.BLACK);
    }

    public void setBackgroundColor(int rgb) {
        // Same opaque rule as the text colour; the background's transparency comes only from
        // setBackgroundOpacity.
        mPrefs.edit().putInt(BG_COLOR, rgb | 0xFF000000).commit();
    }

    public int getTextOpacity() {
        return mPrefs.getInt(TEXT_OPACITY, 100);
    }

    public void setTextOpacity(int percent) {
        mPrefs.edit().putInt(TEXT_OPACITY, percent).commit();
    }

    public int getBackgroundOpacity() {
        // The default of 50 percent gives a half-transparent black background when combined with
        // the default Color.BLACK.
        return mPrefs.getInt(BG_OPACITY, 50);
    }

    public void setBackgroundOpacity(int percent) {
        mPrefs.edit().putInt(BG_OPACITY, percent).commit();
    }

    /** Back to the defaults; the on/off choice stays. */
    public void resetToDefaults() {
        // Removing the keys, rather than writing values, lets each getter return its built-in
        // default; ENABLED is deliberately not removed.
        mPrefs.edit().remove(FONT).remove(SIZE).remove(TEXT_COLOR).remove(BG_COLOR).remove(TEXT_OPACITY)
                .remove(BG_OPACITY).commit();
    }
}
