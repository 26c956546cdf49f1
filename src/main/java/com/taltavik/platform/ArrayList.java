package com.taltavik.platform;

/**
 * The game's list type: java.util.ArrayList under the platform's name.
 */
public class ArrayList<E> extends java.util.ArrayList<E> {
}
