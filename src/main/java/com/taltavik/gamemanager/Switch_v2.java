/*
 * Turns one map entity into a trigger that walks its "targets" list and hands each listed entity
 * every "switch." attribute. Activation arrives through onChildAdded with the TOUCHED message or
 * through a direct call to activate. The activated flag, cleared by onReset, is what stops a
 * "once" switch from firing again.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Iterator;

/**
 * A switch placed in the level (typeId 9992), its box the map's "bounds". When it is activated
 * (by a player touching it, a spine event or a script), it applies its changes to its target
 * entities. Its map attributes: "targets", the entity names separated by commas, and one
 * "switch.KEY" attribute per change: a number goes to Entity.handleSwitchNumber, any other value
 * to handleSwitchString.
 * With "once" (default true) it fires one time only.
 */
public class Switch_v2 extends GameObject {
    public static final int SWITCH_TYPE = 9992;
    /** The message a player sends through onChildAdded when it touches the switch. */
    public static final int TOUCHED = 603;
    public static final String PREFIX = "switch.";
    public boolean once;
    public boolean activated;

    public Switch_v2(EntityMapInfo entityMapInfo) {
        super(SWITCH_TYPE, entityMapInfo);
        // Only "true", in any letter case, gives true, so a value such as "yes" gives false.
        once = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("once", "true"));
        // on the layer only the player meets
        collision = new CollisionAABB(this, (int) (entityMapInfo.bounds[2] - entityMapInfo.bounds[0]), (int) (entityMapInfo.bounds[3] - entityMapInfo.bounds[1]));
        collision.setCollisionLayer("layerPowerUp");
    }

    /** Applies every change to every target that exists in the map. */
    public void activate() {
        // Without "once" the switch fires every time; activated is still set, but nothing reads it
        // in that case.
        if (once && activated) {
            return;
        }
        activated = true;
        Debug.log("Switch activated: " + name);
        String targets = mapInfo != null ? mapInfo.attributes.getOrDefault("targets", "") : "";
        // "door1, door2" yields "door1" and "door2" after trimming. A name with no entity in
        // PolygonMap.entityMap is skipped.
        for (String targetName : targets.split(",")) {
            Entity target = PolygonMap.entityMap.get(targetName.trim());
            if (target == null) {
                continue;
            }
            // All attributes are walked again for each target, so every target receives every
            // change.
            Iterator<String> keys = mapInfo.attributes.keys();
            while (keys.moveNext()) {
                String key = keys.current();
                if (key.startsWith(PREFIX)) {
                    // The prefix is cut off, so the attribute "switch.open" reaches the target as
                    // the key "open".
                    apply(target, key.substring(PREFIX.length()), mapInfo.attributes.get(key));
                }
            }
        }
    }

    public void apply(Entity target, String key, String value) {
        float number;
        try {
            // "2.5" goes to handleSwitchNumber as 2.5, and "red" goes to handleSwitchString.
            // Java's parser also takes forms such as "NaN" or "1f" as numbers.
            number = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            target.handleSwitchString(this, key, value);
            return;
        }
        target.handleSwitchNumber(this, key, number);
    }

    @Override
    public void onChildAdded(int message, Entity sender) {
        if (message == TOUCHED) {
            activate();
        }
    }

    @Override
    public void onReset() {
        // Clearing the flag lets a once-only switch fire again after a reset.
        activated = false;
    }
}
