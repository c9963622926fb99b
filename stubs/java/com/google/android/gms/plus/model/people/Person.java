/*
 * Stand-in for Google+'s Person (the signed-in user's profile); only the id is used.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();
}
