/*
 * Models one title in the user's locker and works out what the player and download screens should
 * use for it. The constructor and initExtendData fill the rights, permission and metadata fields,
 * and the constructor turns null lists into empty ones. Episodes and extras are built lazily from
 * children by splitChildren and are reset whenever children are replaced. getLaspAvail fills in
 * the four-slot availability array on demand, and both getAudioLocales and getSelectedAudio read
 * it. The user's picks live in the selected* fields, which setCurrentSelectedPreferences sets
 * together; the getSelected* methods read these first and fall back to the stored preferences.
 */
package net.elrorix.android.model.flixmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

import net.elrorix.android.util.utils.StringHelper;

/**
 * A title in the user's locker: rights, streaming and download permissions, physical assets,
 * subtitles, children (episodes or extras) and the audio/definition/subtitle the user picked.
 * laspAvail maps audio locale to definition for 0: WB stream, 1: SONIC stream, 2: WB download,
 * 3: SONIC download.
 */
public class ContentLocker extends AbstractVideoAssetContent {

    public enum Lasp {
        WB, SONIC, UNKNOWN
    }

    public enum RightsType {
        DC, UV
    }

    public static class ContentSubtitle implements Serializable {
        @SerializedName("language")
        public String subtitleLocale;
        @SerializedName("url")
        public String url;

        public ContentSubtitle(String language, String url) {
            this.subtitleLocale = language;
            this.url = url;
        }

        public String getLocale() {
            return subtitleLocale;
        }
    }

    private int numOfDownloads;
    private boolean canStream;
    private boolean canDownload;
    private boolean fulfillable;
    private String streamWebLocation;
    private String esRightsId;
    private List<PhysicalAsset> physicalAssets;
    private List<ContentSubtitle> subtitles;
    private String audioPref;
    private String subtitlePref;
    private String parentRightsId;
    private int episodeNumber;
    private List<ContentLocker> children;
    private List<ContentLocker> episodes;
    private List<ContentLocker> extras;
    private String rmhPassId;
    /**
     * Read it only through getLaspAvail, which creates the array and any null slot on first use.
     */
    private HashMap<String, PhysicalAsset.Definition>[] laspAvail;
    private boolean rental;
    private Date expirationDate;
    private Date activationDate;
    private boolean downloadCanceled;
    /**
     * Picks made for this title; when one is null (or empty, for audio) the getters fall back to
     * deliveryFormat, audioPref or subtitlePref. initExtendData leaves them untouched.
     */
    private PhysicalAsset.Definition selectedDefinition;
    private String selectedAudio;
    private String selectedSubtitle;

    public ContentLocker(String cid, String flxMovieId, String name, String type, String rightsType,
            String shortSynopsis, String longSynopsis, String rightsId, int numOfDownloads, boolean canStream,
            boolean canDownload, boolean chromeCast, List<Asset> assets, boolean inLocker, boolean fulfillable,
            boolean uvUpgradeable, boolean geoIpCheck, String deliveryFormat, String streamWebLocation, String esCid,
            String esRightsId, String oldCid, String runtime, List<RatingListElement> ratings,
            List<ReleaseListElement> releases, List<GenreListElement> genres, List<TalentListElement> talents,
            List<PhysicalAsset> physicalAssets, List<ContentSubtitle> subtitles, String audioPref,
            String subtitlePref, String studio, int seasonNumber, String parentRightsId, int episodeNumber,
            List<ContentLocker> children, String rmhPassId, long releaseDate, long dateAdded, int tomatoScore,
            int fanScore, List<VideoAsset> trailers, HashMap<String, PhysicalAsset.Definition>[] laspAvail,
            CriticScoreIcon criticScoreIcon, FanScoreIcon fanScoreIcon) {
        // Shared fields go up to the superclass and metadata goes through initMetaData; chromeCast
        // is stored in the inherited castable field.
        super(cid, flxMovieId, name, type, rightsType, rightsId, shortSynopsis, longSynopsis, assets, deliveryFormat,
                tomatoScore, fanScore, trailers, criticScoreIcon, fanScoreIcon);
        initMetaData(runtime, ratings, releases, genres, talents);
        this.numOfDownloads = numOfDownloads;
        this.canStream = canStream;
        this.canDownload = canDownload;
        this.castable = chromeCast;
        this.fulfillable = fulfillable;
        this.streamWebLocation = streamWebLocation;
        this.esRightsId = esRightsId;
        // Null lists become empty, so splitChildren, getSelectedSubtitle and callers can loop
        // without null checks.
        this.physicalAssets = physicalAssets == null ? new ArrayList<PhysicalAsset>() : physicalAssets;
        this.subtitles = subtitles == null ? new ArrayList<ContentSubtitle>() : subtitles;
        this.audioPref = audioPref;
        this.subtitlePref = subtitlePref;
        this.parentRightsId = parentRightsId;
        this.episodeNumber = episodeNumber;
        this.children = children == null ? new ArrayList<ContentLocker>() : children;
        this.rmhPassId = rmhPassId;
        // Kept as given, possibly null or with null slots; getLaspAvail fills in the gaps.
        this.laspAvail = laspAvail;
    }

