/*
 * Maps a download offer from JSON through Gson and picks one asset from it to download.
 * performAssetFiltering may first narrow downloadAssetList to MP4 URLs. computeDownloadAsset then
 * ranks what is left by bitrate and stores the pick in downloadAsset, which getDownloadAsset
 * returns; before the first compute it is null. The pick depends on whether the device is a tablet
 * and on whether downloads of 2 GB or more are unsupported. In that case the remote size of each
 * asset is fetched over HTTP, and bHasAssetsOver2GB records whether a large asset was rejected.
 */
package net.elrorix.android.model.flixmodel;

import com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.util.HttpHelper;
import net.elrorix.android.util.TabletUtils;

public final class Download {

    @SerializedName("download_asset_list")
    public List<DownloadAsset> downloadAssetList;
    
    @SerializedName("available_closed_captions_list")
    public List<ContentLocker.ContentSubtitle> subtitleList;
    
    @SerializedName("rights_id")
    public String rightsId;
    
    @SerializedName("media_profile")
    public String mediaProfile;
    
    private DownloadAsset downloadAsset;
    
    private boolean bHasAssetsOver2GB = false;
    public boolean hasAssetsOver2GB() { 
    	return bHasAssetsOver2GB; 
    }
    
    
    /**
     * get download Id from the first asset
     */
    public String getDownloadId(){
    	// Null when the list is null or empty; otherwise the first asset's id, whatever its
    	// bitrate.
    	return (downloadAssetList!=null && downloadAssetList.size()>0 ? downloadAssetList.get(0).downloadId: null);    	
    }
    
    public void performAssetFiltering(String drmProfile){
    	// Only the "PDF" profile filters, keeping assets whose URL path ends in ".mp4"; other
    	// profiles leave the list as it is.
    	if("PDF".equals(drmProfile)) {
    		List <DownloadAsset> assetList = new ArrayList<DownloadAsset>();
    		for(DownloadAsset asset : downloadAssetList){
    			if(asset.isDownloadURLMP4())
    				assetList.add(asset);
    		}
    		downloadAssetList = assetList;
    	}
    }

	public void computeDownloadAsset(){
        //sort all download assets by bitrate, highest first
        
		DownloadAsset[] sortedAssets = downloadAssetList.toArray(new DownloadAsset[downloadAssetList.size()]);
		Arrays.sort(sortedAssets, new Comparator<DownloadAsset>(){
			@Override
			public int compare(DownloadAsset lhs, DownloadAsset rhs) {
				// Negating compareTo sorts highest first, so bitrates 500, 1500, 700 become 1500,
				// 700, 500.
				return -(Integer.valueOf(lhs.bitrate).compareTo(Integer.valueOf(rhs.bitrate)));
			}
		});
		
		// Cleared on each call so a flag from an earlier run does not linger.
		bHasAssetsOver2GB = false;
		
        // Each downloadable asset overwrites the pick. On a phone with 1500 and 700 it picks 1500,
        // then 700, and returns; if none is 700 or less, the last downloadable one, the lowest,
        // stays.
        for (final DownloadAsset asset : sortedAssets) {
        	if(asset.isDownloadable()) {
        		
        		if (ElrorixApplication.isDownloadSize2GBUnsupported()) {
        			// Exclude download if data >2GB (Integer.MAX_VALUE)
        			try {
        				// An asset of Integer.MAX_VALUE bytes or more clears the pick. If the
        				// lookup throws, the previous pick stays. On a tablet the method still
        				// returns after the first downloadable asset, even with a null pick.
        				long fileSize = HttpHelper.getRemoteFileSize(new URL(asset.fileLocation));
        				if(fileSize < Integer.MAX_VALUE)
        					downloadAsset = asset;
        				else {
        					bHasAssetsOver2GB = true;
        					downloadAsset = null;
        				}
        			} catch (Exception e){}
        		} else {
    				downloadAsset = asset;
        		}
        		
    			//For Phone - stop at the first asset of bitrate 700 or less
    			//For Tablet - stop at the highest bitrate asset
    			if (TabletUtils.isTablet() || asset.bitrate <= 700)
    				return;
        	}
        }
	}

	public DownloadAsset getDownloadAsset() {
		return downloadAsset;
	}
	
}
