package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Keeps the collision layers and which of them meet. Every frame update() sorts the map's game
 * objects into the layers their shapes name, then tests each object of a layer against each
 * object of every layer it meets and tells both through onCollision. A shape that names no layer
 * sits in "default", which meets the player and the player's bullets. The level's polygons stay
 * in the layers they were loaded into.
 */
public class CollisionManager {
    public static final String DEFAULT_LAYER = "default";
    public static DictionaryKeyValue<String, CollisionLayer> layers = new DictionaryKeyValue<>();
    /** Pairs of layer names that are tested against each other. */
    public static ArrayList<String[]> meetingLayers = new ArrayList<>();

    public static void initialize() {
        meetingLayers.clear();
        meet("playerLayer", "enemyLayer", "enemyBulletDestroyable", "enemyBulletNonDestroyable", "layerPowerUp", "environmentalDamage", "rideableVehicle", DEFAULT_LAYER);
        meet("playerBullet", "enemyLayer", "enemyBulletDestroyable", DEFAULT_LAYER);
    }

    /** Makes layer meet each of the others. */
    public static void meet(String layer, String... others) {
        for (String other : others) {
            meetingLayers.add(new String[]{layer, other});
        }
    }

    public static CollisionLayer getLayer(String name) {
        CollisionLayer layer = layers.get(name);
        if (layer == null) {
            layer = new CollisionLayer(name);
            layers.put(name, layer);
        }
        return layer;
    }

    public static void addPolygon(CollisionPoly polygon, String layerName) {
        polygon.layer = layerName;
        getLayer(layerName).collisionPolys.put(polygon.name, polygon);
    }

    /**
     * Puts each live game object with a shape in its shape's layer. A new shape gets its owner
     * here; a deallocated one stays out.
     */
    public static void sortIntoLayers(ArrayList<GameObject> gameObjects) {
        for (Object layer : layers.getValues()) {
            ((CollisionLayer) layer).gameObjects.clear();
        }
        for (int i = 0; i < gameObjects.size(); i++) {
            GameObject object = gameObjects.get(i);
            if (object.collision == null || object.collision.deallocated || object.gameObject == null || object.isRemoved()) {
                continue;
            }
            if (object.collision.gameObject == null) {
                object.collision.gameObject = object;
            }
            String layer = object.collision.layer != null ? object.collision.layer : DEFAULT_LAYER;
            getLayer(layer).gameObjects.put(object.entityId, object);
        }
    }

    public static void update() {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null) {
            return;
        }
        sortIntoLayers(map.gameObjects);
        for (int i = 0; i < meetingLayers.size(); i++) {
            CollisionLayer a = layers.get(meetingLayers.get(i)[0]);
            CollisionLayer b = layers.get(meetingLayers.get(i)[1]);
            if (a == null || b == null) {
                continue;
            }
            Object[] first = a.gameObjects.getValues();
            Object[] second = b.gameObjects.getValues();
            for (Object x : first) {
                for (Object y : second) {
                    test((GameObject) x, (GameObject) y);
                }
            }
        }
    }

    public static void test(GameObject a, GameObject b) {
        if (a == b || a.collision == null || b.collision == null || a.isRemoved() || b.isRemoved()) {
            return;
        }
        if (a.collision.isCollidingWith(b.collision)) {
            a.onCollision(b);
            b.onCollision(a);
        }
    }

    public static void deallocate() {
        for (Object layer : layers.getValues()) {
            ((CollisionLayer) layer).clear();
        }
        layers.clear();
    }
}
