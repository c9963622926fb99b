/*
 * Same dialog flow as DialogActivity, but on an ActionBarActivity base and without custom message
 * text. Listeners are reset and the previous dialog removed, then onCreateDialog asks
 * DialogBuilder first and falls back to the superclass.
 */
package net.elrorix.android.view.common;

import android.app.Dialog;
import android.support.v7.app.ActionBarActivity;

import net.elrorix.android.view.DialogBuilder;

public class DialogTabActivity extends ActionBarActivity {
    private Dialog lastDialog;
    private int lastDialogId;

    public void showDialog(int dialogId, DialogBuilder.DialogListener clickAction) {
        DialogBuilder.DialogEvents.instance().removeListeners();
        if (clickAction != null)
            DialogBuilder.DialogEvents.instance().addListener(clickAction);
        if (lastDialog != null) {
            // Without this removal the platform would reuse the cached dialog for that id and skip
            // onCreateDialog.
            removeDialog(lastDialogId);
            lastDialog = null;
        }
        showDialog(dialogId);
    }
    
    @Override
    /**
     * Dialog playground.  Add all dialogs that are defined in DialogBuilder.java
     *
     */
    protected Dialog onCreateDialog(int dialogId) {
        lastDialogId = dialogId;
        lastDialog = DialogBuilder.createDialog(this, dialogId);
        if (lastDialog == null) {
            lastDialog = super.onCreateDialog(dialogId);
        }
        return lastDialog;    
    }

}
