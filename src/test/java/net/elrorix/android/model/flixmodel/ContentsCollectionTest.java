/*
 * Checks how ContentsCollection pages merge and compare. page builds one page of mock lockers with
 * a fixed sort, type and search, so pages differ only in start, total and items. Merging appends
 * later pages until the count reaches the total, and a reloaded first page replaces the first
 * items.
 */
package net.elrorix.android.model.flixmodel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.util.SortingFilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentsCollectionTest {

    /**
     * Each rights id r becomes a mock locker whose content id is C plus r, and the page count is
     * the number of ids given.
     */
    private static ContentsCollection<ContentLocker> page(int start, int total, String... rightsIds) {
        List<ContentLocker> items = new ArrayList<ContentLocker>();
        for (String r : rightsIds) {
            items.add(ContentLocker.getMockInstance("C" + r, "FEATURE", "DC", r, "SD"));
        }
        ContentsCollection<ContentLocker> c = new ContentsCollection<ContentLocker>(items, total, start, items.size());
        c.setSortString(SortingFilterItem.SORT_BY_DATE_DESC);
        c.setTypeString("ALL");
        // Search is set to null, and the merge test reads it back as an empty string.
        c.setSearchValue(null);
        return c;
    }

    @Test
    public void pagesMergeUntilTheTotalIsLoaded() {
        ContentsCollection<ContentLocker> all = page(0, 5, "a", "b");
        assertTrue(all.hasMore());
        all.mergeWithCollections(page(2, 5, "c", "d"));
        assertEquals(4, all.getCount());
        assertEquals(0, all.getStart());
        // 4 of 5 items are loaded, so more remain.
        assertTrue(all.hasMore());
        all.mergeWithCollections(page(4, 5, "e"));
        assertEquals("e", all.getContentsList().get(4).getRightsId());
        // The fifth item brings the count to the total of 5, so hasMore turns false.
        assertFalse(all.hasMore());
        // a reload of the first page (a title added) takes the place of the first items
        all.mergeWithCollections(page(0, 6, "n", "a"));
        // The reloaded page of 2 replaces items 0 and 1 (a and b become n and a) and keeps c, d
        // and e after them: 5 items, below the new total of 6.
        assertEquals(5, all.getCount());
        assertEquals("n", all.getContentsList().get(0).getRightsId());
        assertEquals("c", all.getContentsList().get(2).getRightsId());
        assertEquals("", all.getSearchValue());
        assertTrue(new ContentsCollection<ContentLocker>().isEmpty());
    }

    @Test
    public void equalCollectionsHaveTheSameQueryAndItems() {
        assertEquals(page(0, 3, "a", "b"), page(0, 3, "a", "b"));
        // Equality depends on the order of the items, not only on which items are present.
        assertNotEquals(page(0, 3, "a", "b"), page(0, 3, "b", "a"));
        ContentsCollection<ContentLocker> other = page(0, 3, "a", "b");
        other.setSortString(SortingFilterItem.SORT_BY_ALPHABET_ASC);
        assertNotEquals(page(0, 3, "a", "b"), other);
    }
}
