/*
 * Builds boosters at the player's position from a synthetic map entry. Each factory method writes
 * name, position, scale and rotation as strings into an EntityMapInfo, replaces its entity data,
 * then picks the booster class by name. The static current holds the last booster made, and
 * activateCurrent later activates it. getDroneVariantParams reads current.name, so it must run
 * after current is assigned, as createDroneBooster does. Unknown names leave current null and
 * return null.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.sf2.activeAbilities.DroneBooster;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class Boosters {
    /**
     * Reset to null at the start of each factory call, so a failed lookup never leaves the
     * previous booster here.
     */
    public static BoosterParent current;

    /**
     * Names are matched in lower case, so "AirStrike" and "airstrike" both build an airstrike.
     * drone1 and drone2 hand off to createDroneBooster and return its result directly.
     */
    public static BoosterParent createBooster(String name){
        current = null;
        EntityMapInfo _mapInfo = new EntityMapInfo();

        // Only x and y are copied, so the booster starts where the player stands at the moment it
        // is made.
        Point position = ViewGameplay.playerQuery.getPlayer().position;
        float x = position.x, y = position.y;

        int type, zOrder = 9;

        float scaleX = 1.0f, scaleY = 1.0f;
        int angle = 270;

        DictionaryKeyValue<String, String> properties = new DictionaryKeyValue<>();
        // getUniqueNumber keeps each booster's name distinct. getDroneVariantParams later copies a
        // drone's own name into its parent parameter.
        properties.put("name", "BoosterVariant_" + name + "_" + PlatformService.getUniqueNumber());
        // Worked example: a player at (120.5, 300.0) gives "(120.5, 300.0 , 9.0)", the int zOrder
        // 9 followed by ".0".
        properties.put("position", "(" + x + ", " + y + " , " + zOrder + ".0)");
        properties.put("type", "gameObject");
        properties.put("mapPath", EntityMapInfo.mapPath);
        properties.put("scale", "(" + scaleX + ", " + scaleY + ", " + 1.0f + ")");
        properties.put("rotation", "(0, 0, " + angle + ")");

        // initialize parses these strings. entityData is assigned only afterwards, so it replaces
        // whatever that field held.
        _mapInfo.initialize(PolygonMap.getInstance(), properties);

        DictionaryKeyValue<String, String> dictionaryKeyValue = new DictionaryKeyValue<>();
        dictionaryKeyValue.put("enableButton", "true");

        // With only enableButton present, a booster reading entityData through getOrDefault, as
        // AirstrikeBooster does, falls back to its config.
        _mapInfo.entityData = dictionaryKeyValue;
        switch (name.toLowerCase()) {

            // Each booster kind has its own type id: 101010 airstrike, 202020 magnet, 303030
            // shield, 404040 laser.
            case "airstrike":
                type = 101010;
                current = new AirstrikeBooster(type, _mapInfo);
                break;
            case "magnet":
                type = 202020;
                current = new MagnetBooster(type, _mapInfo);
                break;
            case "shield":
                type = 303030;
                current = new ShieldBooster(type, _mapInfo);
                break;
            case "laser":
                type = 404040;
                current = new LaserBooster(type,_mapInfo);
                break;
            // the drone booster's pair: the left and the right machine gun drone (they read their
            // offsets from Drone.csv)
            case "drone1":
                return createDroneBooster("machineGunDroneLeft", 0, 0);
            case "drone2":
                return createDroneBooster("machineGunDroneRight", 0, 0);
        }
        // Null for any name not listed above.
        return current;
    }
    /**
     * Returns string parameters for a drone variant, with both sides of a pair sharing one set; an
     * unknown variant returns null. The values stay strings for the drone to parse.
     */
    public static DictionaryKeyValue<String, String> getDroneVariantParams(String variant){
        DictionaryKeyValue<String, String> params = new DictionaryKeyValue<>();
        switch (variant){
            case "machineGunDroneRight":
            case "machineGunDroneLeft":
                // current must already be the drone being built, so this is called only after it
                // is assigned.
                params.put("parent",current.name);
                params.put("activate","true");
                params.put("angleRange","90");
                params.put("animation","playerBulletMGDrone");
                params.put("bulletDamage","0.3");
                params.put("bulletSpeedRange","35");
                params.put("isAdditiveAnim","false");
                params.put("parentBone","shoot");
                params.put("playerBullets","true");
                params.put("spawnInterval","0.1");
                params.put("simultaneousBullets","2");
                params.put("offsetXGap","30");
                params.put("offsetXNoOfBullets","2");
                return params;

            // Targeting drones add a 3 s activation timer, aim at the nearest enemy and cap
            // bullets at 5.
            case "targetingDroneLeft":
            case "targetingDroneRight":
                params.put("parent",current.name);
                params.put("activate","true");
                params.put("activationTimer","3");
                params.put("angleRange","90");
                params.put("animation","missileTargetingDrone");
                params.put("bulletDamage","5");
                params.put("bulletSpeedRange","20");
                params.put("isAdditiveAnim","false");
                params.put("parentBone","shoot");
                params.put("playerBullets","true");
                params.put("spawnInterval","0.2");
                params.put("simultaneousBullets","1");

                params.put("targetNearestEnemy","true");
                params.put("maxNoOfBullets","5");

                return params;

            // Chaser drones fire 3 bullets every 5 s over an angle list and set isChaser.
            case "chaserDroneLeft":
            case "chaserDroneRight":
                params.put("parent",current.name);
                params.put("activate","true");
                params.put("angleRange","80,90,100");
                params.put("animation","missileChaserDrone");
                params.put("bulletDamage","2");
                params.put("bulletSpeedRange","15");
                params.put("isAdditiveAnim","false");
                params.put("parentBone","shoot");
                params.put("playerBullets","true");
                params.put("spawnInterval","5");
                params.put("simultaneousBullets","3");

                params.put("isChaser","true");

                return params;

            case "laserDroneLeft":
            case "laserDroneRight":
                // Laser drones carry no activate key and spawn no simultaneous bullets. Instead
                // spawnLaser gives a beam of length 2200 that does not rotate with the shoot bone.
                params.put("parent",current.name);
                params.put("angleRange","90");
                params.put("animation","laserBeam");
                params.put("bulletDamage","0.05");
                params.put("bulletSpeedRange","30");
                params.put("isAdditiveAnim","false");
                params.put("parentBone","shoot");
                params.put("playerBullets","true");
                params.put("spawnInterval","0.1");
                params.put("simultaneousBullets","0");

                params.put("spawnLaser","true");
                params.put("laserLenght","2200");
                params.put("dontRotateWithParentBone","true");
               return params;

        }
        return null;
    }

    /**
     * Builds one drone of the named variant at the player's position and stores the offsets as
     * strings under Left or Right keys, e.g. 0 becomes "0.0". The drone is constructed, assigned
     * to current, given its variant params and then launched. This order matters because setParams
     * reads current.
     */
    public static DroneBooster createDroneBooster(String name, float offsetX, float offsetY){
        current = null;
        EntityMapInfo _mapInfo = new EntityMapInfo();

        Point position = ViewGameplay.playerQuery.getPlayer().position;
        float x = position.x, y = position.y;

        int zOrder = 9;

        float scaleX = 1.0f, scaleY = 1.0f;
        int angle = 270;

        DictionaryKeyValue<String, String> properties = new DictionaryKeyValue<>();
        properties.put("name", "BoosterVariant_" + name + "_" + PlatformService.getUniqueNumber());
        properties.put("position", "(" + x + ", " + y + " , " + zOrder + ".0)");
        properties.put("type", "gameObject");
        properties.put("mapPath", EntityMapInfo.mapPath);
        properties.put("scale", "(" + scaleX + ", " + scaleY + ", " + 1.0f + ")");
        properties.put("rotation", "(0, 0, " + angle + ")");

        _mapInfo.initialize(PolygonMap.getInstance(), properties);

        // A fresh empty map, so the drone sees only the two offset keys written below.
        _mapInfo.entityData = new DictionaryKeyValue<>();

        // right-side drones use type 606060, left-side drones 505050
        switch (name) {

            case "machineGunDroneRight":
                _mapInfo.entityData.put("RightOffsetX",""+offsetX);
                _mapInfo.entityData.put("RightOffsetY",""+offsetY);

                current = new DroneBooster(606060, _mapInfo,name);
                ((DroneBooster) current).setParams(current,getDroneVariantParams(name));
                ((DroneBooster) current).launch();

                break;
            case "machineGunDroneLeft":
                _mapInfo.entityData.put("LeftOffsetX",""+offsetX);
                _mapInfo.entityData.put("LeftOffsetY",""+offsetY);

                current = new DroneBooster(505050,_mapInfo,name);
                ((DroneBooster) current).setParams(current,getDroneVariantParams(name));
                ((DroneBooster) current).launch();
                break;

            case "chaserDroneLeft":
                _mapInfo.entityData.put("LeftOffsetX",""+offsetX);
                _mapInfo.entityData.put("LeftOffsetY",""+offsetY);

                current = new DroneBooster(505050, _mapInfo,name);
                ((DroneBooster) current).setParams(current,getDroneVariantParams(name));
                ((DroneBooster) current).launch();
                break;
            case "chaserDroneRight":
                _mapInfo.entityData.put("RightOffsetX",""+offsetX);
                _mapInfo.entityData.put("RightOffsetY",""+offsetY);

                current = new DroneBooster(606060, _mapInfo,name);
                ((DroneBooster) current).setParams(current,getDroneVariantParams(name));
                ((DroneBooster) current).launch();
                break;

            case "laserDroneLeft":
                _mapInfo.entityData.put("LeftOffsetX",""+offsetX);
                _mapInfo.entityData.put("LeftOffsetY",""+offsetY);

                // Laser drones set their scale to 1 before receiving params.
                current = new DroneBooster(505050, _mapInfo,name);
                ((DroneBooster) current).setScale(1);
                ((DroneBooster) current).setParams(current,getDroneVariantParams(name));
                ((DroneBooster) current).launch();
                break;
            case "laserDroneRight":
                _mapInfo.entityData.put("RightOffsetX",""+offsetX);
                _mapInfo.entityData.put("RightOffsetY",""+offsetY);

                current = new DroneBooster(606060, _mapInfo,name);
                ((DroneBooster) current).setScale(1);
                ((DroneBooster) current).setParams(current,getDroneVariantParams(name));
                ((DroneBooster) current).launch();
                break;

            case "targetingDroneLeft":
                _mapInfo.entityData.put("LeftOffsetX",""+offsetX);
                _mapInfo.entityData.put("LeftOffsetY",""+offsetY);

                current = new DroneBooster(505050, _mapInfo,name);
                ((DroneBooster) current).setParams(current,getDroneVariantParams(name));
                ((DroneBooster) current).launch();
                break;
            case "targetingDroneRight":
                _mapInfo.entityData.put("RightOffsetX",""+offsetX);
                _mapInfo.entityData.put("RightOffsetY",""+offsetY);

                current = new DroneBooster(606060, _mapInfo,name);
                ((DroneBooster) current).setParams(current,getDroneVariantParams(name));
                ((DroneBooster) current).launch();
                break;

        }
        // Null for an unknown variant name, since current was reset at the start.
        return (DroneBooster) current;
    }

    /**
     * Does nothing when the last factory call found no booster.
     */
    public static void activateCurrent() {
        if(current != null)
            current.activate();
    }
}
