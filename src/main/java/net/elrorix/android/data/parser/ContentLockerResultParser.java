/*
 * Parses a paged locker listing. It records the server's UV sync and relink flags in
 * ElrorixApplication, parses every result_list entry with a fresh ContentLockerParser, and wraps
 * the items in a ContentsCollection tagged with the sort, type filter and search value this
 * instance was built with. The isRental flag chooses which wrapper key is unwrapped, gives each
 * item an expiry time and drops rentals that lack a rights id.
 */
package net.elrorix.android.data.parser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.ContentLocker;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.util.SortingFilterItem;
import net.elrorix.android.util.utils.StringHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentLockerResultParser implements Parser<ContentsCollection<ContentLocker>> {
    private int countPerPage;
    private SortingFilterItem m_sort = SortingFilterItem.SORT_BY_DATE_DESC;
    private String type = "ALL";
    private String searchValue = "";
    /**
     * -1 means no preset start, so the page offset is read from the response's start field.
     */
    private int start = -1;
    private final boolean isRental;

    public ContentLockerResultParser(SortingFilterItem sort, String typeFilter,
            String searchValue, int presetStart, boolean isRentalLocker) {
        this.m_sort = sort;
        this.type = typeFilter;
        this.searchValue = searchValue;
        this.isRental = isRentalLocker;
        start = presetStart;
    }

    public ContentLockerResultParser(SortingFilterItem sort, String typeFilter,
            String searchValue, int presetStart) {
        this(sort, typeFilter, searchValue, presetStart, false);
    }

    @Override
    public ContentsCollection<ContentLocker> parse(JSONObject json) throws JSONException {
        JSONArray resultListJSON = null;
        if (json.has("uv_sync_status")) {
            String uvSyncStatus = json.getString("uv_sync_status");
            // Only the exact value IN_PROGRESS marks a sync as running; any other value clears the
            // flag, and a missing key leaves it unchanged.
            ElrorixApplication.setUVSyncInProgress("IN_PROGRESS".equals(uvSyncStatus));
        }
        resultListJSON = json.getJSONArray("result_list");
        List<ContentLocker> contents = new ArrayList<ContentLocker>();
        for (int i = 0; i < resultListJSON.length(); ++i) {
            JSONObject jo = resultListJSON.getJSONObject(i);
            // Entries may wrap their content in user_rental or user_collection; when the expected
            // wrapper is missing, the entry itself is parsed.
            if (isRental) {
                jo = jo.optJSONObject("user_rental");
            } else {
                jo = jo.optJSONObject("user_collection");
            }
            if (jo == null) {
                jo = resultListJSON.getJSONObject(i);
            }

            ContentLocker thisContent = new ContentLockerParser().parse(jo);
            if (isRental) {
                // Expiry is counted from the moment of parsing on this device: expiry_mins of 90
                // gives a time 90 minutes from now, and 0 or a missing value gives the current
                // time.
                int expiryMins = jo.optInt("expiry_mins", 0);
                Calendar expiration = Calendar.getInstance();
                expiration.add(Calendar.MINUTE, expiryMins);
                thisContent.setIsRental(isRental, expiration.getTime());
                // Rentals without a rights id are dropped, so the rental collection can hold fewer
                // items than result_list.
                if (!StringHelper.isEmpty(thisContent.getRightsId())) {
                    contents.add(thisContent);
                }
            } else {
                contents.add(thisContent);
            }
        }

        ContentsCollection<ContentLocker> lockerCollection;
        if (!isRental) {
            // getInt throws when no preset start was given and the response has no start field.
            // Rentals always report offset 0.
            int pageStart = start != -1 ? start : json.getInt("start");
            lockerCollection = new ContentsCollection<ContentLocker>(contents,
                    json.optInt("total", contents.size()), pageStart, contents.size());
        } else {
            lockerCollection = new ContentsCollection<ContentLocker>(contents,
                    json.optInt("total", contents.size()), 0, contents.size());
        }
        lockerCollection.setSortString(m_sort);
        lockerCollection.setTypeString(type);
        lockerCollection.setSearchValue(searchValue);

        // Set on every parse, so a response without the flag clears an earlier relink requirement.
        ElrorixApplication.setForceUVRelinkRequired(json.optBoolean("uv_relink_required", false));
        return lockerCollection;
    }
}
