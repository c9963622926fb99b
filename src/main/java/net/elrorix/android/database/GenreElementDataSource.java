/*
 * Maps the genres table to the genre_list key of each stored title's JSON.
 */
package net.elrorix.android.database;

import android.content.Context;

/** The genre_list of stored titles. */
public class GenreElementDataSource extends ElementDataSource {
    public GenreElementDataSource(Context context) {
        super(context, "genres", "genre_list");
    }
}
