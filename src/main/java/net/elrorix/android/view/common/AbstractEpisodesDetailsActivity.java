/*
 * Episode details screen that reuses the base in-theaters view for on-air data and titles each
 * episode by number and name.
 */
package net.elrorix.android.view.common;

import android.os.Bundle;
import android.widget.TextView;

public abstract class AbstractEpisodesDetailsActivity extends AbstractMovieDetailsActivity {
    private TextView moviedetails_on_air;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, because setupView assigns the view being aliased here.
        moviedetails_on_air = moviedetails_in_theaters;
    }

    @Override
    protected String getTitleDisplayName() {
        return contentlocker.getEpisodeNumber() + ". " +
            contentlocker.getName();
    }

}
