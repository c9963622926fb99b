package net.elrorix.android.model.flixmodel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elrorix.android.util.SortingFilterItem;

/**
 * The loaded pages of a paged list: items from start on, out of totalMatches on the server,
 * labelled with the sort, type filter and search text they were asked for. The server time of
 * the last catalog answer is shared by all collections.
 */
public class ContentsCollection<T extends ElrorixContent> {
    private static Date sServerTime;

    private final List<T> contents;
    private int totalMatches;
    private int start;
    private SortingFilterItem sort;
    private String type = "";
    private String searchValue = "";

    public ContentsCollection() {
        this(new ArrayList<T>(), 0, 0, 0);
    }

    public ContentsCollection(List<T> items, int total, int start, int count) {
        this.contents = new ArrayList<T>(items.subList(0, Math.min(count, items.size())));
        this.totalMatches = total;
        this.start = start;
    }

    public List<T> getContentsList() {
        return contents;
    }

    public int getCount() {
        return contents.size();
    }

    public int getStart() {
        return start;
    }

    public int getTotalMatchesCount() {
        return totalMatches;
    }

    public boolean hasMore() {
        return start + contents.size() < totalMatches;
    }

    public boolean isEmpty() {
        return contents.isEmpty();
    }

    /**
     * Takes in a page: its items stand from its start on, in place of those held there, so the next page is appended
     * and a reload of the first page replaces it. The total is taken from it. The collection itself (a page that was
     * handed over twice) is already in.
     */
    public void mergeWithCollections(ContentsCollection<T> next) {
        if (next != null && next != this) {
            int at = Math.max(0, Math.min(contents.size(), next.start - start));
            contents.subList(at, Math.min(contents.size(), at + next.contents.size())).clear();
            contents.addAll(at, next.contents);
            totalMatches = next.totalMatches;
        }
    }

    public SortingFilterItem getSortString() {
        return sort;
    }

    public void setSortString(SortingFilterItem sort) {
        this.sort = sort;
    }

    public String getTypeString() {
        return type;
    }

    public void setTypeString(String type) {
        this.type = type == null ? "" : type;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue == null ? "" : searchValue;
    }

    public static Date getServerTime() {
        return sServerTime;
    }

    public static void setServerTime(Date serverTime) {
        sServerTime = serverTime;
    }

    /**
     * Same query, same page and the same items (by unique id) in the same order.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContentsCollection)) {
            return false;
        }
        ContentsCollection<?> c = (ContentsCollection<?>) o;
        if (start != c.start || totalMatches != c.totalMatches || sort != c.sort || !type.equals(c.type)
                || !searchValue.equals(c.searchValue) || contents.size() != c.contents.size()) {
            return false;
        }
        for (int i = 0; i < contents.size(); i++) {
            String a = contents.get(i).getUniqueID();
            if (a == null ? c.contents.get(i).getUniqueID() != null : !a.equals(c.contents.get(i).getUniqueID())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 31 * start + contents.size();
    }
}
