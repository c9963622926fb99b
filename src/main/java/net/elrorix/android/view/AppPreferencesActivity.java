/*
 * Lets the user change preferences for captions (on or off), download storage and grid column
 * count. onCreate wires the rows and keeps references to their subtexts. populateDynamicViews
 * rewrites those subtexts from ElrorixApplication's stored settings; it runs on every resume and,
 * through mRefreshHandler, after the storage or column dialog closes. Captions go either to the
 * system captioning screen, whose return re-applies the system caption preferences, or to a
 * managed in-app dialog that saves the choice as soon as an item is tapped.
 */
package net.elrorix.android.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.captioning.VersionedCaptionHelper;
import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.RemovableStorage;
import net.elrorix.android.util.utils.F;
import net.elrorix.android.view.common.ElrorixActivity;

public class AppPreferencesActivity extends ElrorixActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener
{
    /**
     * Serves both as the request code for the system captioning screen and as the managed dialog
     * id, so onActivityResult and onCreateDialog each switch on it.
     */
    public static final int CAPTIONS_REQUEST = 23;
    /**
     * Index 0 is the "on" label and index 1 the "off" label. onCreateDialog and
     * populateDynamicViews both map the captions flag to this order, so reordering it breaks both.
     */
    private String[] captionChoices;
    private TextView captionsText;

    private RelativeLayout storageRow;
    private TextView storageText;

    private TextView numOfColumnText;

