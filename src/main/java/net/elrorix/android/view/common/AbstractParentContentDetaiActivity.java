/*
 * Drives a detail screen for content that has children, shown in a one-column sticky-header grid
 * whose row 0 is a header view and whose later rows are children bound by setupChildrenRowView.
 * initContent shows the held content at once, then loads its details asynchronously, merges or
 * replaces the held content, rebuilds the views and finally runs handleRequestedStreamOrDownload.
 * Subclasses supply the header layout and the children list through the abstract methods. They may
 * add rows by overriding the count, row view, row type and click methods together. Download
 * progress only triggers a redraw of all rows, and each row reads its state again as it binds.
 */
package net.elrorix.android.view.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.wb.elrorix.R;

import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;
import net.elrorix.android.data.dao.ContentDAO;
import net.elrorix.android.data.downloadupdate.DownloadUpdateService;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.ExceptionHandler;
import net.elrorix.android.util.concurrent.ResultListenerOnUI;
import net.elrorix.android.util.utils.ElrorixLogger;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.DialogBuilder;
import net.elrorix.android.view.widget.ElrorixProgressBar;

public abstract class AbstractParentContentDetaiActivity extends AbstractLockerDetailActivity {
	protected static final String ROW_TYPE_HEADER = "header";
	protected static final String ROW_TYPE_CONTENT_CHILDREN = "children";
	
	protected View contentHeaderView;
	protected StickyGridHeadersGridView childrenListView;
	protected ContentLocker mSelectedChildrenContent;
	/**
	 * Also serves as the grid's item-click listener. It is built in setupView and used by
	 * onResume, initViews and updateProgress, so those rely on setupView having run first.
	 */
	protected ChildrenListAdaptor tdsTableListAdapter;
    /**
     * Set once initViews receives non-null content; the adapter's fallback count reads it.
     */
    protected boolean bShowWatchDownload= false;

