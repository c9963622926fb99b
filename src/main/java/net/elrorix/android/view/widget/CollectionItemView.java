/*
 * Binds a grid cell's views once in initUI and sizes its poster. updateUI then fills them for one
 * content and records that content and its download state. The grid reads these back through
 * getContent and requireUpdateUI to skip redrawing a cell that is unchanged. Any view missing from
 * the layout is skipped, so the cell works with layouts that leave some out.
 */
package net.elrorix.android.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.localization.Localizer;
import net.elrorix.android.localization.constants.KEYS;
import net.elrorix.android.model.flixmodel.AbstractVideoAssetContent;
import net.elrorix.android.model.flixmodel.Asset;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ElrorixContent;
import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.PicassoTrustAll;

/**
 * View holder of one collection grid cell (layout movie_collection_item): the poster, sized to
 * the column count, the title, a downloaded badge and a rental label. It remembers the content
 * it shows, so the grid redraws a cell only when its content or download state changed.
 */
public class CollectionItemView {

    /**
     * Used only for the screen's width when sizing the poster.
     */
    protected final Context mContext;
    protected ImageView posterView;
    protected TextView titleView;
    protected ImageView downloadedIcon;
    protected TextView rentalText;
    private ElrorixContent mContent;
    /**
     * The download state as last drawn, which requireUpdateUI compares against.
     */
    private boolean mShownDownloaded;

    public CollectionItemView(Context context) {
        mContext = context;
    }

    public void initUI(View itemView, int numberOfColumns) {
        posterView = (ImageView) itemView.findViewById(R.id.collection_item_poster);
        titleView = (TextView) itemView.findViewById(R.id.collection_item_title);
        downloadedIcon = (ImageView) itemView.findViewById(R.id.collection_item_downloaded_icon);
        rentalText = (TextView) itemView.findViewById(R.id.collection_item_rental_text);
        if (rentalText != null) {
            rentalText.setText(Localizer.get(KEYS.MYCOLLECTION_RENTAL));
        }
        // A column count of zero or less leaves the poster's layout size alone and avoids dividing
        // by zero.
        if (posterView != null && numberOfColumns > 0) {
            // Posters are 2:3, as wide as one column.
            int width = mContext.getResources().getDisplayMetrics().widthPixels / numberOfColumns;
            ViewGroup.LayoutParams lp = posterView.getLayoutParams();
            if (lp != null) {
                lp.width = width;
                lp.height = width * 3 / 2;
                posterView.setLayoutParams(lp);
            }
        }
    }

    public void updateUI(ElrorixContent content, int numberOfColumns) {
        mContent = content;
        mShownDownloaded = isDownloaded(content);
        AbstractVideoAssetContent video = content instanceof AbstractVideoAssetContent
                ? (AbstractVideoAssetContent) content : null;
        // A placeholder cell gets a blank title and the loading poster.
        boolean placeholder = video != null && "EMPTY_CONTENT_ID".equals(video.getContentId());
        if (titleView != null) {
            titleView.setText(video != null && !placeholder ? video.getName() : "");
        }
        if (posterView != null) {
            String url = null;
            if (video != null && !placeholder) {
                // Sizes are tried medium, then large, then small; the first non-null URL is used.
                url = video.getPosterURL(Asset.ASSET_SUB_TYPE.MEDIUM_IMAGE);
                if (url == null) {
                    url = video.getPosterURL(Asset.ASSET_SUB_TYPE.LARGE_IMAGE);
                }
                if (url == null) {
                    url = video.getPosterURL(Asset.ASSET_SUB_TYPE.SMALL_IMAGE);
                }
            }
            if (url != null) {
                PicassoTrustAll.loadImageIntoView(ElrorixApplication.getContext(), url, posterView);
            } else {
                // Content that is not a video asset, a placeholder, or a video with no poster URL
                // shows the loading drawable.
                posterView.setImageResource(R.drawable.poster_loading_small);
            }
        }
        if (downloadedIcon != null) {
            downloadedIcon.setVisibility(mShownDownloaded ? View.VISIBLE : View.GONE);
        }
        if (rentalText != null) {
            // The rental label shows only for a ContentLocker whose isRental is true.
            rentalText.setVisibility(content instanceof ContentLocker && ((ContentLocker) content).isRental()
                    ? View.VISIBLE : View.GONE);
        }
    }

    public ElrorixContent getContent() {
        return mContent;
    }

    /**
     * True when the cell must be redrawn for this content although it shows it already: its
     * download state has changed.
     */
    public boolean requireUpdateUI(ElrorixContent content) {
        // Only the download state is compared. Example: a cell drawn as not downloaded (false) for
        // content that is now downloaded returns true.
        return isDownloaded(content) != mShownDownloaded;
    }

    private static boolean isDownloaded(ElrorixContent content) {
        // Content that is not a ContentLocker always counts as not downloaded.
        return content instanceof ContentLocker && DownloadHelper.isDownloaded((ContentLocker) content);
    }
}
