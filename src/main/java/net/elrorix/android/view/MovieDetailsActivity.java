/*
 * A movie details screen that inherits all behavior and supplies only the seasons details layout
 * as its content.
 */
package net.elrorix.android.view;

import com.wb.elrorix.R;

import net.elrorix.android.view.common.AbstractMovieDetailsActivity;

/**
 * The Class MovieDetailsActivity.
 */
public final class MovieDetailsActivity extends AbstractMovieDetailsActivity {
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.seasons_details_layout);
    }
}
