/*
 * Settings screen with profile, app preferences, help and about rows, all using this fragment as
 * their click listener. onViewCreated wires each row and sets its localized label, skipping any
 * view the layout lacks, and onResume shows the profile row only to a logged-in user. Profile
 * opens for a result, and if the user comes back logged out the app switches to its landing page
 * tab. Help switches the host's tab bar instead of starting an activity.
 */
package net.elrorix.android.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.view.AboutActivity;
import net.elrorix.android.view.AppPreferencesActivity;
import net.elrorix.android.view.Elrorix;
import net.elrorix.android.view.HelpActivity;
import net.elrorix.android.view.ProfileViewActivity;

public class SettingsTabFragment extends ElrorixTabFragment implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult to recognise the return from the profile screen.
     */
    static final int PROFILE_VIEW_REQUEST = 12903;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_page, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        
        // Each row and label is null-checked, so a layout that lacks one of them just skips it.
        RelativeLayout row = (RelativeLayout) v.findViewById(R.id.settings_profile_row);
        if (row != null) {
            row.setOnClickListener(this);
        }
        TextView text = (TextView) v.findViewById(R.id.settings_profile_maintext);
        if (text != null) {
            text.setText(Localizer.get(KEYS.HEADER_PROFILE));
        }
        
        row = (RelativeLayout) v.findViewById(R.id.settings_app_preferences_row);
        if (row != null) {
            row.setOnClickListener(this);
        }
        text = (TextView) v.findViewById(R.id.settings_app_preferences_maintext);
        if (text != null) {
            text.setText(Localizer.get(KEYS.SETTINGS_PREFERENCES));
        }

        row = (RelativeLayout) v.findViewById(R.id.settings_help_row);
        if (row != null) {
            row.setOnClickListener(this);
        }
        text = (TextView) v.findViewById(R.id.settings_help_maintext);
        if (text != null) {
            text.setText(Localizer.get(KEYS.SETTINGS_HELP_SUPPORT_CENTER));
        }
        
        row = (RelativeLayout) v.findViewById(R.id.settings_about_row);
        if (row != null) {
            row.setOnClickListener(this);
        }
        text = (TextView) v.findViewById(R.id.settings_about_maintext);
        if (text != null) {
            text.setText(Localizer.get(KEYS.SETTINGS_ABOUT_ELRORIX_VIDEO));
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Show Profile Button only if user is authenticated.
        RelativeLayout profileRow = (RelativeLayout) getView().findViewById(R.id.settings_profile_row);
        // Checked on every resume, so the row reflects a login or logout done while another screen
        // was shown.
        if (ElrorixApplication.isLoggedin()) {
            profileRow.setVisibility(View.VISIBLE);
        } else {
            profileRow.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; any other view is ignored.
        switch (v.getId()) {
        case R.id.settings_profile_row:
            ElrorixLogger.logButtonClick(this, "Profile");
            Intent profileIntent = new Intent(getActivity(), ProfileViewActivity.class);
            // Started for a result so onActivityResult can react if the user logged out on the
            // profile screen.
            startActivityForResult(profileIntent, PROFILE_VIEW_REQUEST);
            break;
        case R.id.settings_app_preferences_row:
            ElrorixLogger.logButtonClick(this, "App Preferences");
            Intent preferencesIntent = new Intent(getActivity(), AppPreferencesActivity.class);
            startActivity(preferencesIntent);
            break;
        case R.id.settings_help_row:
            ElrorixLogger.logButtonClick(this, "Help");
            // HelpActivity is the home screen's Help tab (index 4), not an activity.
            ((FragmentTabHost) getActivity().findViewById(android.R.id.tabhost)).setCurrentTab(4);
            break;
        case R.id.settings_about_row:
            ElrorixLogger.logButtonClick(this, "About");
            Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
            startActivity(aboutIntent);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A logged-out user returning from the profile screen is sent to the landing page tab; a
        // logged-in one stays here.
        if (requestCode == PROFILE_VIEW_REQUEST) {
            if (!ElrorixApplication.isLoggedin()) {
                Elrorix.getInstance().loadLandingPageTab();
            }
        } 
    }
    
    
}
