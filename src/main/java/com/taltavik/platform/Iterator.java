package com.taltavik.platform;

/**
 * A walk over a collection that keeps the element it stands on (moveNext/current), and is a
 * java.util.Iterator too, so a list's iterator() can be one.
 */
public class Iterator<E> implements java.util.Iterator<E> {
    public E current;
    public java.util.Iterator<E> source;

    public Iterator(java.util.Iterator<E> it) {
        source = it;
    }

    public E getCurrent() {
        return current;
    }

    /**
     * current is null until the first call, and it keeps the last element after false is returned.
     */
    public boolean moveNext() {
        if (source.hasNext()) {
            current = source.next();
            return true;
        }
        return false;
    }

    public boolean hasNext() {
        return source.hasNext();
    }

    /**
     * Same step as moveNext, for callers that loop with hasNext.
     */
    public E next() {
        current = source.next();
        return current;
    }

    public E current() {
        return getCurrent();
    }

    public boolean advance() {
        return moveNext();
    }

    /** Removes the last element returned from the collection being walked. */
    public void remove() {
        source.remove();
    }
}
