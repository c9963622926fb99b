/*
 * Runs on a large landscape screen so that a season opens on the tablet season screen. An HD
 * episode download started there must complete with a delete button shown, while the app stays on
 * that screen.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertTrue;

import net.elrorix.android.view.tablet.SeasonDetailsActivityTablet;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "large-land")
public class TabletJobTest extends AppJob {

    @Test
    public void downloadAnEpisodeFromTheTabletSeasonScreen() {
        signIn("alice@example.com", "alice-password");
        app.tap("Night Shift: Season 1");
        assertTrue(app.describe(), app.waitForScreen(SeasonDetailsActivityTablet.class, 5000));
        app.waitFor(1000);
        app.tap("download_text").tap("definition_hd_btn").waitFor(16000);
        assertTrue(app.describe(), app.top() instanceof SeasonDetailsActivityTablet && app.find("delete_button") != null);
    }
}
