/*
 * Drives the running app, signed in through AppJob's signIn as one of the seeded accounts, through
 * the collection screen. It covers sorting and filtering, search on the collection and its absence
 * on the Downloaded page, the developer word typed into search, relinking a broken UV account on
 * its web page, and a title opened in the browser. Each assertion passes app.describe() as its
 * message, so a failure shows what was on screen.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.elrorix.android.TestElrorixApplication;
import net.elrorix.android.view.ManageUVWebViewActivity;
import net.elrorix.android.view.dev.ForceLaspActivity;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

public class CollectionJobTest extends AppJob {

    @Test
    public void sortAndFilterTheCollection() {
        signIn("alice@example.com", "alice-password");
        assertTrue(app.describe(), app.shows("Night Shift: Season 1"));
        // Sorts from the menuSort menu, then pauses for the grid to redraw.
        app.menu("menuSort").tap("A-Z").waitFor(1500);
        // The expected titles are joined by line breaks, in A-Z order.
        assertTrue(app.describe(), app.shows("Autumn Road\nBorrowed Time\nHarbor Lights"));
        // Filtering to TV shows keeps the season and drops the movie.
        app.menu("menuFilter").tap("TV shows").waitFor(1500);
        assertTrue(app.describe(), app.shows("Night Shift: Season 1"));
        assertFalse(app.describe(), app.shows("Harbor Lights"));
    }

    @Test
    public void searchTheCollectionThenOpenDownloaded() {
        signIn("alice@example.com", "alice-password");
        // The search term "har" is typed into the action bar field and submitted.
        app.tap("menuSearch").type("action_bar_search_text", "har").enter("action_bar_search_text").waitFor(1500);
        assertTrue(app.describe(), app.shows("Harbor Lights"));
        assertFalse(app.describe(), app.shows("Zero Gravity Kitchen"));
        // The Downloaded page offers no search; nothing is downloaded yet.
        app.tap("Downloaded").waitFor(1500);
        // This page has no search menu item.
        assertNull(app.describe(), app.find("menuSearch"));
    }

    @Test
    public void searchingTheDeveloperWordOpensTheDeveloperScreenOnADebugBuild() {
        signIn("alice@example.com", "alice-password");
        app.tap("menuSearch").type("action_bar_search_text", "flxvid.devtool").enter("action_bar_search_text");
        assertTrue(app.describe(), app.waitForScreen(ForceLaspActivity.class, 3000));
        // a release build searches the collection for the word
        app.back();
        // After signAsRelease the same word is a plain search, so the developer screen must not
        // open within 1.5 seconds.
        TestElrorixApplication.signAsRelease();
        app.tap("menuSearch").type("action_bar_search_text", "flxvid.devtool").enter("action_bar_search_text");
        assertFalse(app.describe(), app.waitForScreen(ForceLaspActivity.class, 1500));
    }

    @Test
    public void anAccountWhoseUvLinkBrokeRelinksOnTheWebPage() throws Exception {
        // frank's account shows the UV-required button and none of his titles until it is
        // relinked.
        signIn("frank@example.com", "frank-password");
        assertNotNull(app.describe(), app.find("uv_required_button"));
        assertNull(app.describe(), app.find("Autumn Road"));
        app.tap("uv_required_button");
        assertTrue(app.describe(), app.top() instanceof ManageUVWebViewActivity);
        // the uv_manage page's form posts to the back end; then the person goes back
        post("/api/user/uv_link", "email=frank%40example.com&password=frank-password");
        app.back().waitFor(2000);
        // Back on the collection, the titles load and the button is gone.
        assertTrue(app.describe(), app.find("Autumn Road") != null && app.find("uv_required_button") == null);
    }

    @Test
    public void aTitleTheAppCannotPlayOpensItsWebPage() throws Exception {
        signIn("grace@example.com", "grace-password");
        // the grid cell is clicked here, not through app.tap, so that the browser's intent is still there to read
        View cell = app.find("Glass Orchard");
        // Climbs from the text view to the child the AdapterView holds, because performItemClick
        // needs that view and its position.
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        // The browser intent is read from the application's shadow.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The title opens its watch page on the back end, r-61 for this title.
        assertEquals(backend.getBaseUrl() + "/watch/r-61", browser.getDataString());
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(browser.getDataString())
                .openConnection();
        // The page the app links to is served with HTTP 200.
        assertEquals(200, page.getResponseCode());
    }
}
