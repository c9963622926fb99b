/*
 * Saves title JSON through ContentDataSource and reads it back, checking that children, genres and
 * assets survive the round trip. A title counts as downloaded only once DrmDownloadInfoDataSource
 * holds a record for one of its children, and the current user's titles can be deleted in one
 * call. Each test opens its data sources before using them, and the user id set in setUp is the
 * one the titles are stored under.
 */
package net.elrorix.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.DrmDownloadInfo;
import net.elrorix.android.model.flixmodel.PhysicalAsset;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Titles and download records round trip through SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    /**
     * Season r-4 with one genre, one large image and two episodes, r-4-1 and r-4-2, nested under
     * children.
     */
    private static final String SEASON = "{\"rights_id\":\"r-4\",\"cid\":\"c-400\",\"name\":\"Night Shift\","
            + "\"type\":\"SEASON\",\"genre_list\":[{\"type\":\"DRAMA\"}],\"asset_list\":[{\"asset_type\":\"IMAGE\","
            + "\"asset_sub_type\":\"LARGE_IMAGE\",\"url\":\"http://h/p.jpg\"}],\"children\":[{\"rights_id\":\"r-4-1\","
            + "\"cid\":\"c-401\",\"name\":\"Pilot\",\"episode_number\":1},{\"rights_id\":\"r-4-2\",\"cid\":\"c-402\","
            + "\"name\":\"Second Wind\",\"episode_number\":2}]}";

    private Context context;

    @Before
    public void setUp() {
        context = ElrorixApplication.getContext();
        // deleteContentsForCurrentUser later acts on this user id.
        ElrorixApplication.setUserID("u-1");
    }

    @Test
    public void aTitleComesBackWithItsListsAndChildren() throws Exception {
        ContentDataSource ds = new ContentDataSource(context);
        ds.open();
        ds.saveContent(new JSONObject(SEASON));
        // Saving episode r-4-2 again on its own must neither add a third child nor make it a
        // top-level title.
        ds.saveContent(new JSONObject("{\"rights_id\":\"r-4-2\",\"cid\":\"c-402\",\"name\":\"Second Wind\"}"));
        List<ContentLocker> l = ds.getTopLevelContentsByRightsId(Collections.singletonList("r-4"));
        ds.close();
        assertEquals("Night Shift", l.get(0).getName());
        assertEquals(2, l.get(0).getChildrenList().size());
        // Each child keeps the rights id of the season it was nested in.
        assertEquals("r-4", l.get(0).getChildrenList().get(1).getParentRightsId());
        assertTrue(l.get(0).getGenres().contains("DRAMA"));
        assertEquals(1, l.get(0).getAsset_list().size());
    }

    @Test
    public void downloadedTitlesAreTheOnesWithADownloadRecord() throws Exception {
        ContentDataSource ds = new ContentDataSource(context);
        DrmDownloadInfoDataSource drm = new DrmDownloadInfoDataSource(context);
        ds.open();
        drm.open();
        ds.saveContent(new JSONObject(SEASON));
        // With no download record yet, the season is not listed as downloaded.
        assertEquals(0, ds.getDownloadedTopLevelContents().size());
        // The record is keyed by the episode's rights id, not the season's.
        drm.saveDrmDownloadInfo(new DrmDownloadInfo("r-4-2", "file:///d.mp4", ContentLocker.Lasp.WB, "http://h/lic",
                "dev", "d-1", "portal", PhysicalAsset.Definition.SD));
        // One downloaded episode is enough to list its top-level season, which comes back with cid
        // c-400.
        assertEquals("c-400", ds.getDownloadedTopLevelContents().get(0).getContentId());
        assertEquals("d-1", drm.getDrmDownloadInfo("r-4-2").getDownloadId());
        assertEquals(PhysicalAsset.Definition.SD, drm.getDrmDownloadInfo("r-4-2").getProfile());
        // A rights id with no record of its own gives null, even though one of its episodes has a
        // record.
        assertNull(drm.getDrmDownloadInfo("r-4"));
    }

    @Test
    public void signingOutDropsTheUsersTitles() throws Exception {
        ContentDataSource ds = new ContentDataSource(context);
        ds.open();
        ds.saveContent(new JSONObject(SEASON));
        // The call is static, so it removes this user's titles without going through the open
        // instance.
        ContentDataSource.deleteContentsForCurrentUser(false);
        assertEquals(0, ds.getTopLevelContentsByRightsId(Collections.singletonList("r-4")).size());
        ds.close();
    }
}
