/*
 * Carries one video encoding that Gson reads from url, bit_rate and file_type; VideoAsset chooses
 * among encodings by highest bit rate or by mp4 file type.
 */
package net.elrorix.android.model.flixmodel;

import com.google.gson.annotations.SerializedName;

/**
 * One encoding of a video (URL, bit rate and format).
 */
public class MediaListElement extends ElrorixData {
    @SerializedName("url")
    private String url;
    @SerializedName("bit_rate")
    private int bitRate;
    @SerializedName("file_type")
    private String fileType;

    /**
     * Of the arguments, only url, bitRate and fileType are stored.
     */
    public MediaListElement(String url, int bitRate, String bitRateProfile, String mediaType,
            String mediaTransferType, String fileType, String profile) {
        this.url = url;
        this.bitRate = bitRate;
        this.fileType = fileType;
    }

    public String getUrl() {
        return url;
    }

    public int getBitRate() {
        return bitRate;
    }

    public String getFileType() {
        return fileType;
    }
}
