/*
 * Picks once, by SDK level, between a helper that does nothing and a KitKat subclass that reads
 * the system CaptioningManager and writes its on/off choice, font scale, colours and their alpha
 * into CaptionPreferences. Callers get the shared instance and call setSystemCaptionPreferences
 * with a context; on older devices the stored app settings stay as they are.
 */
package com.elrorix.android.captioning;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.accessibility.CaptioningManager;

/**
 * Copies the system caption settings into CaptionPreferences where the system has them (API 19+); below that
 * the app's own settings are the only ones and nothing is copied.
 */
public class VersionedCaptionHelper {
    private static VersionedCaptionHelper sInstance;

    public static synchronized VersionedCaptionHelper instance() {
        if (sInstance == null) {
            sInstance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new KitKatCaptionHelper() : new VersionedCaptionHelper();
        }
        return sInstance;
    }

    /**
     * Below KitKat there is no system caption setting, so the base version leaves
     * CaptionPreferences untouched.
     */
    public void setSystemCaptionPreferences(Context ctx) {
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static class KitKatCaptionHelper extends VersionedCaptionHelper {
        @Override
        public void setSystemCaptionPreferences(Context ctx) {
            CaptioningManager cm = (CaptioningManager) ctx.getSystemService(Context.CAPTIONING_SERVICE);
            if (cm == null) {
                return;
            }
            CaptionPreferences p = CaptionPreferences.instance();
            p.setCaptionsEnabled(cm.isEnabled());
            float scale = cm.getFontScale();
            // Maps the system font scale onto the four size indexes, for example 1.25 gives 2
            // (large) and 2.0 gives 3 (huge).
            p.setTextSize(scale <= 0.75f ? 0 : scale <= 1.0f ? 1 : scale <= 1.5f ? 2 : 3);
            CaptioningManager.CaptionStyle style = cm.getUserStyle();
            p.setTextColor(style.foregroundColor);
            // The unsigned shift takes the alpha byte as 0 to 255, for example 0x80 gives
            // 128*100/255 = 50 percent; setTextColor then stores the colour opaque.
            p.setTextOpacity((style.foregroundColor >>> 24) * 100 / 255);
            p.setBackgroundColor(style.backgroundColor);
            p.setBackgroundOpacity((style.backgroundColor >>> 24) * 100 / 255);
        }
    }
}
