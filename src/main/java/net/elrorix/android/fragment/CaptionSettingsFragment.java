/*
 * Shows each caption preference in a spinner, writes each pick straight to CaptionPreferences, and
 * redraws the sample caption from the stored values. Spinner positions are indices into the
 * COLORS, OPACITIES and SIZES_SP tables. Size is stored as its index, while colours and opacities
 * are stored as the table values. showPreferences works the other way, turning stored values back
 * into spinner positions, and runs at creation and after a reset to defaults. updateFontDisplay
 * and enableButtons are public, so code outside the fragment can refresh the font name or the
 * enabled state.
 */
package net.elrorix.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrorix.android.captioning.CaptionPreferences;
import com.wb.elrorix.R;

import net.elrorix.android.fragment.common.ElrorixFragment;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;

/**
 * Caption style settings (font, size, text and background colour and opacity) stored in
 * CaptionPreferences, with a sample caption drawn in the chosen style.
 */
public class CaptionSettingsFragment extends ElrorixFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * A spinner position is an index into this table, so both colour spinners list the colours in
     * this order.
     */
    private static final int[] COLORS = { Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.MAGENTA, Color.CYAN };
    /**
     * Percent values, shown as 25%, 50% and so on.
     */
    private static final int[] OPACITIES = { 25, 50, 75, 100 };
    /**
     * Preview text sizes in sp, indexed by the stored size preference 0 to 3, in the same order as
     * the four size labels.
     */
    private static final int[] SIZES_SP = { 14, 18, 24, 30 };

    private TextView preview;
    private Button fontButton;
    private Button defaultsButton;
    private Spinner sizeSpinner;
    private Spinner textColorSpinner;
    private Spinner bgColorSpinner;
    private Spinner textOpacitySpinner;
    private Spinner bgOpacitySpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.caption_settings_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setText(view, R.id.caption_font_header, KEYS.CAPTION_FONT_HEADER);
        setText(view, R.id.caption_size_header, KEYS.CAPTION_SIZE_HEADER);
        setText(view, R.id.caption_text_color_header, KEYS.CAPTION_TEXT_COLOR_HEADER);
        setText(view, R.id.caption_bg_color_header, KEYS.CAPTION_BG_COLOR_HEADER);
        setText(view, R.id.caption_text_opacity_header, KEYS.CAPTION_TEXT_OPACITY_HEADER);
        setText(view, R.id.caption_bg_opacity_header, KEYS.CAPTION_BG_OPACITY_HEADER);
        preview = (TextView) view.findViewById(R.id.caption_preview_text);
        preview.setText(Localizer.get(KEYS.CAPTION_EXAMPLE_TEXT));
        fontButton = (Button) view.findViewById(R.id.caption_font_button);
        fontButton.setOnClickListener(this);
        defaultsButton = (Button) view.findViewById(R.id.caption_defaults_button);
        defaultsButton.setText(Localizer.get(KEYS.CAPTION_BUTTON_DEFAULTS));
        defaultsButton.setOnClickListener(this);

        Context context = getActivity();
        sizeSpinner = (Spinner) view.findViewById(R.id.caption_size_spinner);
        // The labels follow the same order as SIZES_SP.
        sizeSpinner.setAdapter(textAdapter(context, new String[] { Localizer.get(KEYS.CAPTION_SIZE_SMALL),
                Localizer.get(KEYS.CAPTION_SIZE_MEDIUM), Localizer.get(KEYS.CAPTION_SIZE_LARGE),
                Localizer.get(KEYS.CAPTION_SIZE_HUGE) }));
        textColorSpinner = (Spinner) view.findViewById(R.id.caption_text_color_spinner);
        textColorSpinner.setAdapter(new ColorAdapter(context));
        bgColorSpinner = (Spinner) view.findViewById(R.id.caption_bg_color_spinner);
        bgColorSpinner.setAdapter(new ColorAdapter(context));
        // Both opacity spinners share one label array built from OPACITIES; 75 becomes 75%.
        String[] percents = new String[OPACITIES.length];
        for (int i = 0; i < OPACITIES.length; i++) {
            percents[i] = OPACITIES[i] + "%";
        }
        textOpacitySpinner = (Spinner) view.findViewById(R.id.caption_text_opacity_spinner);
        textOpacitySpinner.setAdapter(textAdapter(context, percents));
        bgOpacitySpinner = (Spinner) view.findViewById(R.id.caption_bg_opacity_spinner);
        bgOpacitySpinner.setAdapter(textAdapter(context, percents));

        // The selections are set before the listeners below are attached.
        showPreferences();
        for (Spinner s : new Spinner[] { sizeSpinner, textColorSpinner, bgColorSpinner, textOpacitySpinner,
                bgOpacitySpinner }) {
            s.setOnItemSelectedListener(this);
        }
        // The controls start enabled only when captions are on.
        enableButtons(CaptionPreferences.instance().getCaptionsEnabled());
    }

    public void enableButtons(boolean enabled) {
        for (View v : new View[] { fontButton, defaultsButton, sizeSpinner, textColorSpinner, bgColorSpinner,
                textOpacitySpinner, bgOpacitySpinner }) {
            // The views are null before onViewCreated, so a call made earlier changes nothing.
            if (v != null) {
                v.setEnabled(enabled);
            }
        }
    }

    public void updateFontDisplay() {
        String[] fonts = getResources().getStringArray(R.array.captions_fonts);
        int font = CaptionPreferences.instance().getFontType();
        // A stored font index outside the names array shows the first name, for example index 7
        // when there are four names.
        fontButton.setText(font >= 0 && font < fonts.length ? fonts[font] : fonts[0]);
    }

    @Override
    public void onClick(View v) {
        if (v == fontButton) {
            // the host shows the font list as dialog 1
            getActivity().showDialog(1);
        } else if (v == defaultsButton) {
            // Resets the stored values, then moves every spinner and the preview to them.
            CaptionPreferences.instance().resetToDefaults();
            showPreferences();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CaptionPreferences prefs = CaptionPreferences.instance();
        if (parent == sizeSpinner) {
            // Size is stored as the position itself; updatePreview maps it to sp through SIZES_SP.
            prefs.setTextSize(position);
        } else if (parent == textColorSpinner) {
            // Colours and opacities are stored as table values: position 2 stores Color.RED.
            prefs.setTextColor(COLORS[position]);
        } else if (parent == bgColorSpinner) {
            prefs.setBackgroundColor(COLORS[position]);
        } else if (parent == textOpacitySpinner) {
            prefs.setTextOpacity(OPACITIES[position]);
        } else if (parent == bgOpacitySpinner) {
            prefs.setBackgroundOpacity(OPACITIES[position]);
        }
        // Each pick redraws the sample at once.
        updatePreview();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void showPreferences() {
        CaptionPreferences prefs = CaptionPreferences.instance();
        // Clamped to the range 0 to 3, so a stored size of 9 selects the last entry and a negative
        // one selects the first.
        sizeSpinner.setSelection(Math.max(0, Math.min(prefs.getTextSize(), SIZES_SP.length - 1)));
        // A value not in the table selects position 0: an opacity of 60 shows 25%, while the
        // preview still uses the stored 60.
        textColorSpinner.setSelection(indexOf(COLORS, prefs.getTextColor()));
        bgColorSpinner.setSelection(indexOf(COLORS, prefs.getBackgroundColor()));
        textOpacitySpinner.setSelection(indexOf(OPACITIES, prefs.getTextOpacity()));
        bgOpacitySpinner.setSelection(indexOf(OPACITIES, prefs.getBackgroundOpacity()));
        updateFontDisplay();
        updatePreview();
    }

    private void updatePreview() {
        CaptionPreferences prefs = CaptionPreferences.instance();
        // Uses the same clamp as showPreferences, so an out-of-range stored size cannot index past
        // SIZES_SP.
        preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZES_SP[Math.max(0, Math.min(prefs.getTextSize(), SIZES_SP.length - 1))]);
        preview.setTextColor(withOpacity(prefs.getTextColor(), prefs.getTextOpacity()));
        preview.setBackgroundColor(withOpacity(prefs.getBackgroundColor(), prefs.getBackgroundOpacity()));
    }

    private static int withOpacity(int color, int percent) {
        // Keeps the RGB bits and replaces alpha with the percent scaled to 0 to 255 by integer
        // division. Color.RED at 50% gives alpha 127, so the result is 0x7FFF0000.
        return (color & 0xFFFFFF) | ((percent * 255 / 100) << 24);
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        // A missing value maps to the first entry rather than -1, so setSelection gets a valid
        // position for these non-empty tables.
        return 0;
    }

    private static void setText(View view, int id, KEYS key) {
        TextView text = (TextView) view.findViewById(id);
        if (text != null) {
            text.setText(Localizer.get(key));
        }
    }

    private static ArrayAdapter<String> textAdapter(Context context, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** Shows each colour as a swatch. */
    private static class ColorAdapter extends ArrayAdapter<String> {

        ColorAdapter(Context context) {
            // An array of null slots whose only job is to give the adapter COLORS.length entries;
            // getItem supplies the text.
            super(context, android.R.layout.simple_spinner_item, new String[COLORS.length]);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public String getItem(int position) {
            // Every position shows the same text; the colour comes from getView and
            // getDropDownView.
            return "\u2588\u2588\u2588\u2588";
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getView(position, convertView, parent);
            // The position indexes COLORS, so each swatch shows the colour that choosing it would
            // store.
            v.setTextColor(COLORS[position]);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);
            v.setTextColor(COLORS[position]);
            return v;
        }
    }
}
