package com.taltavik.riextensions;

/**
 * Marks a method that has a body on every platform, never an empty stub.
 */
public @interface noStubMethod {
}
