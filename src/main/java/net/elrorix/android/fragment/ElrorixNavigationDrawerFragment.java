/*
 * Provides the navigation drawer: a grid of menu rows chosen from login state, connectivity and
 * whether redeeming is allowed, plus a bottom panel of login and signup buttons shown only while
 * logged out. The inner adapter reads the shared currentDrawerList array to size, label and
 * identify rows. It forwards clicked rows as item keys to the listener given through setListener.
 * resetDrawer recomputes that array, refreshes the grid and toggles the panel; it runs once the
 * view exists and again on every login status change. Activity results go first to the login
 * helper, and one request code it leaves unhandled is passed to the Facebook client.
 */
package net.elrorix.android.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.util.ElrorixLoginUtils;
import net.elrorix.android.util.ElrorixNavigationDrawerSelectionListener;
import net.elrorix.android.util.LoginStatusListener;

public class ElrorixNavigationDrawerFragment extends Fragment implements LoginStatusListener {

    private StickyGridHeadersGridView mainList;
    /**
     * The same adapter instance serves as the grid's data source and as its click listener.
     */
    private final DrawerListAdapter adapter = new DrawerListAdapter();

    private LinearLayout basePanel;
    private Button loginButton;
    private Button signupButton;
    private ElrorixLoginUtils loginUtils;

    /**
     * Each array lists item keys in display order; getView labels 0 as collection, 1 as redeem, 2
     * as settings and 3 as help, and the NO_REDEEM variants simply omit key 1.
     */
    private static final int[] DRAWER_LIST_ITEM_LOGOUT           = {1,2,3};
    private static final int[] DRAWER_LIST_ITEM_LOGOUT_NO_REDEEM = {2,3};
    private static final int[] DRAWER_LIST_ITEM_LOGIN            = {0,1,2,3};
    private static final int[] DRAWER_LIST_ITEM_LOGIN_NO_REDEEM  = {0,2,3};
    private static final int[] DRAWER_LIST_ITEM_OFFLINE          = {0};
    /**
     * Null until resetCurrentStateDrawerList first runs; the adapter indexes it directly, so it
     * must be set before the grid asks for rows.
     */
    private int[] currentDrawerList;

    private ElrorixNavigationDrawerSelectionListener drawerListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navigation_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainList = (StickyGridHeadersGridView) view.findViewById(R.id.drawer_main_list);
        mainList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // Must precede setAdapter, because attaching the adapter leads the grid to call getCount,
        // which reads currentDrawerList.length.
        resetCurrentStateDrawerList();
        mainList.setAdapter(adapter);
        mainList.setOnItemClickListener(adapter);
        mainList.setItemChecked(0, true);

        basePanel = (LinearLayout) view.findViewById(R.id.drawer_base_panel);
        loginButton = (Button) view.findViewById(R.id.drawer_base_panel_login);
        loginButton.setText(Localizer.get(KEYS.LOGIN_LOGINBTN));
        signupButton = (Button) view.findViewById(R.id.drawer_base_panel_signup);
        signupButton.setText(Localizer.get(KEYS.HEADER_REGISTER));
        // The helper is given the login and signup buttons, with null for its other view and
        // callback arguments.
        loginUtils = new ElrorixLoginUtils(getActivity(), loginButton, null, signupButton, null, null, null);

        // Runs only after basePanel has been looked up, since resetDrawer sets its visibility.
        resetDrawer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login helper gets the first chance at every result; only results it reports as
        // unhandled reach the switch, and nothing runs while loginUtils is still null before the
        // view is created.
        if ( (loginUtils != null) && !loginUtils.handleActivityResult(requestCode, resultCode, data) ) {
            switch (requestCode) {
                case 32665:
                    ElrorixApplication.getFacebook().authorizeCallback(requestCode, resultCode, data);
                    break;
                default:
            }
        }
    }

    /**
     * LoginStatusListener
     */
    @Override
    public void onUserLoggedInStatusChanged(LoginStatus newStatus) {
        resetDrawer();
    }

    /**
     * Dereferences basePanel, so it is only callable after onViewCreated has run.
     */
    public void resetDrawer() {
        resetCurrentStateDrawerList();
        adapter.notifyDataSetChanged();
        basePanel.setVisibility(ElrorixApplication.isLoggedin() ? View.GONE : View.VISIBLE);
    }

    private void resetCurrentStateDrawerList() {
        int[] loggedOutList;
        int[] loggedInList;
        // Worked cases: redeem allowed, logged in and connected gives {0,1,2,3}; redeem not
        // allowed and logged out gives {2,3}; logged in but not connected gives {0} whatever the
        // redeem setting.
        if ( ElrorixApplication.canRedeemInCurrentCountryRedeem() ) {
            loggedOutList = DRAWER_LIST_ITEM_LOGOUT;
            loggedInList  = DRAWER_LIST_ITEM_LOGIN;
        } else {
            loggedOutList = DRAWER_LIST_ITEM_LOGOUT_NO_REDEEM;
            loggedInList  = DRAWER_LIST_ITEM_LOGIN_NO_REDEEM;
        }
        // Being logged out takes precedence, so connectivity only matters for a logged-in user.
        if ( !ElrorixApplication.isLoggedin() ) {
            currentDrawerList = loggedOutList;
        } else if ( ElrorixApplication.isConnected() ) {
            currentDrawerList = loggedInList;
        } else {
            currentDrawerList = DRAWER_LIST_ITEM_OFFLINE;
        }
    }

    /**
     * all item/header view binding happens here, in the BaseAdapter.
     */
    private class DrawerListAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter, AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return currentDrawerList.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are item keys rather than positions, and any position past the end of the
            // list reports 100.
            return position < currentDrawerList.length ? currentDrawerList[position] : 100;
        }

        @Override
        public int getNumHeaders() {
            // No header sections are used, which is why getHeaderView and getCountForHeader return
            // null and 0.
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled row is reused as is, so its text is always overwritten below for
                // known keys.
                view = getActivity().getLayoutInflater().inflate(R.layout.navigation_drawer_row, mainList, false);
            }
            TextView text = (TextView) view.findViewById(R.id.drawer_row_text);
            int itemKey = currentDrawerList[index];
            switch (itemKey) {
                case 0:
                    text.setText(Localizer.get(KEYS.HEADER_COLLECTION));
                    break;
                case 1:
                    text.setText(Localizer.get(KEYS.HEADER_REDEEM));
                    break;
                case 2:
                    text.setText(Localizer.get(KEYS.GENERAL_SETTINGS));
                    break;
                case 3:
                    text.setText(Localizer.get(KEYS.HEADER_HELP));
                    break;
                default:
                    break;
            }
            // The highlight compares the listener's current key with this row's key, not the
            // grid's checked position.
            int selectedItemKey = drawerListener.getCurrentSelectedDrawerKey();
            text.setSelected(selectedItemKey == itemKey);
            return view;
        }
        public View getHeaderView(int position, View convertView, ViewGroup parent) { return null; }
        public int getCountForHeader(int header) { return 0; }

        /**
         * Passes the selected item key to the listener and refreshes the rows if the listener accepted the selection.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            int itemKey = currentDrawerList[index];
            if ( (drawerListener != null) && drawerListener.onSelectItem(itemKey) ) {
                // Redrawing makes getView re-evaluate every row's highlight against the newly
                // accepted key; a rejected selection leaves the rows as they were.
                notifyDataSetChanged();
            }
        }

    } // end class DrawerListAdapter

    /**
     * getView and onItemClick both read this listener.
     */
    public void setListener(ElrorixNavigationDrawerSelectionListener listener) {
        drawerListener = listener;
    }

}
