/*
 * Search hooks a tab page implements, as CollectionTabFragment does: whether it takes search,
 * results for typed text, a picked result, submitted text and clearing.
 */
package net.elrorix.android.fragment.tab;

import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.ElrorixContent;

public interface HandleSearchInterface {
    public boolean shouldHandleSearch();
    public ContentsCollection handleSearchTyping(String value);
    public void handleSearchSelect(ElrorixContent content);
    public void handleSearchEnter(String value);
    public void clearSearch();
}
