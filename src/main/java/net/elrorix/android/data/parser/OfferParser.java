/*
 * Parses a paged offer response into a ContentsCollection of TitleOfferContent, delegating each
 * entry to TitleOfferParser and labelling the collection with the sort, type and search value
 * given to the constructor. It also updates the static server time held by ContentsCollection from
 * "system_time".
 */
package net.elrorix.android.data.parser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.ContentsCollection;
import net.elrorix.android.model.flixmodel.TitleOfferContent;
import net.elrorix.android.util.SortingFilterItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a paged offer list response: the "result_list" entries (each
 * optionally wrapped in "content"), "start", "total" and "system_time".
 */
public class OfferParser implements Parser<ContentsCollection<TitleOfferContent>> {
    private SortingFilterItem m_sort;
    private String type;
    private String searchValue;
    private Date systemTime;
    
    /**
     * -1 means no caller-supplied offset, so parse reads "start" from the response instead.
     */
    private int start = -1;
    private int countPerPage;

    public OfferParser(SortingFilterItem sort, String type, String searchValue, int start,
            int countPerPage) {
        m_sort = SortingFilterItem.SORT_BY_DATE_DESC;
        this.type = "ALL";
        this.searchValue = "";
        this.start = -1;

        this.m_sort = sort;
        this.type = type;
        this.searchValue = searchValue;
        this.countPerPage = countPerPage;
        this.start = start;
    }

    public ContentsCollection<TitleOfferContent> parse(JSONObject jsonResponse)
            throws JSONException {
        JSONArray resultListJSON = jsonResponse
                .getJSONArray("result_list");
        List<TitleOfferContent> offers = new ArrayList<TitleOfferContent>();
        for (int i = 0; i < resultListJSON.length(); i++) {
            JSONObject item = resultListJSON.getJSONObject(i);
            JSONObject jo;

            // Entries may wrap their data in "content"; when that object is absent the entry
            // itself is parsed.
            jo = item.optJSONObject("content");
            if (jo == null) {
                jo = item;
            }
            TitleOfferParser offerParser = new TitleOfferParser();
            TitleOfferContent thisOffer = offerParser.parse(jo);
            offers.add(thisOffer);
        }

        int start;
        // A caller-supplied start wins over the response: start 20 is kept even if the response
        // says 0.
        if (this.start != -1) {
            start = this.start;
        } else {
            start = jsonResponse.getInt("start");
        }

        // The page count is the number of parsed offers, so 12 entries with "total" 40 give a
        // count of 12 out of 40.
        ContentsCollection<TitleOfferContent> offerCollection = new ContentsCollection<TitleOfferContent>(
                offers, jsonResponse.getInt("total"),
                start, offers.size());
        offerCollection.setSortString(m_sort);
        offerCollection.setTypeString(type);
        offerCollection.setSearchValue(searchValue);
        // A missing "system_time" throws out of parse, but an unparseable value is swallowed and
        // leaves the previous server time in place.
        String systemTimeString = jsonResponse.getString("system_time");
        try {

            SimpleDateFormat dateFormatter = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Date serverTime = dateFormatter.parse(systemTimeString);
            // The server time is static and shared by every ContentsCollection, so each parsed
            // page replaces it.
            ContentsCollection.setServerTime(serverTime);
        } catch (Exception ex) {
        }
        return offerCollection;
    }

}
