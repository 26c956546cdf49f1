/*
 * Holds where one map entity sits and how it is set up. init fills position, rotation, scale and
 * bounds either from ready arrays or by parsing "(a, b, c)" strings out of a property map. That
 * single map becomes attributes, properties, entityData and guiAttributes at once. The copy
 * constructor makes an independent instance, and deallocate drops every reference.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * What the map says about one entity: its name, position [x, y, z], rotation [x, y, z], scale,
 * bounds [left, top, right, bottom] (offsets from the position), an optional tint colour [r, g, b,
 * a] and its attributes (the "type" attribute tells EntityCreatorAlphaGuns2 what to make). The
 * attributes are one map, reachable under each name its callers use.
 */
public class EntityMapInfo {
    /** The map file the level was read from, for entities made during play. */
    public static String mapPath;
    /**
     * setMapPath always writes the same path into both fields.
     */
    public static String currentMapPath;

    public String name;
    public float[] position;
    public float[] rotation;
    public float[] scale;
    public float[] bounds;
    public float[] color;
    public DictionaryKeyValue<String, String> attributes;
    public DictionaryKeyValue<String, String> properties;
    public DictionaryKeyValue<String, String> entityData;
    public DictionaryKeyValue<String, String> guiAttributes;

    public EntityMapInfo() {
    }

    /** A copy with its own arrays and attributes. */
    public EntityMapInfo(EntityMapInfo other) {
        // Every array of other is cloned, so other's position, rotation, scale and bounds must not
        // be null or this throws NullPointerException. The new dictionary keeps later edits on the
        // copy away from the original.
        init(other.name, other.position.clone(), other.rotation.clone(), other.scale.clone(), other.bounds.clone(), new DictionaryKeyValue<String, String>());
        attributes.putAll(other.attributes);
        // init never touches color, so it is copied here on its own, and a null tint stays null.
        color = other.color == null ? null : other.color.clone();
    }

    public static void setMapPath(String path) {
        mapPath = currentMapPath = path;
    }

    public void init(String name, float[] position, float[] rotation, float[] scale, float[] bounds, DictionaryKeyValue<String, String> attributes) {
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.bounds = bounds;
        // All four names point to the same map, so a put through any one of them shows through all
        // of them.
        this.attributes = properties = entityData = guiAttributes = attributes;
    }

    /** At the origin, unrotated, at scale 1, with empty bounds and no attributes. */
    public void initDefaults() {
        init("", new float[3], new float[3], new float[]{1, 1, 1}, new float[4], new DictionaryKeyValue<String, String>());
    }

    /**
     * From an entity's properties as strings: "name", "position" "(x, y, z)", "rotation",
     * "scale", "bounds" "(left, top, right, bottom)"; the properties are its attributes.
     */
    public void init(PolygonMap map, DictionaryKeyValue<String, String> properties) {
        init(properties.get("name"), parse(properties.get("position"), 3, 0), parse(properties.get("rotation"), 3, 0),
                parse(properties.get("scale"), 3, 1), parse(properties.get("bounds"), 4, 0), properties);
    }

    public void initialize(PolygonMap map, DictionaryKeyValue<String, String> properties) {
        init(map, properties);
    }

    /** "(1, 2.5 , 3)" gives {1, 2.5, 3}; missing values take the fallback. */
    public static float[] parse(String text, int size, float fallback) {
        float[] values = new float[size];
        // Null text gives no parts, so every slot takes the fallback.
        String[] parts = text == null ? new String[0] : text.replace("(", "").replace(")", "").split(",");
        for (int i = 0; i < size; i++) {
            // With size 3 and fallback 0, "(4, , 6, 9)" gives {4, 0, 6}: the blank part takes the
            // fallback and the fourth part is ignored. A non-numeric part throws
            // NumberFormatException.
            values[i] = i < parts.length && !parts[i].trim().isEmpty() ? Float.parseFloat(parts[i].trim()) : fallback;
        }
        return values;
    }

    public void deallocate() {
        attributes = properties = entityData = guiAttributes = null;
        position = rotation = scale = bounds = color = null;
    }
}
