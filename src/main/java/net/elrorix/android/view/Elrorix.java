/*
 * Home screen activity that hosts a tab host with five screens (collection, redeem, settings,
 * landing, help) beside a navigation drawer. Every programmatic tab change is posted to
 * switchTabsHandler, which applies it only while isActive is true; otherwise it parks the index in
 * requestSwitchToTabIndex and sets bShouldReloadStartupPage, and reloadStartupPage replays it from
 * onResume. A drawer pick is recorded in onSelectItem and applied by the drawer toggle once the
 * drawer has finished closing. The options menu is rebuilt from whatever items the current tab's
 * fragment lists. While casting, volume keys are sent to the cast remote.
 */
package net.elrorix.android.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteActionProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.prisadex.advertising.AdManager;
import com.wb.elrorix.R;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.lang.reflect.Method;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.cast.CastControl;
import net.elrorix.android.data.dao.UserDao;
import net.elrorix.android.drm.Drm;
import net.elrorix.android.fragment.CollectionAllFragment;
import net.elrorix.android.fragment.ElrorixNavigationDrawerFragment;
import net.elrorix.android.fragment.TitleSelectionTabFragment;
import net.elrorix.android.fragment.tab.CollectionTabFragment;
import net.elrorix.android.fragment.tab.SettingsTabFragment;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.util.ElrorixNavigationDrawerSelectionListener;
import net.elrorix.android.util.TabletUtils;
import net.elrorix.android.util.concurrent.ResultListener;
import net.elrorix.android.util.utils.ActivityHolder;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.ElrorixVideoDeepLinkData;
import net.elrorix.android.util.utils.ObjectHolder;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.bootstrap.BootstrapActivity;
import net.elrorix.android.view.common.ElrorixOptionItemsResponseInterface;
import net.elrorix.android.view.common.TimerDialogTabActivity;
import net.elrorix.android.view.widget.ActionBarSearchModule;

/**
 * The Elrorix Home screen
 */
