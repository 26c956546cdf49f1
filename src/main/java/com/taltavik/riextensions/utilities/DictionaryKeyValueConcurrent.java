/*
 * Each overridden call is synchronized on the instance, so single calls do not interleave; a get
 * followed by a put is still two separate locked steps, and another thread can act between them.
 */
package com.taltavik.riextensions.utilities;

import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

/**
 * A typed dictionary that billing callbacks and game threads may use at once: every access
 * holds the instance's lock.
 */
public class DictionaryKeyValueConcurrent<K, V> extends DictionaryKeyValueTyped<K, V> {

    @Override
    public synchronized boolean containsKey(K key) {
        return super.containsKey(key);
    }

    @Override
    public synchronized V get(K key) {
        return super.get(key);
    }

    @Override
    public synchronized void put(K key, V value) {
        super.put(key, value);
    }

    @Override
    public synchronized V remove(K key) {
        return super.remove(key);
    }

    @Override
    public synchronized Object[] keys() {
        return super.keys();
    }

    @Override
    public synchronized Object[] values() {
        return super.values();
    }
}