    /**
     * A placeholder item (empty list entry, trailer row) with only ids, type and definition.
     */
    public static ContentLocker getMockInstance(String cid, String type, String rightsType, String rightsId,
            String deliveryFormat) {
        // The constructor turns the null lists into empty ones, and laspAvail stays null until
        // getLaspAvail fills it. Both scores are -1 (no score). The item can neither stream nor
        // download but counts as fulfillable and in the locker.
        return new ContentLocker(cid, "0", "", type, rightsType, "", "", rightsId, 0, false, false, false, null,
                true, true, false, false, deliveryFormat, "", null, null, null, null, null, null, null, null, null,
                null, null, null, null, 0, null, 0, null, "", 0L, 0L, -1, -1, null, null, CriticScoreIcon.UNKNOWN,
                FanScoreIcon.UNKNOWN);
    }

    /**
     * Takes over the details fetched for this title (same rights id); choices the user made stay.
     */
    public void initExtendData(ContentLocker d) {
        // Ids, parent rights id, episode number, rental dates, the download-cancel flag and the
        // selected* picks are not copied, so this object keeps its own values for them.
        name = d.name;
        type = d.type;
        rightsType = d.rightsType;
        shortSynopsis = d.shortSynopsis;
        longSynopsis = d.longSynopsis;
        assetList = d.assetList;
        deliveryFormat = d.deliveryFormat;
        videoAssets = d.videoAssets;
        castable = d.castable;
        tomatoScore = d.tomatoScore;
        fanScore = d.fanScore;
        criticScoreIcon = d.criticScoreIcon;
        fanScoreIcon = d.fanScoreIcon;
        // Metadata is rebuilt through initMetaData, the same path the constructor uses, rather
        // than by copying fields.
        initMetaData(d.runtime, d.ratingList, d.releaseList, d.genreList, d.talentList);
        numOfDownloads = d.numOfDownloads;
        canStream = d.canStream;
        canDownload = d.canDownload;
        fulfillable = d.fulfillable;
        streamWebLocation = d.streamWebLocation;
        physicalAssets = d.physicalAssets;
        subtitles = d.subtitles;
        audioPref = d.audioPref;
        subtitlePref = d.subtitlePref;
        children = d.children;
        // Clearing the derived lists makes the next getEpisodesList or getExtraContetnsList
        // regroup the new children.
        episodes = null;
        extras = null;
        rmhPassId = d.rmhPassId;
        laspAvail = d.laspAvail;
        // An activation date is replaced only by a non-null one, so a date set locally survives a
        // details answer that lacks it.
        if (d.activationDate != null) {
            activationDate = d.activationDate;
        }
    }

    public String getRightsId() {
        return rightsId;
    }

    public String getESRightsId() {
        return esRightsId;
    }

    public String getRMHPassId() {
        return rmhPassId;
    }

    public String getDeliveryFormat() {
        return deliveryFormat;
    }

    public String getStreamWebLocation() {
        return streamWebLocation;
    }

    public boolean isFulfillable() {
        return fulfillable;
    }

    public boolean canStream() {
        return canStream;
    }

    public boolean canDownload() {
        return canDownload;
    }

