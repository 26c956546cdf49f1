/*
 * Reads a "name,value" CSV into one attribute map and copies a fixed set of attributes into typed
 * fields once, in the constructor. Five public names refer to that same map. get and getFloat read
 * it with a default. dispose, deallocate and release all clear it.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;

/**
 * The default attributes of a kind of game object, read from a CSV file of "name,value" lines
 * (the value runs to the end of the line, so it may hold commas; empty lines and lines starting
 * with # are skipped). Objects read an attribute from their map entry first and fall back to this
 * table. The table is one map, reachable under each name its callers use; the attributes with a
 * field of their own are read into it once.
 */
public class ConfigrationAttributes {
    public DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
    /**
     * These four are the same map object as attributes: a put or clear through any of them shows
     * in all.
     */
    public DictionaryKeyValue<String, String> attributeMap = attributes;
    public DictionaryKeyValue<String, String> values = attributes;
    public DictionaryKeyValue<String, String> properties = attributes;
    public DictionaryKeyValue<String, String> defaultValues = attributes;

    public String path;
    public float cycleTime;
    public float removeTime;
    public float hp;
    public float speed;
    public float enemyHomingSpeed;
    public float playerHomingSpeed;
    public float gravity;
    public float maxDownwardVelocity;
    public float explosionInterval;
    public String explosionVFX;
    public String explosionAnimations;

    public ConfigrationAttributes(String path) {
        this.path = path;
        // Splitting on an optional \r before \n handles both line ending styles.
        for (String line : Gdx.files.internal(path).readString().split("\\r?\\n")) {
            line = line.trim();
            int comma = line.indexOf(',');
            // Lines without a comma have no value and are skipped.
            if (line.isEmpty() || line.startsWith("#") || comma < 0) continue;
            // Only the first comma splits, so "explosionAnimations, a,b" stores "a,b" under
            // explosionAnimations.
            attributes.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
        }
        // The fields are read once; later changes to the map do not update them.
        cycleTime = getFloat("cycleTime");
        removeTime = getFloat("removeTime");
        hp = getFloat("hp");
        speed = getFloat("speed");
        enemyHomingSpeed = getFloat("enemyHomingSpeed");
        playerHomingSpeed = getFloat("playerHomingSpeed");
        gravity = getFloat("gravity");
        maxDownwardVelocity = getFloat("maxDownwardVelocity");
        explosionInterval = getFloat("explosionInterval");
        explosionVFX = attributes.get("explosionVFX");
        explosionAnimations = attributes.get("explosionAnimations");
    }

    public String get(String name, String defaultValue) {
        return attributes.getOrDefault(name, defaultValue);
    }

    /** 0 when the attribute is missing. */
    public float getFloat(String name) {
        String value = attributes.get(name);
        // A value that is not a number makes parseFloat throw a NumberFormatException.
        return value == null ? 0 : Float.parseFloat(value);
    }

    public void dispose() {
        // Only the map is cleared; the typed fields keep the values loaded in the constructor.
        attributes.clear();
    }

    public void deallocate() {
        dispose();
    }

    public void release() {
        dispose();
    }
}
