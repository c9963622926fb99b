/*
 * Ignores the response body entirely: parse always returns Boolean.TRUE, whatever the JSON holds.
 */
package net.elrorix.android.data.parser;

import net.elrorix.android.data.parser.common.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericParser implements Parser<Boolean> {

    public Boolean parse(JSONObject jsonResponse) throws JSONException {
        return Boolean.TRUE;
    }
    
}
