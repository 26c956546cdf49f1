/*
 * getValues and getAllValues both return values(), and putAll copies every entry of another
 * dictionary's map into this one's.
 */
package com.taltavik.riextensions.utilities;

import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

/**
 * A dictionary; used raw, it takes any key and any value.
 */
public class DictionaryKeyValue<K, V> extends DictionaryKeyValueTyped<K, V> {

    public Object[] getValues() {
        return values();
    }

    public Object[] getAllValues() {
        return values();
    }

    public void putAll(DictionaryKeyValue<K, V> other) {
        map.putAll(other.map);
    }
}
