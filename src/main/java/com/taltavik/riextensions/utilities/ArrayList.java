/*
 * count and removeAt forward to size and remove(int), so removeAt returns the removed element.
 */
package com.taltavik.riextensions.utilities;

import java.lang.reflect.Array;

/**
 * java.util.ArrayList under the names the extensions and the engine call. toArray() gives an
 * array of the elements' closest common class, so a list of strings can be cast to String[].
 */
public class ArrayList<T> extends java.util.ArrayList<T> {

    public int count() {
        return size();
    }

    public T removeAt(int index) {
        return remove(index);
    }

    @Override
    public Object[] toArray() {
        if (isEmpty())
            return super.toArray();
        return super.toArray((Object[]) Array.newInstance(commonClass(), size()));
    }

    /**
     * Starts from the first element's class and climbs superclasses until every non-null element
     * fits; Integer with Double ends at Number, and an interface is never chosen.
     */
    private Class<?> commonClass() {
        Class<?> type = get(0).getClass();
        for (T item : this)
            while (item != null && !type.isInstance(item))
                type = type.getSuperclass();
        return type;
    }
}
