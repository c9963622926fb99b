/*
 * Collection screen with two swipeable pages, one built as CollectionAllFragment and one as
 * CollectionDownloadedFragment, shown in a ViewPager under a PagerSlidingTabStrip. Menu clicks,
 * search events and orientation changes are forwarded to the page fragment now shown. That
 * fragment is found by the tag FragmentPagerAdapter gives it in the child fragment manager, and
 * pages that are not ContentsGridViewFragment instances are ignored. The fragment registers as a
 * login status listener in onViewCreated and unregisters in onDestroyView, and a logout moves the
 * pager back to the first page.
 */
package net.elrorix.android.fragment.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.fragment.CollectionAllFragment;
import net.elrorix.android.fragment.CollectionDownloadedFragment;
import net.elrorix.android.fragment.ContentsGridViewFragment;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.util.LoginStatusListener;
import net.elrorix.android.util.SortingFilterItem;
import net.elrorix.android.util.utils.F;
import net.elrorix.android.view.Elrorix;
import net.elrorix.android.view.common.ElrorixOptionItemsResponseInterface;
import net.elrorix.android.view.dev.ForceLaspActivity;

public final class CollectionTabFragment extends ElrorixTabFragment implements ElrorixOptionItemsResponseInterface, HandleSearchInterface, LoginStatusListener {

	protected PagerSlidingTabStrip mNavBar;
	
	public static boolean uvRelinkDisplayed = false;
	
	private static final String CURRENT_FRAGMENT_TAG = "currentFragment";
	
    private int currentSelectedTabNum = -1;
    private boolean shouldReatachView = true;
    private boolean isFirstTabActive = true;
    
