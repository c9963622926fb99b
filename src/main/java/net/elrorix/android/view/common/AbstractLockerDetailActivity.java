/*
 * Base of every details screen of a title in the user's locker. It shows the title held by
 * ElrorixApplication, and its watch and download actions act on getCurrentPlayableContentLocker().
 * Watch: a downloaded copy plays at once, otherwise a connection is required, then the audio and
 * subtitle picker (when the title offers a choice) and the quality picker (HD titles) come before
 * playback through Drm.manager(). Download: the quality picker (which also checks the space), then
 * DownloadDAO and DownloadHelper. The download panel's other button cancels a running download or
 * deletes the downloaded copy, each after a confirmation dialog. While a download runs the screen
 * follows its progress and refreshes its panels when it ends.
 */
package net.elrorix.android.view.common;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.dao.DownloadDAO;
import net.elrorix.android.data.downloadupdate.DownloadListener;
import net.elrorix.android.data.downloadupdate.DownloadUpdateService;
import net.elrorix.android.drm.Drm;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.Download;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.ProgressMonitorListener;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.utils.ObjectHolder;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.AudioSubtitleSelectionViewActivity;
import net.elrorix.android.view.DefinitionSelectionPageActivity;
import net.elrorix.android.view.DialogBuilder;

/**
 * Subclasses supply the panels through populateStreamingUi, prepareDownloadControls and
 * updateProgress. This class decides what Watch and the download buttons do and runs the pickers
 * as sub-activities. As DownloadListener and ProgressMonitorListener, it redraws those panels as
 * downloads change.
 */
