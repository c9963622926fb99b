/*
 * Sets the back end's geo answer to a locale that raises the country gate, restarts the app, and
 * checks that picking a country leaves the gate for the home screen and becomes the client
 * country.
 */
package net.elrorix.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.view.CountryGateViewActivity;
import net.elrorix.android.view.Elrorix;

import org.junit.Test;

public class CountryGateJobTest extends AppJob {

    @Test
    public void anUnlistedCountryRaisesTheGateAndAPickReturnsToTheApp() {
        backend.setGeoLocale("de_DE");
        app.start(null);
        assertTrue(app.describe(), app.waitForScreen(CountryGateViewActivity.class, 15000));
        app.tap("Canada");
        assertTrue(app.describe(), app.waitForScreen(Elrorix.class, 5000));
        // The pick on the gate is stored as the client country code.
        assertEquals("CA", ElrorixApplication.getClientCountryCode());
    }
}
