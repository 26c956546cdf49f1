/*
 * The constructor swaps the inherited map for a LinkedHashMap, so putting a key again keeps its
 * first place; lookup just calls get.
 */
package com.taltavik.riextensions.utilities;

import java.util.LinkedHashMap;

/**
 * A DictionaryKeyValue whose keys come back in the order they were first put.
 */
public class LinkedDictionaryKeyValue extends DictionaryKeyValue {

    public LinkedDictionaryKeyValue() {
        map = new LinkedHashMap<>();
    }

    public Object lookup(Object key) {
        return get(key);
    }
}
