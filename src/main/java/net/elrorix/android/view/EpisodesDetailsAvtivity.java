/*
 * An episode details screen that only supplies its layout, seasons_details_layout, to the abstract
 * base.
 */
package net.elrorix.android.view;

import com.wb.elrorix.R;

import net.elrorix.android.view.common.AbstractEpisodesDetailsActivity;

public final class EpisodesDetailsAvtivity extends
		AbstractEpisodesDetailsActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.seasons_details_layout);
	}

}
