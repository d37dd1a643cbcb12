/*
 * Stand-in for Google Play services wearable (not served as a jar): the values of a data item.
 */
package com.google.android.gms.wearable;

import java.util.TreeMap;

public class DataMap {

    private final TreeMap<String, Object> values = new TreeMap<String, Object>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
