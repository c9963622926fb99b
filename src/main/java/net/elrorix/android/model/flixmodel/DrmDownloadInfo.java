/*
 * Carries the values needed to fetch and license one DRM download. The constructor sets every
 * field once, all of them final, and the getters only read them back.
 */
package net.elrorix.android.model.flixmodel;

import net.elrorix.android.util.utils.StringHelper;

public class DrmDownloadInfo extends ElrorixData {
    
    //
    // Fields
    //
    
    private final String rightsId;
    private final String downloadUri;
    private final ContentLocker.Lasp lasp;
    private final String drmServerUrl;
    private final String deviceId;
    private final String downloadId;
    private final String portalKey;
    private final PhysicalAsset.Definition profile;
    
    
    //
    // Constructor
    //
    
    public DrmDownloadInfo(String rightsId, String downloadUri, 
            ContentLocker.Lasp lasp, String drmServerUrl, String deviceId, 
            String downloadId, String portalKey, PhysicalAsset.Definition profile) {
        // Arguments are stored as passed, with no null or format checks.
        this.rightsId = rightsId;
        this.downloadUri = downloadUri;
        this.lasp = lasp;
        this.drmServerUrl = drmServerUrl;
        this.deviceId = deviceId;
        this.downloadId = downloadId;
        this.portalKey = portalKey;
        this.profile = profile;
    }
    
    /**
     * True only when portalKey and drmServerUrl are both empty by StringHelper.isEmpty; one
     * non-empty value makes it false.
     */
    public boolean isMigratedFromDC2(){
    	return StringHelper.isEmpty(portalKey) && StringHelper.isEmpty(drmServerUrl);
    }
    
    //
    // public methods
    //
    
    public String getRightsId() {
        return this.rightsId;
    }
    
    public String getDownloadUri() {
        return this.downloadUri;
    }
    
    public ContentLocker.Lasp getLasp() {
        return this.lasp;
    }
    
    public String getDrmServerUrl() {
        return this.drmServerUrl;
    }
    
    public String getDeviceId() {
        return this.deviceId;
    }
    
    public String getDownloadId() {
        return this.downloadId;
    }

    public String getPortalKey() {
        return portalKey;
    }
    
    public PhysicalAsset.Definition getProfile() {
        return profile;
    }
    
}
