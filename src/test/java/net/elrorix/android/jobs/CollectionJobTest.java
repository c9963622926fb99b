package net.elrorix.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.view.dev.ForceLaspActivity;

import org.junit.Test;

public class CollectionJobTest extends AppJob {

    @Test
    public void sortAndFilterTheCollection() {
        signIn("alice@example.com", "alice-password");
        assertTrue(app.describe(), app.shows("Night Shift: Season 1"));
        app.menu("menuSort").tap("A-Z").waitFor(1500);
        assertTrue(app.describe(), app.shows("Autumn Road\nBorrowed Time\nHarbor Lights"));
        app.menu("menuFilter").tap("TV shows").waitFor(1500);
        assertTrue(app.describe(), app.shows("Night Shift: Season 1"));
        assertFalse(app.describe(), app.shows("Harbor Lights"));
    }

    @Test
    public void searchTheCollectionThenOpenDownloaded() {
        signIn("alice@example.com", "alice-password");
        app.tap("menuSearch").type("action_bar_search_text", "har").enter("action_bar_search_text").waitFor(1500);
        assertTrue(app.describe(), app.shows("Harbor Lights"));
        assertFalse(app.describe(), app.shows("Zero Gravity Kitchen"));
        // The Downloaded page offers no search; nothing is downloaded yet.
        app.tap("Downloaded").waitFor(1500);
        assertNull(app.describe(), app.find("menuSearch"));
    }

    @Test
    public void searchingTheDeveloperWordOpensTheDeveloperScreen() {
        signIn("alice@example.com", "alice-password");
        app.tap("menuSearch").type("action_bar_search_text", "flxvid.devtool").enter("action_bar_search_text");
        assertTrue(app.describe(), app.waitForScreen(ForceLaspActivity.class, 3000));
    }
}
