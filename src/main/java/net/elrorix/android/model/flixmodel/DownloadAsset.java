/*
 * Adds a download id to a stream asset, plus a check for an MP4 file location.
 */
package net.elrorix.android.model.flixmodel;

import com.google.gson.annotations.SerializedName;

public class DownloadAsset extends StreamAsset {
    private static final long serialVersionUID = 6508356350991591189L;

    @SerializedName("download_id")
    public String downloadId;
    
    public boolean isDownloadURLMP4() {
    	// Drops the query before testing the extension, so "v/a.MP4?t=1" gives "v/a.MP4" and true;
    	// a "?" at index 0 keeps the whole string.
    	int idx = fileLocation.indexOf("?");
    	String url = (idx>0 ? fileLocation.substring(0,idx) : fileLocation);
    	return url.toLowerCase().endsWith(".mp4");
    }
    
}
