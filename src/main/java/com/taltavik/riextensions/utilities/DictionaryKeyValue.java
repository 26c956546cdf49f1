package com.taltavik.riextensions.utilities;

import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

/**
 * Untyped dictionary: any key, any value.
 */
public class DictionaryKeyValue extends DictionaryKeyValueTyped<Object, Object> {

    public Object[] getValues() {
        return values();
    }

    public Object[] getAllValues() {
        return values();
    }

    public void putAll(DictionaryKeyValue other) {
        map.putAll(other.map);
    }
}
