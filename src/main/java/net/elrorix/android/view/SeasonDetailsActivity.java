/*
 * Season details screen whose own behavior is acting on a pending deep link. When the
 * application-wide deep-link data is unconsumed and targets this season's rights id, it shows the
 * streaming UI and finds the matching child content. It then either starts playback through the
 * watch-now listener or opens that child's title details for download.
 */
package net.elrorix.android.view;

import android.os.Bundle;
import android.view.View;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.view.common.AbstractSeasonDetailsActivity;

public final class SeasonDetailsActivity extends AbstractSeasonDetailsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.seasons_details_layout);
    }
    
    @Override
    protected void handleRequestedStreamOrDownload() {
        // Skipped while the activity is finishing, so a closing screen starts no playback or new
        // screen.
        if (isFinishing()) {
            return;
        }
        
        // dont process deep links unless user is on the scope of the intent
        if (ElrorixApplication.getDeepLinkData() == null || ElrorixApplication.getDeepLinkData().isConsumed() ||
                !contentlocker.getRightsId().equals(ElrorixApplication.getDeepLinkData().contentId)) {
            return;
        }
        
        // populate the UI
        populateStreamingUi();
        
        // The action is consumed before the child lookup, so the same deep link is not handled
        // again even when no child matches.
        ElrorixApplication.getDeepLinkData().consumeAction();
        
        ContentLocker requestChild = null;
        // Children are matched on the deep link's contentId, the same id already compared with the
        // season's rights id above. The first match wins.
        for (ContentLocker child : contentlocker.getChildrenList()) {
            if (child.getContentId().equals(ElrorixApplication.getDeepLinkData().contentId)) {
                requestChild = child;
                break;
            }
        }
        
        if (requestChild != null) {
            // wrap the requested child in a view to pass it to the click listener
            View view = new View(this);
            // The click listener reads the content from the view's tag.
            view.setTag(requestChild);
            
            if (ElrorixApplication.getDeepLinkData().isWatchSubAction()) {
                watchNowClickListener.onClick(view);
                ElrorixApplication.getDeepLinkData().consumeAction();
            } else if (ElrorixApplication.getDeepLinkData().isDownloadSubAction()) {
                // go to details for download
                Starter.launchTitleDetailActivity(requestChild, this);
            }
        }
        
    }

    @Override
    protected void onDeleteDownloadConfirm() {
    }

    @Override
    public void downloadHasCancelled() {
        super.downloadHasCancelled();
    }

    @Override
    public void downloadHasFinished() {
        super.downloadHasFinished();
    }

    @Override
    public void downloadHasDeleted() {
        super.downloadHasDeleted();
    }

    @Override
    public void downloadHasFailed() {
        super.downloadHasFailed();
    }

}
