/*
 * Thin string key-value facade over Utility's default preferences: get is an alias of getString,
 * the fallback is passed through for missing keys, and initialize only logs.
 */
package com.taltavik.riextensions.utilities;

public class Storage {
    public static void initialize(){
        Debug.log("Storage initialised");
    }

    public static String getString(String key, String fallback){
        return Utility.getStringPref(key, fallback);
    }

    public static String get(String key, String fallback){
        return getString(key, fallback);
    }

    public static void remove(String key) {
        Utility.removeDefaultPref(key);
    }

    public static void setString(String key, String value) {
        Utility.saveDefaultString(key, value);
    }
}
