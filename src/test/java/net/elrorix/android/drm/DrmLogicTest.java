/*
 * Runs the DRM capability checks through Drm.logic(), with the device model set by Robolectric's
 * ShadowBuild and titles parsed from JSON. The cases are a supported model, a model that cannot
 * stream at all, and a model without native Widevine, where the locker's migration flag decides
 * which LASP encoding plays.
 */
package net.elrorix.android.drm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.parser.ContentLockerParser;
import net.elrorix.android.model.flixmodel.ContentLocker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Which titles play and download: the title's rights and assets, and the config's unsupported-model lists. */
@RunWith(RobolectricTestRunner.class)
public class DrmLogicTest {

    /**
     * Builds title r-9 with downloads allowed, streaming as given, and one physical asset whose
     * lasp_encoding_version is the given string.
     */
    private static ContentLocker title(boolean canStream, String encoding) throws Exception {
        return new ContentLockerParser().parse(new JSONObject("{\"rights_id\":\"r-9\",\"cid\":\"c-9\",\"name\":\"T\","
                + "\"can_stream\":" + canStream + ",\"can_download\":true,"
                + "\"physical_asset_list\":[{\"apid\":\"p\",\"audio\":\"en_US\",\"lasp_encoding_version\":\"" + encoding
                + "\"}],\"wb_stream_asset_list\":[{\"wvn_asset\":\"HD\",\"audio\":\"en_US\"}],"
                + "\"wb_download_asset_list\":[{\"wvn_asset\":\"SD\",\"audio\":\"en_US\"}]}"));
    }

    @After
    public void tearDown() {
        // The migration flag is static app state, so it is reset here to keep one test from
        // leaking into the next.
        ElrorixApplication.setMigratedToRights(false);
    }

    @Test
    public void aTitleWithStreamingRightsPlaysOnASupportedModel() throws Exception {
        ShadowBuild.setModel("Pixel 7");
        assertTrue(Drm.logic().isDeviceStreamingCompatible());
        assertTrue(Drm.logic().isNativeWv());
        assertTrue(Drm.logic().isAssetPlayable(title(true, "V2")));
        assertTrue(Drm.logic().isAssetDownloadable(title(true, "V2")));
        // The model is supported, but without can_stream the title does not play.
        assertFalse(Drm.logic().isAssetPlayable(title(false, "V2")));
        // A null title is answered with false, not an exception.
        assertFalse(Drm.logic().isAssetPlayable(null));
    }

    @Test
    public void nothingPlaysOnAModelThatCannotStream() throws Exception {
        // On this model even a title with streaming rights neither plays nor downloads.
        ShadowBuild.setModel("GT-I9500");
        assertFalse(Drm.logic().isDeviceStreamingCompatible());
        assertFalse(Drm.logic().isAssetPlayable(title(true, "V2")));
        assertFalse(Drm.logic().isAssetDownloadable(title(true, "V2")));
    }

    @Test
    public void withoutNativeWidevineAnUnmigratedLockerPlaysOnlyV1Assets() throws Exception {
        ShadowBuild.setModel("LT26i");
        // Set explicitly so the first checks do not depend on an earlier test's tearDown.
        ElrorixApplication.setMigratedToRights(false);
        assertFalse(Drm.logic().isNativeWv());
        assertFalse(Drm.logic().isAssetPlayable(title(true, "V2")));
        // Unmigrated and without native Widevine, only the V1 encoding plays.
        assertTrue(Drm.logic().isAssetPlayable(title(true, "V1")));
        ElrorixApplication.setMigratedToRights(true);
        // Once the locker is migrated, the same V2 asset plays on this model.
        assertTrue(Drm.logic().isAssetPlayable(title(true, "V2")));
    }
}
