package net.elrorix.android.util;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.data.parser.common.Parser;

import org.json.JSONArray;
import org.json.JSONException;

public final class ParserUtils {
    private ParserUtils() {
    }

    /**
     * Parses every object of the array, in order, with the given parser.
     */
    public static <T> List<T> getFromJSONArray(JSONArray array, Parser<T> parser) throws JSONException {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parser.parse(array.getJSONObject(i)));
        }
        return list;
    }
}
