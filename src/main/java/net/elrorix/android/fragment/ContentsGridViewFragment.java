/*
 * Abstract fragment that shows a pull-to-refresh grid of content items under a single sticky
 * header and fetches more pages as the user scrolls near the end. onViewCreated sizes the grid
 * from the orientation, builds the adapter over contentsCollection and wires the touch, click,
 * refresh and login listeners. The adapter's getView and the refresh and selection entry points
 * all fetch through getContentsWithAPI, which lets one request run at a time through
 * isLoadingContents and hands the work to the subclass's getContentsWithAPIPriv. loadContents
 * swaps in a new collection and redraws, while a position counter fades in on touch and hides two
 * seconds after the finger lifts.
 */
package net.elrorix.android.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.wb.elrorix.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.dataprovider.DataProvider;
import net.elrorix.android.data.dataprovider.DataResult;
import net.elrorix.android.data.dataprovider.common.DataListener;
import net.elrorix.android.fragment.common.ElrorixFragment;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.util.LoginStatusListener;
import net.elrorix.android.util.SortingFilterItem;
import net.elrorix.android.util.TabletUtils;
import net.elrorix.android.view.Elrorix;
import net.elrorix.android.view.widget.CollectionItemView;

public abstract class ContentsGridViewFragment<T extends ElrorixContent> extends ElrorixFragment implements DataListener<ContentsCollection<T>>, SwipeRefreshLayout.OnRefreshListener, LoginStatusListener {
	public static final int GRID_SPACING_DP = 10;
	public static final String ARG_OBJECT = "grid_object";
	public static final int DEFAULT_PHONE_NUMBER_OF_COLUMNS = 3;
	public static final int DEFAULT_PHONE_NUMBER_OF_ROWS = 9;
	public static final int DEFAULT_TABLET_NUMBER_OF_COLUMNS_PORTRAIT = 5;
	public static final int DEFAULT_TABLET_NUMBER_OF_ROWS_PORTRAIT = 7;
	public static final int DEFAULT_TABLET_NUMBER_OF_ROWS_LANDSCAPE = 5;

	/**
	 * Tablets get 5 columns in portrait and 7 in landscape; phones get 3 in either orientation.
	 */
	public static int getDefaultNumberOfColumns(boolean isPortraitMode) {
		if (TabletUtils.isTablet()) {
			return isPortraitMode ? DEFAULT_TABLET_NUMBER_OF_COLUMNS_PORTRAIT : 7;
		}
		
		return DEFAULT_PHONE_NUMBER_OF_COLUMNS;
	}
	
	protected static final int START = 0;
	protected static final int MIN_SEARCH_CHAR_REQUIRED = 3; 
	protected ContentsCollection<T> contentsCollection;
	/**
	 * Set just before a request is issued; while true, getContentsWithAPI drops new requests and
	 * reloadUI skips the empty-state hook.
	 */
	protected boolean isLoadingContents = false;
	/**
	 * Items asked for per request; derived from numColumns in onViewCreated and
	 * modifyUIAccordingToCurrentOrientation.
	 */
	protected int countPerPage;
	protected int numColumns;
	protected StickyGridHeadersGridView gridView;
	protected ContentGridPageAdapter adapter;
	protected SwipeRefreshLayout swipeLayout;
	protected Fragment parentFragment;
	
	private TextView countText;
	/**
	 * Indexes into the arrays returned by getSortList, getContentFilterList and getTypeFilterList;
	 * each starts at the first entry.
	 */
	private int currentSortingIndex = 0;
	private int currentContentFilterIndex = 0;
	private int currentTypeFilterIndex = 0;
	private String searchValue = "";
	