    /**
     * Created with the activity on the main thread, so its messages run there. onDismiss posts
     * here so the subtexts are refreshed on a later pass of the message queue rather than inside
     * the dismiss callback.
     */
    private final Handler mRefreshHandler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            populateDynamicViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_preferences_page);

        captionChoices = new String[] { Localizer.get(KEYS.CAPTION_ON_TEXT), Localizer.get(KEYS.CAPTION_OFF_TEXT) };
        final RelativeLayout captionsRow = (RelativeLayout) findViewById(R.id.settings_captions_row);
        if (captionsRow != null)
        {
            captionsRow.setOnClickListener(this);
        }
        captionsText = (TextView) findViewById(R.id.settings_captions_subtext);

        final RelativeLayout downloadStorageRow = (RelativeLayout) findViewById(R.id.settings_download_storage_row);
        if (downloadStorageRow != null)
        {
            downloadStorageRow.setOnClickListener(this);
        }
        final TextView downloadStorageLabel = (TextView) findViewById(R.id.settings_download_storage_maintext);
        if (downloadStorageLabel != null)
        {
            downloadStorageLabel.setText(Localizer.get(KEYS.DOWNLOAD_CHOOSE_STORAGE_TITLE));
        }
        // Has the same view id as downloadStorageRow above. This reference is kept so
        // populateDynamicViews can show or hide the row.
        storageRow = (RelativeLayout) findViewById(R.id.settings_download_storage_row);
        storageText = (TextView) findViewById(R.id.settings_download_storage_subtext);

        final RelativeLayout numOfColumnRow = (RelativeLayout) findViewById(R.id.settings_num_column_row);
        // Unlike the other rows, this one is not null-checked, so the layout has to contain
        // settings_num_column_row.
        numOfColumnRow.setOnClickListener(this);
        final TextView numOfColumnLabel = (TextView) findViewById(R.id.settings_num_column_maintext);
        if (numOfColumnLabel != null)
        {
            numOfColumnLabel.setText(Localizer.get(KEYS.SETTINGS_COLLECTION_VIEW));
        }
        numOfColumnText = (TextView) findViewById(R.id.settings_num_column_subtext);

        setTitle(Localizer.get(KEYS.SETTINGS_PREFERENCES));

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs before populateDynamicViews, so anything the helper changes in the caption setting
        // is already visible when the subtexts are refreshed.
        VersionedCaptionHelper.instance().setSystemCaptionPreferences(this);
        populateDynamicViews();
    }

    /**
     * Fields updated in onResume() and after a dialog is dismissed
     */
    private void populateDynamicViews()
    {
        if (captionsText != null)
        {
            captionsText.setText(captionChoices[ElrorixApplication.getCaptionsEnabled() ? 0 : 1]);
        }
        if (storageRow != null)
        {
            // With no removable storage, the row is disabled and removed from the layout, so the
            // storage dialog cannot be opened. When storage is available, the subtext names the
            // current type, and any type other than INTERNAL is shown as removable.
            if (RemovableStorage.isAvailable())
            {
                storageRow.setEnabled(true);
                storageRow.setVisibility(View.VISIBLE);
                if (storageText != null)
                {
                    String txt;
                    if (ElrorixApplication.getDownloadStorageType() == DownloadHelper.StorageType.INTERNAL)
                    {
                        txt = Localizer.get(KEYS.DOWNLOAD_STORAGE_INTERNAL);
                    }
                    else
                    {
                        txt = Localizer.get(KEYS.DOWNLOAD_STORAGE_REMOVABLE);
                    }
                    storageText.setText(txt);
                }
            }
            else
            {
                storageRow.setEnabled(false);
                storageRow.setVisibility(View.GONE);
            }
        }
        else
        {
            // Without the row, only the subtext is updated, using the same internal-or-removable
            // wording.
            if (storageText != null)
            {
                storageText.setText(ElrorixApplication.getDownloadStorageType() == DownloadHelper.StorageType.INTERNAL ? Localizer
                        .get(KEYS.DOWNLOAD_STORAGE_INTERNAL) : Localizer.get(KEYS.DOWNLOAD_STORAGE_REMOVABLE));
            }
        }

        if (numOfColumnText != null)
        {
            numOfColumnText.setText(String.valueOf(ElrorixApplication.getNumberOfColumnsInGrid(true)));
        }
    }

    /**
     * Silences the lint check on the newer captioning-settings constant, which is only reached on
     * the branch guarded by the KITKAT comparison below.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

        case R.id.settings_captions_row:
            // At KITKAT or newer, judged by F.API_LEVEL, the system captioning screen is opened
            // for a result. Otherwise the managed dialog built in onCreateDialog under the same id
            // is shown.
            if (F.API_LEVEL >= Build.VERSION_CODES.KITKAT)
            {
                startActivityForResult(new Intent(Settings.ACTION_CAPTIONING_SETTINGS), CAPTIONS_REQUEST);
            }
            else
            {
                this.showDialog(CAPTIONS_REQUEST);
            }
            break;
        case R.id.settings_download_storage_row:
            // The storage and column dialogs report back only through onDismiss, which triggers a
            // subtext refresh.
            final Dialog storageTypeDialog = new DownloadStorageTypeDialog(this);
            storageTypeDialog.setOnDismissListener(this);
            storageTypeDialog.show();
            break;
        case R.id.settings_num_column_row:
            final GridColumnsCountDialog gridColumnNumDialog = new GridColumnsCountDialog(this);
            gridColumnNumDialog.setOnDismissListener(this);
            gridColumnNumDialog.show();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
        case CAPTIONS_REQUEST:
            // Re-applies the system caption preferences whatever the result code. onResume follows
            // and applies them again before refreshing the subtexts.
            VersionedCaptionHelper.instance().setSystemCaptionPreferences(this);
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        case CAPTIONS_REQUEST:
            final AlertDialog.Builder captionsDialogBuilder = new AlertDialog.Builder(this);
            captionsDialogBuilder.setTitle(Localizer.get(KEYS.HEADER_CLOSED_CAPTIONS));
            // The preselected item follows the captions flag. Tapping an item saves which == 0 as
            // "enabled" at once and updates the subtext, so the buttons only close the dialog or
            // navigate.
            captionsDialogBuilder.setSingleChoiceItems(captionChoices,
                    ElrorixApplication.getCaptionsEnabled() ? 0 : 1,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ElrorixApplication.setCaptionsEnabled(which == 0);
                            if (captionsText != null)
                            {
                                captionsText.setText(captionChoices[which]);
                            }
                        }
                    });
            captionsDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    // removeDialog drops the cached managed dialog, so the next showDialog calls
                    // onCreateDialog again and preselects the current setting.
                    AppPreferencesActivity.this.removeDialog(CAPTIONS_REQUEST);
                }
            });

            captionsDialogBuilder.setPositiveButton(Localizer.get(KEYS.GENERAL_SETTINGS),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Opens the in-app caption settings screen, then discards this dialog
                            // the same way OK does.
                            startActivity(new Intent(AppPreferencesActivity.this,
                                    CaptionSettingsFragmentActivity.class));
                            AppPreferencesActivity.this.removeDialog(CAPTIONS_REQUEST);
                        }
                    });
            dialog = captionsDialogBuilder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The dialog argument is ignored, so a dismiss of either the storage or the column dialog
        // refreshes every subtext.
        mRefreshHandler.sendEmptyMessage(0);

    }
}
