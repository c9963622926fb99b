/*
 * Video content for a title offer, keyed by its offer GUID, with offer date windows and a check of
 * whether the offer's release date has been reached.
 */
package net.elrorix.android.model.flixmodel;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TitleOfferContent extends AbstractVideoAssetContent {

	private String assetURL;
	
	@SerializedName("guid")
	private String guid;
	private Date offerReleaseDate;
	private Date offerStartDate;
	private Date offerEndDate;
	private Date offerDisplayStartDate;
	private Date offerDisplayEndDate;

	public String getOfferGUID() {
		return guid;
	}

	public Date getOfferReleaseDate() {
		return offerReleaseDate;
	}

	public TitleOfferContent(String contentID, String parentID, String guid, String title, String contentType, String rightsType, String shortSynopsis,
			String synopsis, List<Asset> posters, int criticScore, int fanScore, List<VideoAsset> videoAssets, Date releaseDate,
			Date startDate, Date endDate, Date displayDateForOffer, Date displayEnddateForOffer, ElrorixContent.CriticScoreIcon criticScoreIcon,
			ElrorixContent.FanScoreIcon fanScoreIcon) {
		// Passes an empty string in the slot after rightsType and fixes the definition at SD for
		// every offer.
		super(contentID, parentID, title, contentType, rightsType, "", shortSynopsis, synopsis, posters, PhysicalAsset.Definition.SD.toString(), criticScore, fanScore, videoAssets, criticScoreIcon, fanScoreIcon);
		this.guid = guid;
		this.offerReleaseDate = releaseDate; // release date
		this.offerStartDate = startDate;
		this.offerEndDate = endDate;
		this.offerDisplayStartDate = displayDateForOffer;
		this.offerDisplayEndDate = displayEnddateForOffer;

	}

	/**
	 * Current when the release date is on or before now, using server time when ContentsCollection
	 * has it and the device clock otherwise. A missing release date counts as current. Example: a
	 * release date equal to the server time gives compareTo 0, so it returns true.
	 */
	public boolean isCurrent() {
		if (offerReleaseDate != null) {
			if (ContentsCollection.getServerTime() == null) {
				return offerReleaseDate.compareTo(Calendar.getInstance().getTime()) <= 0;
			} else {
				return offerReleaseDate.compareTo(ContentsCollection.getServerTime()) <= 0;
			}
		} else {
			return true;
		}
	}

	/**
	 * Identity comes from the GUID, so two offers with the same GUID share one unique ID.
	 */
	@Override
	public String getUniqueID() {
		return guid;
	}

}
