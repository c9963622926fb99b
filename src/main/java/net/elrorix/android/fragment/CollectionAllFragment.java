/*
 * Shows the signed-in user's content locker as a grid with two section headers, a banner for
 * syncing that is still running, and a layout that replaces the grid when a relink is required.
 * Loading starts in getContentsWithAPIPriv, which first fetches user details when no user id is
 * known and otherwise asks DataProvider for the locker grid. Results come back through
 * onDataReceived, which either replaces or merges the held contentsCollection and then redraws the
 * grid, the banners and the layout. The adapter, the header views and the empty banner all read
 * that same contentsCollection. After each delivery, uvSyncStatusUpdateHandler and
 * RefreshSyncStatusTask poll the sync status and refresh the grid once a status check answers.
 */
package net.elrorix.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wb.elrorix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.dao.ContentDAO;
import net.elrorix.android.data.dao.UserDao;
import net.elrorix.android.data.dataprovider.DataProvider;
import net.elrorix.android.data.dataprovider.DataResult;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.SortingFilterItem;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.concurrent.Worker;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.ElrorixVideoDeepLinkData;
import net.elrorix.android.util.utils.StringHelper;

public class CollectionAllFragment extends ContentsGridViewFragment<ContentLocker> implements DialogInterface.OnClickListener {
    /**
     * Header index for the promotional section; the adapter reports zero items for it, so it only
     * ever shows a header view.
     */
    private static final int UV_TOUT_SECTION_HEADER_ID = 0;
    /**
     * Header index for the owned-titles section, which holds every grid item.
     */
    private static final int OWNED_SECTION_HEADER_ID = 1;
    /**
     * Static flag that onResume reads and clears; when it is true, the next resume calls
     * onRefresh.
     */
    public static boolean bShouldReload = false;
    private TextView emptyCollectionBanner;
    private View syncInProgressBanner;
    private TextView syncInProgressTextView;
    private View collectionGridLayout;
    private View uvRelinkLayout;
    /**
     * Caches one inflated header per header index, so each header is inflated at most once per
     * fragment instance.
     */
    private final View[] headerView = new View[2];

