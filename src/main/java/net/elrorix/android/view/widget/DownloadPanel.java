/*
 * Shows a download control for one content right in one of three states: a download button, a
 * downloading layout with progress and a cancel button, or a downloaded layout with a delete
 * button. load() binds the right and both listeners, then initialize() finds and caches the child
 * views and wires the listeners, and refresh() picks the state from connectivity and
 * DownloadHelper queries. updateProgress() stores the latest progress and refreshes. Each layout
 * pass runs initialize() again. Download button clicks pass through
 * interruptDownloadCheckClickListener, which can show a storage warning dialog before forwarding
 * the click.
 */
package net.elrorix.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.FlixUtils;
import net.elrorix.android.view.DialogBuilder;

/**
 * Specifies the logic to show the download widget
 */
public final class DownloadPanel extends LinearLayout {
	/**
	 * Right being shown; it stays null until load(), and refresh() changes no view while it is
	 * null.
	 */
	private ContentLocker mDownloadRight;
	/**
	 * Latest progress passed to updateProgress(); it may be null and is read only while a download
	 * is in progress.
	 */
	private DownloadHelper.DownloadProgressWrapper mDownloadProgress;

	/**
	 * Owner of the storage warning dialog opened by the download button wrapper.
	 */
	private Activity mActivity;
	private View.OnClickListener mDownloadClickListener;
	/**
	 * Attached to both the cancel and the delete buttons; refresh() puts the right in each
	 * button's tag, so one listener can tell which content was tapped.
	 */
	private View.OnClickListener mDownloadDeleteClickListener;

	// View Hierarchy
	private Button mDownloadButton;
	/**
	 * Child views below are optional in the layout: any of them can stay null, and every use
	 * checks for null.
	 */
	private RelativeLayout mDownloadingLayout;
	private ProgressBar mDownloadProgressBar;
	private TextView mDownloadingSizeText;
	private TextView mDownloadingPercentageText;
	private ImageButton mCancelDownloadButton;
	private RelativeLayout mDownloadedLayout;
	private TextView mDownloadedText;
	private ImageButton mDeleteDownloadButton;

	private enum ProgressUpdateMode {
		PROGRESS_PERCENTAGE_TEXT,
		PROGRESS_PIE_CHART,
		PROGRESS_BAR
	}
	private ProgressUpdateMode mProgressUpdateMode = ProgressUpdateMode.PROGRESS_PERCENTAGE_TEXT;

	public DownloadPanel(Context context) {
		super(context);
	}

