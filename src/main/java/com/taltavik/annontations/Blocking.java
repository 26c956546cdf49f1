package com.taltavik.annontations;

/**
 * Marks a method that blocks its calling thread until a result arrives; keep it off the main
 * thread.
 */
public @interface Blocking {
}
