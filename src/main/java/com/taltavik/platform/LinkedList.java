package com.taltavik.platform;

/**
 * The game's linked list type: java.util.LinkedList under the platform's name.
 */
public class LinkedList<E> extends java.util.LinkedList<E> {
}
