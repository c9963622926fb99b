// Stand-in for Google Cast's MediaInfo (play-services-cast is not served): what the sender asks the receiver to
// load: the media URL, its title and poster, the licence data (custom data) and the caption tracks (URLs; a
// track's id is its index in the list).
package com.google.android.gms.cast;

import org.json.JSONObject;

import java.util.List;

public class MediaInfo {
    private final String mContentId, mTitle, mImageUrl;
    private final JSONObject mCustomData;
    private final List<String> mTextTracks;

    public MediaInfo(String contentId, String title, String imageUrl, JSONObject customData, List<String> textTracks) {
        mContentId = contentId;
        mTitle = title;
        mImageUrl = imageUrl;
        mCustomData = customData;
        mTextTracks = textTracks;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public List<String> getTextTracks() {
        return mTextTracks;
    }
}
