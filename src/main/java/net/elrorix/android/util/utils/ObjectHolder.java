/*
 * Process-wide key-to-object map behind a singleton. Every access locks the instance, so screens
 * on different threads see consistent entries. Entries stay until removed or cleared. get returns
 * null both for a missing key and for a key stored with null.
 */
package net.elrorix.android.util.utils;

import java.util.HashMap;

/**
 * Objects handed between screens and dialogs by key.
 */
public final class ObjectHolder {
    private static final ObjectHolder sInstance = new ObjectHolder();
    private final HashMap<String, Object> mObjects = new HashMap<String, Object>();

    public static ObjectHolder instance() {
        return sInstance;
    }

    public synchronized void put(String key, Object value) {
        mObjects.put(key, value);
    }

    public synchronized Object get(String key) {
        return mObjects.get(key);
    }

    public synchronized Object remove(String key) {
        return mObjects.remove(key);
    }

    public synchronized int size() {
        return mObjects.size();
    }

    public synchronized void clear() {
        mObjects.clear();
    }
}
