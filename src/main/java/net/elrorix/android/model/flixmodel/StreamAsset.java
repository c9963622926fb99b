/*
 * Holds one playable or downloadable rendition of a stream, with its DRM, license server and
 * heartbeat settings, and classifies it from its string fields.
 */
package net.elrorix.android.model.flixmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreamAsset implements Serializable {

	private static final long serialVersionUID = 5025296252417181817L;
	private static final String BITRATE_ADAPTIVE = "adaptive";
	private static final String BITRATE_FIXED = "fixed";
	
	@SuppressWarnings("unused")
	private static final String MEDIA_STREAMING = "STREAMING";
	@SuppressWarnings("unused")
	private static final String MEDIA_DOWNLOAD = "DOWNLOAD";


    public String profile;
    @SerializedName("media_transfer")
    public String mediaTransfer;
    
    public String drm;
    @SerializedName("drm_ack_server_url")
    public String drmAckServerUrl;
    @SerializedName("drm_server_url")
    public String drmServerUrl;
    
    public String lasp;
    @SerializedName("playback_params")
    public String playbackParams;
    @SerializedName("bitrate_profile")
    public String bitRateProfile; // fixed or adaptive
    
    public int bitrate;
    
    @SerializedName("stream_id")
    public String streamId;
    @SerializedName("clas_content_id")
    public String clasContentId;

    @SerializedName("file_location")
    public String fileLocation; // file path
    
    // Widevine Drm
    @SerializedName("wv_portal_key")
    public String portalKey;
    @SerializedName("wv_device_id_key")
    public String deviceId;
    
    @SerializedName("heartbeat_url")
    public String heartbeatUrl;
    @SerializedName("heartbeat_pollin_secs")
    public int heartbeatPollinSecs;
    
    /**
     * Exact match on 'adaptive'; null, 'fixed' or 'Adaptive' all count as not adaptive.
     */
    public boolean isAdaptive() {
    	return BITRATE_ADAPTIVE.equals(bitRateProfile);
    }
    
    /**
     * Case-insensitive compare against the Lasp constant's string form; a null lasp gives false.
     */
    public boolean isSonicLasp() {
    	return ContentLocker.Lasp.SONIC.toString().equalsIgnoreCase(lasp);
    }
    
    public boolean isWBLasp() {
    	return ContentLocker.Lasp.WB.toString().equalsIgnoreCase(lasp);
    }
    
    /**
     * Parsed again on each call; unmatched or null profiles give NONE through Definition.parse.
     */
    public PhysicalAsset.Definition getProfile() {
    	return PhysicalAsset.Definition.parse(profile);
    }

	/**
	 * Anything not adaptive, including a null bitrate profile, counts as downloadable.
	 */
	public boolean isDownloadable() {
		return !isAdaptive();
	}

}
