/*
 * Extends java.util.ArrayList with a count() alias and an iterator of the platform's Iterator type
 * wrapping the standard one.
 */
package com.taltavik.platform;

/**
 * The game's list type: java.util.ArrayList under the platform's name.
 */
public class ArrayList<E> extends java.util.ArrayList<E> {

    public ArrayList() {
    }

    public ArrayList(int capacity) {
        super(capacity);
    }

    public int count() {
        return size();
    }

    /** A platform Iterator, so callers can walk it with moveNext/current as well. */
    @Override
    public Iterator<E> iterator() {
        return new Iterator<>(super.iterator());
    }
}
