/*
 * Membership lists for one layer, filled by CollisionManager: objects are refilled every frame,
 * polygons only when added.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The game objects (by entity id) and level polygons (by name) in one collision layer.
 */
public class CollisionLayer {
    public String name;
    /**
     * Keyed by entity id, so an object appears at most once per layer.
     */
    public DictionaryKeyValue<Integer, GameObject> gameObjects = new DictionaryKeyValue<>();
    /**
     * A polygon whose name is already present replaces the earlier one.
     */
    public DictionaryKeyValue<String, CollisionPoly> collisionPolys = new DictionaryKeyValue<>();

    public CollisionLayer(String name) {
        this.name = name;
    }

    public DictionaryKeyValue<Integer, GameObject> getGameObjects() {
        return gameObjects;
    }

    public DictionaryKeyValue<String, CollisionPoly> getCollisionPolys() {
        return collisionPolys;
    }

    public void clear() {
        gameObjects.clear();
        collisionPolys.clear();
    }
}
