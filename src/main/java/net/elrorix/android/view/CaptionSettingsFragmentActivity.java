/*
 * Shows the caption settings screen and adds an on/off switch to the action bar. The switch writes
 * the enabled flag to the shared CaptionPreferences instance and tells the embedded
 * CaptionSettingsFragment to enable or disable its buttons. Dialog id 1 builds a font picker. The
 * chosen font is stored as the font type, and then the fragment refreshes its font display.
 */
package net.elrorix.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.elrorix.android.captioning.CaptionPreferences;
import com.wb.elrorix.R;

import net.elrorix.android.fragment.CaptionSettingsFragment;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.view.common.ElrorixActivity;

/**
 * A basic activity that shows the fragment with caption settings
 *
 */

public class CaptionSettingsFragmentActivity extends ElrorixActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.captions_page_activity);
        setTitle(Localizer.get(KEYS.HEADER_CLOSED_CAPTIONS));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The fragment is looked up once here and captured by the switch listener, so it must be
        // present in the captions_page_activity layout by the time the menu is built.
        final CaptionSettingsFragment frag = (CaptionSettingsFragment) getSupportFragmentManager().findFragmentById(
                R.id.captions_page_fragment);

        getMenuInflater().inflate(R.menu.captions_menu_switch, menu);
        // The first menu item must carry an action view holding the switch. Without one, the menu
        // shows no switch and nothing below is set up.
        if (menu.getItem(0).getActionView() != null) {
            menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            final Switch cc_switch = (Switch) menu.getItem(0).getActionView()
                    .findViewById(R.id.captions_switch);

            cc_switch.setTextOff(Localizer.get(KEYS.CAPTION_OFF_TEXT));
            cc_switch.setTextOn(Localizer.get(KEYS.CAPTION_ON_TEXT));

            // The saved state is applied before the listener is attached, so this call writes
            // nothing back to the preferences and does not touch the fragment.
            cc_switch.setChecked(CaptionPreferences.instance().getCaptionsEnabled());
            cc_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                    final CaptionPreferences prefs = CaptionPreferences.instance();
                    // Each toggle stores the flag first, then sets the fragment's buttons to match
                    // it.
                    prefs.setCaptionsEnabled(isChecked);
                    frag.enableButtons(isChecked);
                }
            });
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog result;
        AlertDialog.Builder builder;

        // Id 1 is the font picker. Any other id falls through to the default dialog handling.
        switch (id) {
            // font picker dialog
            case 1:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(Localizer.get(KEYS.CAPTION_FONT_HEADER));
                builder.setCancelable(true);
                builder.setItems(R.array.captions_fonts, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // which is the position picked in the captions_fonts array, and it is
                        // stored directly as the font type.
                        CaptionPreferences.instance().setFontType(which);
                        final CaptionSettingsFragment frag = (CaptionSettingsFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.captions_page_fragment);
                        frag.updateFontDisplay();
                    }

                });
                result = builder.create();
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

}
