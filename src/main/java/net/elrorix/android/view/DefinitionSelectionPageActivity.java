package net.elrorix.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wb.elrorix.R;

import java.util.Formatter;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.common.ElrorixActivity;

/**
 * User is given the option to download SD/HD
 */
public class DefinitionSelectionPageActivity extends ElrorixActivity  {
	
	//bundle key to save above dialog style
	public static final String DEFINITION_DIALOG_STYLE = "defintition_dialog_style";

	// bundle key to save selected media
	public static final String SELECTED_DEFINITION= "selected_definition";
	
	// bundle key to save selected media content url
	public static final String SELECTED_CONTENT_URL= "selected_content_url";
	
	// bundle key to save download file size 
	public static final String DOWNLOAD_FILE_SIZE= "download_filesize";
	
	// Streaming
	public static final int STYLE_STREAMING = 0;
	
	// Download SD only
	public static final int STYLE_DOWNLOAD_SD_ONLY = 1;
	
	// Download SD and HD, user can choose both versions
	public static final int STYLE_DOWNLOAD_HD = 2;
	

	Button hd_button;
	Button ok_button;
	Button cancel_button;
	Button sd_button;
	TextView detailTxtView;
	
	// Dialog style
	private int selectedDialogStyle = -1;
	
	// HD download size
	private long hdDownloadSize = 0; // default no value
	
