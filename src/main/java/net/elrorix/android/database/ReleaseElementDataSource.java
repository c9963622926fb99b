/*
 * Maps the releases table to the release_list key of each stored title's JSON.
 */
package net.elrorix.android.database;

import android.content.Context;

/** The release_list of stored titles. */
public class ReleaseElementDataSource extends ElementDataSource {
    public ReleaseElementDataSource(Context context) {
        super(context, "releases", "release_list");
    }
}
