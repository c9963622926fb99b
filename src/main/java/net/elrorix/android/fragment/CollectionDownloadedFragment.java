/*
 * Shows the user's downloaded titles in a grid and keeps that grid current as downloads change.
 * Each refresh asks DataProvider for the downloaded list, passing this fragment as the callback;
 * onDataReceived stores the result and posts to refreshScreenHandler, which loads it into the
 * grid. Download events from DownloadUpdateService and asset-migration events from DownloadHelper
 * arrive as listener callbacks. They are moved onto the UI thread before they trigger a refresh or
 * toggle the migration banner. Both listeners are registered in onCreate and onStart and removed
 * together in onDestroy.
 */
package net.elrorix.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wb.elrorix.R;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.Starter;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.dataprovider.DataProvider;
import net.elrorix.android.data.dataprovider.DataResult;
import net.elrorix.android.data.downloadupdate.DownloadListener;
import net.elrorix.android.data.downloadupdate.DownloadUpdateService;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.SortingFilterItem;
import net.elrorix.android.util.utils.ElrorixLogger;

/**
 * Downloaded page all view fragment
 */

public class CollectionDownloadedFragment extends

ContentsGridViewFragment<ContentLocker>

implements DownloadListener, DownloadHelper.AssetMigrationListener {
    /**
     * Migration banner, found in the host activity's layout rather than this fragment's view; it
     * stays null until onViewCreated runs, so the callbacks check for null first.
     */
    private TextView assetsMigrationBanner;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	// The lookup goes through getActivity(), so the banner must live in the activity layout; its
	// text is set once here and only its visibility changes later.
	assetsMigrationBanner = (TextView) getActivity().findViewById(
		R.id.migration_in_grogress_text);
	assetsMigrationBanner.setText(Localizer
		.get(KEYS.DOWNLOAD_MIGRATION_IN_PROGRESS));
    }

    @Override
    protected int getContentViewId() {
	return R.layout.download_collection_page_grid;
    }

    @Override
    public ContentsCollection<ContentLocker> filterSearchResult(
	    String query, int limit) {
	return null;
    }

    @Override
    public void onSearchResultSelected(ContentLocker content) {
    }

    View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Migration listener is added here and download listener in onStart; onDestroy removes both.
	DownloadHelper.addAssetMigrationListener(this);

    }

    @Override
    public void onStart() {
	super.onStart();
	DownloadUpdateService.addDownloadListener(this);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	DownloadUpdateService.removeDownloadListener(this);
	DownloadHelper.removeAssetMigrationListener(this);
    }

    @Override
    public void onAssetMigrationStatusUpdate() {
	// Migration updates may come from any thread and after detach, so the banner change is posted
	// through the activity and skipped when there is none.
	if (getActivity() != null)
	    getActivity().runOnUiThread(new Runnable() {

		@Override
		public void run() {
		    if (assetsMigrationBanner != null) {
			// Banner is VISIBLE while the migration is running and GONE otherwise, reading the
			// state fresh each time rather than from the callback.
			if (DownloadHelper.isFTAssetsMigrationInProgress())
			    assetsMigrationBanner.setVisibility(View.VISIBLE);
			else
			    assetsMigrationBanner.setVisibility(View.GONE);
		    }
		}
	    });
    }

    @Override
    protected void onGridItemClick(View v, int position, long id) {

	ElrorixLogger.d("FlxMain",
		"CollectionActivity: movieDetailClickListener clicked at position: "
			+ position);
	ElrorixLogger.logButtonClick(
		this,
		"Select item " + position);

	// The adapter may hold objects that are not ContentLocker items, so the type check below
	// ignores clicks on them.
	Object clickedObject = adapter.getItem(position);

	if (clickedObject instanceof ContentLocker) {
	    ContentLocker content = (ContentLocker) clickedObject;
	    // Items whose content id is "EMPTY_CONTENT_ID" are placeholders; tapping them logs the
	    // position but opens nothing.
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
     * event handler for selected content items
     * 
     * @param content
     */
    private void onSelectContent(ContentLocker content) {
	GAnalytics
		.trackEvent("Collections", "view film details",
			content.getName());
	Starter.launchTitleDetailActivity(content, getActivity());
    }

    @Override
    public boolean shouldRegisterDataProviderListener() {
	return false;
    }

    @Override
    public void onDataReceived(DataResult<ContentsCollection<ContentLocker>> dataResult,
	    boolean isDataChanged, boolean isLocker) {
	try {
	    // If getResult() throws, the wrapped cause decides the handling: a relink DaoException
	    // opens the relink web view, anything else goes to the generic handler.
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

	// Runs on success and failure alike, so the loading flag and the pull-to-refresh spinner are
	// always reset.
	isLoadingContents = false;
	if (swipeLayout != null)
	    swipeLayout.setRefreshing(false);
    }

    @Override
    protected void getContentsWithAPIPriv(int offset, int limit,
	    String contentFilter, String typeFilter,
	    SortingFilterItem sortingFilter, List<String> genreFilter,
	    String searchText) {
	// All filter, paging and search arguments are ignored; the full downloaded list is requested
	// every time.
	DataProvider.requestDonwloadedContents(this);
    }

    // get header view including the title text
    @Override
    protected View getGridHeaderView(int position, View convertView,
	    ViewGroup parent) {

	// The header is inflated once and cached, so convertView is not used.
	if (headerView == null)
	    headerView = getActivity().getLayoutInflater().inflate(
		    R.layout.collection_table_header, parent, false);
	TextView headerTitle = (TextView) headerView
		.findViewById(R.id.grid_header_title);
	if (headerTitle != null) {
	    String localizedText = Localizer.get(KEYS.TITLEDETAIL_DOWNLOADED);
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
    public void onRefresh() {
	synchronized (this) {
	    // Always reloads from offset 0 with an empty genre list, using the current filter, sort
	    // and search values.
	    getContentsWithAPI(0, countPerPage, getCurrentContentFilterKey(),
		    getCurrentTypeFilterKey(), getCurrentSortingKey(),
		    new ArrayList<String>(), getSearchValue());
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	// Syncs the banner with the migration state on every resume, since updates that came while the
	// fragment was paused may have been missed.
	onAssetMigrationStatusUpdate();
    }

    @Override
    public void downloadHasStarted() {
	if (getActivity() != null)
	    getActivity().runOnUiThread(new Runnable() {

		@Override
		public void run() {
		    onRefresh();
		}
	    });
    }

    @Override
    public void downloadHasCancelled() {
	// Cancel, delete and failure all reuse the finished path, so any change in download state
	// triggers the same full refresh.
	this.downloadHasFinished();
    }

    @Override
    public void downloadHasFinished() {
	// Refreshes only while attached to an activity, and posts to the UI thread because download
	// callbacks may arrive from elsewhere.
	if (getActivity() != null)
	    getActivity().runOnUiThread(new Runnable() {

		@Override
		public void run() {
		    onRefresh();
		}
	    });
    }

    @Override
    public void downloadHasDeleted() {
	this.downloadHasFinished();
    }

    @Override
    public void downloadHasFailed() {
	this.downloadHasFinished();
    }

    /**
     * Bound to the looper of the thread that builds the fragment; it moves loadContents off the
     * data callback's thread onto that looper.
     */
    Handler refreshScreenHandler = new Handler() {
	@Override
	public void handleMessage(final Message msg) {
	    loadContents(contentsCollection);
	}
    };

    @Override
    public void onFragmentSelectedByViewPager() {
	super.onFragmentSelectedByViewPager();
	// Refreshes every time the pager shows this page, after the base class has handled the
	// selection.
	onRefresh();
    }
}
