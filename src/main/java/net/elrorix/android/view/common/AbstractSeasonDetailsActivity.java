/*
 * Season detail screen that lets the user switch one list between a season's episodes and its
 * extra contents. setupView labels and hides the switch, and initViews shows it once the loaded
 * content has at least one extra. Toggling the switch only refreshes the adapter, which then reads
 * its rows through getCurrentChildrenList and getCurrentListChildAtIndex.
 */
package net.elrorix.android.view.common;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wb.elrorix.R;

import java.util.List;

import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ContentLocker;

public abstract class AbstractSeasonDetailsActivity extends
		AbstractParentContentDetaiActivity {
	boolean isECListActive = false;
	RadioGroup episodeECSwitchRadioGroup;

	@Override
	protected int getHeaderId() {
		return R.layout.detail_page_hero_header;
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		// The switch is optional in the layout. When it is absent, every step below is skipped and
		// the list falls back to all children.
		episodeECSwitchRadioGroup = (RadioGroup) findViewById(R.id.ECEpisodeSwitchRadioGroup);
		if(episodeECSwitchRadioGroup!=null){
			RadioButton episodeBtn = (RadioButton)findViewById(R.id.episodesRadioButton);
			if(episodeBtn!=null){
				episodeBtn.setText(Localizer.get(KEYS.TITLEDETAIL_EPISODES_TAB_TEXT));
			}
			
			RadioButton  ecBtn = (RadioButton)findViewById(R.id.ecRadioButton);
			if(ecBtn!=null){
				ecBtn.setText(Localizer.get(KEYS.TITLEDETAIL_EC_TAB_TEXT));
			}
			
			episodeECSwitchRadioGroup.setVisibility(View.GONE);
			episodeECSwitchRadioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// No data is swapped here: the adapter is told to redraw and pulls its
							// rows again from getCurrentChildrenList, which reads the checked
							// button.
							tdsTableListAdapter.notifyDataSetChanged();
						}
					});
		}
	}
	
	
	@Override
	protected void initViews(ContentLocker content, boolean bEnablePlayControls) {
		// Null content is ignored entirely, including the superclass setup.
		if (content != null) {
			super.initViews(content, bEnablePlayControls);
			if(episodeECSwitchRadioGroup != null &&
					content.getExtraContetnsList() != null && content.getExtraContetnsList().size() >0){
				episodeECSwitchRadioGroup.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	@Override
	protected List<ContentLocker> getCurrentChildrenList() {
		// The extra contents list is chosen only when the extras button is checked; any other
		// state, including no button checked, yields the episodes list.
		return episodeECSwitchRadioGroup == null? contentlocker.getChildrenList():
			episodeECSwitchRadioGroup.getCheckedRadioButtonId() == R.id.ecRadioButton?
					contentlocker.getExtraContetnsList():
					contentlocker.getEpisodesList();
		
	}

	@Override
	protected ContentLocker getCurrentListChildAtIndex(int childIndex) {
		return getCurrentChildrenList().get(childIndex);
	}

}