    public long getHeaderId(int position) {
        return 0L;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.collection_all_page_grid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.emptyCollectionBanner = ((TextView) getActivity().findViewById(R.id.empty_collection_text));
        this.emptyCollectionBanner.setText(Localizer.get(KEYS.ANDROID_LOADING));
        this.syncInProgressBanner = getActivity().findViewById(R.id.sync_in_progress_banner);
        this.syncInProgressTextView = ((TextView) getActivity().findViewById(R.id.sync_in_progress_text));
        this.syncInProgressTextView.setText(Localizer.get(KEYS.MYCOLLECTION_SYNCING_TEXT));

        this.collectionGridLayout = getActivity().findViewById(R.id.collection_all_grid_layout);
        if (this.collectionGridLayout != null)
            this.collectionGridLayout.setVisibility(View.VISIBLE);

        this.uvRelinkLayout = getActivity().findViewById(R.id.collection_uv_relink_layout);
        if (this.uvRelinkLayout != null) {
            this.uvRelinkLayout.setVisibility(View.GONE);
            View viewBG = getActivity().findViewById(R.id.uv_required_bg_layout);
            if (viewBG != null)
                viewBG.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
            TextView titleView = (TextView) getActivity().findViewById(R.id.uv_required_title);
            if (titleView != null)
                titleView.setText(Localizer.get(KEYS.UV_REQUIRED_TITLE));
            TextView text1 = (TextView) getActivity().findViewById(R.id.uv_required_text1);
            if (text1 != null)
                text1.setText(Localizer.get(KEYS.UV_REQUIRED_TEXT1));
            TextView text2 = (TextView) getActivity().findViewById(R.id.uv_required_text2);
            if (text2 != null)
                text2.setText(Localizer.get(KEYS.UV_REQUIRED_TEXT2));

            Button uvLinkButton = (Button) getActivity().findViewById(R.id.uv_required_button);
            if (uvLinkButton != null) {
                uvLinkButton.setText(Localizer.get(KEYS.UV_REQUIRED_BUTTON_TEXT));
                uvLinkButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Starter.launchUVRelinkWebViewActivity(getActivity());
                    }
                });
            }
        }
    }

    public void onStart() {
        super.onStart();
        reloadUI(true);
        onFragmentSelectedByViewPager();

        // The deep link is acted on only if it is unconsumed, is a movies action and has a content
        // id; the detail lookup's failures are ignored, and a result without a rights id is not
        // opened.
        ElrorixVideoDeepLinkData deepLinkData = ElrorixApplication.getDeepLinkData();
        if ((deepLinkData != null)
                && (!deepLinkData.isConsumed())
                && (ElrorixVideoDeepLinkData.DeepLinkAction.ACTION_MOVIES.equals(deepLinkData.action))
                && (!StringHelper.isEmpty(deepLinkData.contentId))) {
            ContentDAO.getContentDetailByContentId(deepLinkData.contentId, "", false, true, true, new ResultListenerOnUI<ContentLocker>() {
                public void onResultOnUI(ContentLocker result) {
                    if ((result != null) && (!StringHelper.isEmpty(result.getRightsId())))
                        deepLinkSelectContent(result);
                }

                public void onExceptionOnUI(Exception e) {
                }
            });
        }
    }

    public void onResume() {
        super.onResume();

        if (bShouldReload) {
            bShouldReload = false;
            onRefresh();
        }
        // Runs on every resume, after any reload, so that the grid or the relink layout matches
        // the current forced-relink setting.
        resetViewLayout();
    }

    private void deepLinkSelectContent(final ContentLocker content) {
        // handleMessage is called directly and not posted, so the selection runs at once on the
        // calling thread.
        new Handler() {
            public void handleMessage(Message msg) {
                CollectionAllFragment.this.onSearchResultSelected(content);
            }
        }.handleMessage(null);
    }

    private boolean showUvTout() {
        // The promotional header is shown only when no link exists and the link prompt is enabled.
        return (!ElrorixApplication.getUvLinked()) && (ElrorixApplication.getUvLinkPrompt());
    }

    protected ContentsGridViewFragment<ContentLocker>.ContentGridPageAdapter getGridAdaptor() {
        return new ContentsGridViewFragment<ContentLocker>.ContentGridPageAdapter(this) {
            public int getCount() {
                // With an empty collection the count becomes one grid row of placeholders. For
                // example, if getNumberOfColumnsInGrid returns 3, the grid shows three items, and
                // getItem returns a mock locker for each of them.
                int contentCount = CollectionAllFragment.this.contentsCollection.getContentsList().size();
                boolean portrait = CollectionAllFragment.this.getActivity().getWindowManager().getDefaultDisplay().getWidth() < CollectionAllFragment.this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
                if (contentCount == 0) {
                    contentCount = ElrorixApplication.getNumberOfColumnsInGrid(portrait);
                }
                return contentCount;
            }

            public boolean isEnabled(int position) {
                // Placeholder positions fall outside the real list, so they are reported as
                // disabled.
                return (position >= 0) && (position < CollectionAllFragment.this.contentsCollection.getContentsList().size());
            }

            public boolean areAllItemsEnabled() {
                return false;
            }

            public Object getItem(int position) {
                if (position < 0) {
                    return null;
                }
                if (CollectionAllFragment.this.contentsCollection.getContentsList().size() == 0) {
                    // The mock carries the id EMPTY_CONTENT_ID, which onGridItemClick checks for
                    // so that clicking a placeholder opens nothing.
                    return ContentLocker.getMockInstance("EMPTY_CONTENT_ID", ElrorixContent.ContentType.UNKNOWN.toString(), ContentLocker.RightsType.DC.toString(), "EMPTY_CONTENT_ID", PhysicalAsset.Definition.SD.toString());
                }
                return CollectionAllFragment.this.contentsCollection.getContentsList().get(position);
            }

            public long getItemId(int position) {
                // Items in the same row share an id. For example, with 3 columns, positions 6, 7
                // and 8 all give 2.
                return position / this.fragment.numColumns;
            }

            public int getCountForHeader(int header) {
                int headerCount = 0;
                switch (header) {
                    case UV_TOUT_SECTION_HEADER_ID:
                        break;
                    case OWNED_SECTION_HEADER_ID:
                        boolean portrait = CollectionAllFragment.this.getActivity().getWindowManager().getDefaultDisplay().getWidth() < CollectionAllFragment.this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
                        // The owned section counts the same placeholder row as getCount when the
                        // collection is empty, so that header and adapter agree on the number of
                        // items.
                        headerCount = CollectionAllFragment.this.contentsCollection.getCount() == 0 ? ElrorixApplication.getNumberOfColumnsInGrid(portrait) : CollectionAllFragment.this.contentsCollection.getCount();

                        break;
                    default:
                        // Any index other than the two known headers counts as a single item.
                        headerCount = 1;
                        break;
                }

                return headerCount;
            }

            public int getNumHeaders() {
                return 2;
            }
        };
    }

    public boolean shouldRegisterDataProviderListener() {
        return true;
    }

    public void onDataReceived(DataResult<ContentsCollection<ContentLocker>> dataResult, boolean dataChanged, boolean isUserContent) {
        // Deliveries received while logged out are dropped entirely, and no UI state is reset.
        if (ElrorixApplication.isLoggedin()) {
            try {
                if ((isUserContent) && (dataResult != null)) {
                    updateCount();
                    // An empty result for the same search while items are still shown means the
                    // locker emptied, so the collection is cleared and a fresh load is started
                    // instead of showing stale items.
                    if ((dataResult.getResult().getTotalMatchesCount() == 0) && (this.contentsCollection.getCount() != 0) && (dataResult.getResult().getSearchValue().equals(this.contentsCollection.getSearchValue()))) {
                        this.gridView.smoothScrollToPosition(0);
                        if (this.contentsCollection.getCount() != 0) {
                            this.contentsCollection = new ContentsCollection<ContentLocker>();
                            onRefresh();
                            return;
                        }
                    } else {
                        // The whole collection is replaced when nothing is held yet or when the
                        // sort, search or type differs from the result's. Only a result with
                        // matching settings is merged into what is already held.
                        if ((this.contentsCollection == null) || (this.contentsCollection.getCount() <= 0) || (!this.contentsCollection.getSortString().equals(dataResult.getResult().getSortString())) || (!this.contentsCollection.getSearchValue().equals(dataResult.getResult().getSearchValue())) || (!this.contentsCollection.getTypeString().equals(dataResult.getResult().getTypeString()))) {
                            this.gridView.smoothScrollToPosition(0);
                            loadContents(dataResult.getResult());
                        } else {
                            this.contentsCollection.mergeWithCollections(dataResult.getResult());
                            loadContents(this.contentsCollection);
                        }
                    }
                }
                // MSG_NO lets the handler show the sync banner and start polling when a sync is in
                // progress, or hide the banner when none is.
                this.uvSyncStatusUpdateHandler.sendEmptyMessage(MSG_NO);
            } catch (Exception ex) {
                // The cause is checked, or the caught exception when it has none, so a DaoException
                // wrapped by the loading code is still recognised. A UV relink error only switches
                // the layout and shows no error dialog.
                Throwable e  = ex.getCause() != null ? ex.getCause() : ex;
                if ((e instanceof DaoException) && (ExceptionHandler.isUVRelinkDaoException((DaoException) e))) {
                    ElrorixLogger.d("FlxMain", "CollectionAllFragment getUserDetail: UV_40009");
                    resetViewLayout();
                } else {
                    ElrorixLogger.e("FlxMain", "ContentsGridViewActivity.onDataReceived: ", e);
                    if (getActivity() != null) {
                        ExceptionHandler.handleException(e, getActivity(), this);
                    }
                }
            }

            // These steps run after both success and failure, so the loading flag and the
            // pull-to-refresh spinner are always cleared for a logged-in delivery.
            this.isLoadingContents = false;
            reloadUI();
            if (this.swipeLayout != null) {
                this.swipeLayout.setRefreshing(false);
            }

            resetViewLayout();

            // if relink is needed, then clear the uv content from db.
            if (ElrorixApplication.getForceUVRelinkRequired())
                ContentDAO.deleteUVContentFromDB();
        }
    }

    protected void clearContentsData() {
        super.clearContentsData();
    }

    protected void loadContents(ContentsCollection<ContentLocker> result) {
        super.loadContents(result);
        // After a completed load, an empty collection swaps the loading text for the
        // empty-collection text.
        if (this.contentsCollection.isEmpty()) {
            this.emptyCollectionBanner.setText(Localizer.get(KEYS.EMPTY_COLLECTION_TEXT));
        }
    }

    protected void onGridItemClick(View v, int position, long id) {
        ElrorixLogger.d("FlxMain", "CollectionActivity: movieDetailClickListener clicked at position: " + position);
        ElrorixLogger.logButtonClick(this, "Select item " + position);
        Object obj = this.adapter.getItem(position);
        if ((obj instanceof ContentLocker)) {
            ContentLocker content = (ContentLocker) obj;
            // Placeholder items from the empty grid are ignored here.
            if (!content.getContentId().equals("EMPTY_CONTENT_ID")) {
                ElrorixLogger.logButtonClick(this, "Select item " + position + " RightsId: " + content.getRightsId() + " ContentId: " + content.getContentId());

                onSelectContent(content);
            }
        }
    }

    public void onSearchResultSelected(ContentLocker content) {
        ElrorixLogger.logButtonClick(this, "Select item from search bar " + content.getRightsId());
        onSelectContent(content);
    }

    private void onSelectContent(ContentLocker content) {
        GAnalytics.trackEvent("Collections", "view film details", content.getName());
        // A title that cannot be fulfilled opens its web stream location in a browser, and only
        // when that location is non-empty. Every other title opens the detail screen.
        if (!content.isFulfillable()) {
            String streamWebUrl = content.getStreamWebLocation();
            if ((streamWebUrl != null) && (streamWebUrl.length() > 0))
                Starter.launchBrowserForResult(streamWebUrl, getActivity());
        } else {
            Starter.launchTitleDetailActivity(content, getActivity());
        }
    }

    protected void getContentsWithAPIPriv(final int start, final int count, final String contentFilter, final String typeFilter, final SortingFilterItem sortFilter, final List<String> genreList, final String searchValue) {

        // A logged-out user has no collection: the loading flag is cleared and nothing is asked.
        if (!ElrorixApplication.isLoggedin()) {
            this.isLoadingContents = false;
            return;
        }
        // If there's no userId, get userDetail before getting the CollectionAll list
        String userId = ElrorixApplication.getUserID();
        if (StringHelper.isEmpty(userId)) {

            // User details are loaded on a worker thread. On success the whole request is made
            // again through getContentsWithAPI with the same arguments, this time with a user id
            // present.
            Worker.execute(new Callable<Boolean>() {
                               public Boolean call() throws Exception {
                                   UserDao.getUserDetail(ElrorixApplication.getUvLinked());
                                   return true;

                               }
                           },
                    new ResultListenerOnUI<Boolean>() {
                        public void onResultOnUI(Boolean result) {
                            CollectionAllFragment.this.getContentsWithAPI(start, count, contentFilter, typeFilter, sortFilter, genreList, searchValue);
                        }

                        @Override
                        public <E extends Exception> void onExceptionOnUI(E e) {
                            // The spinner is stopped here because no data delivery will follow
                            // this failure to clear it.
                            if (CollectionAllFragment.this.swipeLayout != null) {
                                CollectionAllFragment.this.swipeLayout.setRefreshing(false);
                            }
                            if ((e instanceof DaoException) && (ExceptionHandler.isUVRelinkDaoException((DaoException) e))) {
                                ElrorixLogger.d("FlxMain", "CollectionAllFragment getUserDetail: UV_40009");
                                CollectionAllFragment.this.resetViewLayout();
                            } else if (CollectionAllFragment.this.getActivity() != null) {
                                ExceptionHandler.handleException(e, CollectionAllFragment.this.getActivity(), CollectionAllFragment.this);
                            }
                        }
                    });
        } else {
            // The result is not returned here; the grid is filled only when the data arrives in
            // onDataReceived.
            DataProvider.requestUserContentLockerGrid(start, count, "CONTENT", contentFilter, typeFilter, "ALL", sortFilter, genreList, searchValue);
        }
    }

    protected boolean isEmptyLocker() {
        if (this.contentsCollection.getCount() == 0) {
            return true;
        }
        return false;
    }

    protected void handleEmptyLocker(boolean isEmptyLocker, boolean isOnCreate) {
        if (this.emptyCollectionBanner != null) {
            // The empty banner appears only for an empty locker with no active search. An empty
            // search result shows the header instead.
            if ((isEmptyLocker) && (StringHelper.isEmpty(this.contentsCollection.getSearchValue()))) {
                // While a load is running or the view is being created, the banner says loading
                // rather than empty, so an empty collection is not reported before its data has
                // come in.
                if ((this.isLoadingContents) || (isOnCreate)) {
                    this.emptyCollectionBanner.setText(Localizer.get(KEYS.ANDROID_LOADING));
                } else {
                    this.emptyCollectionBanner.setText(Localizer.get(KEYS.EMPTY_COLLECTION_TEXT));
                }

                this.emptyCollectionBanner.setVisibility(View.VISIBLE);
            } else {
                this.emptyCollectionBanner.setVisibility(View.GONE);
            }
        }
    }

    protected View getGridHeaderView(int position, View convertView, ViewGroup parent) {
        // Positions past the last header reuse the last one. For example, position 5 maps to index
        // 1, the owned section.
        int gridId = position;
        if (gridId >= this.headerView.length)
            gridId = this.headerView.length - 1;

        if (this.headerView[gridId] == null) {
            if (gridId == UV_TOUT_SECTION_HEADER_ID) {
                this.headerView[gridId] = getActivity().getLayoutInflater().inflate(R.layout.uv_tout_layout, parent, false);
                TextView uvToutHeader = (TextView) this.headerView[gridId].findViewById(R.id.textView_collection_uv_tout_title);
                if (uvToutHeader != null)
                    uvToutHeader.setText(Localizer.get(KEYS.MYCOLLECTION_UV_TOUT_HEADER));
                TextView uvToutText1 = (TextView) this.headerView[gridId].findViewById(R.id.textView_collection_uv_tout_text1);
                if (uvToutText1 != null)
                    uvToutText1.setText(Localizer.get(KEYS.REDEEM_SUBHEADER));
                TextView uvToutText2 = (TextView) this.headerView[gridId].findViewById(R.id.textView_collection_uv_tout_text2);
                // These two lookups are used without a null check, unlike the two above, so the
                // promotional layout must contain both views.
                uvToutText2.setText(Localizer.get(KEYS.MYCOLLECTION_UV_TOUT_INFO2));
                Button uvLinkButton = (Button) this.headerView[gridId].findViewById(R.id.uvtout_uv_link_button);
                uvLinkButton.setText(Localizer.get(KEYS.MYCOLLECTION_UV_TOUT_GET_STARTED));
                uvLinkButton.setOnClickListener(uvTextClickListener);
            } else {
                this.headerView[gridId] = getActivity().getLayoutInflater().inflate(R.layout.collection_table_header, parent, false);
            }
        }

        if (gridId != UV_TOUT_SECTION_HEADER_ID) {
            TextView headerTitle = (TextView) this.headerView[gridId].findViewById(R.id.grid_header_title);
            if (headerTitle != null) {
                // The title is the current sort text in parentheses, prefixed by the search phrase
                // when a search is active and by the owned label otherwise.
                String newText = " (" + getCurrentSortingDisplayText() + ")";
                switch (gridId) {
                    case OWNED_SECTION_HEADER_ID:
                        if (!StringHelper.isEmpty(getSearchValue()))
                            newText = String.format(Localizer.get(KEYS.MYCOLLECTION_SEARCH_RESULT), "\"" + getSearchValue() + "\" ") + newText;
                        else
                            newText = Localizer.get(KEYS.MYCOLLECTION_IOWN) + newText;

                        break;
                }

                // The text is set only when it changed, which avoids a redundant update each time
                // the header is asked for.
                if (!newText.equals(headerTitle.getText())) {
                    headerTitle.setText(newText);
                }
            }
        }

        View view;
        switch (gridId) {
            case UV_TOUT_SECTION_HEADER_ID:
                // A header that should be hidden returns the shared blank view, which keeps the
                // section count while showing nothing.
                view = showUvTout() ? this.headerView[gridId] : emptyHeaderView;
                break;
            case OWNED_SECTION_HEADER_ID:
                // The owned header stays visible for an empty search result, so that the search
                // title is shown in place of the empty-collection banner.
                view = (this.contentsCollection.getCount() > 0) || (!StringHelper.isEmpty(getSearchValue())) ? this.headerView[gridId] : emptyHeaderView;
                break;
            default:
                view = this.headerView[gridId];
        }

        return view;
    }

    /**
     * One blank view, built from the application context when the class loads, and shared by every
     * instance for hidden headers.
     */
    static View emptyHeaderView = new View(ElrorixApplication.getContext());
    private static int MSG_YES = 1;
    private static int MSG_NO = 0;
    Timer refreshSyncStatusTimer = new Timer();
    /**
     * Marks that a status check is scheduled or running, so the handler schedules at most one
     * check at a time. It is volatile because the timer thread writes it.
     */
    private volatile boolean isUserSyncRunning = false;
    /**
     * MSG_NO arrives after each data delivery and MSG_YES arrives after a status check answers.
     * While a sync is in progress, MSG_NO shows the banner and schedules a check after 15000 ms
     * unless one is already pending. Any other case hides the banner, and MSG_YES also reloads the
     * grid with the current sort and filters.
     */
    Handler uvSyncStatusUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            boolean shouldRefreshCollection = msg.what == MSG_YES;
            if ((ElrorixApplication.isUVSyncInProgress()) && (!shouldRefreshCollection)) {
                if (!CollectionAllFragment.this.isUserSyncRunning) {
                    CollectionAllFragment.this.isUserSyncRunning = true;
                    CollectionAllFragment.this.syncInProgressBanner.setVisibility(View.VISIBLE);
                    CollectionAllFragment.this.refreshSyncStatusTimer.schedule(new CollectionAllFragment.RefreshSyncStatusTask(), 15000L);
                }
            } else {
                CollectionAllFragment.this.syncInProgressBanner.setVisibility(View.GONE);
                if (shouldRefreshCollection) {
                    CollectionAllFragment.this.refreshUIWithCurrentSortFilters();
                }
            }
        }
    };

    private class RefreshSyncStatusTask extends TimerTask {
        private RefreshSyncStatusTask() {
        }

        /**
         * Runs on the Timer's thread. isUserSyncRunning, set when the task is scheduled, stays true
         * until the callback returns, which stops the handler from scheduling a second task
         * meanwhile.
         */
        public void run() {
            CollectionAllFragment.this.isUserSyncRunning = true;
            UserDao.getUserSyncStatus(new ResultListener<Boolean>() {
                public void onResult(Boolean result) {
                    // The handler hides the banner and reloads the collection; isUserSyncRunning
                    // is cleared only after the message is sent.
                    CollectionAllFragment.this.uvSyncStatusUpdateHandler.sendEmptyMessage(CollectionAllFragment.MSG_YES);
                    CollectionAllFragment.this.isUserSyncRunning = false;
                }

                public <E extends Exception> void onException(E e) {
                    // On failure no message is sent, so the banner keeps its current state until
                    // the next MSG_NO or MSG_YES reaches the handler.
                    CollectionAllFragment.this.isUserSyncRunning = false;
                }
            });
        }
    }

    private View.OnClickListener uvTextClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ElrorixLogger.logButtonClick(CollectionAllFragment.this, "UV tout");
            Starter.launchUVLinkingWebView(CollectionAllFragment.this, null);
        }
    };

    public SortingFilterItem[] getSortList() {
        // Sort options offered for this grid, in display order.
        return new SortingFilterItem[]{SortingFilterItem.SORT_BY_DATE_ADDED_DESC, SortingFilterItem.SORT_BY_DATE_DESC, SortingFilterItem.SORT_BY_ALPHABET_ASC, SortingFilterItem.SORT_BY_ALPHABET_DESC};
    }

    public SortingFilterItem[] getContentFilterList() {
        return new SortingFilterItem[]{SortingFilterItem.FILTER_BY_ALL};
    }

    public SortingFilterItem[] getTypeFilterList() {
        return new SortingFilterItem[]{SortingFilterItem.FILTER_BY_ALL, SortingFilterItem.FILTER_BY_FEATURE, SortingFilterItem.FILTER_BY_SEASON};
    }

    public ContentsCollection<ContentLocker> filterSearchResult(String searchStr, int limit) {
        // Runs synchronously on the caller's thread. Regardless of the screen's current filters,
        // it searches from the start of the locker with every filter set to ALL, alphabetical
        // order, and at most limit results.
        return ContentDAO.getUserRightsLockerGridSynchronous(0, limit, "CONTENT", "ALL", "ALL", "ALL", SortingFilterItem.SORT_BY_ALPHABET_ASC, new ArrayList<String>(), searchStr);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        }
    }

    private void resetViewLayout() {
        // The relink layout replaces the grid only when a relink is forced and both layouts exist;
        // in every other case the grid is shown.
        if (ElrorixApplication.getForceUVRelinkRequired() && uvRelinkLayout != null && collectionGridLayout != null) {
            uvRelinkLayout.setVisibility(View.VISIBLE);
            collectionGridLayout.setVisibility(View.GONE);
        } else {
            if (uvRelinkLayout != null)
                uvRelinkLayout.setVisibility(View.GONE);
            if (collectionGridLayout != null)
                collectionGridLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Starter.launchUVRelinkWebViewActivity(getActivity());
    }
}
