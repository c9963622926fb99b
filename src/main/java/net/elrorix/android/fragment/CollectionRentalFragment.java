/*
 * Shows the user's rental titles in a grid fed by DataProvider's rental request. The request
 * carries this fragment's current sort, filter and search values and returns the results to
 * onDataReceived. onDataReceived stores the collection and posts to refreshScreenHandler, which
 * loads it into the grid. Other code sets the shared static flag through setRefreshRentalLocker.
 * The next time the pager selects this page, it reloads once and then clears the flag.
 */
package net.elrorix.android.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wb.elrorix.R;

import java.util.List;

import net.elrorix.android.Starter;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.dataprovider.DataProvider;
import net.elrorix.android.data.dataprovider.DataResult;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.SortingFilterItem;
import net.elrorix.android.util.utils.ElrorixLogger;

/**
 * Rental page all view fragment
 */
public class CollectionRentalFragment extends
	ContentsGridViewFragment<ContentLocker> {
    @Override
    protected int getContentViewId() {
	return R.layout.collection_page_grid;
    }

    @Override
    public ContentsCollection<ContentLocker> filterSearchResult(
	    String query, int limit) {
	return null;
    }

    @Override
    public void onSearchResultSelected(ContentLocker content) {
    }

    @Override
    public void onStart() {
	super.onStart();
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
    }

    View headerView;

    @Override
    protected void onGridItemClick(View v, int position, long id) {

	ElrorixLogger.d("FlxMain",
		"CollectionActivity: movieDetailClickListener clicked at position: "
			+ position);
	ElrorixLogger.logButtonClick(
		this,
		"Select item " + position);

	// The adapter may hold non-ContentLocker objects; only ContentLocker items can open a detail
	// screen.
	Object clickedObject = adapter.getItem(position);

	if (clickedObject instanceof ContentLocker) {
	    ContentLocker content = (ContentLocker) clickedObject;
	    // Placeholder entries with content id "EMPTY_CONTENT_ID" are skipped, so tapping them only
	    // logs the position.
	    if (!content.getContentId().equals("EMPTY_CONTENT_ID")) {
		ElrorixLogger.logButtonClick(
			this,
			"Select item " + position + " RightsId: "
				+ content.getRightsId());

		onSelectContent(content);
	    }
	}
    }

    /**
     * Static, so one flag is shared by every instance; setting it true makes the next pager
     * selection of any instance reload the rentals.
     */
    private static boolean bRefreshRentalLocker = false;

    public static void setRefreshRentalLocker(boolean isRefresh) {
	CollectionRentalFragment.bRefreshRentalLocker = isRefresh;
    }

    /**
     * event handler for selected content items
     * 
     * @param movie
     */
    private void onSelectContent(ContentLocker movie) {
	GAnalytics.trackEvent("Collections", "view film details",
		movie.getName());
	Starter.launchTitleDetailActivity(movie, getActivity());
    }

    @Override
    public boolean shouldRegisterDataProviderListener() {
	return false;
    }

    @Override
    public void onDataReceived(
	    DataResult<ContentsCollection<ContentLocker>> dataResult,
	    boolean isDataChanged, boolean isLocker) {
	try {
	    // Errors from getResult() are sorted by cause: a relink DaoException launches the relink
	    // web view, and every other cause goes to ExceptionHandler.
	    contentsCollection = dataResult.getResult();
	    refreshScreenHandler.sendEmptyMessage(0);
	} catch (Exception e) {
	    Throwable t = e.getCause();
	    if (t instanceof DaoException
		    && ExceptionHandler.isUVRelinkDaoException((DaoException) t)) {
		ElrorixLogger.d(
			"FlxMain",
			"CollectionAllFragment getUserDetail: UV_40009");
		Starter.launchUVRelinkWebViewActivity(getActivity());
	    } else {
		ExceptionHandler.handleException(t, getActivity(), this);
	    }
	}

	// Reached after success or failure, so loading state and the swipe spinner are always cleared.
	isLoadingContents = false;
	if (swipeLayout != null)
	    swipeLayout.setRefreshing(false);
    }

    @Override
    protected void getContentsWithAPIPriv(int offset, int limit,
	    String contentFilter, String typeFilter,
	    SortingFilterItem sortingFilter, List<String> genreFilter,
	    String searchText) {
	// The method arguments are ignored; sort key, content filter and search text are read from the
	// fragment's current state instead.
	DataProvider.requestRentalLocker(this.getCurrentSortingKey(),
		this.getCurrentContentFilterKey(), this.getSearchValue(), this);
    }

    // get header view including the title text
    @Override
    protected View getGridHeaderView(int position, View convertView,
	    ViewGroup parent) {

	// The header view is inflated once and reused for every call; convertView is ignored.
	if (headerView == null)
	    headerView = getActivity().getLayoutInflater().inflate(
		    R.layout.collection_table_header, parent, false);
	TextView headerTitle = (TextView) headerView
		.findViewById(R.id.grid_header_title);
	if (headerTitle != null) {
	    String localizedText = Localizer.get(KEYS.MYCOLLECTION_RENTAL);
	    // Avoid settingText which could trigger layouts
	    if (!localizedText.equals(headerTitle.getText())) {
		headerTitle.setText(localizedText);
	    }
	}
	return headerView;
    }

    @Override
    public SortingFilterItem[] getSortList() {
	return null;
    }

    @Override
    public SortingFilterItem[] getContentFilterList() {
	return new SortingFilterItem[] { SortingFilterItem.FILTER_BY_ALL };
    }

    @Override
    public SortingFilterItem[] getTypeFilterList() {
	return null;
    }

    @Override
    public void onFragmentSelectedByViewPager() {
	// Reloads only when the flag was set, then clears it, so each setRefreshRentalLocker(true)
	// causes at most one reload, which happens before the base class handles the selection.
	if (bRefreshRentalLocker) {
	    onRefresh();
	    bRefreshRentalLocker = false;
	}
	super.onFragmentSelectedByViewPager();
    }

    @Override
    public void onResume() {
	super.onResume();
    }

    /**
     * Created on the thread that builds the fragment, so loadContents runs on that thread's looper
     * rather than in the data callback.
     */
    Handler refreshScreenHandler = new Handler() {
	@Override
	public void handleMessage(final Message msg) {
	    loadContents(contentsCollection);
	}
    };

}
