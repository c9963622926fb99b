/*
 * Extracts the error code from a response, unwrapping an optional result envelope; a missing code
 * gives a DCErrorCode built from null.
 */
package net.elrorix.android.data.parser;

import net.elrorix.android.data.parser.common.Parser;
import net.elrorix.android.model.flixmodel.DCErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorParser implements Parser<DCErrorCode> {

    @Override
    public DCErrorCode parse(JSONObject jsonResponse) throws JSONException {
        JSONObject object = null;
        if (jsonResponse.has("result")) {
            object = jsonResponse.getJSONObject("result");
        } else {
            object = jsonResponse;
        }

        return new DCErrorCode(object.optString("code", null));
    }

}
