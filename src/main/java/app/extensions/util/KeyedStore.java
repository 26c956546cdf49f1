/*
 * Thin wrapper that passes calls through to a HashMap. The map is public, so callers can also read
 * or change it directly.
 */
package app.extensions.util;

import java.util.HashMap;
import java.util.Iterator;

public class KeyedStore<K, V> {
    public HashMap<K, V> map = new HashMap<>();

    public KeyedStore()
    {
    }

    public void clear()
    {
        this.map.clear();
    }

    public boolean containsKey(K key)
    {
        return this.map.containsKey(key);
    }

    public V get(K key)
    {
        return this.map.get(key);
    }

    /**
     * A key mapped to null also returns defaultValue, the same as a missing key.
     */
    public V getOrDefault(K key, V defaultValue)
    {
        V resolvedValue = this.map.get(key);
        return resolvedValue == null ? defaultValue : resolvedValue;
    }

    /**
     * Keys come back in HashMap iteration order, not in insertion order, and the array length
     * equals size() at the time of the call.
     */
    public Object[] keyArray()
    {
        Iterator<K> iter = this.map.keySet().iterator();
        Object[] arr = new Object[this.map.size()];

        int i = 0;
        K keyIter;
        while (iter.hasNext()) {
            keyIter = iter.next();
            arr[i++] = keyIter;
        }

        return arr;
    }

    public void put(K key, V value)
    {
        this.map.put(key, value);
    }

    public V remove(K key)
    {
        return this.map.remove(key);
    }

    public String toString()
    {
        return this.map.toString();
    }
}
