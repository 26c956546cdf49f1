/*
 * Holds the map it is given by assignment, without copying it, so later changes to that map show
 * through values.
 */
package com.taltavik.riextensions.cloudstore;

import java.util.Map;

/**
 * The saved game's key/value pairs, as synced to the cloud.
 */
public class DataBlob {
    public final Map<String, String> values;

    public DataBlob(Map<String, String> values) {
        this.values = values;
    }
}
