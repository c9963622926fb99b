/*
 * Drives the settings screens for captions, caption style, download storage and grid columns.
 * openPreferences reaches App preferences from the drawer. Each test changes one setting and
 * checks both the screen and the stored value: CaptionPreferences, the download storage type, or
 * the grid's column count.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.accessibility.CaptioningManager;
import android.widget.GridView;

import com.elrorix.android.captioning.CaptionPreferences;

import net.elrorix.android.AppDriver;
import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.view.AppPreferencesActivity;
import net.elrorix.android.view.CaptionSettingsFragmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        // Leaving and reopening the preferences screen lets it pick up the changed system
        // settings.
        app.back();
        app.tap("settings_app_preferences_row");
        assertTrue(app.describe(), app.shows("On"));
        // A system font scale of 1.5 must be stored as caption text size 2.
        assertEquals(2, CaptionPreferences.instance().getTextSize());
    }

    @Test
    public void captionStyleIsStored() {
        // The caption settings screen is opened directly by intent, not through the preferences
        // screen.
        app.open(new Intent(RuntimeEnvironment.getApplication(), CaptionSettingsFragmentActivity.class));
        // the style is set while captions are on
        app.tap("captions_switch").tap("caption_font_button").tap("Serif");
        // Choosing Serif stores font type 2.
        assertEquals(2, CaptionPreferences.instance().getFontType());
        assertTrue(app.describe(), app.shows("Serif"));
    }

    @Test
    @Config(shadows = AppDriver.SdCardPhone.class)
    public void downloadStorageCanBeTheSdCard() {
        openPreferences();
        assertTrue(app.describe(), app.shows("Phone"));
        app.tap("settings_download_storage_row");
        // The label is rebuilt from the removable storage's free space in readable form, for
        // example SD card (1.5 KB free) when 1536 bytes are free.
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
        // the picker's number above the chosen 3
        app.touch("numberPicker1", true).frames().tap("number_pick_set");
        // The row shows the new count under its title: one step above the chosen 3 gives 2.
        assertTrue(app.describe(), app.shows("Collection columns\n2"));
        app.back();
        drawer("My collection");
        // The collection grid must use the stored count.
        assertEquals(2, ((GridView) app.find("stickygridview")).getNumColumns());
    }
}
