/*
 * Base activity that shows dialogs built by DialogBuilder, routing button clicks to one listener
 * at a time and forcing a rebuild whenever a new dialog is shown.
 */
package net.elrorix.android.view.common;

import android.app.Dialog;

import net.elrorix.android.view.DialogBuilder;

public class DialogActivity extends TopLevelActivity {

    private Dialog lastDialog;
    private int lastDialogId;
    private String customText;

    public DialogActivity() {
        super();
    }

    public void showDialog(int dialogId,
            DialogBuilder.DialogListener clickAction) {
        // Clearing the shared listeners first keeps a click from reaching the caller of an earlier
        // dialog.
        DialogBuilder.DialogEvents.instance().removeListeners();
        if (clickAction != null) {
            DialogBuilder.DialogEvents.instance().addListener(clickAction);
        }
        if (lastDialog != null) {
            // Removing the last dialog makes the platform call onCreateDialog again instead of
            // reusing a cached instance for that id.
            removeDialog(lastDialogId);
            lastDialog = null;
        }
        showDialog(dialogId);
    }

    public void showDialog(int dialogId,
            DialogBuilder.DialogListener clickAction, String messageText) {
        // Kept for onCreateDialog, which passes it to DialogBuilder as the message text.
        customText = messageText;
        DialogBuilder.DialogEvents.instance().removeListeners();
        if (clickAction != null) {
            DialogBuilder.DialogEvents.instance().addListener(clickAction);
        }
        if (lastDialog != null) {
            removeDialog(lastDialogId);
            lastDialog = null;
        }
        showDialog(dialogId);
    }

    @Override
    /**
     * Dialog playground. Add all dialogs that are defined in DialogBuilder.java
     *
     */
    protected Dialog onCreateDialog(int dialogId) {
        lastDialogId = dialogId;
        lastDialog = DialogBuilder.createDialog(this, dialogId, customText);
        if (lastDialog == null) {
            // Ids that DialogBuilder does not build fall through to the inherited dialogs.
            lastDialog = super.onCreateDialog(dialogId);
        }
        return lastDialog;

    }
    
}
