/*
 * Holds one genre name, which Gson reads from the JSON "type" field.
 */
package net.elrorix.android.model.flixmodel;

import com.google.gson.annotations.SerializedName;

public class GenreListElement extends ElrorixData {
    @SerializedName("type")
    private final String type;

    public GenreListElement(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
