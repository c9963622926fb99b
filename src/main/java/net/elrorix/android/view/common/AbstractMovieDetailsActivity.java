/*
 * Extends the parent detail screen for a single movie, adding a watch-now panel, a download panel,
 * a trailer row and a metadata footer to the one-column children grid. Grid rows run in a fixed
 * order: the header at 0, then the movie's extra contents, with a shared trailer sentinel pushed
 * to the front when a trailer URL exists, then the footer last. Streaming and download controls
 * are rebuilt by populateStreamingUi and prepareDownloadControls, either directly or one second
 * later through a timer that hands off to the UI thread. Deep-link requests are acted on when
 * loading reaches handleRequestedStreamOrDownload.
 */
package net.elrorix.android.view.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.wb.elrorix.R;

import java.util.List;
import java.util.TimerTask;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.analytics.GAnalytics;
import net.elrorix.android.data.downloadupdate.DownloadUpdateService;
import net.elrorix.android.drm.Drm;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.utils.ElrorixVideoDeepLinkData;
import net.elrorix.android.util.utils.ObjectHolder;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.DialogBuilder;
import net.elrorix.android.view.widget.DownloadPanel;

public abstract class AbstractMovieDetailsActivity extends AbstractParentContentDetaiActivity{
	protected static final String ROW_TYPE_FOOTER = "footer";
	protected static final String ROW_TYPE_TRAILER = "trailer";
	
	/**
	 * One shared sentinel placed in the extras list to stand for the trailer row; every check
	 * finds it by reference (==), so an equal copy would not be recognised.
	 */
	private static final ContentLocker dummyTrailerContent = ContentLocker.getMockInstance("trailer_cid", ElrorixContent.ContentType.UNKNOWN.toString(), ContentLocker.RightsType.DC.toString(), "EMPTY_CONTENT_ID", PhysicalAsset.Definition.SD.toString());
	
	
	private DownloadPanel downloadPanel;
	protected TextView watchNowPanel;
	private View contentFooterDetailView;
	
