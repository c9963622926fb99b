/*
 * Shows the congratulation layout with a localized new-registration message and an empty title
 * line. Both are set in onStart, so the text is reapplied each time the screen becomes visible.
 */
package net.elrorix.android.view;

import android.os.Bundle;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.view.common.ElrorixActivity;

public class RedemptionSuccessfulViewActivity extends ElrorixActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redemption_congratulation_page);
	}

	@Override
	protected void onStart() {
		super.onStart();

		TextView congratText = (TextView) findViewById(R.id.textView_redeem_congratulation);
		// Each view is checked for null, so a layout without it is still accepted.
		if (congratText != null) {
			congratText
					.setText(Localizer.get(KEYS.MYCOLLECTION_NEWREGISTER));
		}

		TextView titleText = (TextView) findViewById(R.id.textView_title_name);
		if (titleText != null) {
			titleText.setText("");
		}
	}

}