    CollectionPagerAdapter mCollectionPagerAdapter;
    ViewPager mViewPager;
    
    
    /**
     * Page positions used by the adapter; getCount returns COLLECTION_TAB_COUNT, so only positions
     * 0 and 1 exist.
     */
    private static final int COLLECTION_ALL = 0;
    private static final int COLLECTION_DOWNLOADED = 1;
    private static final int COLLECTION_TAB_COUNT = 2;

    
    public CollectionTabFragment() {
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The returned view is discarded; this fragment's view is the inflated collection layout
        // below.
        super.onCreateView(inflater, container, savedInstanceState);
        
        return inflater.inflate(R.layout.collection_page, container, false);
        
    }
    
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        shouldReatachView = true;
        // The adapter uses the child fragment manager, so page fragments are nested in this
        // fragment and findFragmentByPosition must search that same manager.
        mCollectionPagerAdapter = new CollectionPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) v.findViewById(R.id.collection_view_pager);        
        mViewPager.setAdapter(mCollectionPagerAdapter);
        // With two pages, a limit of 3 keeps both page fragments alive, so findFragmentByPosition
        // can find either one and onConfigurationChanged can reach both.
        mViewPager.setOffscreenPageLimit(3);
        
        mNavBar = (PagerSlidingTabStrip) v.findViewById(R.id.collection_tabs);
        mNavBar.setViewPager(mViewPager);
        mNavBar.setTextColor(getResources().getColor(R.color.tab_title_color));
        
        // Set on the tab strip, which forwards the pager's page events to this listener after
        // setViewPager.
        mNavBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Gives null if the page has not been added yet, and the instanceof check then
                // skips the call.
                Fragment fragment = findFragmentByPosition(position);
                if (fragment instanceof ContentsGridViewFragment) {
                    ((ContentsGridViewFragment)fragment).onFragmentSelectedByViewPager();
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        // Paired with removeLoginStatusListener in onDestroyView, so the registration lasts as
        // long as the view.
        ElrorixApplication.addLoginStatusListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ElrorixApplication.removeLoginStatusListener(this);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Uses the pager's child view count as the number of positions to visit; a position with
        // no fragment yet gives null and is skipped.
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            Fragment fragment = findFragmentByPosition(i);
            if (fragment instanceof ContentsGridViewFragment) {
                ((ContentsGridViewFragment)fragment).modifyUIAccordingToCurrentOrientation();
            }
        }
    }
    
    public class CollectionPagerAdapter extends FragmentPagerAdapter {

        public CollectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}
        
        /**
         * Returns the tab fragment for the given position.
         */
		@Override
		public Fragment getItem(int i) {
		    // The pager only asks for positions below getCount(), so one of the two cases assigns
		    // a fragment before setArguments is called.
		    Fragment fragment = null;
		    
		    switch (i) {
		    case COLLECTION_ALL:
		        fragment = new CollectionAllFragment();
		        break;
		    case COLLECTION_DOWNLOADED:
		        fragment = new CollectionDownloadedFragment();
		        break;
            default:
                break;
		    }
		    
		    Bundle args = new Bundle();
		    // Pages are numbered from 1 in their arguments: position 0 gets 1 and position 1 gets
		    // 2.
		    args.putInt(ContentsGridViewFragment.ARG_OBJECT, i + 1);
		    fragment.setArguments(args);
		    
		    return fragment;
		}
        
        @Override
        public int getCount() {
            return COLLECTION_TAB_COUNT;
        }

        @Override
		public CharSequence getPageTitle(int position) {
		    // Any other position gets an empty title.
		    String pageTitle = "";
		    switch (position) {
		    case COLLECTION_ALL:
		        pageTitle = Localizer.get(KEYS.MYCOLLECTION_IOWN);
		        break;
		    case COLLECTION_DOWNLOADED:
		        pageTitle = Localizer.get(KEYS.TITLEDETAIL_DOWNLOADED);
		        break;
		    }
		    return pageTitle;
		}
    }
    
    private Fragment getCurrentFragment() {
        if (mViewPager != null) {
            return findFragmentByPosition(mViewPager.getCurrentItem());
        }
        return null;
    }
    
    public Fragment findFragmentByPosition(int position) {
        if (mViewPager != null) {
            // FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<item
            // id>, and getItemId defaults to the position; with a pager id of 42, position 1 is
            // looked up as android:switcher:42:1. A page not yet added gives null.
            return getChildFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mCollectionPagerAdapter.getItemId(position));
        } else {
            return null;
        }
    }

   
    Handler refreshUIhandler = new Handler() {
        
    };
    
    
    /*
     * Begin handling options menu sort/filter/search logic
     */
    @Override
    public int[] getVisibleMenuItems() {
	    // With no grid page yet, or a page of another type, the chromecast, filter and sort items
	    // are shown.
	    ContentsGridViewFragment currentFragment = null;
		Fragment fragment = getCurrentFragment();
		if (fragment != null && fragment instanceof ContentsGridViewFragment) {
		    currentFragment = (ContentsGridViewFragment) fragment;
		} else {
            return F.API_LEVEL > 15 ? new int[] { R.id.menuChromecast, R.id.menuFilter, R.id.menuSort } :
                    new int[] { R.id.menuChromecast, R.id.menuFilter, R.id.menuSort };
		}

		// ALL
        if (currentFragment instanceof CollectionAllFragment) {
            // The All page adds search; on API level 15 and below it also adds refresh, the only
            // case in this method that shows menuRefresh.
            return F.API_LEVEL > 15 ? new int[] { R.id.menuChromecast, R.id.menuFilter, R.id.menuSort, R.id.menuSearch } :
                    new int[] { R.id.menuChromecast, R.id.menuFilter, R.id.menuSort, R.id.menuRefresh, R.id.menuSearch };
        }
            
        // DOWNLOADED
        return F.API_LEVEL > 15 ? new int[] { R.id.menuChromecast, R.id.menuFilter, R.id.menuSort } :
                new int[] { R.id.menuChromecast, R.id.menuFilter, R.id.menuSort };
    }
    
    @Override
    public boolean onSelectItem(MenuItem item) {
        // Every action works on the page now shown; with no grid page the method returns false.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ContentsGridViewFragment) {
            final ContentsGridViewFragment contentGrid = (ContentsGridViewFragment) fragment;
            if (item.getItemId() == R.id.menuSort) {
                SortingFilterItem[] sortingFilterItems = ((ContentsGridViewFragment)fragment).getSortList();
                
                // A missing or empty sort list consumes the click without a dialog, while a
                // missing or empty filter list below returns false instead.
                if (sortingFilterItems == null || sortingFilterItems.length <= 0) {
                    return true;
                }
                
                String[] sortingMenuItems = new String[sortingFilterItems.length];
                for (int i = 0; i < sortingMenuItems.length; i++) {
                    sortingMenuItems[i] = sortingFilterItems[i].getDisplayText();
                }
                AlertDialog.Builder sortDialog = new AlertDialog.Builder(getActivity());
                sortDialog.setTitle(Localizer.get(KEYS.SORT_HEADER));
                
                // Captured when the dialog opens; picking that same row only dismisses it, and any
                // other row stores the new index, reapplies sort and filters, then logs the new
                // sort key.
                final int currentSelectionSortingIndex = contentGrid.getCurrentSortingIndex(); 
                sortDialog.setSingleChoiceItems(sortingMenuItems,
                        currentSelectionSortingIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (which != currentSelectionSortingIndex) {
                                    contentGrid.setCurrentSortingIndex(which);
                                    contentGrid.refreshUIWithCurrentSortFilters();
                                    GAnalytics.trackEvent("Collection-Sort",
                                            "Success",
                                            contentGrid.getCurrentSortingKey().toString());
                                }
                                dialog.dismiss();
                            }
                        });
                sortDialog.create();
                sortDialog.show();
                return true;
            } else if (item.getItemId() == R.id.menuFilter) {
                SortingFilterItem[] typeFilterItems = ((ContentsGridViewFragment)fragment).getTypeFilterList();
                
                if (typeFilterItems == null || typeFilterItems.length <= 0) {
                    return false;
                }
                
                String[] typeFilterMenuItems = new String[typeFilterItems.length];
                for (int i = 0; i < typeFilterMenuItems.length; i++) {
                    typeFilterMenuItems[i] = typeFilterItems[i].getDisplayText();
                }
                
                AlertDialog.Builder filterDialog = new AlertDialog.Builder(getActivity());
                filterDialog.setTitle(Localizer.get(KEYS.MENU_FILTER));
                
                // Same flow as sort: the index is captured at open time, and only a different
                // choice is stored, reapplied and logged with the filter key.
                final int currentSelectionFilterIndex = contentGrid.getCurrentTypeFilterIndex(); 
                filterDialog.setSingleChoiceItems(typeFilterMenuItems,
                        currentSelectionFilterIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (which != currentSelectionFilterIndex) {
                                    contentGrid.setCurrentTypeFilterIndex(which);
                                    contentGrid.refreshUIWithCurrentSortFilters();
                                    GAnalytics.trackEvent("Collection-Filter",
                                            "Success",
                                            contentGrid.getCurrentTypeFilterKey());
                                }
                                dialog.dismiss();
                            }
                        });
                
                filterDialog.create();
                filterDialog.show();
                return true;
            } else if (item.getItemId() == R.id.menuRefresh) {
                // Refresh does not return true, so it falls through and the click is reported as
                // not handled.
                contentGrid.onRefresh();
            }
        }
        return false;
    }

    @Override
    public void handleSearchEnter(String value) {
        // On a debug or RC build, this exact search text, compared without case, opens
        // ForceLaspActivity and clears the search box. It is not used as a filter.
        if ((ElrorixApplication.isDebugBuild() || ElrorixApplication.isRcBuild())
                && "flxvid.devtool".equalsIgnoreCase(value)) {
            Intent devIntent = new Intent(getActivity(),
                    ForceLaspActivity.class);
            startActivity(devIntent);
            Elrorix.getInstance().clearSearch();
        } else {
            // Only text the current grid does not already match is stored and reapplied, so
            // repeating a search neither filters again nor logs another event.
            Fragment searchFrag = getCurrentFragment();
            if (searchFrag instanceof ContentsGridViewFragment) {
                ContentsGridViewFragment currentFragment = (ContentsGridViewFragment)searchFrag;
                if (!currentFragment.matchSearchValue(value)) {
                    currentFragment.setSearchValue(value);
                    ((ContentsGridViewFragment)searchFrag).refreshUIWithCurrentSortFilters();
                    GAnalytics.trackEvent("Offer-Search", "Success", value);
                }
            }
        }
    }

    @Override
    public void handleSearchSelect(ElrorixContent content) {
        // The chosen result goes to the page now shown; other page types ignore it.
        Fragment searchFrag = getCurrentFragment();
        if (searchFrag instanceof ContentsGridViewFragment) {
            ((ContentsGridViewFragment)searchFrag).onSearchResultSelected(content);
        }
    }

    @Override
    public void clearSearch() {
        // Routes through handleSearchEnter with empty text, so the grid's search value is set to
        // empty and reapplied unless it already matches.
        handleSearchEnter("");
    }

    @Override
    public ContentsCollection handleSearchTyping(String value) {
        // Asks the current grid to filter by the typed text, passing 5 as the second argument;
        // with no grid page the result is an empty collection, not null.
        ContentsCollection searchCollection = null;
        Fragment searchFrag = getCurrentFragment();
        if (searchFrag instanceof ContentsGridViewFragment) {
            searchCollection = ((ContentsGridViewFragment)searchFrag).filterSearchResult(value, 5);
        } else {
            searchCollection = new ContentsCollection();
        }
        return searchCollection;
    }

    @Override
    public boolean shouldHandleSearch() {
        Fragment searchFrag = getCurrentFragment();
        if (searchFrag instanceof ContentsGridViewFragment) {
            // Search is offered only when the shown page is a grid that holds some content.
            return !((ContentsGridViewFragment)searchFrag).isContentsCollectionEmpty();
        }
        return false;
    }

	@Override
	public void onUserLoggedInStatusChanged(LoginStatus newStatus) {
		// On logout the pager goes back to position 0, the All page; other status changes leave
		// the page as it is.
		if (mViewPager != null && newStatus == LoginStatus.USER_LOGGED_OUT) {
			if (mViewPager != null) {
				mViewPager.setCurrentItem(0);
			}
		}
	}
}