	/**
	 * Message 0 is posted with a 2000 ms delay when a touch ends; if the counter is still visible
	 * it fades out and is hidden.
	 */
	protected final Handler hideCountTextHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (countText.getVisibility() == View.VISIBLE) {
				// If loading or starting the animation throws, the exception is swallowed and the
				// text is still set to GONE below.
				try {
					//just in case
					Animation fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
					countText.startAnimation(fade_out);
				} catch (Exception e) {
					
				}
				countText.setVisibility(View.GONE);
			}
		}
	};
	
    public void setParentFragment(Fragment parentFragment) {
    	this.parentFragment = parentFragment;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout comes from the subclass; attachToRoot is false because the fragment manager
		// adds the returned view to the container.
		return inflater.inflate(getContentViewId(), container, false); // ViewGroup is passed in during onCreateView
	}
	
	protected void reloadUI() {
		reloadUI(false);
	}
	
	/**
	 * Posts to the UI thread and does nothing when the fragment has no activity. The empty-state
	 * hook is skipped while a load is in flight, so an empty list during a fetch is not reported
	 * as empty.
	 */
	protected void reloadUI(final boolean isStartup) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					synchronized (gridView) {
						gridView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						
						if (!isLoadingContents) {
							handleEmptyLocker(isEmptyLocker(), isStartup);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Judged by the collection's getCount; subclasses may override what counts as empty.
	 */
	protected boolean isEmptyLocker() {
		return contentsCollection.getCount() == 0;
	}
	/**
	 * No-op hook for subclasses to show or hide an empty-state view; isStartup is passed through
	 * from reloadUI.
	 */
	protected void handleEmptyLocker(boolean isEmpty, final boolean isStartup) {}

	protected abstract void getContentsWithAPIPriv(int start, int count, String filterName, String type, SortingFilterItem sorting, List<String> genreList, String searchValue);

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Portrait only when width is strictly less than height, so a square display is treated as
        // landscape.
        boolean portraitOrientation = (getActivity().getWindowManager().getDefaultDisplay().getWidth() < getActivity().getWindowManager().getDefaultDisplay().getHeight());

		countText = (TextView) view.findViewById(R.id.counttext);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        
        if (swipeLayout != null) {
        	final ViewTreeObserver vto = swipeLayout.getViewTreeObserver();
        	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        	    @Override
        	    public void onGlobalLayout() {
        	    	getResources().getDisplayMetrics();
        	    	// Trigger the refresh after pulling half of the parent's height
        	    	float distanceToTriggerSync = ((View) swipeLayout.getParent()).getHeight() * 0.5F;
    	    		// Reflection writes SwipeRefreshLayout's private pull threshold to half the
    	    		// parent's height, e.g. a 1200 px parent needs a 600 px pull. On any failure
    	    		// the stack trace is printed and the library's default threshold stays.
    	    		try {
    	    			Field field = SwipeRefreshLayout.class.getDeclaredField("mDistanceToTriggerSync");
    	    			field.setAccessible(true);
    	    			field.setFloat(swipeLayout, distanceToTriggerSync);
    	    		} catch (Exception e) {
    	    			e.printStackTrace();
    	    		}

    	    		// The listener removes itself so the threshold is computed once from the first
    	    		// layout pass; the removal method was renamed in API 16, hence the version
    	    		// check.
    	    		ViewTreeObserver obs = swipeLayout.getViewTreeObserver();
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						obs.removeOnGlobalLayoutListener(this);
					} else {
						obs.removeGlobalOnLayoutListener(this);
					}
        	    }
        	});
        	swipeLayout.setOnRefreshListener(this);
        	swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
        			android.R.color.holo_green_light, 
        			android.R.color.holo_orange_light, 
        			android.R.color.holo_red_light);
        }

		this.numColumns = ElrorixApplication.getNumberOfColumnsInGrid(portraitOrientation);
		// Page size is columns times (rows + 1), and the row count depends only on device type,
		// not orientation: 3 phone columns give 3 × (9 + 1) = 30 items.
		countPerPage = this.numColumns * (1 + (TabletUtils.isTablet() ? DEFAULT_TABLET_NUMBER_OF_ROWS_LANDSCAPE : DEFAULT_PHONE_NUMBER_OF_ROWS));
		gridView = (StickyGridHeadersGridView) view.findViewById(R.id.stickygridview);
		gridView.setNumColumns(numColumns);

		float density = ElrorixApplication.getScreenDensity(getActivity());
        // Spacing is 10 dp in pixels, e.g. 20 px at density 2.0, applied between cells and as
        // left, right and bottom padding with no top padding.
        int spacingPx = (int)(GRID_SPACING_DP * density);
        gridView.setHorizontalSpacing(spacingPx);
        gridView.setVerticalSpacing(spacingPx);
        gridView.setPadding(spacingPx, 0, spacingPx, spacingPx);
        // stickygridheaders 1.0.1 has no setHeadersIgnorePadding: the header keeps the grid padding.
		
		if (contentsCollection == null) {
			// Created only when absent, so a collection kept by the fragment instance survives
			// view recreation.
			this.contentsCollection = new ContentsCollection<T>();
		}
		
		// The adapter reads contentsCollection in getCount, so it must be set up after the
		// collection above is non-null.
		adapter = getGridAdaptor();
		
		gridView.setAdapter(adapter);
	
		if(shouldRegisterDataProviderListener()){
			DataProvider.registerListener(this);
		}        
		
		gridView.setOnItemClickListener(movieDetailClickListener);
		
		// Down, move and scroll show the counter and refresh its text; up or cancel schedules the
		// hide. Returning false lets the grid still scroll and deliver item clicks.
		gridView.setOnTouchListener(new View.OnTouchListener() {
	  		 public boolean onTouch(View v, MotionEvent event) {

	  			 if (countText != null) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_SCROLL:
						if (countText.getVisibility() == View.GONE) {
							countText.setVisibility(View.VISIBLE);
							Animation fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
							countText.startAnimation(fade_in);
						}
						updateCount();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						hideCountTextHandler.sendEmptyMessageDelayed(0, 2000);
						break;
					}
	  			 }
	  			 
				return false;
	  		 }
	  	});
		
		// Paired with removeLoginStatusListener in onDestroy.
		ElrorixApplication.addLoginStatusListener(this);
	}
	
	protected void updateCount() {
		try
		{
			if (countText != null) {
				// Offsets the last visible position by 2 plus one row, then clamps it to 0..total.
				// E.g. last visible 20 with 3 columns gives 15; with 2 total items, 3 columns and
				// last visible 6, the value 1 is raised to 2 by the one-row branch. Any exception
				// leaves the text unchanged.
				int currentLastPos = gridView.getLastVisiblePosition() - 2 - numColumns;
				if (currentLastPos < 0) 
					currentLastPos = 0;
				else if (currentLastPos > contentsCollection.getTotalMatchesCount()) 
					currentLastPos = contentsCollection.getTotalMatchesCount();
				else if (currentLastPos < contentsCollection.getTotalMatchesCount() && contentsCollection.getTotalMatchesCount() <= numColumns) {
					// Fewer items than one row: show the full count
					currentLastPos = contentsCollection.getTotalMatchesCount();
				}

				String text = currentLastPos + "/" + contentsCollection.getTotalMatchesCount();
				// Setting the text only when it differs avoids redundant layout on every move
				// event.
				if (!this.countText.getText().equals(text)) {
					this.countText.setText(text);
				}
		    }
		}
		catch (Exception ex)
		{
		}
	}
	
	@Override
    public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ElrorixApplication.removeLoginStatusListener(this);
	}

	@Override
	public void onUserLoggedInStatusChanged(LoginStatus newStatus) {
		// Only a logout clears data; other status changes are ignored.
		if (newStatus.equals(LoginStatus.USER_LOGGED_OUT)) {
			clearContentsData();
		}
	}

	/**
	 * Resets the loading flag, search text and collection, then redraws; with the flag cleared,
	 * reloadUI also runs the empty-state hook.
	 */
	protected void clearContentsData() {
		isLoadingContents = false;
		setSearchValue("");
		contentsCollection = new ContentsCollection<T>();
		reloadUI();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Columns are rechecked on each resume because the orientation may have changed while the
		// fragment was paused.
		gridView.setVisibility(View.VISIBLE);
		modifyUIAccordingToCurrentOrientation();
	}
	
	protected ContentGridPageAdapter getGridAdaptor() {
		return new ContentGridPageAdapter(this);
	}
	
	/**
	 * Adapter with exactly one sticky header covering every item; data comes from the enclosing
	 * fragment's current contentsCollection, so replacing that field followed by
	 * notifyDataSetChanged is enough to switch data.
	 */
	public class ContentGridPageAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
		protected LayoutInflater mInflater;
		protected ContentsGridViewFragment<T> fragment;
		
		ContentGridPageAdapter(ContentsGridViewFragment<T> fragment) {
			this.fragment = fragment;
			mInflater = LayoutInflater.from(fragment.getActivity());
		}
		
		public int getCount() {
			return contentsCollection.getContentsList().size();
		}
		
		public Object getItem(int position) {
			// A negative position returns null instead of reaching the list.
			return position < 0 ? null : contentsCollection.getContentsList().get(position);
		}
		
		public long getItemId(int position) {
			// Id is the row index, e.g. position 7 with 3 columns gives id 2.
			return position / fragment.numColumns;
		}
		
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			return fragment.getGridHeaderView(position, convertView, parent); 
		}
		
		@Override
		public int getCountForHeader(int header) {
			return contentsCollection.getContentsList().size();
		}
		@Override
		public int getNumHeaders() {
			// A single header for the whole grid
			return 1;
		}

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent) {

				View returnView = null;

				// Out-of-range positions return a null view.
				if (position < getCount() && position >= 0) {
					final T content = (T) this.getItem(position);
					CollectionItemView itemViewHolder;

					// Reuses the CollectionItemView stored in the recycled view's tag; otherwise
					// inflates a new cell and tags it with a fresh holder from getNewItemView.
					if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof CollectionItemView) {
						itemViewHolder = (CollectionItemView) convertView.getTag();
					} else {
						convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.movie_collection_item, parent, false);
						itemViewHolder = getNewItemView(fragment.getActivity());
						itemViewHolder.initUI(convertView, fragment.numColumns);
						convertView.setTag(itemViewHolder);
					}

					//protect from duplicate UI updates
					if (itemViewHolder.getContent() == null || !itemViewHolder.getContent().equals(content) || itemViewHolder.requireUpdateUI(content)) {
						itemViewHolder.updateUI(content, fragment.numColumns);
					}

					// Last 2 rows
					if (!fragment.isLoadingContents && position >= getCount() - 1 - (numColumns * 2) && fragment.contentsCollection.hasMore()) {
						fragment.getContentsWithAPI(fragment.contentsCollection.getStart() + fragment.contentsCollection.getCount(), fragment.countPerPage, fragment.getCurrentContentFilterKey(), fragment.getCurrentTypeFilterKey(), fragment.getCurrentSortingKey(), new ArrayList<String>(), fragment.getSearchValue());
					}

					returnView = convertView;
				}

				return returnView;
		}
	}

	protected CollectionItemView getNewItemView(Context context) {
		return new CollectionItemView(context);
	}

	/**
	 * Final so every fetch goes through the single-request guard: the first call sets the flag,
	 * shows the refresh spinner and delegates; later calls are dropped while the flag is set.
	 */
	protected final void getContentsWithAPI(int start, int count, String filterName, String type, SortingFilterItem sorting, List<String> genreList, String searchValue) {
		synchronized (this) {
			if (!isLoadingContents) {
				isLoadingContents = true;
				if (swipeLayout != null) {
					swipeLayout.setRefreshing(true);
				}
				getContentsWithAPIPriv(start, count, filterName, type, sorting, genreList, searchValue);
			}
		}
	}
	
	/**
	 * Replaces the whole collection rather than appending to it; the grid is forced visible only
	 * when the new list has items.
	 */
	protected void loadContents(ContentsCollection<T> result) {
		this.contentsCollection = result;
		
		if (contentsCollection.getContentsList().size() > 0) {
			gridView.setVisibility(View.VISIBLE);
		}
		reloadUI();
	}
	
	@Override
	public abstract void onDataReceived(DataResult<ContentsCollection<T>> result, boolean dataChanged, boolean isLocker);
	
	public boolean isContentsCollectionEmpty() {
		// A null collection counts as empty.
		return contentsCollection == null || contentsCollection.isEmpty();
	}
	
	/**
	 * Reloads from position START with the current sort, filters and search value and no genres.
	 */
	public void refreshUIWithCurrentSortFilters() {
		getContentsWithAPI(START, countPerPage, this.getCurrentContentFilterKey(), this.getCurrentTypeFilterKey(), this.getCurrentSortingKey(), new ArrayList<String>(), this.getSearchValue());
	}
	
	public void modifyUIAccordingToCurrentOrientation() {
		int oldNumColumns = numColumns;
		boolean portraitOrientation = (getActivity().getWindowManager().getDefaultDisplay().getWidth() < getActivity().getWindowManager().getDefaultDisplay().getHeight());
		
		numColumns = ElrorixApplication.getNumberOfColumnsInGrid(portraitOrientation);
		
		// setNumColumns is called only when the column count actually changed; the page size is
		// recomputed in both branches.
		if (oldNumColumns != numColumns) {
			gridView.setNumColumns(numColumns);
			countPerPage = numColumns * (1 + (TabletUtils.isTablet() ? DEFAULT_TABLET_NUMBER_OF_ROWS_LANDSCAPE : DEFAULT_PHONE_NUMBER_OF_ROWS));
		} else {
			countPerPage = numColumns * (1 + (TabletUtils.isTablet() ? DEFAULT_TABLET_NUMBER_OF_ROWS_LANDSCAPE : DEFAULT_PHONE_NUMBER_OF_ROWS));
		}
		
		adapter.notifyDataSetChanged();
	}

	// ========================================================================================================================================
	// Sorting/Filtering And Events
	// ========================================================================================================================================
	public abstract SortingFilterItem[] getContentFilterList();
	protected abstract int getContentViewId();
	protected abstract View getGridHeaderView(int position, View convertView, ViewGroup parent);
	protected abstract void onGridItemClick(View view, int position, long id);
	public abstract void onSearchResultSelected(T selectedElrorixItem);
	public abstract SortingFilterItem[] getSortList();
	public abstract boolean shouldRegisterDataProviderListener();

	// ========================================================================================================================================
	// Sorting/Filtering And Events
	// ========================================================================================================================================
	public int getCurrentSortingIndex() {
		return currentSortingIndex;
	}
	
	public void setCurrentSortingIndex(int index) {
		currentSortingIndex = index;
	}
	
	public String getCurrentSortingDisplayText() {
		// An absent or empty sort list yields an empty string; otherwise the stored index must be
		// within the array.
		return getSortList() != null && getSortList().length > 0 ? getSortList()[this.getCurrentSortingIndex()].getDisplayText() : "";
	}
	
	public SortingFilterItem getCurrentSortingKey() {
		return getSortList() != null && getSortList().length > 0 ? getSortList()[this.getCurrentSortingIndex()] : null;
	}
	
	public int getCurrentContentFilterIndex() {
		return currentContentFilterIndex;
	}
	
	public void setCurrentContentFilterIndex(int index) {
		currentContentFilterIndex = index;
	}

	public String getCurrentContentFilterDisplayText() {
		// Unlike the sort and type lookups there is no null or empty check here, so
		// getContentFilterList must return a non-empty array covering the stored index.
		return getContentFilterList()[this.getCurrentContentFilterIndex()].getDisplayText();
	}
	
	public String getCurrentContentFilterKey() {
		return getContentFilterList()[this.getCurrentContentFilterIndex()].nameKey;
	}
	
	
	
	public int getCurrentTypeFilterIndex() {
		return currentTypeFilterIndex;
	}
	
	public void setCurrentTypeFilterIndex(int index) {
		currentTypeFilterIndex = index;
	}
	
	public String getCurrentTypeFilterDisplayText() {
		return getTypeFilterList() != null && getTypeFilterList().length > 0 ? getTypeFilterList()[this.getCurrentTypeFilterIndex()].getDisplayText() : "";
	}
	
	public String getCurrentTypeFilterKey() {
		// Returns an empty string rather than null when the subclass has no type filters.
		return getTypeFilterList() != null && getTypeFilterList().length > 0 ? getTypeFilterList()[this.getCurrentTypeFilterIndex()].nameKey : ""; 
	}
	public abstract SortingFilterItem[] getTypeFilterList();

	// ========================================================================================================================================
	// Search contents
	// ========================================================================================================================================
	public void setSearchValue(String newSearchValue) {
		searchValue = newSearchValue;
	}
	
	protected String getSearchValue() {
		return searchValue;
	}
	
	public boolean matchSearchValue(String value) {
		// An empty value matches only an empty search; otherwise the match is exact and
		// case-sensitive. A null value throws.
		return value.isEmpty() ? searchValue.isEmpty() : value.equals(searchValue);
	}
	
	public abstract ContentsCollection<T> filterSearchResult(String query, int limit);
	
	// ========================================================================================================================================
	// AdapterView.OnItemClickListener
	// ========================================================================================================================================
	private final AdapterView.OnItemClickListener movieDetailClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The listener field is assigned at construction, so it is already set when
			// onViewCreated registers it; clicks are forwarded to the subclass.
			onGridItemClick(v, position, id);
		}
    };

	@Override
	public void onRefresh() {
		// A pull-to-refresh starts again from the first page; if a load is running it is ignored
		// and the spinner keeps its state.
		getContentsWithAPI(START, countPerPage, this.getCurrentContentFilterKey(), this.getCurrentTypeFilterKey(), this.getCurrentSortingKey(), new ArrayList<String>(), this.getSearchValue());
	}

	/**
	 * Resets the shared menu items when the Elrorix instance exists, then redraws cached data or,
	 * with nothing loaded, fetches the first page.
	 */
	public void onFragmentSelectedByViewPager() {
		if (Elrorix.getInstance() != null) {
			Elrorix.getInstance().resetMenuItems();
		}
		
		if (!isContentsCollectionEmpty()) {
			reloadUI();
		} else {
			getContentsWithAPI(START, countPerPage, this.getCurrentContentFilterKey(), this.getCurrentTypeFilterKey(), this.getCurrentSortingKey(), new ArrayList<String>(), this.getSearchValue());
		}
	}
}
