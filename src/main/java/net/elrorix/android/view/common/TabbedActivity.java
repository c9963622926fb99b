/*
 * Activity layer between DialogActivity and ElrorixActivity that reacts to app-wide state on
 * resume and to failed downloads. While resumed it is registered with DownloadFailedService, whose
 * downloadFailed callback shows a DialogBuilder dialog, and the listener is removed on pause.
 */
package net.elrorix.android.view.common;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.util.DownloadFailedListener;
import net.elrorix.android.util.DownloadFailedService;
import net.elrorix.android.view.DialogBuilder;
import net.elrorix.android.view.Elrorix;

public class TabbedActivity extends DialogActivity
    implements DownloadFailedListener {
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if(keycode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        return super.onKeyDown(keycode, event);
    }

    private Elrorix getParentTabActivity() {
        Activity parent = getParent();
        if (parent instanceof Elrorix)
            parent = (Elrorix)parent;
        else
            parent = null;
        return (Elrorix) parent;
    }

    @Override
    protected void onResume() {
        // After a language change the app is relaunched through the bootstrap activity and the
        // flag is cleared, so this happens once. The download listener is not registered on that
        // pass.
        if (ElrorixApplication.isLanguageIsChanged()) {
            Starter.launchBootstrapActivity(ElrorixApplication.getContext());
            ElrorixApplication.setLanguageIsChanged(false);
            ElrorixApplication.setWebviewReload(true);
        } else {
            DownloadFailedService.addListener(this);
        }
        super.onResume();
    }  

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While offline, returning false keeps the options menu from showing.
        if (!ElrorixApplication.isConnected()) {
            return false;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        DownloadFailedService.removeListener(this);
        super.onPause();
    }

    @Override
    public void downloadFailed() {
        DialogBuilder.createDialog(this, DialogBuilder.DIALOG_DOWNLOAD_FAILED).show();
        // Marks in ElrorixApplication that this dialog has been shown.
        ElrorixApplication.setDownloadDeleteShown(true);
    }


}
