package net.elrorix.android.model.flixmodel;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A trailer, mapped by Gson: its encodings in "media_list". The playback URL is the one with the
 * highest bit rate; the cast URL prefers an mp4 file.
 */
public class VideoAsset extends ElrorixData {
    @SerializedName("media_list")
    private List<MediaListElement> mediaList;

    public String getUrl() {
        MediaListElement best = null;
        if (mediaList != null) {
            for (MediaListElement m : mediaList) {
                if (m.getUrl() != null && (best == null || m.getBitRate() > best.getBitRate())) {
                    best = m;
                }
            }
        }
        return best == null ? null : best.getUrl();
    }

    public String getCastUrl() {
        if (mediaList != null) {
            for (MediaListElement m : mediaList) {
                if (m.getUrl() != null && "mp4".equalsIgnoreCase(m.getFileType())) {
                    return m.getUrl();
                }
            }
        }
        return getUrl();
    }
}
