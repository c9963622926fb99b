/*
 * Opens Help and About from the drawer. The FAQ row must open a web view whose page lies on the
 * test back end. The About screen must show the version text, and its terms row must open a web
 * view that back returns from.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.view.AboutActivity;
import net.elrorix.android.view.WebViewActivity;

import org.junit.Test;

public class HelpAboutJobTest extends AppJob {

    @Test
    public void helpOpensTheFaqPage() {
        drawer("Help");
        app.tap("help_faq_row");
        assertTrue(app.describe(), app.waitForScreen(WebViewActivity.class, 5000));
        // The FAQ page's address travels in the FLIX_URL extra, and its prefix ties it to the
        // running back end.
        assertTrue(app.top().getIntent().getStringExtra("FLIX_URL").startsWith(backend.getBaseUrl()));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() {
        drawer("Settings");
        app.tap("settings_about_row");
        assertTrue(app.waitForScreen(AboutActivity.class, 5000));
        assertTrue(app.describe(), app.shows("Version " + ElrorixApplication.getVersionText()));
        app.tap("about_terms_row");
        assertTrue(app.describe(), app.waitForScreen(WebViewActivity.class, 5000));
        assertEquals(AboutActivity.class, app.back().top().getClass());
    }
}
