/*
 * Lets the user pick one audio language and one subtitle language from lists passed in the
 * launching intent, and returns both locales as an activity result. onCreate reads the lists and
 * any preselected locales from the extras, puts a subtitles-off entry at the head of the subtitle
 * list, and hands both arrays to AudioSubsPageAdaptor. The adapter lays them out in one
 * sticky-header grid, audio rows first and subtitle rows after. Taps write straight into the
 * activity's m_SelectedAudio and m_SelectedSubtitle, which getView reads back to mark the chosen
 * rows. OK returns RESULT_OK with both locales, and Cancel returns RESULT_CANCELED.
 */
package net.elrorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ElrorixConfig;
import net.elrorix.android.util.UiHelper;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.common.ElrorixActivity;

public class AudioSubtitleSelectionViewActivity extends ElrorixActivity
{
	private String[] audio_list;
	private String[] subtitle_list;
	private Button okBtn;
	private Button cancelBtn;
	private StickyGridHeadersGridView gridView;
	private AudioSubsPageAdaptor adapter;
	
	/**
	 * Extra keys shared with the caller. The two SELECTED_ keys carry optional preselected locales
	 * in and the chosen locales back out; the two list keys carry the locale arrays in.
	 */
	public static final String SELECTED_AUDIO_LOCALE = "selected_audio_locale";
	public static final String SELECTED_SUBTITLE_LOCALE = "selected_subtitle_locale";
	public static final String AUDIO_LIST = "audio_list";
	public static final String SUBTITLE_LIST = "subtitle_list";
	
	private String m_SelectedAudio;
	private String m_SelectedSubtitle;
	
