package net.elrorix.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.accessibility.CaptioningManager;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.elrorix.android.captioning.CaptionPreferences;

import java.io.File;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.view.AppPreferencesActivity;
import net.elrorix.android.view.CaptionSettingsFragmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

public class SettingsJobTest extends AppJob {

    private void openPreferences() {
        drawer("Settings");
        app.tap("settings_app_preferences_row");
        assertTrue(app.waitForScreen(AppPreferencesActivity.class, 5000));
    }

    @Test
    public void captionsFollowTheSystemCaptionSettings() {
        openPreferences();
        app.tap("settings_captions_row");
        // In the system's caption settings the user turns captions on, large.
        CaptioningManager cm = (CaptioningManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAPTIONING_SERVICE);
        shadowOf(cm).setEnabled(true);
        shadowOf(cm).setFontScale(1.5f);
        app.back();
        app.tap("settings_app_preferences_row");
        assertTrue(app.describe(), app.shows("On"));
        assertEquals(2, CaptionPreferences.instance().getTextSize());
    }

    @Test
    public void captionStyleIsStored() {
        app.open(new Intent(RuntimeEnvironment.getApplication(), CaptionSettingsFragmentActivity.class));
        app.tap("caption_font_button").tap("Serif");
        assertEquals(2, CaptionPreferences.instance().getFontType());
        assertTrue(app.describe(), app.shows("Serif"));
    }

    /** A phone with a mounted SD card: the app's second external files folder is on a removable volume. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCardPhone extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File sd = new File(ShadowEnvironment.addExternalDir("sdcard"), "Android/data/com.wb.elrorix/files/" + type);
            sd.mkdirs();
            ShadowEnvironment.setExternalStorageRemovable(sd, true);
            ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
            return new File[] { super.getExternalFilesDirs(type)[0], sd };
        }
    }

    @Test
    @Config(shadows = SdCardPhone.class)
    public void downloadStorageCanBeTheSdCard() {
        openPreferences();
        assertTrue(app.describe(), app.shows("Phone"));
        app.tap("settings_download_storage_row");
        app.tap("SD card (" + DownloadHelper.readableFileSize(
                DownloadHelper.findRemainingStorageSpace(DownloadHelper.StorageType.REMOVABLE)) + " free)");
        assertEquals(DownloadHelper.StorageType.REMOVABLE, ElrorixApplication.getDownloadStorageType());
        assertTrue(app.describe(), app.shows("SD card"));
    }

    @Test
    public void gridColumnsChangeTheCollection() {
        signIn("alice@example.com", "alice-password");
        openPreferences();
        app.tap("settings_num_column_row");
        ((NumberPicker) app.find("numberPicker1")).setValue(2);
        app.tap("number_pick_set");
        assertTrue(app.describe(), app.shows("Collection columns\n2"));
        app.back();
        drawer("My collection");
        assertEquals(2, ((GridView) app.find("stickygridview")).getNumColumns());
    }
}
