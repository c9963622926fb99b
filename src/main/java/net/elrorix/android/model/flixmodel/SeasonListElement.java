/*
 * Declares an empty final class that holds no fields and no behavior.
 */
package net.elrorix.android.model.flixmodel;

public final class SeasonListElement {

}
