/*
 * Maps the talents table to the talent_list key of each stored title's JSON.
 */
package net.elrorix.android.database;

import android.content.Context;

/** The talent_list of stored titles. */
public class TalentElementDataSource extends ElementDataSource {
    public TalentElementDataSource(Context context) {
        super(context, "talents", "talent_list");
    }
}
