/*
 * Opens detail screens for titles in alice's collection, by tapping them and by a deep link while
 * the app is running, and checks each screen by its class and the text it shows.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertTrue;

import net.elrorix.android.view.DefinitionSelectionPageActivity;
import net.elrorix.android.view.EpisodesDetailsAvtivity;
import net.elrorix.android.view.MovieDetailsActivity;
import net.elrorix.android.view.SeasonDetailsActivity;

import org.junit.Test;

public class DetailsJobTest extends AppJob {

    @Test
    public void openAMoviesDetails() {
        signIn("alice@example.com", "alice-password");
        app.tap("Harbor Lights");
        assertTrue(app.waitForScreen(MovieDetailsActivity.class, 5000));
        app.waitFor(1000);
        // The rating, the title and the watch button must all be drawn once the details have
        // loaded.
        assertTrue(app.describe(), app.shows("Harbor Lights") && app.shows("91%") && app.shows("Watch now"));
    }

    @Test
    public void openASeasonThenAnEpisode() {
        signIn("alice@example.com", "alice-password");
        app.tap("Night Shift: Season 1");
        assertTrue(app.waitForScreen(SeasonDetailsActivity.class, 5000));
        app.waitFor(1000);
        assertTrue(app.describe(), app.shows("Emergency room stories.") && app.shows("Pilot"));
        // The season lists its episodes by name, and tapping one opens that episode's details
        // screen.
        app.tap("Pilot");
        assertTrue(app.waitForScreen(EpisodesDetailsAvtivity.class, 5000));
        app.waitFor(1000);
        // The episode screen puts the episode number before the name.
        assertTrue(app.describe(), app.shows("1. Pilot") && app.shows("Watch now"));
    }

    @Test
    public void aMovieLinkWhileRunningOpensTheTitleToWatch() {
        signIn("alice@example.com", "alice-password");
        // The watch link goes straight to definition selection, and cancelling it leaves the
        // movie's details on top.
        app.start("flxvid://app/movies/details/c-100/watch");
        assertTrue(app.describe(), app.waitForScreen(DefinitionSelectionPageActivity.class, 5000));
        app.tap("definition_cancel_btn");
        assertTrue(app.describe(), app.top() instanceof MovieDetailsActivity && app.shows("Harbor Lights"));
    }
}
