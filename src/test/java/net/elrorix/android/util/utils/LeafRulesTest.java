/*
 * Covers three small rules without shared state between tests. The first is Crypt's key-based
 * round trip. The second is how APP_ENVIRONMENT_MODE maps its stored text back to a constant, with
 * its fallback. The third is how ElrorixVideoDeepLinkData turns path segments and values into an
 * action, a sub-action, an id and flags.
 */
package net.elrorix.android.util.utils;

import static org.junit.Assert.*;

import net.elrorix.android.util.Crypt;
import net.elrorix.android.util.utils.ElrorixVideoDeepLinkData.DeepLinkAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LeafRulesTest {
    private static final String KEY = "CRYPT_KEY_PLACEHOLDER";

    @Test
    public void cryptRoundTripsAndDependsOnTheKey() throws Exception {
        // Empty, ASCII and non-ASCII text must each decrypt unchanged, and encrypting twice must
        // give the same text, so the result depends only on key and input.
        for (String s : new String[] {"", "token-123", "ünïcode é"}) {
            String enc = Crypt.encrypt(KEY, s);
            // contains("") is always true, so for the empty input the check instead requires that
            // the encrypted text holds no line break.
            assertFalse(enc.contains(s.isEmpty() ? "\n" : s));
            assertEquals(enc, Crypt.encrypt(KEY, s));
            assertEquals(s, Crypt.decrypt(KEY, enc));
        }
        String enc = Crypt.encrypt(KEY, "token-123");
        // A wrong key may either throw or return other text; both pass, and only a decrypt that
        // yields "token-123" fails.
        try {
            assertNotEquals("token-123", Crypt.decrypt("other key", enc));
        } catch (Exception expected) {
        }
    }

    @Test
    public void environmentModeRoundTripsThroughItsStoredText() {
        for (APP_ENVIRONMENT_MODE m : new APP_ENVIRONMENT_MODE[] {APP_ENVIRONMENT_MODE.PRODUCTION_MODE,
                APP_ENVIRONMENT_MODE.LOCAL_MODE, APP_ENVIRONMENT_MODE.DEV_MODE, APP_ENVIRONMENT_MODE.QA_MODE}) {
            assertSame(m, APP_ENVIRONMENT_MODE.envFromString(m.toString()));
        }
        // The lower-case name is still accepted as LOCAL_MODE, while unknown text and null both
        // fall back to PRODUCTION_MODE.
        assertSame(APP_ENVIRONMENT_MODE.LOCAL_MODE, APP_ENVIRONMENT_MODE.envFromString("local_mode"));
        assertSame(APP_ENVIRONMENT_MODE.PRODUCTION_MODE, APP_ENVIRONMENT_MODE.envFromString("nowhere"));
        assertSame(APP_ENVIRONMENT_MODE.PRODUCTION_MODE, APP_ENVIRONMENT_MODE.envFromString(null));
    }

    @Test
    public void deepLinksAreReadFromPathValuesOrNames() {
        // The first array holds the path segments and the second the values: "movies" sets the
        // action, "download" the sub-action, and "R1" becomes contentId.
        ElrorixVideoDeepLinkData movie = new ElrorixVideoDeepLinkData(new String[] {"movies", "download"},
                new String[] {"R1"});
        assertSame(DeepLinkAction.ACTION_MOVIES, movie.action);
        assertTrue(movie.isDownloadSubAction());
        assertFalse(movie.isWatchSubAction());
        assertEquals("R1", movie.contentId);
        assertTrue(movie.shouldReloadStartupPage());

        // Segments spelled as the enum constants' toString must parse too, not only the literal
        // words.
        ElrorixVideoDeepLinkData watch = new ElrorixVideoDeepLinkData(new String[] {
                DeepLinkAction.ACTION_MOVIES.toString(), DeepLinkAction.ACTION_WATCH.toString()}, new String[] {"R2"});
        assertSame(DeepLinkAction.ACTION_WATCH, watch.subAction);

        // For redeem the value goes to guid rather than contentId; there is no sub-action and no
        // start-page reload, and the link stays unconsumed until consumeAction.
        ElrorixVideoDeepLinkData redeem = new ElrorixVideoDeepLinkData(new String[] {"redeem"}, new String[] {"G1"});
        assertSame(DeepLinkAction.ACTION_REDEEM, redeem.action);
        assertEquals("G1", redeem.guid);
        assertNull(redeem.subAction);
        assertFalse(redeem.shouldReloadStartupPage());
        assertFalse(redeem.isConsumed());
        redeem.consumeAction();
        assertTrue(redeem.isConsumed());

        // An unknown segment leaves action null instead of throwing, even with no values.
        assertNull(new ElrorixVideoDeepLinkData(new String[] {"unknown"}, new String[0]).action);
    }
}
