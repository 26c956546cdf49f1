/*
 * Adds one accessor, getAllKeys, returning whatever the inherited concurrent dictionary's keys()
 * gives, untyped.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.riextensions.utilities.DictionaryKeyValueConcurrent;

/**
 * The thread-safe typed dictionary under the name the asset bundles and the IAP helper use.
 */
public class DictionaryKeyValueTypedConcurrent<K, V> extends DictionaryKeyValueConcurrent<K, V> {

    public Object[] getAllKeys() {
        return keys();
    }
}
