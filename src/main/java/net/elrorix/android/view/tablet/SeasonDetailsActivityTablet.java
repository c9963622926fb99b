/*
 * Tablet season details screen that builds each episode row with a watch button and a download
 * panel, whose state depends on the episode's rights, DRM playability and downloadability,
 * connectivity, and download status. Episode clicks store the episode in mSelectedChildrenContent,
 * which getCurrentPlayableContentLocker prefers over the season, so the shared download, cancel
 * and delete handlers act on that episode. A delete is confirmed through a dialog, with the
 * content parked in ObjectHolder under the dialog id and removed in onDeleteDownloadConfirm.
 * handleRequestedStreamOrDownload serves a pending deep link for this season by finding the
 * matching episode and firing its watch action.
 */
package net.elrorix.android.view.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.data.downloadupdate.DownloadUpdateService;
import net.elrorix.android.drm.Drm;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.TabletUtils;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.ObjectHolder;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.DialogBuilder;
import net.elrorix.android.view.common.AbstractSeasonDetailsActivity;
import net.elrorix.android.view.widget.DownloadPanel;

public final class SeasonDetailsActivityTablet extends AbstractSeasonDetailsActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.seasons_details_layout);
        TabletUtils.setTabletLayout(this);
    }

    @Override
    protected int getChildrenRowId() {
        // Layout inflated for each episode row in the list.
        return R.layout.episode_list_row_tablet;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drop references to the old views before the layout is inflated again
        contentHeaderView = null;
        childrenListView = null;
        super.onConfigurationChanged(newConfig);
        setContentView();
        setupView();
        // The second argument is true when an audio track is selected or the season itself is
        // downloaded.
        initViews(contentlocker, !StringHelper.isEmpty(selectedAudio) || DownloadHelper.isDownloaded(contentlocker));
    }

    @Override
    protected void setupChildrenRowView(View episodeRow, ContentLocker child) {
        TextView textNumber = (TextView) episodeRow.findViewById(R.id.episode_text_number);
        // Episode 3 is shown as "3. " in front of its name.
        textNumber.setText(child.getEpisodeNumber() + ". ");

        TextView textName = (TextView) episodeRow.findViewById(R.id.episode_text_name);
        textName.setText(child.getName());

        boolean bHasEpisodeRight = false;
        // An episode counts as owned only when its rights id is not empty. Without it the row gets
        // no watch button and no download panel.
        if (!StringHelper.isEmpty(child.getRightsId())) {
            bHasEpisodeRight = true;
        }

        Button watchNowBtn = (Button) episodeRow.findViewById(R.id.episode_watch_btn);
        
        if (watchNowBtn != null) {
            if (bHasEpisodeRight) {
                watchNowBtn.setText(Localizer.get(KEYS.MYCOLLECTION_WATCHBTN) );
                // The tag carries the episode, so watchNowClickListener knows which row was
                // tapped.
                watchNowBtn.setTag(child);
                watchNowBtn.setEnabled(true);
                watchNowBtn.setVisibility(View.VISIBLE);
            } else {
                watchNowBtn.setEnabled(false);
                watchNowBtn.setVisibility(View.GONE);
            }
        }

        boolean isDownloaded = false;
        if (bHasEpisodeRight && DownloadHelper.isDownloaded(child)) {
            isDownloaded = true;
        }

        // There are three cases. If the episode is playable online and not downloaded, the button
        // is enabled and shown only when bShowWatchDownload is set. If it is downloaded, the
        // button is always enabled and labelled for offline watching. Otherwise it is disabled,
        // and its visibility follows bShowWatchDownload, where INVISIBLE keeps the row's layout
        // space.
        if (bHasEpisodeRight) {
            if (Drm.logic().isAssetPlayable(child) && ElrorixApplication.isConnected() && !isDownloaded) {
                watchNowBtn.setEnabled(bShowWatchDownload);
                watchNowBtn.setVisibility(bShowWatchDownload ? View.VISIBLE : View.INVISIBLE);
                watchNowBtn.setOnClickListener(watchNowClickListener);
            } else if (isDownloaded) {
                watchNowBtn.setEnabled(true);
                watchNowBtn.setText(Localizer.get(KEYS.TITLEDETAIL_WATCHOFFLINE));
                watchNowBtn.setVisibility(View.VISIBLE);
                watchNowBtn.setOnClickListener(watchNowClickListener);
            } else {
                watchNowBtn.setEnabled(false);
                watchNowBtn.setVisibility(bShowWatchDownload ? View.VISIBLE : View.INVISIBLE);
            }
        }

        TextView episodeSynopsisText = (TextView) episodeRow.findViewById(R.id.episode_text_synopsis);
        if (episodeSynopsisText != null) {
            episodeSynopsisText.setText(child.getShort_synopsis());
        }

        DownloadPanel downloadPanel = (DownloadPanel) episodeRow.findViewById(R.id.episode_download_panel);
        if (bHasEpisodeRight && downloadPanel != null) {
            downloadPanel.setVisibility(View.VISIBLE);
            downloadPanel.setEnabled(true);
            downloadPanel.load(this, child, downloadEpisodeClickListener, downloadDeleteClickListener);
            // While this episode is downloading, the activity registers for download and progress
            // updates so the panel keeps moving. It shows the current progress at once instead of
            // waiting for the next update.
            if (ElrorixApplication.isFilmDownloading(child)) {
                DownloadUpdateService.addDownloadListener(this);
                ElrorixApplication.registerProgressListener(this);
                downloadPanel.updateProgress(DownloadHelper.getMovieDownloadProgress(child));
            } else if (Drm.logic().isAssetDownloadable(child) && ElrorixApplication.isConnected() && !isDownloaded) {
                // Rentals never show the download panel in this branch or the last one; only an
                // already downloaded episode shows it regardless.
                downloadPanel.setVisibility(bShowWatchDownload && !child.isRental() ?
                        View.VISIBLE : View.INVISIBLE);
            } else if (isDownloaded) {
                downloadPanel.setVisibility(View.VISIBLE);
            } else {
                downloadPanel.setVisibility(bShowWatchDownload && !child.isRental() ?
                        View.VISIBLE : View.INVISIBLE);
            }
        } else {
            // Episodes without rights have their panel removed from the layout and disabled.
            downloadPanel.setVisibility(View.GONE);
            downloadPanel.setEnabled(false);
        }
    }

    /**
     * Handler for the download button click for a child/episode.
     */
    private View.OnClickListener downloadEpisodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ElrorixLogger.logButtonClick(SeasonDetailsActivityTablet.this, "Download");
            // Only views tagged with a ContentLocker are handled. The episode becomes the current
            // content before the base download handler runs, so that handler works on it.
            if (v.getTag() != null && v.getTag() instanceof ContentLocker) {
                mSelectedChildrenContent = (ContentLocker) v.getTag();
                ElrorixApplication.setCurrentContent(mSelectedChildrenContent);
                downloadClickListener.onClick(v);
            }
        }
    };

    private View.OnClickListener downloadDeleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ElrorixLogger.logButtonClick(SeasonDetailsActivityTablet.this, "Delete Download");
            if (v.getTag() != null && v.getTag() instanceof ContentLocker) {
                mSelectedChildrenContent = (ContentLocker) v.getTag();
                // An episode still downloading gets the cancel dialog, and a downloaded one gets
                // the delete dialog; otherwise the tap does nothing. For delete, the content is
                // stored under the dialog id as its key.
                if (DownloadHelper.isMovieDownloadInProgress(getCurrentPlayableContentLocker())) {
                    showDialog(DialogBuilder.DIALOG_DOWNLOAD_CANCEL, downloadCancelDialogListener);
                } else if (DownloadHelper.isDownloaded(getCurrentPlayableContentLocker())) {
                    ObjectHolder.instance().put(String.valueOf(DialogBuilder.DIALOG_DOWNLOAD_DELETE), getCurrentPlayableContentLocker());
                    showDialog(DialogBuilder.DIALOG_DOWNLOAD_DELETE, downloadDeleteDialogListener);
                }
            }
        }
    };

    @Override
    protected ContentLocker getCurrentPlayableContentLocker() {
        // With no episode selected, actions fall back to the season itself.
        return mSelectedChildrenContent != null ? mSelectedChildrenContent : contentlocker;
    }

    @Override
    protected void onDeleteDownloadConfirm() {
        // Clears the entry stored when the delete dialog opened, deletes the file, and redraws the
        // rows so the panels update. It then tells download listeners and logs the event under the
        // season's name.
        ObjectHolder.instance().remove(String.valueOf(DialogBuilder.DIALOG_DOWNLOAD_DELETE));
        DownloadHelper.deleteDownloadedMovie(getCurrentPlayableContentLocker());
        tdsTableListAdapter.notifyDataSetChanged();
        DownloadUpdateService.updateListeners(DownloadUpdateService.DOWNLOAD_DELETE);
        GAnalytics.trackEvent("Download", "Delete", contentlocker.getName());
    }


    @Override
    protected void handleRequestedStreamOrDownload() {
        // Acts only when a deep link is pending and not yet consumed, and its contentId equals
        // this season's rights id.
        if(!isFinishing() && ElrorixApplication.getDeepLinkData() != null &&
                !ElrorixApplication.getDeepLinkData().isConsumed() &&
                contentlocker.getRightsId().equals(ElrorixApplication.getDeepLinkData().contentId)) {
            populateStreamingUi();

            ElrorixApplication.getDeepLinkData().consumeAction();

            ContentLocker requestChild = null;
            // Episodes are matched by content id, not rights id, and the first match wins. With no
            // match, nothing is dispatched.
            for (ContentLocker child : contentlocker.getChildrenList()) {
                if (child.getContentId().equals (ElrorixApplication.getDeepLinkData().contentId)) {
                    requestChild = child;
                    break;
                }
            }

            if(requestChild != null) {
                // A throwaway view carries the episode as its tag, because the click listeners
                // read their target from the view's tag.
                View view = new View(this);
                view.setTag(requestChild);
                if(ElrorixApplication.getDeepLinkData().isWatchSubAction()) {
                    watchNowClickListener.onClick(view);
                }  else if (ElrorixApplication.getDeepLinkData().isDownloadSubAction() && !DownloadHelper.isDownloaded(requestChild)) {
                    downloadEpisodeClickListener.onClick(view);
                }

                ElrorixApplication.getDeepLinkData().consumeAction();
            }
        }
    }
}
