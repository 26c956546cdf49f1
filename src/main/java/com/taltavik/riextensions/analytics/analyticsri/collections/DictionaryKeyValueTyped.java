/*
 * Every accessor reads the KeyedStore underneath: keys come through keyArray, and values and size
 * come through its map.
 */
package com.taltavik.riextensions.analytics.analyticsri.collections;

import app.extensions.util.KeyedStore;

/**
 * A KeyedStore under the names the extensions, the engine and the game call it by. keys() and
 * values() are arrays in HashMap order.
 */
public class DictionaryKeyValueTyped<K, V> extends KeyedStore<K, V> {

    public DictionaryKeyValueTyped() {
    }

    /** The capacity is only a hint; the store grows as needed. */
    public DictionaryKeyValueTyped(int capacity) {
    }

    public Object[] keys() {
        return keyArray();
    }

    public Object[] getKeys() {
        return keys();
    }

    public Object[] values() {
        // A new array on each call, so changing it leaves the store unchanged.
        return map.values().toArray();
    }

    public V getValue(K key) {
        return get(key);
    }

    public int size() {
        return map.size();
    }
}
