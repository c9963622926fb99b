/*
 * Base class for titles shown in grids: it keeps their ids, name, raw type text, and critic and
 * fan scores with their icon kinds. The type text and the icon strings from the back end become
 * enums by matching names while ignoring case, with UNKNOWN as the fallback. Icon kinds are then
 * turned into drawable ids for display, or -1 when no icon applies. Subclasses may override
 * getUniqueID to give items a different identity in lists.
 */
package net.elrorix.android.model.flixmodel;

import com.wb.elrorix.R;

/**
 * A title shown in the grids: ids, name, type and the two scores with their icons (-1 = none).
 */
public abstract class ElrorixContent extends ElrorixData {

    public enum ContentType {
        FEATURE, BUNDLE, SERIES, SEASON, EPISODE, UNKNOWN;

        /**
         * Null or unknown text gives UNKNOWN; "episode" gives EPISODE.
         */
        public static ContentType parse(String type) {
            for (ContentType t : values()) {
                if (t.name().equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    public enum CriticScoreIcon {
        CERTIFIED_FRESH, FRESH, ROTTEN, UNKNOWN;

        public static CriticScoreIcon parseString(String icon) {
            for (CriticScoreIcon i : values()) {
                if (i.name().equalsIgnoreCase(icon)) {
                    return i;
                }
            }
            return UNKNOWN;
        }
    }

    public enum FanScoreIcon {
        UPRIGHT, SPILLED, UNKNOWN;

        public static FanScoreIcon parseString(String icon) {
            for (FanScoreIcon i : values()) {
                if (i.name().equalsIgnoreCase(icon)) {
                    return i;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Fields are protected so that subclasses such as ContentLocker can overwrite them when newer
     * details arrive.
     */
    protected String contentId;
    protected String flxMovieId;
    protected String name;
    /**
     * Raw type text as received; getType parses it again on each call.
     */
    protected String type;
    protected int tomatoScore;
    protected int fanScore;
    protected CriticScoreIcon criticScoreIcon;
    protected FanScoreIcon fanScoreIcon;

    protected ElrorixContent() {
    }

    protected ElrorixContent(String contentId, String flxMovieId, String name, String type, int tomatoScore,
            int fanScore, CriticScoreIcon criticScoreIcon, FanScoreIcon fanScoreIcon) {
        this.contentId = contentId;
        this.flxMovieId = flxMovieId;
        this.name = name;
        this.type = type;
        this.tomatoScore = tomatoScore;
        this.fanScore = fanScore;
        this.criticScoreIcon = criticScoreIcon;
        this.fanScoreIcon = fanScoreIcon;
    }

    public String getContentId() {
        return contentId;
    }

    public String getFlxMovieId() {
        return flxMovieId;
    }

    public String getName() {
        return name;
    }

    public ContentType getType() {
        return ContentType.parse(type);
    }

    public int getTomatoScore() {
        return tomatoScore;
    }

    public int getFanScore() {
        return fanScore;
    }

    /**
     * FRESH and CERTIFIED_FRESH share one drawable. UNKNOWN or a null icon gives -1, so check the
     * result before using it as a resource id.
     */
    public int getCriticIconDrawableId() {
        return criticScoreIcon == CriticScoreIcon.FRESH || criticScoreIcon == CriticScoreIcon.CERTIFIED_FRESH
                ? R.drawable.ic_critic_fresh
                : criticScoreIcon == CriticScoreIcon.ROTTEN ? R.drawable.ic_critic_rotten : -1;
    }

    /**
     * UNKNOWN or a null icon gives -1, the same as for the critic icon.
     */
    public int getFanScoreIconDrawableId() {
        return fanScoreIcon == FanScoreIcon.UPRIGHT ? R.drawable.ic_fan_liked
                : fanScoreIcon == FanScoreIcon.SPILLED ? R.drawable.ic_fan_disliked : -1;
    }

    /**
     * Identifies the item in a list.
     */
    public String getUniqueID() {
        return contentId;
    }
}