	// SD download size
	private long sdDownloadSize = 0; // default no value

	
	private int hdMediaCurrentIndex = 0;
	private int sdMediaCurrentIndex = 0;
	
	
    /**
     * The intent's style extra picks the layout and texts. A style other than 0, 1 or 2, including
     * the -1 default, matches no case, so no layout or button is set up.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Get dialog style from Bundle
        Intent intent = getIntent();
        selectedDialogStyle = intent.getIntExtra(DEFINITION_DIALOG_STYLE, -1);
 
        //Load selectedDialogStyle differently and accordingly
        
        //presentation
        String titleText = "";
        String detailText = "";
        
        // add secondary text for streaming
        switch (selectedDialogStyle) {
        // Streaming
        case STYLE_STREAMING:
        // Streaming falls through to here, so both styles share the two-button SD/HD layout and
        // differ only in the detail text chosen below.
        case STYLE_DOWNLOAD_HD:
        	if (selectedDialogStyle == STYLE_STREAMING) {
				detailText = Localizer.get(KEYS.TITLEDETAIL_QUALITY_AUTO_ADJUST);
			} else  if (ElrorixApplication.isWifi()) {
				// do nothing
			} else {
				detailText = Localizer.get(KEYS.TITLEDETAIL_DATA_ALERT);
			}
        	
        	// Streaming requires 2 buttons, SD & HD
        	setContentView(R.layout.definition_selectiton_page);//layout xml
    		hd_button = (Button) findViewById(R.id.definition_hd_btn);
    		hd_button.setOnClickListener(definitionSelectionOnClickListener);//listener
    		cancel_button = (Button) findViewById(R.id.definition_cancel_btn);
    		cancel_button.setOnClickListener(definitionSelectionOnClickListener);//listener
    		sd_button = (Button) findViewById(R.id.definition_sd_btn);
    		sd_button.setOnClickListener(definitionSelectionOnClickListener);//listener
			titleText = Localizer.get(KEYS.TITLEDETAIL_SELECT_QUALITY);
			setButtonEnableForDefinition(PhysicalAsset.Definition.HD, true);
			break;

        // Pure SD(Download Only)
        case STYLE_DOWNLOAD_SD_ONLY:
        	// Download requires 1 button, SD
			titleText = Localizer.get(KEYS.DOWNLOAD_CONFIRM);
    		// Localized strings use "%@" placeholders. They are rewritten to "%s" so
    		// java.util.Formatter accepts them.
    		String fileSizeFormat = Localizer.get(KEYS.DOWNLOAD_FILESIZE).replace("%@", "%s");
    		Formatter estimatedDownloadSize = new Formatter();
    		// A bad localized format string is logged instead of thrown, so the screen still
    		// opens.
    		try {
    			estimatedDownloadSize.format(fileSizeFormat, "");
    		} catch (Exception e) {
    			ElrorixLogger.e("FlxMain", e.toString());
    		}
    		detailText = estimatedDownloadSize.toString();
    		estimatedDownloadSize.close();
    		
        	setContentView(R.layout.definition_selection_page_single_definition); // SD only layout xml
    		cancel_button = (Button) findViewById(R.id.definition_cancel_btn);
    		cancel_button.setOnClickListener(definitionSelectionOnClickListener);//listener
    		ok_button = (Button) findViewById(R.id.definition_ok_btn);
    		ok_button.setOnClickListener(definitionSelectionOnClickListener);//listener
    		setButtonEnableForDefinition(PhysicalAsset.Definition.SD, true);
			break;
        }
        
        // Both layouts are looked up with the same title and detail ids, so this runs after the
        // switch for either style.
        TextView titleTxtView = (TextView) findViewById(R.id.definition_title_text);
        titleTxtView.setText(titleText);
        detailTxtView = (TextView) findViewById(R.id.definition_detail_txt);
        if (!StringHelper.isEmpty(detailText)) {
        	detailTxtView.setText(detailText);
        } else {
    		detailTxtView.setVisibility(View.GONE);
        }
        // Only the buttons that the chosen layout wired up are non-null, so each label is set only
        // when its button exists.
        if (cancel_button != null) {
        	cancel_button.setText(Localizer.get(KEYS.FORM_BUTTON_CANCEL));
        }
        if (ok_button != null) {
        	ok_button.setText(Localizer.get(KEYS.REDEEM_CONTINUEBTN));
        }
        
    }

	View.OnClickListener definitionSelectionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent resultIntent = new Intent();
			
			// Save dialog style to Result intent
			resultIntent.putExtra(DEFINITION_DIALOG_STYLE, selectedDialogStyle);
			
			// Free space is read at click time for the currently chosen storage type, so a storage
			// change made after opening is used.
			long remainingSpace = DownloadHelper.findRemainingSpace(ElrorixApplication.getDownloadStorageType());
			
			switch (v.getId()) {
			case R.id.definition_ok_btn:
			{
				ElrorixLogger.logButtonClick(DefinitionSelectionPageActivity.this, "OK");
				// A size equal to the free space still passes. With the default size of 0, the
				// check passes whenever the reported free space is not negative.
				if (sdDownloadSize <= remainingSpace) {
					resultIntent.putExtra(SELECTED_DEFINITION, PhysicalAsset.Definition.SD.toString());
	 				// Set result if OK
		            setResult(Activity.RESULT_OK, resultIntent);
		            // The caller receives the dialog style and the definition as
		            // Definition.toString().
		            finish();
				} else {
					// show no space alert
					DialogBuilder.createDialog(DefinitionSelectionPageActivity.this, DialogBuilder.DIALOG_NOT_ENOUGH_SPACE).show();
				}
				
				break;
			}
			case R.id.definition_hd_btn:
			{
				ElrorixLogger.logButtonClick(DefinitionSelectionPageActivity.this, "HD");
				if (hdDownloadSize <= remainingSpace) {
					resultIntent.putExtra(SELECTED_DEFINITION, PhysicalAsset.Definition.HD.toString());
					// Set result if OK
		            setResult(Activity.RESULT_OK, resultIntent);
		            finish();
				} else {
					// show no space alert
					DialogBuilder.createDialog(DefinitionSelectionPageActivity.this, DialogBuilder.DIALOG_NOT_ENOUGH_SPACE).show();
				}
				
				break;
			}
			case R.id.definition_sd_btn:
			{
				ElrorixLogger.logButtonClick(DefinitionSelectionPageActivity.this, "SD");
				if (sdDownloadSize <= remainingSpace) {
					resultIntent.putExtra(SELECTED_DEFINITION, PhysicalAsset.Definition.SD.toString());
					// Set result if OK
		            setResult(Activity.RESULT_OK, resultIntent);
		            finish();
				} else {
					// show no space alert
					DialogBuilder.createDialog(DefinitionSelectionPageActivity.this, DialogBuilder.DIALOG_NOT_ENOUGH_SPACE).show();
				}
				
				break;
			}
			// Cancel and any other view return RESULT_CANCELED with no data. The style extra put
			// above is not delivered here.
			default:
			{
				ElrorixLogger.logButtonClick(DefinitionSelectionPageActivity.this, "Cancel");
				// cancel:
				// Set result to cancelled
				setResult(Activity.RESULT_CANCELED);
                finish();
				break;
			}
			}
		}
		
	};
	
	/**
	 * Streaming (style 0) is not in this switch, so calls made for that style change no button.
	 */
	private void setButtonEnableForDefinition(PhysicalAsset.Definition def, boolean bEnable) {
		switch (selectedDialogStyle) {
		// Both SD and HD buttons
		case STYLE_DOWNLOAD_HD:
			// Any definition other than HD, including null, targets the SD button.
			if (PhysicalAsset.Definition.HD.equals(def)) {
				hd_button.setEnabled(bEnable);
			}else {
				sd_button.setEnabled(bEnable);
			}
			break;
		// Only single button
		case STYLE_DOWNLOAD_SD_ONLY:
			ok_button.setEnabled(bEnable);
			break;
		default:
			break;
		}		
	}
}
