/*
 * Describes a streamable title and picks which of its stream assets to play for a DRM framework.
 * Gson fills the public fields. getAppropiateStreamAsset sorts streamAssetList once into adaptive,
 * fixed and .wvm lists and records that in isAssetComputed. On each call it then returns the
 * highest-bitrate asset from the list that fits the requested framework. The cached lists are
 * never rebuilt, so streamAssetList must be final before the first call that has more than one
 * asset.
 */
package net.elrorix.android.model.flixmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Stream {
    public String cid;
    @SerializedName("rights_id")
    public String rightsId;
    @SerializedName("available_closed_captions_list")
    public List<ContentLocker.ContentSubtitle> subtitleList;
    @SerializedName("media_profile")
    public String mediaProfile;
    @SerializedName("has_rental_clock_ticked")
    public boolean hasRentalClockStarted;
    @SerializedName("stream_asset_list")
    public List<StreamAsset> streamAssetList;
    @SerializedName("expiration_time")
    public String expirationDate;
    @SerializedName("last_watched")
    public Date lastWatched;
    @SerializedName("play_position")
    public int playPosition;
    public String rmhPassId;
    
    public static class NoRequestedDRMException extends Exception {
    	
    }
    
    /**
     * Set once the three lists below are filled; until then they stay empty.
     */
    boolean isAssetComputed =  false;
    List<StreamAsset> adaptiveAssets = new ArrayList<StreamAsset>();
    List<StreamAsset> fixedAssets = new ArrayList<StreamAsset>();
    List<StreamAsset> wvmAssets = new ArrayList<StreamAsset>();
    
    /**
     * 
     * @param requestedDRMFramework the DRM framework the returned asset has to work with.
     * @return the highest bitrate asset matching the framework, or null if there are no assets
     */
	public StreamAsset getAppropiateStreamAsset(String requestedDRMFramework) throws NoRequestedDRMException {
		StreamAsset asset = null;
		
		if (!isAssetComputed) {
			if (streamAssetList != null && streamAssetList.size() > 0) {
				// A single asset is returned directly, whatever its framework, and the caches stay
				// unfilled, so the next call checks the list again.
				if (streamAssetList.size() == 1) {
					return streamAssetList.get(0);
				} else {
					
					for (StreamAsset curr : streamAssetList) {
						
						if (curr.isAdaptive()) {
							adaptiveAssets.add(curr);
						} else {
							fixedAssets.add(curr);
						}
						
						// An asset can land in both a bitrate list and wvmAssets; fileLocation
						// must be non-null here.
						if (curr.fileLocation.endsWith(".wvm")) {
							wvmAssets.add(curr);
						}
					}
					isAssetComputed = true;
				}
			} else {
				return null;
			}
		}
		
		// 'ODF' accepts adaptive assets first, else .wvm ones; any other value, including null,
		// accepts only fixed assets. Example: assets adaptive 800, fixed 400 and fixed 1200 with a
		// non-ODF request give the fixed 1200 one.
		if("ODF".equals(requestedDRMFramework)) {
			// adaptive first, then wvm
			if(!adaptiveAssets.isEmpty()) {
				asset = getHighestBitRateFromList(adaptiveAssets);
			} else if (!wvmAssets.isEmpty()){
				asset = getHighestBitRateFromList(wvmAssets);
			} else {
				throw new NoRequestedDRMException();
			}
		} else {
			if (!fixedAssets.isEmpty()) {
				asset = getHighestBitRateFromList(fixedAssets);
			} else {
				throw new NoRequestedDRMException();
			}
		}
		
		return asset;
	}
	
	
    /**
     * Strict greater-than means ties keep the asset that comes earlier in the list; null or empty
     * input gives null.
     */
    private StreamAsset getHighestBitRateFromList(List<StreamAsset> streamAssets) {
        StreamAsset retVal = null;
        if (streamAssets != null && streamAssets.size() > 0) {
            for (StreamAsset streamAsset : streamAssets) {
                if (retVal == null) {
                    retVal = streamAsset;
                } else {
                    if (streamAsset.bitrate > retVal.bitrate) {
                        retVal = streamAsset;
                    }
                }
            }
        }
        return retVal;
    }
	
    private StreamAsset getLowestBitRateFromList(List<StreamAsset> streamAssets) {
        StreamAsset retVal = null;
        if (streamAssets != null && streamAssets.size() > 0) {
            for (StreamAsset streamAsset : streamAssets) {
                if (retVal == null) {
                    retVal = streamAsset;
                } else {
                    if (streamAsset.bitrate < retVal.bitrate) {
                        retVal = streamAsset;
                    }
                }
            }
        }
        return retVal;
    }
	
}