	protected View.OnClickListener watchNowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ElrorixLogger.logButtonClick(AbstractParentContentDetaiActivity.this, "Watch Now");
			// A view tagged with a content item makes that item the selected child, and its audio
			// choice becomes selectedAudio. getCurrentPlayableContentLocker then returns that
			// child instead of the parent. Untagged views play the parent content.
			if (v.getTag() != null && v.getTag() instanceof ContentLocker) {
				mSelectedChildrenContent = (ContentLocker) v.getTag();
				selectedAudio = mSelectedChildrenContent.getSelectedAudio(false);
				ElrorixApplication.setCurrentPlayableContent(mSelectedChildrenContent);
				onWatchNowClick(true);
			} else {
				ElrorixLogger.d("FlxMain", "AbstractMovieDetailsActivity: watchNowClickListener clicked");
				ElrorixApplication.setCurrentPlayableContent(contentlocker);
				onWatchNowClick(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bShowWatchDownload = false;
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		
		if (childrenListView == null) {
			childrenListView = (StickyGridHeadersGridView)findViewById(R.id.episodes_list);
		}
		// A single column makes the grid behave as a list of full-width rows.
		childrenListView.setNumColumns(1);
		tdsTableListAdapter = new ChildrenListAdaptor(getApplicationContext());
		childrenListView.setAdapter(tdsTableListAdapter);
		childrenListView.setOnItemClickListener(tdsTableListAdapter);
	}
	
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null) {
			// Views missing from the activity layout are searched in the header. The header is
			// inflated once, from getHeaderId, with the grid as layout parent but not attached,
			// and the same instance is returned as row 0.
			if (contentHeaderView == null) {
				if (childrenListView == null) {
					childrenListView = (StickyGridHeadersGridView)findViewById(R.id.episodes_list);
				}
				contentHeaderView = getLayoutInflater().inflate(getHeaderId(),childrenListView,false);
			}
			v = contentHeaderView.findViewById(id);
		}
		return v;
	}
	
	@Override
	protected ContentLocker getCurrentPlayableContentLocker() {
		// Keeps returning the last child chosen by watchNowClickListener; the parent content is
		// used only until a child is chosen.
		return mSelectedChildrenContent !=null ? mSelectedChildrenContent: contentlocker;
	}

	@Override
	protected String getTitleDisplayName() {		
		return contentlocker.getName();
	}
	@Override
	protected void onResume() {
		super.onResume();
			// Redraws all rows so watch and download state is read again on return to the screen.
			tdsTableListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initContent() {
		// Without content the screen closes. Otherwise the details request starts and, without
		// waiting for it, the views are built from the held content, with play controls enabled
		// only if that content is already downloaded.
		if (contentlocker == null) {
			finish();
		}else{
			ContentDAO.getContentDetailByContentId(contentlocker.getContentId(), contentlocker.getRightsId(), false, true, true, new ResultListenerOnUI<ContentLocker>() {
				@Override
				public void onResultOnUI(ContentLocker result) {
					if(result != null){
						
						// With a matching non-empty rights id, the fetched data is merged into the
						// held instance. Otherwise the fetched object replaces it and becomes the
						// application's current content. Either way the views are rebuilt with
						// play controls enabled, and the fetched definition, audio and subtitle
						// preferences are copied, using an empty locale when no subtitle is
						// selected.
						if (!StringHelper.isEmpty(AbstractParentContentDetaiActivity.this.contentlocker.getRightsId())
	                            && AbstractParentContentDetaiActivity.this.contentlocker.getRightsId().equals(result.getRightsId())) {
							AbstractParentContentDetaiActivity.this.contentlocker.initExtendData(result);
	                    } else { // fetch detail from collection
	                            AbstractParentContentDetaiActivity.this.contentlocker = result;
	                            ElrorixApplication.setCurrentContent(contentlocker);
	                    }
						AbstractParentContentDetaiActivity.this.initViews(result, true);
						 contentlocker.setCurrentSelectedPreferences(result.getSelectedDefinition(), result.getSelectedAudio(false), result.getSelectedSubtitle() == null ?  "" :result.getSelectedSubtitle().getLocale());

					}
					// Runs even when the result is null, so deep-link and download handling does
					// not depend on a successful fetch.
					handleRequestedStreamOrDownload();
				}
				 @Override
	             public void onExceptionOnUI(Exception e) {
	         		ExceptionHandler.handleException(e, AbstractParentContentDetaiActivity.this, null);
					// After the error is reported, any dialog button closes this screen.
					DialogBuilder.DialogEvents.instance().addListener(new DialogBuilder.DialogListener() {
						
						@Override
						public void onPositiveButtonClick(int buttonId) {
							AbstractParentContentDetaiActivity.this.finish();
						}
						
						@Override
						public void onNeutralButtonClick(int buttonId) {
							AbstractParentContentDetaiActivity.this.finish();
						}
						
						@Override
						public void onNegativeButtonClick(int buttonId) {
							AbstractParentContentDetaiActivity.this.finish();
						}
					});

	         	}
			});
			 initViews(contentlocker, DownloadHelper.isDownloaded(contentlocker)); 
		}
	}
	
	@Override
	protected void initViews(ContentLocker content, boolean bEnablePlayControls) {
		// Null content is ignored, leaving the grid and the watch/download flag unchanged.
		if(content != null){
			super.initViews(content, bEnablePlayControls);
			bShowWatchDownload = true;
			if (childrenListView != null) {
				childrenListView.setVisibility(View.VISIBLE);
				tdsTableListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void prepareDownloadControls() {		
	}
	
	@Override
	protected void updateProgress() {
		// Progress updates rebind every row, and setupChildrenRowView reads the current
		// percentage.
		tdsTableListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected ContentLocker getLanguageReferenceContentLocker() {
		return contentlocker;
	}
	
	protected void setupChildrenRowView(View episodeRow,final ContentLocker child ){
		TextView textNumber = (TextView) episodeRow.findViewById(R.id.episode_text_number);
		// Episode number 0 hides the number label; 3 is shown as "3. ".
		if (child.getEpisodeNumber() != 0){
			textNumber.setText(child.getEpisodeNumber() + ". ");
			textNumber.setVisibility(View.VISIBLE);
		}
		else{
			textNumber.setVisibility(View.GONE);
		}
		TextView textName = (TextView) episodeRow.findViewById(R.id.episode_text_name);
		textName.setText(child.getName());
 


			// Only a child with a non-empty rights id gets an enabled watch button and download
			// indicators. Without one, the button is invisible but still takes space, and both
			// indicators are gone.
			boolean bHasEpisodeRight = false;
            if (!StringHelper.isEmpty(child.getRightsId()) ) {
                    bHasEpisodeRight = true;
            }


            ImageButton watchNowBtn = (ImageButton)episodeRow.findViewById(R.id.episode_watch_button);
            if (watchNowBtn != null ) {
                    if (bHasEpisodeRight) {
                    	watchNowBtn.setTag(child);
                        watchNowBtn.setOnClickListener(watchNowClickListener);
                        // Not focusable, so the grid row can still receive item clicks.
                        watchNowBtn.setFocusable(false);

                        watchNowBtn.setEnabled(true);
                        watchNowBtn.setVisibility(View.VISIBLE);
                    } else {
                            watchNowBtn.setEnabled(false);
                            watchNowBtn.setVisibility(View.INVISIBLE);
                    }
            }


            TextView synopsisTxtView = (TextView)episodeRow.findViewById(R.id.episode_text_synopsis);
            if (synopsisTxtView != null) {
                // Falls back to the long synopsis when the short one is empty.
                if(!StringHelper.isEmpty(child.getShort_synopsis())){
                    synopsisTxtView.setText(child.getShort_synopsis());
                } else {
                    synopsisTxtView.setText(child.getLong_synopsis());
                }
            }

            // Download progress bar or watermark showing downloaded
            final ElrorixProgressBar progressbar = (ElrorixProgressBar)episodeRow.findViewById(R.id.download_progress_bar);
            final ImageView downloadedIcon = (ImageView)episodeRow.findViewById(R.id.episode_downloaded_icon);
            if (!bHasEpisodeRight) {
                    if(progressbar != null){
                            progressbar.setVisibility(View.GONE);
                    }
                    if(downloadedIcon != null){
                            downloadedIcon.setVisibility(View.GONE);
                    }
            } else
            if (ElrorixApplication.isFilmDownloading(child)) {
                    DownloadUpdateService.addDownloadListener(this);
                    ElrorixApplication.registerProgressListener(this);
                    double progress = DownloadHelper.getMovieDownloadPercentage(child);
                    if(progressbar != null){
                            progressbar.setProgress((int)progress);
                            progressbar.setVisibility(View.VISIBLE);
                    }
                    if(downloadedIcon != null){
                            downloadedIcon.setVisibility(View.GONE);
                    }
            } else {
                    if(progressbar != null){
                            progressbar.setVisibility(View.GONE);
                    }
                    if(downloadedIcon != null){
                            downloadedIcon.setVisibility(DownloadHelper.isDownloaded(child) ? View.VISIBLE : View.GONE);
                    }
            }

	}
	
	protected abstract int getHeaderId() ;
	protected abstract ContentLocker getCurrentListChildAtIndex(int childIndex) ;
	protected abstract List<ContentLocker> getCurrentChildrenList() ;
	
	protected int getDisplayChildrenListItemCount() {		
		// One row for the header plus one per child, or just the header when there is no content
		// or no children; 3 children give 4 rows.
		return contentlocker != null && getCurrentChildrenList().size()>0? getCurrentChildrenList().size()+1: 1;
	}
	
	protected View getChildrenRowView(int index, View view) {
		View target;
		String rowtypeTag  = getRowTypeTag(index);
		// A recycled view is reused only if its row-type tag, stored under the episode_arrow key,
		// matches this row. Otherwise row 0 uses the header instance and other rows inflate
		// getChildrenRowId.
		if (view!=null && !StringHelper.isEmpty((String)view.getTag(R.id.episode_arrow)) && rowtypeTag.equals(view.getTag(R.id.episode_arrow))) {
			target = view;
		} else {
			
			if (index>0) {
				target = getLayoutInflater().inflate(getChildrenRowId(), childrenListView, false);
			} else {
				target = contentHeaderView;
			}
		}
		
		if (index > 0) {
			// Row index minus one gives the child index, because row 0 is the header.
			int childIndex = index-1;
			if (getDisplayChildrenListItemCount()>0) {
				target.findViewById(R.id.episode_loading).setVisibility(View.GONE);
				target.findViewById(R.id.episode_contents).setVisibility(View.VISIBLE);
					
				setupChildrenRowView(target, getCurrentListChildAtIndex(childIndex));
			} else {
				target.findViewById(R.id.episode_loading).setVisibility(View.VISIBLE);
				target.findViewById(R.id.episode_contents).setVisibility(View.GONE);
			}
		} 
		// Tagging every returned view keeps the recycling check above accurate on the next bind.
		target.setTag(R.id.episode_arrow, rowtypeTag);
		return target;
	}
	
	
	protected int getChildrenRowId() {
		return R.layout.episode_list_row;
	}
	
	protected void onChildrenRowClick(int index) {
		// Row 0 is ignored; a child opens its own detail screen only if it has a rights id.
		if (index >0) {
				ContentLocker childrenContent = getCurrentListChildAtIndex(index-1);
		         if (!StringHelper.isEmpty(childrenContent.getRightsId())) {
		 			Starter.launchTitleDetailActivity(childrenContent,this);
		         }
		}
	}


	protected String getRowTypeTag(int index) {
		// Returns the children tag for row 0 and the header tag for every other row; the value
		// serves as the recycling key compared in getChildrenRowView and its overrides.
		return index==0? ROW_TYPE_CONTENT_CHILDREN:ROW_TYPE_HEADER;
	}
	
	public  class ChildrenListAdaptor extends BaseAdapter implements StickyGridHeadersSimpleAdapter,android.widget.AdapterView.OnItemClickListener{
		TextView headerView ;
		View emptyHeader = new View(AbstractParentContentDetaiActivity.this);
	
		ChildrenListAdaptor(Context context){
		}
		
		@Override
		public int getCount() {
			int childrenCount = getDisplayChildrenListItemCount();
            if (childrenCount <= 0) {
                    // Fallback when the display count is zero or negative: one row once the
                    // watch/download state is shown, two before.
                    childrenCount = bShowWatchDownload ? 1 : 2;
            }
            return childrenCount;
		}

		@Override
		public Object getItem(int position) {
			// Rows are built by getChildrenRowView rather than from item objects, so no item is
			// returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			return getChildrenRowView(position,convertView);
		}

		@Override
		public long getHeaderId(int position) {
			// Two sticky sections: position 0 alone, and all later positions.
			return position > 0? 1:0;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// The children section gets a zero-height header so nothing visible sticks; the header
			// row's section gets an empty view.
			if (position > 0) {
				if (headerView == null) {
					headerView = new TextView(AbstractParentContentDetaiActivity.this);
					headerView.setHeight(0);
				}
				return headerView;
			}
			return emptyHeader;
		}

		@Override
		public boolean isEnabled(int position) {
			// Disables row 0 so the header cannot be clicked; other rows go to onChildrenRowClick.
			return position >0;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onChildrenRowClick(position);
		}

	}
}
