/*
 * Checks that, without a removable card, every storage choice resolves to internal storage and
 * UNKNOWN reports internal free space. Also checks the readable size text.
 */
package net.elrorix.android.util;

import static org.junit.Assert.assertEquals;

import net.elrorix.android.util.DownloadHelper.StorageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where a download goes: the removable card only when chosen and present, internal storage otherwise. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void withoutCardEveryChoiceIsInternal() {
        assertEquals(false, RemovableStorage.isAvailable());
        assertEquals(StorageType.INTERNAL, DownloadHelper.resolveStorageType(StorageType.REMOVABLE));
        assertEquals(StorageType.INTERNAL, DownloadHelper.resolveStorageType(StorageType.INTERNAL));
        assertEquals(StorageType.INTERNAL, DownloadHelper.resolveStorageType(StorageType.UNKNOWN));
        // UNKNOWN falls back to internal storage, so both report the same free space.
        assertEquals(DownloadHelper.findRemainingSpace(StorageType.INTERNAL),
                DownloadHelper.findRemainingSpace(StorageType.UNKNOWN));
    }

    @Test
    public void sizesAreReadable() {
        assertEquals("0 B", DownloadHelper.readableFileSize(0));
        assertEquals("1.5 KB", DownloadHelper.readableFileSize(1536));
        // 2 × 1024³ bytes gives 2.0 GB: units step by 1024 and one decimal is kept, as 1536 gives
        // 1.5 KB, while 0 prints without a decimal.
        assertEquals("2.0 GB", DownloadHelper.readableFileSize(2L * 1024 * 1024 * 1024));
    }
}
