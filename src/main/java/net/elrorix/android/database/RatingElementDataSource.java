/*
 * Maps the ratings table to the rating_list key of each stored title's JSON.
 */
package net.elrorix.android.database;

import android.content.Context;

/** The rating_list of stored titles. */
public class RatingElementDataSource extends ElementDataSource {
    public RatingElementDataSource(Context context) {
        super(context, "ratings", "rating_list");
    }
}