	/**
	 * Built during the activity's construction on the UI thread, so messages sent from the timer
	 * thread in delayedStreamingUiUpdate run populateStreamingUi on the UI thread.
	 */
	private final Handler populateStreamingUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			populateStreamingUi();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so it takes whatever contentlocker holds at that point.
		currentSelectedContent = contentlocker;
	}
	
	@Override
	protected String getTitleDisplayName() {
		return contentlocker.getName();
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		watchNowPanel = (TextView) findViewById(R.id.watch_now_panel);
		// Hidden until populateStreamingUi picks one of its three watch states; the tag lets
		// watchNowClickListener select this movie.
		if (watchNowPanel != null) {
			watchNowPanel.setTag(contentlocker);
			watchNowPanel.setText(Localizer.get(KEYS.MYCOLLECTION_WATCHBTN));
			watchNowPanel.setVisibility(View.INVISIBLE);
		}
		downloadPanel = (DownloadPanel) findViewById(R.id.md_download_panel);
		// Stays hidden until prepareDownloadControls shows it or removes it.
		if (downloadPanel != null) {
			downloadPanel.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// Views missing from the activity layout and the parent's header are looked up in the
		// metadata footer. The footer is inflated once, on the first miss, with the grid as layout
		// parent but not attached, and getChildrenRowView later returns that same instance as the
		// last row.
		if (v == null) {
			if (contentFooterDetailView == null) {
				if (childrenListView == null) {
					childrenListView = (StickyGridHeadersGridView)findViewById(R.id.episodes_list);
				}
				contentFooterDetailView = getLayoutInflater().inflate(R.layout.movie_detail_metadata,childrenListView,false);
			}
			v = contentFooterDetailView.findViewById(id);
		}
		return v;
	}
	
	@Override
	protected void initViews(ContentLocker content, boolean bEnablePlayControls) {
		super.initViews(content, bEnablePlayControls);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void delayedStreamingUiUpdate() {
		// With no timer nothing is scheduled and the panel is not refreshed; the one-second wait
		// runs on the timer thread, so only a message is sent from there.
		if (mPageTimer != null) {			
			mPageTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					populateStreamingUiHandler.sendEmptyMessage(0);
				}
			}, 1000);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the listeners that handleRequestedStreamOrDownload and row binding registered on
		// this activity.
		ElrorixApplication.removeProgressListener(this);
		DownloadUpdateService.removeDownloadListener(this);
	}
	
	@Override
	protected void updateProgress() {
		if (DownloadHelper.isMovieDownloadInProgress(contentlocker)
				|| DownloadHelper.isDownloaded(contentlocker) || !contentlocker.isDownloadCanceled()) {
			downloadPanel.updateProgress(DownloadHelper.getMovieDownloadProgress(contentlocker));
		}
		super.updateProgress();
	}
	
	@Override
	protected void handleRequestedStreamOrDownload() {
		// While the movie is downloading, the activity subscribes to download and progress events
		// so the panel keeps moving.
		if (contentlocker != null && ElrorixApplication.isFilmDownloading(contentlocker)) {
			DownloadUpdateService.addDownloadListener(AbstractMovieDetailsActivity.this);
			ElrorixApplication.registerProgressListener(this);
			updateProgress();
		}
		
		if (  !isFinishing() && ElrorixApplication.getDeepLinkData() != null &&
			 !ElrorixApplication.getDeepLinkData().isConsumed()) {
			
			// A deep link is acted on only when it targets this movie. It is marked consumed
			// before the click is simulated, so a later call does not replay it. A watch link
			// clicks the panel, whose tag is this movie; a download link is skipped when a copy is
			// already on the device.
			if(contentlocker.getContentId().equals(ElrorixApplication.getDeepLinkData().contentId)){
				populateStreamingUi();		
				ElrorixApplication.getDeepLinkData().consumeAction();			
				if(ElrorixVideoDeepLinkData.DeepLinkAction.ACTION_WATCH.equals(ElrorixApplication.getDeepLinkData().subAction)){					
					watchNowClickListener.onClick(watchNowPanel);
				} else if(ElrorixVideoDeepLinkData.DeepLinkAction.ACTION_DOWNLOAD.equals(ElrorixApplication.getDeepLinkData().subAction) && !DownloadHelper.isDownloaded(contentlocker)){
					downloadClickListener.onClick(downloadPanel);
				}
			}
		}
	}
	
	@Override
	protected void onDeleteDownloadConfirm() {
		ObjectHolder.instance().remove(String.valueOf(DialogBuilder.DIALOG_DOWNLOAD_DELETE));
		DownloadHelper.deleteDownloadedMovie(contentlocker);
		// Listeners learn of the deletion first. The panel text is then reset to the watch label,
		// because this class's populateStreamingUi sets only the offline label and would otherwise
		// leave it showing; the panel refresh follows one second later.
		DownloadUpdateService.updateListeners(DownloadUpdateService.DOWNLOAD_DELETE);
		watchNowPanel.setText(Localizer.get(KEYS.MYCOLLECTION_WATCHBTN));
		delayedStreamingUiUpdate();
		GAnalytics.trackEvent("Download", "Delete", contentlocker.getName());
	}
	
	@Override
	protected void populateStreamingUi() {
		super.populateStreamingUi();
		boolean isDownloaded = DownloadHelper.isDownloaded(contentlocker);
		watchNowPanel.setTag(contentlocker);
		// Three states. Streamable, online and not downloaded gives an enabled watch panel.
		// Downloaded gives the offline label whatever the connection. Anything else leaves the
		// panel visible but disabled.
		if (Drm.logic().isAssetPlayable(contentlocker)
				&& ElrorixApplication.isConnected() && !isDownloaded) {
			watchNowPanel.setEnabled(true);
			watchNowPanel.setVisibility(View.VISIBLE);
			watchNowPanel.setOnClickListener(watchNowClickListener);
		} else if (isDownloaded) {
			watchNowPanel.setEnabled(true);
			watchNowPanel.setText(Localizer
					.get(KEYS.TITLEDETAIL_WATCHOFFLINE));
			watchNowPanel.setVisibility(View.VISIBLE);
			watchNowPanel.setOnClickListener(watchNowClickListener);
		} else {
			watchNowPanel.setEnabled(false);
			watchNowPanel.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void prepareDownloadControls() {
		boolean isDownloaded = DownloadHelper.isDownloaded(contentlocker);		
		downloadPanel.setTag(contentlocker);
		// The panel is loaded when the movie can be downloaded while online, and also when a copy
		// already exists, even offline; otherwise it is removed from layout with GONE.
		if (Drm.logic().isAssetDownloadable(contentlocker) && ElrorixApplication.isConnected()) {
			downloadPanel.setVisibility(View.VISIBLE);
			downloadPanel.load(AbstractMovieDetailsActivity.this, contentlocker,
						downloadClickListener, downloadDeleteClickListener);
		} else if (isDownloaded) {
			downloadPanel.setVisibility(View.VISIBLE);
			downloadPanel.load(AbstractMovieDetailsActivity.this, contentlocker,
					downloadClickListener, downloadDeleteClickListener);
		} else {
			downloadPanel.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected int getHeaderId() {
		return R.layout.movie_detail_poster_buttons;
	}

	@Override
	protected ContentLocker getCurrentListChildAtIndex(int childIndex) {
		return  contentlocker.getExtraContetnsList().get(childIndex);
	}
	
	@Override
	protected List<ContentLocker> getCurrentChildrenList() {
		// Puts the trailer sentinel at the head of the movie's own extras list, changing that list
		// in place. The adapter calls this repeatedly, and the head check keeps it to one copy:
		// extras [A, B] with a trailer URL become [T, A, B] on the first call and stay that way.
		if (!StringHelper.isEmpty(contentlocker.getTrailerURL()) 
				&& (contentlocker.getExtraContetnsList().size()==0                      //the same trailer has not been set.
						|| ( contentlocker.getExtraContetnsList().get(0) != dummyTrailerContent  )
						) )  {
			contentlocker.getExtraContetnsList().add(0, dummyTrailerContent);
		}			
		return  contentlocker.getExtraContetnsList();
	}
	
	protected int getDisplayChildrenListItemCount() {		
		// Adds the footer row after the header and children. With three extras plus the trailer,
		// the parent counts 5 and this returns 6: header 0, trailer 1, extras 2 to 4, footer 5.
		return super.getDisplayChildrenListItemCount() + 1;
	}
	
	protected View getChildrenRowView(int index, View view) {
		View target;
		// Row index is one ahead of the list index because row 0 is the header. A recycled view is
		// reused only when its row-type tag matches; otherwise the footer instance or a freshly
		// inflated trailer row is used.
		if (index == 0) {
			target = super.getChildrenRowView(index, view);
		} else if (index == getDisplayChildrenListItemCount()-1) {
			if (view!=null && ROW_TYPE_FOOTER.equals(view.getTag(R.id.episode_arrow))) {
				target = view;
			} else {
				target = contentFooterDetailView;
			}
		} else {
			ContentLocker content = getCurrentListChildAtIndex(index - 1);
			if (content == dummyTrailerContent) {
				if (view!=null && ROW_TYPE_TRAILER.equals(view.getTag(R.id.episode_arrow))) {
					target = view;
				} else {
					target = getLayoutInflater().inflate(R.layout.trailer_list_row,childrenListView,false);
				}
				TextView trailerTxt = (TextView)target.findViewById(R.id.trailer_row_text_name);
				if (trailerTxt != null) {
					trailerTxt.setText(Localizer.get(KEYS.TITLEDETAIL_WATCH_TRAILER));
				}
				ImageButton watchTrailerBtn = (ImageButton)target.findViewById(R.id.trailer_row_watch_button);
				if(watchTrailerBtn!=null){
					watchTrailerBtn.setOnClickListener(trailerButtonOnClickListener);
					// Not focusable, so the grid row still receives item clicks next to the
					// button.
					watchTrailerBtn.setFocusable(false);
				}
				target.setTag(R.id.episode_arrow, ROW_TYPE_TRAILER);
			} else { // content != dummyTrailerContent
				target = super.getChildrenRowView(index, view);
			}
		}
		return target;
	}

	protected String getRowTypeTag(int index) {
		// Tags the last row as the footer, so its view is never recycled as a child row.
		return index == getDisplayChildrenListItemCount()-1 ? ROW_TYPE_FOOTER : super.getRowTypeTag( index);
	}
	
	protected void onChildrenRowClick(int index)
			 {
		// Footer clicks do nothing and row 0, the header, is ignored; the trailer row plays the
		// trailer instead of opening a detail page.
		if (index == getDisplayChildrenListItemCount()-1) {
			//on the footer row. Do NOT need to lead to another page.
		} else if (index > 0) {
			ContentLocker content = getCurrentListChildAtIndex(index-1);
			if (content == dummyTrailerContent) {
				playTrailer();
			} else {
				super.onChildrenRowClick( index);
			}
		}
	}

}
