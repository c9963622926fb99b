/*
 * Shows a paged, sortable and filterable grid of title offers, and sends the user to
 * RedemptionFlowActivity when an offer is tapped, picked from search, or named by a redeem deep
 * link. Loading starts in onStart, which either redraws what is already held or asks DataProvider
 * for the first page. Results come back through onDataReceived, which either appends the page to
 * contentsCollection or replaces it. Sort, filter, search and refresh all reload through the base
 * class, and a DC_402 error sends the user to a country gate screen whose OK result triggers a
 * refresh.
 */
package net.elrorix.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wb.elrorix.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.dao.ContentDAO;
import net.elrorix.android.data.dataprovider.DataProvider;
import net.elrorix.android.data.dataprovider.DataResult;
import net.elrorix.android.fragment.tab.HandleSearchInterface;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.Asset;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.model.flixmodel.TitleOfferContent;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.SortingFilterItem;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.ElrorixVideoDeepLinkData;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.CountryGateViewActivity;
import net.elrorix.android.view.Elrorix;
import net.elrorix.android.view.RedemptionFlowActivity;
import net.elrorix.android.view.common.ElrorixOptionItemsResponseInterface;
import net.elrorix.android.view.widget.CollectionItemView;

public class TitleSelectionTabFragment extends
		ContentsGridViewFragment<TitleOfferContent> implements
		ElrorixOptionItemsResponseInterface, HandleSearchInterface {

	/**
	 * Request code for the country gate screen; onActivityResult matches it to know when to reload
	 * the catalog.
	 */
	private static final int COUNTRY_GATE_REQUEST_ID = 29083;
	/**
	 * Grid header view, inflated on first use and then reused for every later header request.
	 */
	private View headerView = null;

	@Override
	protected int getContentViewId() {
		return R.layout.title_selection_view;
	}

	@Override
	public void onStart() {
		super.onStart();
		final ElrorixVideoDeepLinkData deepLinkData = ElrorixApplication.getDeepLinkData();
		// Content kept from an earlier start is only redrawn, so coming back to this screen makes
		// no new network call.
		if (!isContentsCollectionEmpty()) {
			reloadUI();
		} else { // nothing loaded yet
			getContentsWithAPI(0, countPerPage, getCurrentContentFilterKey(),
					getCurrentTypeFilterKey(), getCurrentSortingKey(),
					new ArrayList<String>(), getSearchValue());
		}
		// A redeem deep link is acted on only when it has a guid and has not been consumed yet, so
		// it opens at most one redemption flow.
		if ((deepLinkData != null) && !deepLinkData.isConsumed()
				&& ElrorixVideoDeepLinkData.DeepLinkAction.ACTION_REDEEM.equals(deepLinkData.action) && !StringHelper.isEmpty(deepLinkData.guid)) {
			// The offer is looked up by guid, and the callbacks run on the UI thread. The action
			// is consumed on both success and error, so a failed lookup is not retried on every
			// start.
			ContentDAO.findOfferByGuid(deepLinkData.guid, false, true, true, new ResultListenerOnUI<TitleOfferContent>() {
				@Override
				public void onResultOnUI(TitleOfferContent offerContent) {
					if (offerContent != null) {
						deepLinkSelectContent(offerContent);
					}
					deepLinkData.consumeAction(); // consume this action
				}

				@Override
				public void onExceptionOnUI(Exception e) {
					deepLinkData.consumeAction(); // consume this action
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Elrorix.getInstance().resetMenuItems();
	}

	/**
	 * Opens the redemption flow for a deep-linked offer through onSearchResultSelected, then
	 * consumes the stored deep-link action. The message handler is called directly, so this runs
	 * at once on the calling thread.
	 */
	private void deepLinkSelectContent(final TitleOfferContent content) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onSearchResultSelected(content);
				// consume intent flag
				ElrorixApplication.getDeepLinkData().consumeAction();
			}
		}.handleMessage(null);
	}

	@Override
	protected void getContentsWithAPIPriv(int startCount, int pageSize,
			String filterValue, String typeFilterValue, SortingFilterItem sortingItem, List<String> genreList,
			String searchValue) {
		// The refresh spinner is switched on here and only switched off in onDataReceived, so
		// every request must end in that callback.
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(true);
		}

		// The call itself returns nothing; the results arrive through onDataReceived, because
		// shouldRegisterDataProviderListener returns true.
		DataProvider.getCatalogGrid(startCount, pageSize,
				"OFFER", filterValue, typeFilterValue, "ALL",
				sortingItem, genreList, searchValue);
	}

	@Override
	public ContentsCollection filterSearchResult(String inputString, int max) {
		// Blocks until the catalog search returns. It always asks for offers sorted A to Z with no
		// filters, whatever the grid is showing, and returns at most max items.
		return ContentDAO.searchCatalogSynchronous(0, max,
				"OFFER", "ALL", "ALL", "ALL",
				SortingFilterItem.SORT_BY_ALPHABET_ASC, new ArrayList<String>(), inputString);
	}

	@Override
	public void onSearchResultSelected(TitleOfferContent content) {
		// The first LARGE_IMAGE asset in the list gives the poster URL. If there is none, or the
		// list is null, an empty string is sent instead.
		String imageAssetUrl = ""; // default image, when no large image asset exists
		// The cast assumes getAsset_list returns an ArrayList, and it throws ClassCastException
		// for any other List type.
		ArrayList<Asset> assets = (ArrayList<Asset>) content.getAsset_list();
		if (null != assets) {
			for (int i = 0; i < assets.size(); i++) {
				Asset asset = assets.get(i);
				if (Asset.ASSET_SUB_TYPE.LARGE_IMAGE == asset
						.getAssetSubType()) {
					imageAssetUrl = asset.getAssetUrl();
					break;
				}
			}
		}

		Bundle bundle = new Bundle();
		bundle.putString("name", content.getName());
		bundle.putString("poster_url", imageAssetUrl);
		bundle.putString("cid", content.getContentId());
		bundle.putString("guid", content.getOfferGUID());

		// Release date as a long, date-only string in the app locale. The grid tap path also adds
		// a short time.
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG,
				ElrorixApplication.getLocale());
		String formattedDate = df.format(content.getOfferReleaseDate());
		bundle.putString("release_date", formattedDate);
		
		bundle.putBoolean("is_current", content.isCurrent());
		if(content instanceof TitleOfferContent) {
			bundle.putString("trailer_url", content.getTrailerURL());
		}
		
		// The bundle keys must match what RedemptionFlowActivity reads. onGridItemClick builds the
		// same keys.
		Intent intent = new Intent(this.getActivity(),
				RedemptionFlowActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onSelectOffer(TitleOfferContent content) {
	}

	/**
	 * update the grid header with current sort key
	 */
	@Override
	protected View getGridHeaderView(int position, View convertView,
			ViewGroup parent) {
		// The header is inflated only once; later calls refresh its title text in place.
		if (this.headerView == null) {
			this.headerView = this.getActivity().getLayoutInflater()
					.inflate(R.layout.tableheader, parent, false);
		}

		TextView headerTitle = (TextView) headerView
				.findViewById(R.id.grid_header_title);
		if (headerTitle != null) {
			String newText = Localizer.get(KEYS.DISCOVER_SELECT_MOVIE) + " ("
					+ this.getCurrentSortingDisplayText() + ")";
			// setText runs only when the sort label has changed, so a redraw with the same sort
			// does not reset the text.
			if (!newText.equals(headerTitle.getText())) {
				headerTitle.setText(newText);
			}
		}
		return headerView;
	}

	@Override
	public boolean shouldRegisterDataProviderListener() {
		return true;
	}

	@Override
	public void onDataReceived(
			DataResult<ContentsCollection<TitleOfferContent>> dataResult,
			boolean dataChanged, boolean isLocker) {
		// Locker results and null results are ignored, but the loading flag and spinner are still
		// reset below. Inside, a result is treated as the next page only when the held collection
		// is non-empty and has the same sort string and search value. For example, with 20 items
		// held, a second page of 20 under the same sort is merged to give 40, while a new sort or
		// search replaces the list.
		if (!isLocker && dataResult != null) {
			try {
				// check if the new result is just an appended set
				if ((contentsCollection != null)
						&& (contentsCollection.getCount() > 0)
						&& contentsCollection.getSortString().equals(
								dataResult.getResult().getSortString())
						&& contentsCollection.getSearchValue().equals(
								dataResult.getResult().getSearchValue())) {
					// this will add into contentsCollection
					contentsCollection.mergeWithCollections(dataResult
							.getResult());
					this.loadContents(contentsCollection);
				} else {
					// A replaced list starts from the top, so the user is not left scrolled past
					// the end of a shorter result.
					gridView.smoothScrollToPosition(0);
					this.loadContents(dataResult.getResult());
				}
			} catch (Exception ex) {
				// The exception's cause, or the exception when it has none, is checked for
				// DaoException codes. UV_40009 is only logged, DC_402 opens the country gate, and
				// anything else goes to ExceptionHandler.
				Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
				if (cause instanceof DaoException
						&& "UV_40009".equals(
								((DaoException) cause).getErrorCodeString())) {
					ElrorixLogger.e("FlxMain",
							"ContentsGridViewActivity.onDataReceived: UV_40009");
				} else if (cause instanceof DaoException
						&& "DC_402".equals(
								((DaoException) cause).getErrorCodeString())) {
					// getActivity can be null once the fragment is detached, so the gate is
					// skipped then.
					if (getActivity() != null) {
						Intent i = new Intent(getActivity(),
								CountryGateViewActivity.class);
						getActivity().startActivityForResult(i,
								COUNTRY_GATE_REQUEST_ID);
					}
				} else {
					ExceptionHandler.handleException(cause, getActivity(), this);
				}
			}
		}
		// Cleared on every callback, including ignored and failed ones, so paging can ask for more
		// content again.
		this.isLoadingContents = false;

		// Stop the swipe refresh with the end of the data load
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The catalog is fetched again only after the gate finishes with success.
		if (requestCode == COUNTRY_GATE_REQUEST_ID && resultCode == Activity.RESULT_OK) {
			// GET CATALOG GRID
			this.onRefresh();
		}
	}

	@Override
	protected void onGridItemClick(View v, int position, long id) {
		ElrorixLogger.d("FlxMain",
				"TitleSelectionPage: movieDetailClickListener clicked at position: "
						+ position);
		Object obj = adapter.getItem(position);
		if (obj instanceof TitleOfferContent) {
			TitleOfferContent content = (TitleOfferContent) obj;
			GAnalytics.trackEvent("OfferSelection", "view film details",
					content.getName());

			// Poster URL falls back from large to medium to small, and it stays null if the offer
			// has none of them.
			String imageAssetUrl = content
					.getPosterURL(Asset.ASSET_SUB_TYPE.LARGE_IMAGE);
			if (imageAssetUrl == null) {
				imageAssetUrl = content
						.getPosterURL(Asset.ASSET_SUB_TYPE.MEDIUM_IMAGE);
				if (imageAssetUrl == null) {
					imageAssetUrl = content
							.getPosterURL(Asset.ASSET_SUB_TYPE.SMALL_IMAGE);
				}
			}

			Bundle bundle = new Bundle();
			bundle.putString("name", content.getName());
			bundle.putString("poster_url", imageAssetUrl);
			bundle.putString("cid", content.getContentId());
			bundle.putString("trailer_url", content.getTrailerURL());
			bundle.putString("guid", content.getOfferGUID());
			// Date plus short time here, unlike the date-only format used for search selections.
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
					DateFormat.SHORT, ElrorixApplication.getLocale());
			String formattedDate = df.format(content.getOfferReleaseDate());
			bundle.putString("release_date", formattedDate);
			bundle.putBoolean("is_current", content.isCurrent());

			Intent intent = new Intent(getActivity(),
					RedemptionFlowActivity.class);
			intent.putExtras(bundle);
			// startactivity
			startActivity(intent);
		}

	}

	@Override
	public SortingFilterItem[] getSortList() {
		// The order of this array gives the indexes that getCurrentSortingIndex and
		// setCurrentSortingIndex use in the sort dialog.
		return new SortingFilterItem[] { SortingFilterItem.SORT_BY_DATE_DESC, SortingFilterItem.SORT_BY_DATE_ASC,
				SortingFilterItem.SORT_BY_ALPHABET_ASC, SortingFilterItem.SORT_BY_ALPHABET_DESC };
	}

	@Override
	public SortingFilterItem[] getContentFilterList() {
		// The order of this array gives the indexes used by the filter dialog.
		return new SortingFilterItem[] { SortingFilterItem.FILTER_BY_AVAILABLE_NOW,
				SortingFilterItem.FILTER_BY_ALL, SortingFilterItem.FILTER_BY_COMING_SOON };
	}

	@Override
	public SortingFilterItem[] getTypeFilterList() {
		// Type filtering offers only the ALL option.
		return new SortingFilterItem[] { SortingFilterItem.FILTER_BY_ALL };
	}

	@Override
	public int[] getVisibleMenuItems() {
		// Menu ids the host shows while this fragment is active; onResume asks the host to reset
		// its menu items.
		return new int[] { R.id.menuFilter, R.id.menuSort, R.id.menuSearch, };
	}

	@Override
	public boolean onSelectItem(MenuItem item) {
		if (item.getItemId() == R.id.menuSort) {
			SortingFilterItem[] items = this.getSortList();
			String[] displayTexts = new String[items.length];
			for (int i = 0; i < displayTexts.length; i++) {
				displayTexts[i] = items[i].getDisplayText();
			}

			final AlertDialog.Builder ad = new AlertDialog.Builder(
					getActivity());
			ad.setTitle(Localizer.get(KEYS.SORT_HEADER));
			// The index is taken when the dialog opens; picking the same row only closes the
			// dialog, without a reload or tracking event.
			final int currentSelectionSortingIndex = getCurrentSortingIndex();
			ad.setSingleChoiceItems(displayTexts,
					currentSelectionSortingIndex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which != currentSelectionSortingIndex) {
								setCurrentSortingIndex(which);
								refreshUIWithCurrentSortFilters();
								GAnalytics.trackEvent("Offer-Sort", "Success",
										getCurrentSortingKey().toString());
							}
							dialog.dismiss();
						}
					});
			ad.create();
			ad.show();
			return true;
		} else if (item.getItemId() == R.id.menuFilter) {
			SortingFilterItem[] items = this.getContentFilterList();
			// If there is no filter list, no dialog opens and the method falls through to return
			// false.
			if (items != null) {
				String[] displayTexts = new String[items.length];
				for (int i = 0; i < displayTexts.length; i++) {
					displayTexts[i] = items[i].getDisplayText();
				}

				final AlertDialog.Builder ad = new AlertDialog.Builder(
						getActivity());
				ad.setTitle(Localizer.get(KEYS.MENU_FILTER));

				final int currentSelectionFilterIndex = getCurrentContentFilterIndex();
				ad.setSingleChoiceItems(displayTexts,
						currentSelectionFilterIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which != currentSelectionFilterIndex) {
									setCurrentContentFilterIndex(which);
									refreshUIWithCurrentSortFilters();
									GAnalytics.trackEvent("Offer-Filter", "Success",
											getCurrentContentFilterKey());
								}
								dialog.dismiss();
							}
						});
				ad.create();
				ad.show();

				return true;
			}
		} else if (item.getItemId() == R.id.menuRefresh) {
			// Refresh reloads but does not claim the event, since it falls through to return
			// false.
			this.onRefresh();
		}
		return false;
	}

	@Override
	public boolean shouldHandleSearch() {
		return true;
	}

	@Override
	public void clearSearch() {
		// An empty search value clears the search and reloads the unfiltered grid.
		handleSearchEnter("");
	}

	@Override
	public void handleSearchEnter(String searchValue) {
		setSearchValue(searchValue);
		refreshUIWithCurrentSortFilters();
		GAnalytics.trackEvent("Offer-Search", "Success", searchValue);

	}

	@Override
	public void handleSearchSelect(ElrorixContent content) {
		// The cast fails for any content that is not a TitleOfferContent.
		onSearchResultSelected((TitleOfferContent) content);
	}

	@Override
	public ContentsCollection handleSearchTyping(String searchValue) {
		// Typing suggestions return at most one page's worth of matches, using the blocking
		// catalog search.
		return filterSearchResult(searchValue, this.countPerPage);

	}

	/**
	 * Grid cell that adds a coming-soon label to each offer when the layout has one.
	 */
	private static class OfferContentItemView extends CollectionItemView {

		TextView comingSoonTextView;
		public OfferContentItemView(Context context) {
			super(context);
		}

		@Override
		public void initUI(View view, int numberOfColumns) {
			super.initUI(view, numberOfColumns);
			// Layouts without this view skip the label, and updateUI checks for null for the same
			// reason.
			comingSoonTextView = (TextView) view.findViewById(R.id.collection_unavailable_text);
			if(comingSoonTextView != null) {
				comingSoonTextView.setText(Localizer.get(KEYS.FILTER_COMING_SOON));
			}
		}

		@Override
		public void updateUI(ElrorixContent content, int numberOfColumns) {
			super.updateUI(content, numberOfColumns);
			if(comingSoonTextView != null) {
				TitleOfferContent offer = (TitleOfferContent) content;
				// INVISIBLE hides the label but keeps its space, so current and coming-soon cells
				// keep the same layout.
				if(offer.isCurrent()) {
					comingSoonTextView.setVisibility(View.INVISIBLE);
				} else {
					comingSoonTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected CollectionItemView getNewItemView(Context context) {
		// Called by the base grid for each new cell, so every offer cell gets the coming-soon
		// handling.
		return new OfferContentItemView(context);
	}
}