	public DownloadPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DownloadPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs initialize() on every layout pass. View lookups are cached, but the button text and
	 * click listeners are applied again each time.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		initialize();
	}

	/**
	 * Looks up each group of views only while its first view is still null, so a layout without
	 * that view repeats the lookup on every pass.
	 */
	private void initialize() {
		if (mDownloadButton == null) {
			mDownloadButton = (Button) findViewById(R.id.download_text);
		}
		if (mDownloadButton != null) {
			mDownloadButton.setText(Localizer.get(KEYS.MYCOLLECTION_DOWNLOADBTN));
			// Once a right is bound, the button keeps the enabled state that refresh() gave it.
			if (mDownloadRight == null) {
				mDownloadButton.setEnabled(true);
			}
			// Clicks go through the storage check wrapper rather than straight to
			// mDownloadClickListener; clickable follows enabled, as in refresh().
			mDownloadButton.setOnClickListener(interruptDownloadCheckClickListener);
			mDownloadButton.setClickable(mDownloadButton.isEnabled());
		}

		// The whole downloading group is looked up again while mDownloadingLayout is null, even if
		// some of its other views were found earlier.
		if (mDownloadingLayout == null) {
			mDownloadingLayout = (RelativeLayout) findViewById(R.id.downloading_layout);
			// may or may not have progress bar
			mDownloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar_horizontal);
			// may or may not have size or percentage text
			mDownloadingSizeText = (TextView) findViewById(R.id.downloading_size_text);
			mDownloadingPercentageText = (TextView) findViewById(R.id.downloading_percentage_text);
			mCancelDownloadButton = (ImageButton) findViewById(R.id.cancel_download_button);
		}
		// Set again on every call because load() may supply a new listener after onLayout already
		// found the buttons.
		if (mCancelDownloadButton != null) {
			mCancelDownloadButton.setOnClickListener(mDownloadDeleteClickListener);
		}

		if (mDownloadedLayout == null) {
			mDownloadedLayout = (RelativeLayout) findViewById(R.id.downloaded_layout);
			mDownloadedText = (TextView) findViewById(R.id.downloaded_text);
			mDeleteDownloadButton = (ImageButton) findViewById(R.id.delete_button);
		}
		if (mDeleteDownloadButton != null) {
			mDeleteDownloadButton.setOnClickListener(mDownloadDeleteClickListener);
		}
	}

	/**
	 * Fields are stored before initialize() so the buttons get the new listeners, and refresh()
	 * runs last so it works on views that are already found.
	 */
	public void load(
			Activity activity,
			ContentLocker right,
			View.OnClickListener downloadClickListener,
			View.OnClickListener downloadDeleteClickListener) {
		mDownloadRight = right;
		mActivity = activity;
		mDownloadClickListener = downloadClickListener;
		mDownloadDeleteClickListener = downloadDeleteClickListener;

		initialize();
		refresh();
	}

	public void updateProgress(DownloadHelper.DownloadProgressWrapper progress) {
		mDownloadProgress = progress;

		refresh();
	}

	// Full refresh logic
	public void refresh() {
		boolean isDownloadButtonVisible = false;
		// Enable download button by default
		boolean isDownloadButtonEnabled = true;
		boolean isDownloadProgressBarVisible = false;
		// Download is not complete by default
		boolean isDownloadCompleted = false;
		boolean isDeleteVisible = false;

		if (mDownloadRight != null) {

			if (ElrorixApplication.isConnected()) {
				if (DownloadHelper.isMovieDownloadInProgress(mDownloadRight)) {
					isDownloadProgressBarVisible = true;
					isDownloadButtonVisible = false;
					isDeleteVisible = false;
				} else if (DownloadHelper.isDownloaded(mDownloadRight)) {
					isDownloadButtonVisible = false;
					isDownloadCompleted = true;
					isDeleteVisible = true;
				} else {
					isDownloadButtonVisible = true;
					// Enable the download button only when downloads are
					// available for this movie
					isDownloadButtonEnabled =
							mDownloadRight.getNum_of_downloads() > 0;
				}
			} else {
				if (DownloadHelper.isDownloaded(mDownloadRight)) {
					isDownloadButtonVisible = false;
					// Offline, isDownloadCompleted stays false, so the downloaded size text
					// further down is not rewritten.
					isDeleteVisible = true;
				} else {
					isDownloadButtonVisible = true;

					isDownloadButtonEnabled = false;
				}
			}

			// Enabling/disabling/displaying of download button
			if (mDownloadButton != null) {
					if (isDownloadButtonVisible) {
					mDownloadButton.setVisibility(View.VISIBLE);
					// Tag carries the right to the click listener through the wrapper, which
					// forwards the same view.
					mDownloadButton.setTag(mDownloadRight);

					mDownloadButton.setEnabled(isDownloadButtonEnabled);
					mDownloadButton.setClickable(isDownloadButtonEnabled);
				} else {
					mDownloadButton.setVisibility(View.GONE);
				}
			}

			// Initialize visibility of child layout of download progress bar
			boolean isDownloadProgressVisible = false;
			if (mDownloadingLayout != null) {
				mDownloadingLayout.setVisibility(isDownloadProgressBarVisible
						? View.VISIBLE
						: View.GONE);
				if (isDownloadProgressBarVisible) {
					// Enabling/disabling/displaying of download progress and
					// progress text
					isDownloadProgressVisible = mDownloadProgress != null
							&& mDownloadProgress.getProgressPercentage() > 0;
					if (mDownloadingSizeText != null) {
						mDownloadingSizeText.setVisibility(isDownloadProgressVisible
								? View.VISIBLE
								: View.GONE);
						if (isDownloadProgressVisible) {
							String sizeText = DownloadHelper.readableFileSize(mDownloadProgress.getDownloadedSize())
									+ " / "
									+ DownloadHelper.readableFileSize(mDownloadProgress.getTotalSize());
							mDownloadingSizeText.setText(sizeText);
						}
					}
					if (mDownloadingPercentageText != null) {
						mDownloadingPercentageText.setVisibility(isDownloadProgressVisible
								? View.VISIBLE
								: View.GONE);
						if (isDownloadProgressVisible) {
							// The cast truncates, so 42.9 is shown as "42%".
							String percentageText = (int) mDownloadProgress.getProgressPercentage()
									+ "%";
							mDownloadingPercentageText.setText(percentageText);
						}
					}
					if (mDownloadProgressBar != null) {
						// The bar spins until the first positive percentage, then shows a
						// determinate value.
						mDownloadProgressBar.setIndeterminate(!isDownloadProgressVisible);
						if (isDownloadProgressVisible) {
							mDownloadProgressBar.setProgress((int) mDownloadProgress.getProgressPercentage());
						}
					}
					if (mCancelDownloadButton != null) {
						mCancelDownloadButton.setTag(mDownloadRight);
						mCancelDownloadButton.setVisibility(isDownloadProgressVisible
								? View.VISIBLE
								: View.GONE);
					}
				}
			}
			if (mDownloadedLayout != null) {
				mDownloadedLayout.setVisibility(isDeleteVisible
						? View.VISIBLE
						: View.GONE);
				if (mDownloadedText != null) {
					// The downloaded text is rewritten only when progress is showing or the
					// download is complete; if findDownloadedMovieInfo returns null, the size
					// shown is readableFileSize(0).
					if (isDownloadProgressVisible || isDownloadCompleted) {
						long fileSize = 0;
						DownloadHelper.DownloadedMovieFileInfo downloadedInfo =
								DownloadHelper.findDownloadedMovieInfo(mDownloadRight);

						if (downloadedInfo != null) {
							fileSize = downloadedInfo.fileSize;
						}

						mDownloadedText.setText(
								Localizer.get(KEYS.TITLEDETAIL_DOWNLOADED) + " (" + DownloadHelper.readableFileSize(fileSize) + ")");
					}
				}
				if (mDeleteDownloadButton != null) {
					mDeleteDownloadButton.setTag(mDownloadRight);
				}
			}
		}
	}

	/**
	 * When downloads go to removable storage and the device check passes, shows a warning dialog:
	 * positive forwards the original view to mDownloadClickListener, negative dismisses it.
	 * Otherwise the click is forwarded directly; a null listener ignores the click.
	 */
	final private View.OnClickListener interruptDownloadCheckClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			if (ElrorixApplication.getDownloadStorageType().equals(DownloadHelper.StorageType.REMOVABLE) && FlixUtils.isDeviceGalaxyS5()) {
				DialogBuilder.showGalaxyS5SDCardDownloadWarningDialog(mActivity,
						0,
						null,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									if (mDownloadClickListener != null) {
										mDownloadClickListener.onClick(v);
									}
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								default:
									break;
								}
							}
						});
			} else {
				if (mDownloadClickListener != null) {
					mDownloadClickListener.onClick(v);
				}
			}
		}
	};
}
