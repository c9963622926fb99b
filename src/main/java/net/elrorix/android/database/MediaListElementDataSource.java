/*
 * Maps the media_list table to the video_asset key that ContentDataSource splits out and restores.
 */
package net.elrorix.android.database;

import android.content.Context;

/** The video_asset of stored titles. */
public class MediaListElementDataSource extends ElementDataSource {
    public MediaListElementDataSource(Context context) {
        super(context, "media_list", "video_asset");
    }
}
