/*
 * An AlertDialog subclass that never shows itself: show() and setOnDismissListener are passed on
 * to an inner plain Dialog that holds a number picker. The constructor builds that dialog and
 * localizes its buttons. It sets the picker range by device type, 2–3 columns on phones and 4–6 on
 * tablets, and preselects the stored count from ElrorixApplication. Set saves the picked value
 * through setNumberOfColumnsInGrid(true, …) and dismisses; Cancel only dismisses. The dismiss
 * listener therefore fires in both cases.
 */
package net.elrorix.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.util.TabletUtils;

public class GridColumnsCountDialog extends AlertDialog {
	public static final int DEFAULT_PHONE_MIN_NUMBER_OF_COLUMNS = 2;
	public static final int DEFAULT_PHONE_MAX_NUMBER_OF_COLUMNS = 3;
	public static final int DEFAULT_TABLET_MIN_NUMBER_OF_COLUMNS = 4;
	public static final int DEFAULT_TABLET_MAX_NUMBER_OF_COLUMNS = 6;
	final Dialog numberPickerDialog;
	
	protected GridColumnsCountDialog(Context context) {
		super(context);
		numberPickerDialog = new Dialog(getContext());
		numberPickerDialog.setTitle(Localizer.get(KEYS.SETTINGS_NUM_COLUMNS));  
        numberPickerDialog.setContentView(R.layout.elrorix_number_picker_dialog);

        Button cancel = (Button)numberPickerDialog.findViewById(R.id.number_pick_cancel);
        cancel.setText(Localizer.get(KEYS.FORM_BUTTON_CANCEL));
        
        Button set = (Button)numberPickerDialog.findViewById(R.id.number_pick_set);
        set.setText(Localizer.get(KEYS.VERSION_UPGRADE_OK));

        final NumberPicker np = (NumberPicker) numberPickerDialog.findViewById(R.id.numberPicker1);
        // Keeps the picker's inner text field from taking focus, so the value is changed by
        // scrolling rather than typing.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if(TabletUtils.isTablet()) {
        	np.setMinValue(DEFAULT_TABLET_MIN_NUMBER_OF_COLUMNS);
        	np.setMaxValue(DEFAULT_TABLET_MAX_NUMBER_OF_COLUMNS);
        } else {
        	np.setMinValue(DEFAULT_PHONE_MIN_NUMBER_OF_COLUMNS);
        	np.setMaxValue(DEFAULT_PHONE_MAX_NUMBER_OF_COLUMNS);
        }
        np.setValue(ElrorixApplication.getNumberOfColumnsInGrid(true));
        
        cancel.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
				numberPickerDialog.dismiss();        		
        	}
        });
        
        set.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		ElrorixApplication.setNumberOfColumnsInGrid(true, np.getValue());
				numberPickerDialog.dismiss();        		
        	}
        });

	}
	
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if (numberPickerDialog != null) {
			// The listener goes on the inner dialog because that is the one shown and dismissed; a
			// listener kept on this AlertDialog itself would not fire.
			numberPickerDialog.setOnDismissListener(listener);
		}
	}
	
	@Override
	public void show() {
		numberPickerDialog.show();
	}
}
