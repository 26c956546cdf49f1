/*
 * Opens the preferences store on first use and keeps it. Every write is flushed before save
 * returns, and setValue, getValue and getString are other names for save and get.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game's saved settings: string values by key in libGDX preferences, written through at once.
 */
public class Storage {
    public static String preferencesName = "newgameproject";
    public static Preferences preferences;

    public static Preferences getPreferences() {
        if (preferences == null)
            preferences = Gdx.app.getPreferences(preferencesName);
        return preferences;
    }

    public static void save(String key, String value) {
        getPreferences().putString(key, value);
        getPreferences().flush();
    }

    /** Gives fallback for a key never saved. */
    public static String get(String key, String fallback) {
        return getPreferences().getString(key, fallback);
    }

    public static void setValue(String key, String value) {
        save(key, value);
    }

    public static String getValue(String key, String fallback) {
        return get(key, fallback);
    }

    public static String getString(String key, String fallback) {
        return get(key, fallback);
    }
}
