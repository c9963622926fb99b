/*
 * Tablet movie details screen that uses the seasons details layout with tablet adjustments. On a
 * configuration change it rebuilds the whole view tree itself and fills it again from the content
 * it already holds.
 */
package net.elrorix.android.view.tablet;

import android.content.res.Configuration;

import com.wb.elrorix.R;

import net.elrorix.android.util.DownloadHelper;
import net.elrorix.android.util.TabletUtils;
import net.elrorix.android.util.utils.StringHelper;
import net.elrorix.android.view.common.AbstractMovieDetailsActivity;

public final class MovieDetailsActivityTablet extends AbstractMovieDetailsActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.seasons_details_layout);

        TabletUtils.setTabletLayout(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drop references to the old views before the layout is inflated again
        contentHeaderView = null;
        childrenListView = null;
        super.onConfigurationChanged(newConfig);
        setContentView();
        setupView();
        // The second argument is true when an audio track is selected or the content is already
        // downloaded.
        initViews(contentlocker, !StringHelper.isEmpty(selectedAudio) || DownloadHelper.isDownloaded(contentlocker));
    }

}
