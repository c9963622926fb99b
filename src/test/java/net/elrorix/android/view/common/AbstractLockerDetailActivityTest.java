/*
 * Plain JUnit checks, without Robolectric, of AbstractLockerDetailActivity's static decision
 * helpers. They cover the watch action chosen from downloaded and connected, the download action
 * chosen from running and finished (as the test names read the arguments), and the definition page
 * style chosen from a title's delivery format.
 */
package net.elrorix.android.view.common;

import static org.junit.Assert.assertEquals;

import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.view.DefinitionSelectionPageActivity;
import net.elrorix.android.view.common.AbstractLockerDetailActivity.DownloadAction;
import net.elrorix.android.view.common.AbstractLockerDetailActivity.WatchAction;

import org.junit.Test;

public class AbstractLockerDetailActivityTest {

    @Test
    public void watchPlaysTheDownloadedCopyEvenOffline() {
        // A downloaded copy is played whatever the connection flag says.
        assertEquals(WatchAction.PLAY_DOWNLOADED, AbstractLockerDetailActivity.getWatchAction(true, false));
        assertEquals(WatchAction.PLAY_DOWNLOADED, AbstractLockerDetailActivity.getWatchAction(true, true));
    }

    @Test
    public void watchStreamsOnlyWhenConnected() {
        assertEquals(WatchAction.STREAM, AbstractLockerDetailActivity.getWatchAction(false, true));
        // Not downloaded and offline gives NO_CONNECTION rather than a stream attempt.
        assertEquals(WatchAction.NO_CONNECTION, AbstractLockerDetailActivity.getWatchAction(false, false));
    }

    @Test
    public void runningDownloadIsCancelledFinishedOneDeleted() {
        // (true, false), a running download, gives CANCEL; (false, true), a finished one, gives
        // DELETE; neither gives NONE.
        assertEquals(DownloadAction.CANCEL, AbstractLockerDetailActivity.getDownloadAction(true, false));
        assertEquals(DownloadAction.DELETE, AbstractLockerDetailActivity.getDownloadAction(false, true));
        assertEquals(DownloadAction.NONE, AbstractLockerDetailActivity.getDownloadAction(false, false));
    }

    @Test
    public void downloadOffersHdOnlyForHdTitles() {
        assertEquals(DefinitionSelectionPageActivity.STYLE_DOWNLOAD_HD,
                AbstractLockerDetailActivity.getDownloadDefinitionStyle(title("HD")));
        assertEquals(DefinitionSelectionPageActivity.STYLE_DOWNLOAD_SD_ONLY,
                AbstractLockerDetailActivity.getDownloadDefinitionStyle(title("SD")));
    }

    /**
     * Builds a mock title where only the delivery format varies; content type UNKNOWN and rights
     * DC stay fixed.
     */
    private static ContentLocker title(String deliveryFormat) {
        return ContentLocker.getMockInstance("cid", ElrorixContent.ContentType.UNKNOWN.toString(),
                ContentLocker.RightsType.DC.toString(), "rid", deliveryFormat);
    }
}
