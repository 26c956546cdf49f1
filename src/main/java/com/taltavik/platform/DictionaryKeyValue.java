/*
 * Wraps a LinkedHashMap behind the method names the game uses, with several aliases (keyIterator,
 * getValues, getValue) delegating to the same few operations. The iterators are views on the live
 * map, while the array getters take snapshots.
 */
package com.taltavik.platform;

import java.util.LinkedHashMap;

/**
 * Key/value map that keeps keys in insertion order. keys() walks the keys; getAllKeys() copies
 * them into an array, so entries may be removed while the array is walked.
 */
public class DictionaryKeyValue<K, V> {
    /**
     * Putting an existing key again replaces its value but keeps its original position.
     */
    public LinkedHashMap<K, V> map = new LinkedHashMap<>();

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public V remove(K key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public Iterator<K> keys() {
        return new Iterator<>(map.keySet().iterator());
    }

    /** The values, in the order their keys were put. */
    public Iterator<V> elements() {
        return new Iterator<>(map.values().iterator());
    }

    public Iterator<K> iterator() {
        return keys();
    }

    public Object[] getAllKeys() {
        return map.keySet().toArray();
    }

    public Iterator<K> keyIterator() {
        return keys();
    }

    public Object[] getAllValues() {
        return map.values().toArray();
    }

    public Object[] getValues() {
        return getAllValues();
    }

    public V getValue(K key) {
        return get(key);
    }

    public V getOrDefault(K key, V defaultValue) {
        V value = map.get(key);
        // A key stored with a null value also yields the default, the same as an absent key.
        return value == null ? defaultValue : value;
    }

    public void putAll(DictionaryKeyValue<K, V> other) {
        // The other map's entries overwrite equal keys in place; new keys are appended in the
        // other map's order.
        map.putAll(other.map);
    }
}
