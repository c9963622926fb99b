package net.elrorix.android.data.parser.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a back-end JSON answer into a model.
 */
public interface Parser<T> {
    T parse(JSONObject json) throws JSONException;
}