public class Elrorix extends TimerDialogTabActivity implements AdManager.ServiceListener,
        AdManager.SyncListener, ElrorixNavigationDrawerSelectionListener,
        TabHost.OnTabChangeListener {

    /**
     * Set in onCreate to the most recently created activity and returned by getInstance.
     */
    private static Elrorix instance = null;
    /**
     * Constant used to manage tab indexes
     */
    private static final ElrorixTabIndexTitles COLLECTION_TAB = new ElrorixTabIndexTitles(
            0, KEYS.HEADER_COLLECTION, 0, "collections",
            CollectionTabFragment.class);
    /**
     * The drawer key of each entry is separate from its tab index: redeem is tab 1 and drawer item
     * 1, but help below is tab 4 and drawer item 3.
     */
    private static final ElrorixTabIndexTitles REDEEM_TAB = new ElrorixTabIndexTitles(
            1, KEYS.HEADER_REDEEM, 1, "redeem", TitleSelectionTabFragment.class);
    private static final ElrorixTabIndexTitles SETTINGS_TAB = new ElrorixTabIndexTitles(
            2, KEYS.GENERAL_SETTINGS, 2, "settings",
            SettingsTabFragment.class);
    /**
     * A null title key makes getTitleText fall back to the app name. Drawer key 100 matches none
     * of the drawer cases 0 to 3 handled in onSelectItem and onDrawerClosed.
     */
    private static final ElrorixTabIndexTitles LANDING_TAB = new ElrorixTabIndexTitles(
            3, null, 100, "landing", LandingPageActivity.class);

    private static final ElrorixTabIndexTitles HELP_TAB = new ElrorixTabIndexTitles(
            4, KEYS.HEADER_HELP, 3, "help", HelpActivity.class);

    /**
     * The order must match each entry's tabIndex, because tabs are added in this order and
     * tabIndexTitles[getCurrentTab()] is used to look up the entry for the showing tab.
     */
    private static final ElrorixTabIndexTitles[] tabIndexTitles = {
            COLLECTION_TAB, REDEEM_TAB, SETTINGS_TAB, LANDING_TAB, HELP_TAB };
    private static Method setIndicator;
    /**
     * True from onStart or onResume until onPause, onStop or onSaveInstanceState; it decides
     * whether tab switches run now or are deferred.
     */
    private boolean isActive;

    private FragmentTabHost mFragmentTabHost;
    private DrawerLayout mDrawerLayout;
    private ElrorixNavigationDrawerFragment mDrawerFragment;
    private ElrorixActionBarDrawerToggle mDrawerToggle;
    private RelativeLayout leftdrawer;
    private Menu mOptionsMenu;
    private View previousTab;
    private ActionBarSearchModule actionBarSearch;
    /**
     * Set when a startup reload or tab switch arrives while the activity is inactive; onResume
     * checks it and replays reloadStartupPage.
     */
    private boolean bShouldReloadStartupPage = false;
    /**
     * Set by onSelectItem for drawer items 0 to 3 and cleared in onDrawerClosed, which then
     * performs the matching tab switch.
     */
    private boolean handleDrawerAction = false;
    /**
     * Drawer key of the last drawer pick or tab switch; -1 only until the first of these, after
     * which getCurrentSelectedDrawerKey returns it directly.
     */
    private int mDrawerSelection = -1;
    // keep track of number of activities
    private static int instanceCount = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives connectivity broadcasts
     * for the whole lifetime of this activity.
     */
    private ConnectivityReceiver connectionReceiver;
    static {
        try {
            // Resolves TabSpec.setIndicator(View) by reflection once per class load; if the method
            // is absent, a warning is logged and the field stays null.
            setIndicator = TabHost.TabSpec.class.getMethod("setIndicator",
                    new Class[] { View.class });
        } catch (NoSuchMethodException e) {
            ElrorixLogger.w("FlxMain", "Elrorix.class setIndicator(View) not available");
        }
    }

    public static Elrorix getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any other setup, so getInstance returns this activity even while
        // onCreate is still running.
        instance = this;
        actionBarSearch = new ActionBarSearchModule(this);

        // Custom layout handed to AppRate below as the body of the rating dialog.
        View view = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.star_rate_dialog, null);

        final Resources appR = this.getApplicationContext().getResources();
        // Looks up app_name by resource name in the application's own package, so the dialog title
        // uses the running app's name.
        final CharSequence appName = appR.getText(appR.getIdentifier(
                "app_name", "string", this.getApplicationContext()
                        .getPackageName()));

        // The rating prompt becomes eligible 2 days after install and after 5 launches, with a
        // 1-day reminder interval; debug mode follows the build type, and monitor records this
        // launch.
        AppRate.with(this)
                .setInstallDays(2)
                .setLaunchTimes(5)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(ElrorixApplication.isDebugBuild())
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int i) {
                        ElrorixLogger.d(
                                LandingPageActivity.class.getName(), Integer
                                        .toString(i));
                    }
                }).setView(view)
                .setMessage("Touch the star to rate")
                .setShowLaterButton(false).setTitle("Like " + appName + "?")
                .monitor();
        // Only the eligibility check comes from AppRate; the dialog itself is shown through the
        // application object.
        if (AppRate.with(this).shouldShowRateDialog()) {
            ElrorixApplication.showStarRateDialog();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.elrorix_drawer_view);

        // Phones are locked to portrait, while tablets keep their default orientation handling.
        if (!TabletUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Paired with the decrement in onDestroy; getInstanceCount reports how many of these
        // activities are alive.
        instanceCount++;
        Intent intent = this.getIntent();
        ElrorixLogger.d(
                "FlxMain",
                "Elrorix.onCreate"
                        + " intent: "
                        + intent.filterHashCode()
                        + ", extras: "
                        + (intent.getExtras() == null ? "null" : intent
                                .getExtras().keySet()) + " " + intent);
        connectionReceiver = new ConnectivityReceiver();
        this.registerReceiver(connectionReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab so the tab host knows which fragment manager and container
        // hold the tab fragments.
        mFragmentTabHost.setup(this, this.getSupportFragmentManager(),
                android.R.id.tabcontent);
        mFragmentTabHost.setOnTabChangedListener(this);
        // Each tab's tag and indicator are its localized title text, not tabSpecString. For
        // example, the landing tab's tag is the app name, so getCurrentFragment and onTabChanged
        // both work with titles.
        for (int i = 0; i < tabIndexTitles.length; ++i) {
            TabHost.TabSpec ts = mFragmentTabHost.newTabSpec(
                    tabIndexTitles[i].getTitleText()).setIndicator(
                    tabIndexTitles[i].getTitleText());
            mFragmentTabHost.addTab(ts, tabIndexTitles[i].tabClass, null);
        }

        /*
         * Initialize the navigation drawer
         */
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer fragment is found through the platform fragment manager, not the support one
        // used for the tab fragments.
        mDrawerFragment = (ElrorixNavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.drawer_list);
        mDrawerFragment.setListener(this);

        leftdrawer = (RelativeLayout) findViewById(R.id.left_drawer);

        mDrawerToggle = new ElrorixActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);

        // The toggle is the drawer's listener, so its onDrawerClosed and onDrawerOpened below run
        // on every drawer close and open.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // isActive is still false here because it is only set in onStart, so this call just sets
        // bShouldReloadStartupPage; the actual tab choice happens in onResume.
        reloadStartupPage();
        checkLocation();
        if (ElrorixApplication.isLoggedin()){
        	Crashlytics.setUserIdentifier(ElrorixApplication.getUserID());
        }
        // Clears the launching intent's data once it has been logged; onNewIntent does the same
        // with each later intent.
        intent.setData(null);
        // The DRM streaming check only logs its outcome; startup continues either way.
        if (Drm.logic().isDeviceStreamingCompatible()) {
            ElrorixLogger.d("FlxMain", "DRM INITIALIZED");
        } else {
            ElrorixLogger.e("FlxMain", "DRM not supported!");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7865 goes to the current fragment only while the landing tab is showing,
        // and the country gate's 29083 to the current (redeem) fragment that started it.
        // Every other result is handed to the drawer fragment.
        if (requestCode == 7865
                && mFragmentTabHost.getCurrentTab() == LANDING_TAB.tabIndex || requestCode == 29083) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);

        } else {
            mDrawerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the menu, wires the cast route button to the shared cast control, and gives the
        // search item its custom action view before resetMenuItems trims the menu to the current
        // fragment's items.
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_phone_menu, menu);
        mOptionsMenu = menu;
        MenuItem mediaRouteMenuItem = mOptionsMenu
                .findItem(R.id.menuChromecast);
        MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat
                .getActionProvider(mediaRouteMenuItem);
        ElrorixApplication.getCastControl().initRouteButton(
                mediaRouteActionProvider);

        MenuItem searchItem = menu.findItem(R.id.menuSearch);

        if (searchItem != null) {
            searchItem.setActionView(R.layout.action_bar_search);
            actionBarSearch.initUI(searchItem);
        }
        resetMenuItems();
        return true;
    }

    /**
     * Clears the text in the action bar search view, if the search module exists.
     */
    public void clearSearch() {
        if (actionBarSearch != null) {
            actionBarSearch.clearSearchText();
        }
    }



    /**
     * Tab fragments are tagged with the current tab's tag, which is its title text, so this
     * returns the fragment of the showing tab or null if none is attached yet.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(
                mFragmentTabHost.getCurrentTabTag());
    }

    /**
     * Hides and disables every known menu item, then re-enables only those the current fragment
     * lists. A fragment that does not implement ElrorixOptionItemsResponseInterface therefore
     * leaves the menu empty.
     */
    public void resetMenuItems() {
        // Does nothing until onCreateOptionsMenu has stored the menu.
        if (mOptionsMenu != null) {
            if (mOptionsMenu == null) {
                return;
            }
            if (actionBarSearch != null) {
                actionBarSearch.collapseActionView();
            }
            // First pass: every known item is hidden, disabled and moved to the overflow, so
            // nothing from the previous tab survives.
            for (int i = 0; i < ElrorixOptionItemsResponseInterface.allMenuItems.length; i++) {
                MenuItem mi = mOptionsMenu
                        .findItem(ElrorixOptionItemsResponseInterface.allMenuItems[i]);
                if (mi != null) {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    mi.setVisible(false);
                    mi.setEnabled(false);
                }

            }
            if (getCurrentFragment() instanceof ElrorixOptionItemsResponseInterface) {
                int[] visibleItems = ((ElrorixOptionItemsResponseInterface) getCurrentFragment())
                        .getVisibleMenuItems();
                if (visibleItems != null && visibleItems.length > 0) {
                    for (int i = 0; i < visibleItems.length; i++) {
                        // Each listed id must exist in this menu, since the item found here is
                        // used without a null check.
                        MenuItem mi = mOptionsMenu.findItem(visibleItems[i]);
                        // Search is always shown and collapses into an action view; the cast
                        // button is always shown; everything else appears only if there is room.
                        if (mi.getItemId() == R.id.menuSearch) {
                            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                                    | MenuItem.SHOW_AS_ACTION_ALWAYS);
                        } else if (mi.getItemId() == R.id.menuChromecast) {
                            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        } else {
                            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        }
                        mi.setVisible(true);
                        mi.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The drawer toggle gets the first chance at every item; only when it does not consume the
        // item does the switch below run.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
            case android.R.id.home:
                if (mDrawerLayout.isDrawerVisible(leftdrawer)) {
                    mDrawerLayout.closeDrawer(leftdrawer);
                } else {
                    mDrawerLayout.openDrawer(leftdrawer);
                }
                break;
            default:
                // Any other item closes an open drawer first, then goes to the current fragment if
                // it implements the options interface, otherwise to the default handling.
                if (mDrawerLayout.isDrawerVisible(leftdrawer)) {
                    mDrawerLayout.closeDrawer(leftdrawer);
                }
                result = getCurrentFragment() instanceof ElrorixOptionItemsResponseInterface ? ((ElrorixOptionItemsResponseInterface) getCurrentFragment())
                        .onSelectItem(item) : super
                        .onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    public boolean onSelectItem(int selection) {
        mDrawerSelection = selection;
        switch (selection) {
        case 0: // Collection
        case 1: // Redeem
        case 2: // Settings
        case 3: // Help
            handleDrawerAction = true;
            break;
        }
        mDrawerLayout.closeDrawer(leftdrawer);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's open or closed state once the activity has
        // been restored.
        mDrawerToggle.syncState();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cast control is started here and stopped in onStop, so it follows the visible lifetime
        // of the activity.
        isActive = true;
        ElrorixApplication.getCastControl().onStart();
        ElrorixLogger.d("FlxMain", "Elrorix.onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Replays a startup reload or tab switch that arrived while the activity was inactive,
        // including the one deferred from onCreate.
        if (bShouldReloadStartupPage) {
            reloadStartupPage();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // When the locale has changed, this activity finishes and the bootstrap activity starts
        // again, so the screens are rebuilt in the new language.
        if (!Localizer.isLocaleChanged()) {
          getIntent().getData();
          // A reset requested through the application returns to the startup tab once, then the
          // flag is cleared.
          if (ElrorixApplication.isResetTab()) {
              reloadStartupPage();
              ElrorixApplication.setResetTab(false);
          }
          // An unconsumed deep link that does not itself ask for a startup reload triggers one
          // here, which may send the user to the redeem tab.
          if (ElrorixApplication.getDeepLinkData() != null
                  && !ElrorixApplication.getDeepLinkData().isConsumed() && !ElrorixApplication.getDeepLinkData().shouldReloadStartupPage()) {
              reloadStartupPage();
          }
        } else {
            this.finish();
            Intent intent = new Intent(ElrorixApplication.getContext(),
                    BootstrapActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Chooses the tab in priority order: a pending deferred switch, then an unconsumed redeem deep
     * link, then collection if logged in, else landing. When inactive, it only marks the reload as
     * pending. For example, a switch to tab 1 that arrives while paused is stored and then sent
     * again from onResume, unless tab 1 is already showing.
     */
    public void reloadStartupPage() {
        if (isActive) {
            ElrorixVideoDeepLinkData deepLinkData = ElrorixApplication.getDeepLinkData();
            if (requestSwitchToTabIndex != -1) {
                if (mFragmentTabHost.getCurrentTab() != requestSwitchToTabIndex) {
                    switchTabsHandler.sendMessage(Message.obtain(
                            switchTabsHandler, requestSwitchToTabIndex));
                }
                // Clears the pending request so it is only replayed once.
                requestSwitchToTabIndex = -1;
            } else if (deepLinkData != null
                    && !deepLinkData.isConsumed()
                    && ElrorixVideoDeepLinkData.DeepLinkAction.ACTION_REDEEM
                            .equals(deepLinkData.action)) {
                loadRedemptionTab();
            } else if (ElrorixApplication.isLoggedin()) {
                loadCollectionsTab();
            } else {
                loadLandingPageTab();
            }
            // Closes the drawer so the chosen tab is visible; the null checks cover calls that
            // arrive before the drawer views are looked up.
            if (mDrawerLayout != null && leftdrawer != null) {
                mDrawerLayout.closeDrawer(leftdrawer);
            }
            bShouldReloadStartupPage = false;
        } else {
            bShouldReloadStartupPage = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, tab switches are deferred until the next onResume.
        isActive = false;
        ElrorixLogger.d("FlxMain", "Elrorix.onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        ElrorixLogger.d("FlxMain", "Elrorix.onStop");
        // The cast control is started in onStart and stopped here in onStop.
        ElrorixApplication.getCastControl().onStop();
    }

    @Override
    protected void onDestroy() {
        // Besides the count, this checks that the activity and object holders are empty after the
        // home screen goes away, and clears them if they are not.
        super.onDestroy();
        ElrorixLogger.d("FlxMain", "Elrorix.onDestroy");
        instanceCount--;
        Activity activity = ActivityHolder.instance().getTopLevelActivity();
        if (activity == null) {
            ElrorixLogger.i("FlxMain", "ActivityHolder sanity check passed");
        } else {
            ElrorixLogger.w("FlxMain", "ActivityHolder sanity check failed: "
                    + activity);
            ActivityHolder.instance().clear();
        }

        int size = ObjectHolder.instance().size();
        if (size == 0) {
            ElrorixLogger.i("FlxMain", "ObjectHolder sanity check passed");
        } else {
            ElrorixLogger.w("FlxMain", "ObjectHolder sanity check failed: " + size);
            ObjectHolder.instance().clear();
        }
        // Matches the registration in onCreate.
        unregisterReceiver(connectionReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ElrorixLogger.i(
                "FlxMain",
                "Elrorix.onNewIntent"
                        + " intent: "
                        + intent.filterHashCode()
                        + ", extras: "
                        + (intent.getExtras() == null ? "null" : intent
                                .getExtras().keySet()) + " " + intent);
        // Replaces the stored intent so later getIntent calls see this one; its data is cleared
        // just as in onCreate.
        setIntent(intent);
        intent.setData(null);
    }

    public static int getInstanceCount() {
        return instanceCount;
    }

    /**
     * Describes one tab: its position in the tab host, its localization key, the drawer item that
     * selects it, and the class shown in it. The tab host keys tabs by getTitleText.
     */
    public static class ElrorixTabIndexTitles {
        public final int tabIndex;
        private final KEYS tabTitleKey;
        public final int tabDrawerKey;
        public final String tabSpecString;
        public final Class tabClass;

        public ElrorixTabIndexTitles(int tabIndex, KEYS tabTitleKey,
                int tabDrawerKey, String tabSpecString,
                Class tabClass) {
            this.tabIndex = tabIndex;
            this.tabTitleKey = tabTitleKey;
            this.tabDrawerKey = tabDrawerKey;
            this.tabSpecString = tabSpecString;
            this.tabClass = tabClass;
        }

        /**
         * Retrieves the tab title text
         * 
         * @return the localized title, or the app name when the tab has no title key
         */
        public String getTitleText() {
            // Resolved on every call, so it follows the Localizer's current language.
            return tabTitleKey != null ? Localizer.get(this.tabTitleKey)
                    : ElrorixApplication.getContext().getResources()
                            .getString(com.captioning.R.string.app_name);
        }

    }

    @Override
    public int getCurrentSelectedDrawerKey() {
        // For example, on the help tab before any drawer pick or handled switch, this returns
        // tabIndexTitles[4].tabDrawerKey, which is 3.
        return mDrawerSelection != -1 ? mDrawerSelection
                : tabIndexTitles[mFragmentTabHost.getCurrentTab()].tabDrawerKey;
    }

    public void loadCollectionsTab() {
        loadCollectionsTab(false);
    }

    public void loadCollectionsTab(boolean shouldRefreshCollection) {
        // Static flag that tells the collection fragment whether to reload its contents; the
        // no-argument overload passes false.
        CollectionAllFragment.bShouldReload = shouldRefreshCollection;
        switchToTab(COLLECTION_TAB.tabIndex);
    }

    public void loadRedemptionTab() {
        switchToTab(REDEEM_TAB.tabIndex);
    }

    public void loadLandingPageTab() {
        switchToTab(LANDING_TAB.tabIndex);
    }

    /**
     * Posts rather than switching directly, so the switch runs on the main looper after the
     * current callback and is deferred if the activity is no longer active by then.
     */
    private void switchToTab(int tabIndex) {
        switchTabsHandler
                .sendMessage(Message.obtain(switchTabsHandler, tabIndex));
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main looper; msg.what
     * carries the tab index.
     */
    protected final Handler switchTabsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isActive) {
                mFragmentTabHost.setCurrentTab(msg.what);
                // Keeps the drawer highlight in step with the tab, then rebuilds the drawer list.
                mDrawerSelection = tabIndexTitles[msg.what].tabDrawerKey;
                mDrawerFragment.resetDrawer();
            } else {
                // remember the request until the activity is active again
                bShouldReloadStartupPage = true;
                requestSwitchToTabIndex = msg.what;
            }
        }

    };
    /**
     * -1 means no deferred tab switch is pending.
     */
    private int requestSwitchToTabIndex = -1;

    /**
     * Posts to the main-thread handler, so a drawer reset can be requested from any thread, as the
     * GeoIP callback in checkLocation does.
     */
    public void resetDrawer() {
        resetDrawerHandler.sendEmptyMessage(0);
    }

    protected final Handler resetDrawerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mDrawerFragment.resetDrawer();
        }
    };

    /**
     * Toast from the last back press; onBackPressed checks whether it is still on screen.
     */
    Toast exitToast = null;

    /**
     * The positive button sends the user to the home screen, finishes this activity and ends the
     * process; the other two buttons do nothing.
     */
    private final DialogBuilder.DialogListener exitDialogListener = new DialogBuilder.DialogListener() {
        @Override
        public void onPositiveButtonClick(int dialogId) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            System.exit(0);
        }

        @Override
        public void onNeutralButtonClick(int dialogId) {
        }

        @Override
        public void onNegativeButtonClick(int dialogId) {
        }
    };

    private class ElrorixActionBarDrawerToggle extends ActionBarDrawerToggle {
        public ElrorixActionBarDrawerToggle(Activity activity,
                DrawerLayout drawerLayout, int drawerImageRes,
                int openDrawerContentDescRes, int closeDrawerContentDescRes) {

            super(activity, drawerLayout, drawerImageRes,
                    openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerClosed(View view) {
            // With no pending drawer pick, the title goes back to the current tab's title.
            // Otherwise the tab is set directly rather than through switchTabsHandler, so
            // mDrawerSelection keeps the value from the drawer pick.
            super.onDrawerClosed(view);
            if (!handleDrawerAction) {
                setTitle(tabIndexTitles[mFragmentTabHost.getCurrentTab()]
                        .getTitleText());
            } else {
                handleDrawerAction = false;
                switch (mDrawerSelection) {
                case 0: // Collection
                    mFragmentTabHost.setCurrentTab(COLLECTION_TAB.tabIndex);
                    break;
                case 1: // Redeem
                    mFragmentTabHost.setCurrentTab(REDEEM_TAB.tabIndex);
                    break;
                case 2: // Settings
                    mFragmentTabHost.setCurrentTab(SETTINGS_TAB.tabIndex);
                    break;
                case 3: // Help
                    mFragmentTabHost.setCurrentTab(HELP_TAB.tabIndex);
                    break;
                }
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // Refreshes the drawer items each time it opens and shows the app name as the title
            // while it is open.
            super.onDrawerOpened(drawerView);
            mDrawerFragment.resetDrawer();
            setTitle(com.captioning.R.string.app_name);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Tab switches commit fragment transactions, which cannot run after state is saved;
        // clearing isActive sends any later switch into the deferred path.
        isActive = false;
    }

    /**
     * Sets the showtimes-and-tickets flag from the stored country first, then, when connected,
     * asks the GeoIP lookup. A non-empty result that the config allows enables the flag, and an
     * empty result disables it. A client country code missing from the configured list opens the
     * country gate. Afterwards the drawer is reset and the startup tab is reloaded.
     */
    private void checkLocation() {
        if (!StringHelper.isEmpty(ElrorixApplication.getCurrentCountry())) {
            String country = ElrorixApplication.getCurrentCountry();
            ElrorixApplication
                    .setShouldEnableShowtimeAndTickets(ElrorixApplication
                            .getElrorixConfig()
                            .isShowtimesAndTicketsEnabledForCountry(country));
            mDrawerFragment.resetDrawer();
        }

        if (ElrorixApplication.isConnected()) {
            UserDao.checkGeoIP(new ResultListener<String>() {

                @Override
                public void onResult(String res) {
                    ElrorixApplication
                            .setShouldEnableShowtimeAndTickets(!StringHelper
                                    .isEmpty(res)
                                    && ElrorixApplication
                                            .getElrorixConfig()
                                            .isShowtimesAndTicketsEnabledForCountry(
                                                    res));
                    if (!ElrorixApplication.getElrorixConfig()
                            .getCountryCodeList()
                            .contains(ElrorixApplication
                                    .getClientCountryCode())) {
                        // Starting an activity and reloading tabs are UI work; runOnUiThread runs
                        // them at once on the main thread or posts them there otherwise.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Starter.launchCountryGateActivity(Elrorix.this);
                            }
                        });
                    }
                    resetDrawerHandler.sendEmptyMessage(0);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            reloadStartupPage();
                        }
                    });

                }

                @Override
                public <E extends Exception> void onException(E e) {
                    // On lookup failure, the stored country becomes the client country code; with
                    // no stored country, the country gate opens instead.
                    if (!StringHelper.isEmpty(ElrorixApplication
                            .getCurrentCountry())) {
                        ElrorixApplication
                                .setClientCountryCode(ElrorixApplication
                                        .getCurrentCountry());
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Starter.launchCountryGateActivity(Elrorix.this);
                            }
                        });
                    }

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back needs two presses: the first shows the exit toast, and a second press while that
        // toast is still visible goes home, finishes the activity and ends the process.
        if (exitToast != null
                && exitToast.getView().getWindowVisibility() == View.VISIBLE) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            System.exit(0);
        } else {
            exitToast = Toast.makeText(this,
                    Localizer.get(KEYS.ANDROID_BACK_EXIT_MSG),
                    Toast.LENGTH_SHORT);
            exitToast.show();
        }
    }

    /**
     * All four ad manager callbacks in this class only log.
     */
    @Override
    public void onServiceConnected() {
        ElrorixLogger.d("FlxAd", "Elrorix.onServiceConnected Prisadex");
    }

    @Override
    public void onSyncComplete() {
        ElrorixLogger.d("FlxAd", "Elrorix.onSyncComplete Prisadex");
    }

    @Override
    public void onSyncFailed(int errorCode) {
        ElrorixLogger.d("FlxAd", "Elrorix.onSyncFailed Prisadex");
    }

    @Override
    public void onSyncStarted() {
        ElrorixLogger.d("FlxAd", "Elrorix.onSyncStarted Prisadex");
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * On every connectivity broadcast, the drawer is rebuilt and the matching tab setup runs
         * for the new connection state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ElrorixLogger.d("FlxMain", "ConnectivityReceiver.onReceive: action: "
                    + intent.getAction());
            Elrorix.this.mDrawerFragment.resetDrawer();
            if (ElrorixApplication.isConnected()) {
                Elrorix.this.setupOnlineTabs();
            } else {
                Elrorix.this.setupOfflineTabs();
            }
        }
    }

    private void setupOnlineTabs() {

    }

    /**
     * Offline, a logged-in user is sent to the collection tab and anyone else to the landing tab.
     */
    private void setupOfflineTabs() {
        if (ElrorixApplication.isLoggedin()) {
            loadCollectionsTab();
        } else {
            loadLandingPageTab();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes configuration changes to the showing tab's fragment and the drawer toggle, which
        // keep no handling of their own here.
        super.onConfigurationChanged(newConfig);
        if (getCurrentFragment() != null) {
            getCurrentFragment().onConfigurationChanged(newConfig);
        }
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed, so it never opens the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTabChanged(String tabId) {
        setTitle(tabId);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While casting, volume keys go to the cast remote only on ACTION_DOWN, but both the down
        // and up events return true, so the device's own volume stays unchanged. For example, one
        // press of volume up calls volumeUp once. All other keys, and all keys when not casting,
        // take the normal path.
        boolean result = true;
        int action = event.getAction();
        CastControl castControl = ElrorixApplication.getCastControl();
        if (castControl.isApplicationRunning() && castControl.isCasting()) {
            CastControl.CastRemoteControl remote = (castControl.isApplicationRunning()
                    && castControl != null) ? castControl
                    .getExternalRemote() : null;
            int keyCode = event.getKeyCode();

            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (remote != null) {
                        remote.volumeUp();
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (remote != null) {
                        remote.volumeDown();
                    }
                }
                break;
            default:
                result = super.dispatchKeyEvent(event);
                break;
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
}
