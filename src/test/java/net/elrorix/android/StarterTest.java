/*
 * Checks how Starter chooses and opens a title's details screen. The first test passes mock
 * contents of each type through getTitleDetailActivityClass, once with the tablet flag off and
 * once with it on. The second test launches an episode from a bare Robolectric activity. It then
 * reads back two things: the intent that Robolectric recorded, and the content the application now
 * holds as current.
 */
package net.elrorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.view.EpisodesDetailsAvtivity;
import net.elrorix.android.view.MovieDetailsActivity;
import net.elrorix.android.view.SeasonDetailsActivity;
import net.elrorix.android.view.tablet.MovieDetailsActivityTablet;
import net.elrorix.android.view.tablet.SeasonDetailsActivityTablet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Which details screen a content opens: movie, season (or series) or episode, on a phone or a tablet. */
@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    /**
     * Builds a mock content whose ids come from the type. For example, "EPISODE" gives cid-EPISODE
     * and rid-EPISODE. The other arguments are fixed, so any difference in the chosen screen comes
     * from the type string alone.
     */
    private static ContentLocker content(String type) {
        return ContentLocker.getMockInstance("cid-" + type, type, "DC", "rid-" + type, "SD");
    }

    @Test
    public void detailScreenFollowsContentTypeAndDevice() {
        assertEquals(MovieDetailsActivity.class, Starter.getTitleDetailActivityClass(content("FEATURE"), false));
        assertEquals(MovieDetailsActivityTablet.class, Starter.getTitleDetailActivityClass(content("FEATURE"), true));
        assertEquals(SeasonDetailsActivity.class, Starter.getTitleDetailActivityClass(content("SEASON"), false));
        assertEquals(SeasonDetailsActivityTablet.class, Starter.getTitleDetailActivityClass(content("SEASON"), true));
        // SERIES is expected to open the same phone season screen as SEASON.
        assertEquals(SeasonDetailsActivity.class, Starter.getTitleDetailActivityClass(content("SERIES"), false));
        assertEquals(EpisodesDetailsAvtivity.class, Starter.getTitleDetailActivityClass(content("EPISODE"), false));
        // For an episode on a tablet, the expected class is the tablet movie screen, not the phone
        // episode screen.
        assertEquals(MovieDetailsActivityTablet.class, Starter.getTitleDetailActivityClass(content("EPISODE"), true));
    }

    @Test
    public void launchTitleDetailHandsTheContentToTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentLocker episode = content("EPISODE");
        Starter.launchTitleDetailActivity(episode, activity);
        // getNextStartedActivity returns the intent recorded from startActivity on this activity,
        // so the launch must go through the activity it is given.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpisodesDetailsAvtivity.class.getName(), started.getComponent().getClassName());
        // assertSame checks identity, so the launch must store this exact object as the current
        // content.
        assertSame(episode, ElrorixApplication.getCurrentContent());
    }
}