	/**
	 * Header ids for the two grid sections. getHeaderId returns them and getHeaderView maps them
	 * back to the header views, so they only need to differ.
	 */
	private static final int AUDIO_SECTION = 1;
	private static final int SUBTITLE_SECTION = 2;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_subtitle_selection_page);
       
        gridView = (StickyGridHeadersGridView)findViewById(R.id.language_selection_list);
        // One column makes the grid behave as a list with a header above each section.
        gridView.setNumColumns(1);
      
        
        Intent callerIntent = this.getIntent();
        // The extras are required, since callerBundle and the audio array are dereferenced without
        // checks. The arrays must also have been stored as String[] for these casts to succeed.
        Bundle callerBundle = callerIntent.getExtras();
        audio_list = (String[])(callerBundle.getCharSequenceArray(AUDIO_LIST));
        String[] subs = (String[]) (callerBundle.getCharSequenceArray(SUBTITLE_LIST)); 
		// The subtitles-off locale always sits at index 0, so the list has one more entry than the
		// caller's. Caller subtitles {en, fr} become {off, en, fr}, and with none the list holds
		// only the off entry.
		if((subs!= null)&&(subs.length != 0))
        {
			subtitle_list = new String[subs.length+1];
			subtitle_list[0] = ElrorixConfig.LanguageObj.getSubtitleOffObj().getLocale();
			for(int i =0; i<subs.length;i++)
			{
				subtitle_list[i+1] = subs[i];
			}
        }
        else
        {
        	subtitle_list = new String[1];
        	subtitle_list[0] = ElrorixConfig.LanguageObj.getSubtitleOffObj().getLocale();
        }
		
        
    
		m_SelectedAudio =  callerBundle.getString(SELECTED_AUDIO_LOCALE);
		m_SelectedSubtitle = callerBundle.getString(SELECTED_SUBTITLE_LOCALE);
       
		// With no preselected subtitle, the off entry starts as the chosen one, so its row is
		// marked when the grid first draws.
		if(StringHelper.isEmpty(m_SelectedSubtitle))
		{
			m_SelectedSubtitle = ElrorixConfig.LanguageObj.getSubtitleOffObj().getLocale();
		}
		
		adapter = new AudioSubsPageAdaptor(this.getApplicationContext(),audio_list,subtitle_list);
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(adapter);
		
		okBtn = (Button)this.findViewById(R.id.language_selection_ok_btn);
		if(okBtn != null)
		{
			// OK stays disabled until an audio row is tapped, unless the caller preselected an
			// audio locale.
			if(StringHelper.isEmpty(m_SelectedAudio))
			{
				okBtn.setEnabled(false);
			}
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra(SELECTED_AUDIO_LOCALE, m_SelectedAudio);
					// Guarantees the result carries a non-empty subtitle locale by falling back to
					// the off entry.
					if(StringHelper.isEmpty(m_SelectedSubtitle))
					{
						m_SelectedSubtitle = ElrorixConfig.LanguageObj.getSubtitleOffObj().getLocale();
					}
					data.putExtra(SELECTED_SUBTITLE_LOCALE, m_SelectedSubtitle);
					AudioSubtitleSelectionViewActivity.this.setResult(Activity.RESULT_OK, data);
					AudioSubtitleSelectionViewActivity.this.finish();
				}
			});
		}
		
		cancelBtn = (Button)this.findViewById(R.id.language_selection_cancel_btn);
		if(cancelBtn != null)
		{
			cancelBtn.setText(Localizer.get(KEYS.REGISTRATION_FORM_CANCEL));

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AudioSubtitleSelectionViewActivity.this.setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
			
		}
	}
	
	
	
	class AudioSubsPageAdaptor extends BaseAdapter implements StickyGridHeadersSimpleAdapter, AdapterView.OnItemClickListener 
	{

		private String[] audioList;
		
		private String[] subtitleList;
		private TextView audioHeader;
		private TextView subtitleHeader;
		
		/**
		 * Builds the two header views once. getHeaderView hands out these same instances rather
		 * than inflating new ones or reusing convertView.
		 */
		AudioSubsPageAdaptor(Context context,String[] audio, String[] subtitle)
		{
			audioList = audio;
			subtitleList = subtitle;
            float screenDensity = ElrorixApplication.getScreenDensity(AudioSubtitleSelectionViewActivity.this);
			audioHeader = new TextView(AudioSubtitleSelectionViewActivity.this);
			UiHelper.setBackground(audioHeader,
					AudioSubtitleSelectionViewActivity.this.getResources().getDrawable(R.drawable.elrorix_table_header_background));
			audioHeader.setTextAppearance(context, R.style.AlertDialog_BodyText);
			// One line: the grid measures a header once, before it knows its width.
			audioHeader.setSingleLine();
            // Padding is in density-independent units scaled to pixels: 10 on the left and 5 on
            // the other sides, so at density 2.0 it is 20, 10, 10, 10 px.
            audioHeader.setPadding((int) (10 * screenDensity), (int) (5 * screenDensity), (int) (5 * screenDensity),
                    (int) (5 * screenDensity));
			audioHeader.setText(Localizer.get(KEYS.LABEL_SELECT_AUDIO));
			subtitleHeader =  new TextView(AudioSubtitleSelectionViewActivity.this);
			UiHelper.setBackground(subtitleHeader,
					AudioSubtitleSelectionViewActivity.this.getResources().getDrawable(R.drawable.elrorix_table_header_background));
			subtitleHeader.setTextAppearance(context, R.style.AlertDialog_BodyText);
			subtitleHeader.setSingleLine();
            subtitleHeader.setPadding((int) (10 * screenDensity), (int) (5 * screenDensity), (int) (5 * screenDensity),
                    (int) (5 * screenDensity));
			subtitleHeader.setText(Localizer.get(KEYS.LABEL_SELECT_SUBTITLE));
		}
		
		@Override
		public int getCount() 
		{
			// Positions 0 to audioList.length - 1 are audio rows and the rest are subtitle rows.
			// With 2 audio and 3 subtitle entries, the count is 5.
			return audioList.length + subtitleList.length;
		}

		@Override
		public ElrorixConfig.LanguageObj getItem(int index) 
		{
	        ElrorixConfig.LanguageObj languageObjectForLocale;
	        if (isAudioSection(index))
	        {
	            // getView copes with a null result from this lookup by showing a placeholder
	            // label.
	            languageObjectForLocale = ElrorixApplication.getElrorixConfig().getLanguageObjectForLocale(audioList[index]);
	        }
	        else
	        {
	            // Subtitle positions are shifted by the audio count, so with 2 audio entries,
	            // position 3 reads subtitleList[1].
	            int subIndex = index - audioList.length;
	            languageObjectForLocale = ElrorixApplication.getElrorixConfig().getLanguageObjectForLocale(subtitleList[subIndex]);
	        }
            return languageObjectForLocale;
		}

		private boolean isAudioSection(int index)
		{
			return (index < (audioList.length));
		}
		@Override
		public long getItemId(int index)
		{
			return index;
		}

        @Override
        public View getView(final int index, View view, ViewGroup parent) {

            final ElrorixConfig.LanguageObj lo = getItem(index);
            String newText;

            if (lo != null) {
                newText = lo.getLabel();
            }
            else {
                newText = "<error string>";
            }

            View target;
            if (view != null) {
                target = view;
            }
            else {
                target = getLayoutInflater(). inflate(R.layout.language_selection_table_row,
                        AudioSubtitleSelectionViewActivity.this.gridView, false);
            }
            // Set on every bind so a recycled row reports the index it now shows. The tap is
            // forwarded to onItemClick with id 0.
            target.setOnClickListener(new View.OnClickListener()
            {
            	@Override
            	public void onClick(View v)
            	{
            		onItemClick(AudioSubtitleSelectionViewActivity.this.gridView, v, index,0);
            	}
            });
            TextView tView = (TextView) target.findViewById(R.id.language_selection_row_text_name);
            tView.setText(newText);
            Button languageButton = (Button) target.findViewById(R.id.language_selection_row_checkbox_button);

            // A row is marked when its language object matches the stored locale of its own
            // section. Rows whose lookup gave null are never marked.
            if (isAudioSection(index)) {
                if (lo != null && !StringHelper.isEmpty(AudioSubtitleSelectionViewActivity.this.m_SelectedAudio)
                        && lo.isLocaleMatch(AudioSubtitleSelectionViewActivity.this.m_SelectedAudio)) {
                    languageButton.setSelected(true);
                }

                else {
                    languageButton.setSelected(false);
                }
            }
            else {
                if (lo != null && !StringHelper.isEmpty(AudioSubtitleSelectionViewActivity.this.m_SelectedSubtitle)
                        && lo.isLocaleMatch(AudioSubtitleSelectionViewActivity.this.m_SelectedSubtitle)) {
                    languageButton.setSelected(true);
                }

                else {
                    languageButton.setSelected(false);

                }
            }
            return target;
        }

		@Override
		public long getHeaderId(int index) 
		{
			// With 2 audio rows, position 2 is the first subtitle row, so it gets
			// SUBTITLE_SECTION.
			return (index >= audioList.length ? SUBTITLE_SECTION : AUDIO_SECTION);
		}

		@Override
		public View getHeaderView(int index, View convertView, ViewGroup parent)
		{
			return (getHeaderId(index)== SUBTITLE_SECTION ? subtitleHeader: audioHeader);
		}

        // //////////////////////////////////////////
        // AdapterView.OnItemClickListener
        // ///////////////////////////////////////////
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int index,
                final long id) {
            // Logs the raw grid position, counting audio rows first.
            ElrorixLogger.logButtonClick(AudioSubtitleSelectionViewActivity.this, "Select Row " + index);

            Button languageButton = (Button) view.findViewById(R.id.language_selection_row_checkbox_button);
            // Tapping an already marked row does nothing, so a choice is changed by tapping
            // another row rather than toggled off. Choosing no subtitles means tapping the off
            // entry.
            if (!languageButton.isSelected()) {
                languageButton.setSelected(true);
                if (isAudioSection(index)) {
                    if (languageButton.isSelected()) {
                        AudioSubtitleSelectionViewActivity.this.m_SelectedAudio = audioList[index];
                        // Auto scroll to next uncompleted section for ease of
                        // user.
                        UiHelper.smoothScrollToPositionFromTop(AudioSubtitleSelectionViewActivity.this.gridView,
                                audioList.length);

                        AudioSubtitleSelectionViewActivity.this.okBtn.setEnabled(true);
                        // Redraws every row, which unmarks the previously chosen audio row because
                        // getView now compares against the new locale.
                        notifyDataSetChanged();

                    }
                }
                else {
                    int subIndex = index - audioList.length;
                    if (languageButton.isSelected())
                    {
                        // Only the stored locale changes here. The redraw marks the new row and
                        // clears the old one, and OK does not depend on the subtitle choice.
                        AudioSubtitleSelectionViewActivity.this.m_SelectedSubtitle = subtitleList[subIndex];
                        notifyDataSetChanged();
                    }
                }
            }


        }
		
	}
	
}
