/*
 * Maps the physical_assets table to the physical_asset_list key that ContentDataSource splits out
 * and restores.
 */
package net.elrorix.android.database;

import android.content.Context;

/** The physical_asset_list of stored titles. */
public class PhysicalDataSource extends ElementDataSource {
    public PhysicalDataSource(Context context) {
        super(context, "physical_assets", "physical_asset_list");
    }
}