public abstract class AbstractLockerDetailActivity extends AbstractContentDetailsActivity<ContentLocker>
        implements DownloadListener, ProgressMonitorListener {
    /**
     * Distinct request codes tell onActivityResult which picker is answering; the three pickers
     * chain into playback or a download.
     */
    protected static final int REQUEST_AUDIO_SUBTITLE = 2301;
    protected static final int REQUEST_STREAM_DEFINITION = 2302;
    protected static final int REQUEST_DOWNLOAD_DEFINITION = 2303;

    /** What Watch does for a title's state. */
    public enum WatchAction { PLAY_DOWNLOADED, STREAM, NO_CONNECTION }

    /** What a tap on the download panel's second button does for a title's state. */
    public enum DownloadAction { CANCEL, DELETE, NONE }

    /**
     * Filled from the title only while empty, so a choice made in the audio picker survives later
     * initViews or Watch calls.
     */
    protected String selectedAudio;
    /**
     * Locale of the subtitle to play; it keeps its earlier value when the title has no selected
     * subtitle.
     */
    protected String selectedSubtitle;
    /**
     * The title that the pending picker result belongs to; onActivityResult ignores results while
     * it is null.
     */
    protected ContentLocker currentSelectedContent;
    /**
     * Bound to the main looper, so posted work runs on the UI thread after the current callback
     * returns.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    protected View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tapped view may carry its own ContentLocker as its tag; any other view, or null,
            // falls back to the screen's playable title.
            currentSelectedContent = v != null && v.getTag() instanceof ContentLocker
                    ? (ContentLocker) v.getTag() : getCurrentPlayableContentLocker();
            // Checked before the picker, so no quality is asked for when the download could not
            // start.
            if (!ElrorixApplication.isConnected()) {
                DialogBuilder.showInfoDialog(AbstractLockerDetailActivity.this, null,
                        Localizer.get(KEYS.CONNECTION_REQUIRED_FOR_DOWNLOAD));
                return;
            }
            // The chosen quality comes back as REQUEST_DOWNLOAD_DEFINITION and starts the
            // download.
            startActivityForResult(new Intent(AbstractLockerDetailActivity.this, DefinitionSelectionPageActivity.class)
                    .putExtra(DefinitionSelectionPageActivity.DEFINITION_DIALOG_STYLE,
                            getDownloadDefinitionStyle(currentSelectedContent)), REQUEST_DOWNLOAD_DEFINITION);
        }
    };

    protected View.OnClickListener downloadDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ContentLocker content = getCurrentPlayableContentLocker();
            // Both states are read fresh on each tap, so the button follows the title's current
            // download state.
            switch (getDownloadAction(DownloadHelper.isMovieDownloadInProgress(content),
                    DownloadHelper.isDownloaded(content))) {
                case CANCEL:
                    showDialog(DialogBuilder.DIALOG_DOWNLOAD_CANCEL, downloadCancelDialogListener);
                    break;
                case DELETE:
                    // The title is parked under the delete dialog's id as text;
                    // onDeleteDownloadConfirm removes it again.
                    ObjectHolder.instance().put(String.valueOf(DialogBuilder.DIALOG_DOWNLOAD_DELETE), content);
                    showDialog(DialogBuilder.DIALOG_DOWNLOAD_DELETE, downloadDeleteDialogListener);
                    break;
                // NONE means there is nothing to cancel or delete, so the tap does nothing.
                default:
                    break;
            }
        }
    };

    protected DialogBuilder.DialogListener downloadCancelDialogListener = new PositiveOnly() {
        @Override
        public void onPositiveButtonClick(int dialogId) {
            DownloadHelper.cancelDownload(getCurrentPlayableContentLocker());
            // Reports DOWNLOAD_CANCEL through DownloadUpdateService once the cancel call has
            // returned.
            DownloadUpdateService.updateListeners(DownloadUpdateService.DOWNLOAD_CANCEL);
        }
    };

    protected DialogBuilder.DialogListener downloadDeleteDialogListener = new PositiveOnly() {
        @Override
        public void onPositiveButtonClick(int dialogId) {
            // the screen listens until the deletion is reported, then shows the download button again
            DownloadUpdateService.addDownloadListener(AbstractLockerDetailActivity.this);
            onDeleteDownloadConfirm();
        }
    };

    /**
     * Confirmation dialogs act only on the positive button; cancel and back do nothing beyond
     * closing.
     */
    private abstract static class PositiveOnly implements DialogBuilder.DialogListener {
        @Override
        public void onNeutralButtonClick(int dialogId) {
        }

        @Override
        public void onNegativeButtonClick(int dialogId) {
        }
    }

    /** A downloaded copy plays offline; anything else streams, which needs a connection. */
    public static WatchAction getWatchAction(boolean downloaded, boolean connected) {
        // A downloaded copy wins over the connection state: (true, false) gives PLAY_DOWNLOADED,
        // (false, true) gives STREAM and (false, false) gives NO_CONNECTION.
        return downloaded ? WatchAction.PLAY_DOWNLOADED : connected ? WatchAction.STREAM : WatchAction.NO_CONNECTION;
    }

    /** A running download can be cancelled, a finished one deleted. */
    public static DownloadAction getDownloadAction(boolean inProgress, boolean downloaded) {
        // A running download wins: (true, true) gives CANCEL, (false, true) gives DELETE and
        // (false, false) gives NONE.
        return inProgress ? DownloadAction.CANCEL : downloaded ? DownloadAction.DELETE : DownloadAction.NONE;
    }

    /** SD and HD are offered for titles delivered in HD, SD alone otherwise. */
    public static int getDownloadDefinitionStyle(ContentLocker content) {
        // Compares the delivery format with the HD constant's name; any other value, null
        // included, gives the SD-only style.
        return PhysicalAsset.Definition.HD.toString().equals(content.getDeliveryFormat())
                ? DefinitionSelectionPageActivity.STYLE_DOWNLOAD_HD
                : DefinitionSelectionPageActivity.STYLE_DOWNLOAD_SD_ONLY;
    }

    @Override
    protected String getBackTitleText() {
        return Localizer.get(KEYS.MENU_BACK);
    }

    @Override
    protected ContentLocker getContentForActivity() {
        // Runs from a field initializer, before onCreate: only the application's state is usable.
        return ElrorixApplication.getCurrentContent();
    }

    /**
     * Nothing beyond the superclass runs without content or with play controls disabled.
     */
    protected void initViews(ContentLocker content, boolean bEnablePlayControls) {
        super.initViews(content, bEnablePlayControls);
        if (content != null && bEnablePlayControls) {
            if (StringHelper.isEmpty(selectedAudio)) {
                selectedAudio = content.getSelectedAudio(false);
            }
            populateStreamingUi();
            prepareDownloadControls();
        }
    }

    /**
     * The title that Watch and the download buttons act on; by default the screen's own content,
     * and subclasses may return another.
     */
    protected ContentLocker getCurrentPlayableContentLocker() {
        return contentlocker;
    }

    /**
     * Source of the audio and subtitle lists offered in the picker; by default the playable title
     * itself.
     */
    protected ContentLocker getLanguageReferenceContentLocker() {
        return getCurrentPlayableContentLocker();
    }

    /**
     * Starts playback of getCurrentPlayableContentLocker(); with showLanguageSelection the user
     * first picks audio and subtitles when the title offers more than one choice.
     */
    protected void onWatchNowClick(boolean showLanguageSelection) {
        currentSelectedContent = getCurrentPlayableContentLocker();
        // Without a title there is nothing to play.
        if (currentSelectedContent == null) {
            return;
        }
        if (StringHelper.isEmpty(selectedAudio)) {
            selectedAudio = currentSelectedContent.getSelectedAudio(false);
        }
        if (currentSelectedContent.getSelectedSubtitle() != null) {
            selectedSubtitle = currentSelectedContent.getSelectedSubtitle().getLocale();
        }
        // A downloaded copy skips the pickers and plays with the definition stored on the title;
        // with no copy and no connection, only the streaming hint is shown.
        switch (getWatchAction(DownloadHelper.isDownloaded(currentSelectedContent), ElrorixApplication.isConnected())) {
            case PLAY_DOWNLOADED:
                play(currentSelectedContent.getSelectedDefinition());
                return;
            case NO_CONNECTION:
                DialogBuilder.showNoInternetDialogForStream(this);
                return;
            default:
                break;
        }
        ContentLocker reference = getLanguageReferenceContentLocker();
        String[] audios = reference.getAudioLocales();
        String[] subtitles = toSubtitleLocales(reference.getSubtitleList());
        // The picker opens only when there is a real choice: with one audio track and no
        // subtitles, it is skipped even when asked for.
        if (showLanguageSelection && (audios.length > 1 || subtitles.length > 0)) {
            startActivityForResult(new Intent(this, AudioSubtitleSelectionViewActivity.class)
                    .putExtra(AudioSubtitleSelectionViewActivity.AUDIO_LIST, audios)
                    .putExtra(AudioSubtitleSelectionViewActivity.SUBTITLE_LIST, subtitles)
                    .putExtra(AudioSubtitleSelectionViewActivity.SELECTED_AUDIO_LOCALE, selectedAudio)
                    .putExtra(AudioSubtitleSelectionViewActivity.SELECTED_SUBTITLE_LOCALE, selectedSubtitle),
                    REQUEST_AUDIO_SUBTITLE);
        } else {
            // Without the picker, the current audio and subtitle choices are used as they stand.
            chooseStreamDefinition();
        }
    }

    private static String[] toSubtitleLocales(List<ContentLocker.ContentSubtitle> subtitles) {
        // A null subtitle list gives an empty array, so the checks and the picker intent never see
        // null.
        String[] locales = new String[subtitles == null ? 0 : subtitles.size()];
        for (int i = 0; i < locales.length; i++) {
            locales[i] = subtitles.get(i).subtitleLocale;
        }
        return locales;
    }

    private void chooseStreamDefinition() {
        // HD titles ask for a quality, answered as REQUEST_STREAM_DEFINITION; all other titles
        // play in SD at once.
        if (PhysicalAsset.Definition.HD.toString().equals(currentSelectedContent.getDeliveryFormat())) {
            startActivityForResult(new Intent(this, DefinitionSelectionPageActivity.class).putExtra(
                    DefinitionSelectionPageActivity.DEFINITION_DIALOG_STYLE,
                    DefinitionSelectionPageActivity.STYLE_STREAMING), REQUEST_STREAM_DEFINITION);
        } else {
            play(PhysicalAsset.Definition.SD);
        }
    }

    private void play(PhysicalAsset.Definition definition) {
        // Passes the current audio and subtitle choices; selectedSubtitle may be null when none
        // was chosen.
        Drm.manager().startPlayback(this, currentSelectedContent, definition, selectedAudio, selectedSubtitle);
    }

    private void startDownload(final ContentLocker content, PhysicalAsset.Definition definition) {
        // The answer arrives in the OnUI callbacks below, which show dialogs and redraw controls.
        DownloadDAO.downloadStart(content, definition, selectedAudio, new ResultListenerOnUI<Download>() {
            @Override
            public void onResultOnUI(Download download) {
                // On devices flagged as not supporting downloads over 2GB, a download with any
                // larger asset is refused with a dialog and never started.
                if (ElrorixApplication.isDownloadSize2GBUnsupported() && download.hasAssetsOver2GB()) {
                    DialogBuilder.showInfoDialog(AbstractLockerDetailActivity.this, null,
                            Localizer.get(KEYS.HINT_ERROR_OVER2GB_NOT_SUPPORTED));
                } else if (DownloadHelper.startDownload(download, content)) {
                    DownloadUpdateService.addDownloadListener(AbstractLockerDetailActivity.this);
                    ElrorixApplication.registerProgressListener(AbstractLockerDetailActivity.this);
                    prepareDownloadControls();
                }
            }

            @Override
            public void onExceptionOnUI(Exception e) {
                // Failures of the request go to ExceptionHandler with this activity as context.
                ExceptionHandler.handleException(e, AbstractLockerDetailActivity.this, null);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a missing answer or a lost title ends the flow with nothing started.
        if (resultCode != RESULT_OK || data == null || currentSelectedContent == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_AUDIO_SUBTITLE:
                selectedAudio = data.getStringExtra(AudioSubtitleSelectionViewActivity.SELECTED_AUDIO_LOCALE);
                selectedSubtitle = data.getStringExtra(AudioSubtitleSelectionViewActivity.SELECTED_SUBTITLE_LOCALE);
                // The choice is stored on the title, with its current definition, before the
                // quality step.
                currentSelectedContent.setCurrentSelectedPreferences(currentSelectedContent.getSelectedDefinition(),
                        selectedAudio, selectedSubtitle);
                chooseStreamDefinition();
                break;
            case REQUEST_STREAM_DEFINITION:
                // The answer must be the exact name of a Definition constant, since valueOf throws
                // for any other string.
                play(PhysicalAsset.Definition.valueOf(
                        data.getStringExtra(DefinitionSelectionPageActivity.SELECTED_DEFINITION)));
                break;
            case REQUEST_DOWNLOAD_DEFINITION:
                // Uses currentSelectedContent as set by the download tap, which may be a tagged
                // row's title rather than the playable one.
                startDownload(currentSelectedContent, PhysicalAsset.Definition.valueOf(
                        data.getStringExtra(DefinitionSelectionPageActivity.SELECTED_DEFINITION)));
                break;
            default:
                break;
        }
    }

    /** Shows the watch controls for the title's state; subclasses fill in their panels. */
    protected void populateStreamingUi() {
    }

    /** Shows the download controls for the title's state; subclasses fill in their panels. */
    protected void prepareDownloadControls() {
    }

    protected void delayedStreamingUiUpdate() {
        populateStreamingUi();
    }

    /**
     * Hook for subclasses to redraw download progress; update() and refreshDownloadUi() call it on
     * the UI thread.
     */
    protected void updateProgress() {
    }

    /** Acts on a pending deep link to this title; nothing by default. */
    protected void handleRequestedStreamOrDownload() {
    }

    protected void onDeleteDownloadConfirm() {
        // Drops the title parked by the delete tap before deleting the downloaded copy of the
        // playable title.
        ObjectHolder.instance().remove(String.valueOf(DialogBuilder.DIALOG_DOWNLOAD_DELETE));
        DownloadHelper.deleteDownloadedMovie(getCurrentPlayableContentLocker());
        // Reports DOWNLOAD_DELETE once the deletion call has returned.
        DownloadUpdateService.updateListeners(DownloadUpdateService.DOWNLOAD_DELETE);
    }

    @Override
    public void update() {
        // Progress callbacks may come from another thread; runOnUiThread runs updateProgress on
        // the UI thread, at once when already there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        });
    }

    /**
     * Posted, because DownloadUpdateService is still walking its listener list when it calls
     * back. Rows still downloading register again when they are redrawn.
     */
    private void onDownloadEnded() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stops both kinds of callbacks for this screen before redrawing, so an ended
                // download no longer drives it.
                DownloadUpdateService.removeDownloadListener(AbstractLockerDetailActivity.this);
                ElrorixApplication.removeProgressListener(AbstractLockerDetailActivity.this);
                refreshDownloadUi();
            }
        });
    }

    /**
     * Redraws in a fixed order: the watch panel, then the download controls, then progress.
     */
    private void refreshDownloadUi() {
        populateStreamingUi();
        prepareDownloadControls();
        updateProgress();
    }

    /**
     * Cancel, failure, finish and deletion all end the download the same way.
     */
    @Override
    public void downloadHasCancelled() {
        onDownloadEnded();
    }

    @Override
    public void downloadHasFailed() {
        onDownloadEnded();
    }

    @Override
    public void downloadHasFinished() {
        onDownloadEnded();
    }

    @Override
    public void downloadHasDeleted() {
        onDownloadEnded();
    }

    @Override
    public void downloadHasStarted() {
        // Posted like the end events, but the screen keeps listening, so progress continues to
        // arrive.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshDownloadUi();
            }
        });
    }
}
