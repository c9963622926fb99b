/*
 * Lets the user choose where downloads are stored, internal or removable, from a single-choice
 * list built by an inner AlertDialog.Builder. This dialog draws nothing itself, and show() is
 * passed on to the builder. A choice goes through the list listener, sometimes through a Galaxy S5
 * warning first, and then to dismissDialogHandler. The handler saves the storage type in
 * ElrorixApplication and dismisses the dialog that was clicked. List positions 0 and 1 mean
 * INTERNAL and REMOVABLE in both getStorageTypePref and setStorageTypePref, and
 * getStorageTypesArray must list the items in that same order.
 */
package net.elrorix.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.DownloadHelper.StorageType;
import net.elrorix.android.util.FlixUtils;
import net.elrorix.android.util.RemovableStorage;
import net.elrorix.android.util.utils.F;

public class DownloadStorageTypeDialog extends AlertDialog {

	/**
	 * The dialog the builder actually created, captured on the first list click, because this
	 * object is not the one on screen.
	 */
	DialogInterface mDialog;
    
    /**
     * The message's what field carries the list position to store. The no-argument Handler runs on
     * the Looper of the thread that builds this dialog.
     */
    Handler dismissDialogHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		setStorageTypePref(msg.what);
			if (mDialog != null) {
				mDialog.dismiss();
			}
        }
    };
	
	AlertDialog.Builder dialogBuilder;
	protected DownloadStorageTypeDialog(Context context) {
		super(context);
		dialogBuilder = new AlertDialog.Builder(getContext())
                .setTitle(Localizer.get(KEYS.DOWNLOAD_CHOOSE_STORAGE_TITLE))
                .setSingleChoiceItems(getStorageTypesArray(), getStorageTypePref(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int selection) {
                        	mDialog = dialog;
                        	// Position 1 exists only when removable storage is available. On that
                        	// device, a warning is shown before the choice is saved.
                        	if (selection == 1 && FlixUtils.isDeviceGalaxyS5()) {
                        		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {			
                        			@Override
                        			public void onClick(DialogInterface dialog, int which) {
                        				switch (which) {
                        				case DialogInterface.BUTTON_POSITIVE:
                        					// Continue with SD card downloading (user understands the risks)
                        					dismissDialogHandler.sendEmptyMessage(selection);
                        					// Confirming keeps position 1 (removable). Declining
                        					// sends 0, which stores INTERNAL instead of leaving
                        					// the old setting.
                        					break;
                        				case DialogInterface.BUTTON_NEGATIVE:
                        					// Cancel the SD card downloading
                        					dismissDialogHandler.sendEmptyMessage(0);
                        					break;
                        				}
                        			}
                        		};
                        		// Needs the context passed to the constructor to be an Activity,
                        		// otherwise the cast throws.
                        		Activity activity = (Activity)context;
                        		DialogBuilder.showGalaxyS5SDCardDownloadWarningDialog(activity, 0, null, listener);
                        	} else {
                        		dismissDialogHandler.sendEmptyMessage(selection);
                        	}
                        }
                    });
    }


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Intentionally empty; the builder's dialog is shown instead
	}
	
	/**
	 * Only the builder's dialog gets the listener, and AlertDialog.Builder.setOnDismissListener
	 * exists only from API 17. On older devices the listener is not attached.
	 */
	@Override
	public void setOnDismissListener(final OnDismissListener listener) {
		
		if (dialogBuilder == null) {
	         dialogBuilder.setPositiveButton(Localizer.get(KEYS.VERSION_UPGRADE_OK), new DialogInterface.OnClickListener() {
			         @Override
			         public void onClick(DialogInterface dialog, int which) {
				         listener.onDismiss(dialog);
			         }
	         });
		} else {
			if (F.API_LEVEL >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				dialogBuilder.setOnDismissListener(listener);
			}
		}
	}
	
	
	@Override
	public void show() {
        // Each call creates and shows a new dialog from the same builder.
        dialogBuilder.show();
	}
    
    /**
     * Item text is a localized format filled with the readable free space, for example the
     * internal format with the internal free space. Only the internal item appears when no
     * removable storage is found.
     */
    private static String[] getStorageTypesArray() {
    	String[] storageTypesArray;
    	
    	if (RemovableStorage.isAvailable()) {
    		storageTypesArray = new String[] {
    				 String.format(Localizer.get(KEYS.DOWNLOAD_CHOOSE_STORAGE_INTERNAL), DownloadHelper.readableFileSize(DownloadHelper.findRemainingStorageSpace(StorageType.INTERNAL))),
    				 String.format(Localizer.get(KEYS.DOWNLOAD_CHOOSE_STORAGE_REMOVABLE), DownloadHelper.readableFileSize(DownloadHelper.findRemainingStorageSpace(StorageType.REMOVABLE)))
    		};
    	} else {
    		String internalFormat = Localizer.get(KEYS.DOWNLOAD_CHOOSE_STORAGE_INTERNAL);
    		String size = DownloadHelper.readableFileSize(DownloadHelper.findRemainingStorageSpace(StorageType.INTERNAL));
    		storageTypesArray = new String[] {String.format(internalFormat, size)};
    	}
    	
    	return storageTypesArray;
    }
    
    private static int getStorageTypePref() {
    	StorageType storageType = ElrorixApplication.getDownloadStorageType();
    	int pref;
    	switch (storageType) {
    	case INTERNAL:
    		pref = 0;
    		break;
    	case REMOVABLE:
    		pref = 1;
    		break;
    	// -1 checks no item in setSingleChoiceItems, for example when the stored type is UNKNOWN.
    	default:
    		pref = -1;
    		break;
    	}
    	
    	return pref;
    }
    
    private static void setStorageTypePref(int which) {
    	StorageType storageType;
    	switch (which) {
    	case 0:
    		storageType = StorageType.INTERNAL;
    		break;
    	case 1:
    		storageType = StorageType.REMOVABLE;
    		break;
    	// Any position other than 0 or 1 stores UNKNOWN.
    	default:
    		storageType = StorageType.UNKNOWN;
    		break;
    	}
    	
    	ElrorixApplication.setDownloadStorageType(storageType);
    }
}
