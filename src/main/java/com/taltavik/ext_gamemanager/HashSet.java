/*
 * Empty generic type; its constructor keeps no state.
 */
package com.taltavik.ext_gamemanager;

public class HashSet<T> {
    public HashSet() {
        new java.util.HashSet<>();
    }
}
