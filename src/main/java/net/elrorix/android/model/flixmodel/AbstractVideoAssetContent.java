/*
 * Holds one title's data and derives display values from it. The constructor copies the poster
 * list and replaces null lists with empty ones; initMetaData does the same for the rating,
 * release, genre and talent lists. Runtime in hours and minutes and the report release type come
 * from the first release only, the rating comes from the first rating only, and genre and artist
 * names are joined with ", ". Empty strings are read as missing, so most getters return null or ""
 * rather than an empty value.
 */
package net.elrorix.android.model.flixmodel;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.util.utils.StringHelper;

/**
 * A title with synopsis, posters, trailers and metadata lists (runtime, ratings, releases,
 * genres, talents).
 */
public abstract class AbstractVideoAssetContent extends ElrorixContent {
    protected String rightsType;
    protected String rightsId;
    protected String shortSynopsis;
    protected String longSynopsis;
    protected ArrayList<Asset> assetList;
    protected String deliveryFormat;
    protected List<VideoAsset> videoAssets;
    protected boolean castable;
    protected String runtime;
    protected List<RatingListElement> ratingList;
    protected List<ReleaseListElement> releaseList;
    protected List<GenreListElement> genreList;
    protected List<TalentListElement> talentList;

    /**
     * Leaves every field at its default, so the lists stay null until they are set.
     */
    protected AbstractVideoAssetContent() {
    }

    public AbstractVideoAssetContent(String contentId, String flxMovieId, String title, String contentType,
            String rightsType, String rightsId, String shortSynopsis, String longSynopsis, List<Asset> posters,
            String definition, int criticScore, int fanScore, List<VideoAsset> videoAssets,
            CriticScoreIcon criticScoreIcon, FanScoreIcon fanScoreIcon) {
        super(contentId, flxMovieId, title, contentType, criticScore, fanScore, criticScoreIcon, fanScoreIcon);
        this.rightsType = rightsType;
        this.rightsId = rightsId;
        this.shortSynopsis = shortSynopsis;
        this.longSynopsis = longSynopsis;
        // The posters are copied into a new list, while videoAssets below keeps the caller's list
        // itself.
        this.assetList = posters == null ? new ArrayList<Asset>() : new ArrayList<Asset>(posters);
        this.deliveryFormat = definition;
        this.videoAssets = videoAssets == null ? new ArrayList<VideoAsset>() : videoAssets;
    }

    /**
     * Null lists become empty lists; runtime is stored as given, and getRunTime turns an empty
     * runtime into null.
     */
    public void initMetaData(String runtime, List<RatingListElement> ratings, List<ReleaseListElement> releases,
            List<GenreListElement> genres, List<TalentListElement> talents) {
        this.runtime = runtime;
        this.ratingList = ratings == null ? new ArrayList<RatingListElement>() : ratings;
        this.releaseList = releases == null ? new ArrayList<ReleaseListElement>() : releases;
        this.genreList = genres == null ? new ArrayList<GenreListElement>() : genres;
        this.talentList = talents == null ? new ArrayList<TalentListElement>() : talents;
    }

    public String getShort_synopsis() {
        return shortSynopsis;
    }

    public String getLong_synopsis() {
        return longSynopsis;
    }

    public List<Asset> getAsset_list() {
        return assetList;
    }

    public String getRunTime() {
        return StringHelper.isEmpty(runtime) ? null : runtime;
    }

    /**
     * The first release is the only one used for runtime and release type.
     */
    private ReleaseListElement getFirstRelease() {
        return releaseList == null || releaseList.isEmpty() ? null : releaseList.get(0);
    }

    public String getRuntimeInHours() {
        ReleaseListElement r = getFirstRelease();
        return r == null || StringHelper.isEmpty(r.getRuntimeInHours()) ? null : r.getRuntimeInHours();
    }

    public String getRuntimeInMinutes() {
        ReleaseListElement r = getFirstRelease();
        return r == null || StringHelper.isEmpty(r.getRuntimeInMinutes()) ? null : r.getRuntimeInMinutes();
    }

    /**
     * Release type of the first release, e.g. THEATRICAL; "" when there is none.
     */
    public String getReportReleaseType() {
        ReleaseListElement r = getFirstRelease();
        // An empty string, not null, when there are no releases.
        return r == null ? "" : r.getType().name();
    }

    /**
     * Returns the date of the first release of the given type that has a non-empty date, or null.
     */
    public String getReleaseDate(ReleaseListElement.RELEASE_TYPE type) {
        if (releaseList != null) {
            for (ReleaseListElement r : releaseList) {
                if (r.getType() == type && !StringHelper.isEmpty(r.getReleaseDateStr())) {
                    return r.getReleaseDateStr();
                }
            }
        }
        return null;
    }

    public String getRating(boolean shortForm) {
        // Only the first rating is shown; null when there are none.
        return ratingList == null || ratingList.isEmpty() ? null : ratingList.get(0).getDisplayName(shortForm);
    }

    /**
     * Genre names joined with ", ".
     */
    public String getGenres() {
        StringBuilder sb = new StringBuilder();
        if (genreList != null) {
            for (GenreListElement g : genreList) {
                if (!StringHelper.isEmpty(g.getType())) {
                    // The separator goes before every name but the first non-empty one, e.g. types
                    // "Drama", "", "Comedy" give "Drama, Comedy"; no genres give "".
                    sb.append(sb.length() > 0 ? ", " : "").append(g.getType());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same joining as getGenres, keeping only talents of the given type with a non-empty name.
     */
    public String getArtistNames(TalentListElement.ARTIST_TYPE type) {
        StringBuilder sb = new StringBuilder();
        if (talentList != null) {
            for (TalentListElement t : talentList) {
                if (t.getType() == type && !StringHelper.isEmpty(t.getName())) {
                    sb.append(sb.length() > 0 ? ", " : "").append(t.getName());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first asset of that sub-type with a non-empty URL, or null.
     */
    public String getPosterURL(Asset.ASSET_SUB_TYPE subType) {
        for (Asset a : assetList) {
            if (a.getAssetSubType() == subType && !StringHelper.isEmpty(a.getAssetUrl())) {
                return a.getAssetUrl();
            }
        }
        return null;
    }

    /**
     * Returns the first video asset with a non-empty URL, or null.
     */
    public String getTrailerURL() {
        for (VideoAsset va : videoAssets) {
            if (!StringHelper.isEmpty(va.getUrl())) {
                return va.getUrl();
            }
        }
        return null;
    }

    public boolean isEpisode() {
        return getType() == ContentType.EPISODE;
    }

    public boolean isSeason() {
        return getType() == ContentType.SEASON;
    }

    public boolean isSeries() {
        return getType() == ContentType.SERIES;
    }

    public boolean isUVRightsType() {
        // The comparison ignores case, and a null rightsType gives false.
        return ContentLocker.RightsType.UV.name().equalsIgnoreCase(rightsType);
    }

    public boolean isCastable() {
        // Nothing in this class sets castable, so it stays false unless a subclass sets it.
        return castable;
    }
}