    public int getNum_of_downloads() {
        return numOfDownloads;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public List<PhysicalAsset> getPhysical_assets_list() {
        return physicalAssets;
    }

    public void setPhysical_assets_list(List<PhysicalAsset> list) {
        physicalAssets = list == null ? new ArrayList<PhysicalAsset>() : list;
    }

    public List<ContentSubtitle> getSubtitleList() {
        return subtitles;
    }

    public List<ContentLocker> getChildrenList() {
        return children;
    }

    public List<ContentLocker> getEpisodesList() {
        splitChildren();
        return episodes;
    }

    /**
     * Children that are not episodes; the list is kept, so items added to it stay.
     */
    public List<ContentLocker> getExtraContetnsList() {
        splitChildren();
        return extras;
    }

    /**
     * Groups the children only once: a null episodes list means grouping is still due. Each child
     * goes to episodes when isEpisode() is true and to extras otherwise, in list order. Both lists
     * are created together, so extras is never null once episodes is set.
     */
    private void splitChildren() {
        if (episodes == null) {
            episodes = new ArrayList<ContentLocker>();
            extras = new ArrayList<ContentLocker>();
            for (ContentLocker c : children) {
                (c.isEpisode() ? episodes : extras).add(c);
            }
        }
    }

    /**
     * Returns the cast URL of the first trailer that has one (mp4 preferred, else the highest bit
     * rate), or null when none has a URL.
     */
    public String getCastTrailerURL() {
        for (VideoAsset va : videoAssets) {
            if (!StringHelper.isEmpty(va.getCastUrl())) {
                return va.getCastUrl();
            }
        }
        return null;
    }

    public boolean isRental() {
        return rental;
    }

    public String getParentRightsId() {
        return parentRightsId;
    }

    public void setIsRental(boolean rental, Date expirationDate) {
        this.rental = rental;
        this.expirationDate = expirationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public boolean isDownloadCanceled() {
        return downloadCanceled;
    }

    public void setDownloadCanceled(boolean canceled) {
        downloadCanceled = canceled;
    }

    /**
     * The four availability maps (never null): 0 WB stream, 1 SONIC stream, 2 WB download,
     * 3 SONIC download.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, PhysicalAsset.Definition>[] getLaspAvail() {
        // A 4-slot array is created when there is none; an array from elsewhere keeps its length,
        // and only its null slots are filled.
        if (laspAvail == null) {
            laspAvail = new HashMap[4];
        }
        for (int i = 0; i < laspAvail.length; i++) {
            if (laspAvail[i] == null) {
                laspAvail[i] = new HashMap<String, PhysicalAsset.Definition>();
            }
        }
        return laspAvail;
    }

    /**
     * Every audio locale of the four availability maps, in map order.
     */
    public String[] getAudioLocales() {
        // LinkedHashSet drops duplicates and keeps first-seen order, so slot 0 {en_US, fr_FR} and
        // slot 2 {fr_FR, de_DE} give en_US, fr_FR, de_DE. Order within one slot follows HashMap
        // iteration.
        LinkedHashSet<String> locales = new LinkedHashSet<String>();
        for (HashMap<String, PhysicalAsset.Definition> map : getLaspAvail()) {
            locales.addAll(map.keySet());
        }
        return locales.toArray(new String[locales.size()]);
    }

    /**
     * The chosen audio locale, else the preferred one if available, else en_US if available, else
     * any available one, else the preferred one or en_US.
     */
    public String getSelectedAudio(boolean download) {
        // A pick made by the user wins, whatever is available.
        if (!StringHelper.isEmpty(selectedAudio)) {
            return selectedAudio;
        }
        // Merges the WB and SONIC maps for the requested mode (slots 2 and 3 for download, 0 and 1
        // for streaming) into a copy, so the stored maps are not changed.
        HashMap<String, PhysicalAsset.Definition> avail = new HashMap<String, PhysicalAsset.Definition>(
                getLaspAvail()[download ? 2 : 0]);
        avail.putAll(getLaspAvail()[download ? 3 : 1]);
        String us = Locale.US.toString();
        if (audioPref != null && avail.containsKey(audioPref)) {
            return audioPref;
        }
        // When en_US is absent, any other available locale is taken first: available {fr_FR} with
        // preference de_DE gives fr_FR. Which key comes first depends on HashMap order.
        if (!avail.isEmpty() && !avail.containsKey(us)) {
            return avail.keySet().iterator().next();
        }
        // Reached when nothing is available or en_US is available. With nothing available, the
        // preference is returned if set, else en_US; with en_US available, en_US is returned.
        return avail.isEmpty() && !StringHelper.isEmpty(audioPref) ? audioPref : us;
    }

    public PhysicalAsset.Definition getSelectedDefinition() {
        // Without a user pick, the definition is parsed from deliveryFormat.
        return selectedDefinition != null ? selectedDefinition : PhysicalAsset.Definition.parse(deliveryFormat);
    }

    /**
     * The subtitle chosen (or else preferred) among this title's subtitles; null for none.
     */
    public ContentSubtitle getSelectedSubtitle() {
        // A chosen locale overrides the preference even when no subtitle matches it. The
        // comparison is exact and case-sensitive, so a null locale matches nothing and gives null.
        String locale = selectedSubtitle != null ? selectedSubtitle : subtitlePref;
        for (ContentSubtitle s : subtitles) {
            if (s.subtitleLocale != null && s.subtitleLocale.equals(locale)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Sets all three picks at once; a null value clears that pick so the getter falls back again.
     */
    public void setCurrentSelectedPreferences(PhysicalAsset.Definition definition, String audio, String subtitleLocale) {
        selectedDefinition = definition;
        selectedAudio = audio;
        selectedSubtitle = subtitleLocale;
    }

    @Override
    public String getUniqueID() {
        // The rights id identifies a locker entry; when it is null or empty the content id is
        // used. ContentsCollection.equals compares items by this id.
        return StringHelper.isEmpty(rightsId) ? contentId : rightsId;
    }
}
