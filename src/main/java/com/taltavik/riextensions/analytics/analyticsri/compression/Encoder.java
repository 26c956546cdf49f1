/*
 * decode must undo encode, because WorkManagerHelper reads scheduled chunks back through the
 * agent's encoder to find their event ids.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

/**
 * Turns a block of event lines into the text form sent to the analytics server, and back.
 */
public interface Encoder {
    String encode(String data) throws Exception;

    String decode(String data) throws Exception;
}
