package net.elrorix.android.model.flixmodel;

import java.io.Serializable;

/**
 * Base of the data models (kept in intents and mapped by Gson).
 */
public abstract class ElrorixData implements Serializable {
}
