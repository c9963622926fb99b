/*
 * Asks where the user is: lists the countries of the config, stores the pick as the client
 * country (ElrorixApplication notifies its country listeners) and returns RESULT_OK. Back leaves
 * the country unchanged and returns RESULT_CANCELED.
 */
package net.elrorix.android.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.view.common.ElrorixActivity;

/**
 * Builds its list in code: a header that cannot be selected, above one row per country code of the
 * config, in the config's order.
 */
public class CountryGateViewActivity extends ElrorixActivity {
    /**
     * Codes in the same order as the names shown, so a row index maps straight back to its code.
     */
    private List<String> mCountryCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Localizer.get(KEYS.COUNTRY_GATE_WHERE_TEXT));
        mCountryCodes = ElrorixApplication.getElrorixConfig().getCountryCodeList();
        List<String> names = new ArrayList<String>();
        for (String code : mCountryCodes) {
            // Country name in the device's default language, built from the code with an empty
            // language part.
            names.add(new Locale("", code).getDisplayCountry());
        }
        ListView list = new ListView(this);
        TextView header = new TextView(this);
        header.setText(Localizer.get(KEYS.COUNTRY_GATE_SUB_TEXT));
        // The header is added as not selectable and takes position 0, so the first country sits at
        // position 1.
        list.addHeaderView(header, null, false);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header: position 1 picks mCountryCodes.get(0).
                onCountrySelected(mCountryCodes.get(position - 1));
            }
        });
        setContentView(list);
    }

    /**
     * Stores the code application-wide, then reports RESULT_OK to the caller and closes.
     */
    protected void onCountrySelected(String countryCode) {
        ElrorixApplication.setClientCountryCode(countryCode);
        setResult(RESULT_OK);
        finish();
    }
}
