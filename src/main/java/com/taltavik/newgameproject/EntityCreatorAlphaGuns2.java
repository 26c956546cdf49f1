/*
 * Turns one map entry into a game object. createEntity reads the entry's numeric "type" and passes
 * the EntityMapInfo to the matching constructor. Players go through createPlayer, and enemies get
 * their skeleton from the getSkeleton cache, so each skeleton path is read once per creator. The
 * static add helpers place objects spawned during play either straight into the PolygonMap or into
 * a CustomBulletManager.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Makes the entities of a level map (PolygonMap.load) by their "type" attribute, the type id of
 * the class: 100 a player ("entityKind" 19, 21, 22 or 85 a tank, 51 or 52 a submarine, 41 or 92
 * an aircraft, "aiControlled" true for one that flies itself, else the character; "facing" 1 or
 * -1), 432 an enemy (its skeleton at the path in
 * "skeleton"), 353 a bullet spawner, 112 a power-up, 350 a bomb site, 111 a reward basket, 351 a
 * parachute, 9992 a switch, 601 a music node, 700 a wave. It also adds what the game makes
 * during play to the map.
 */
public class EntityCreatorAlphaGuns2 {
    /** Skeletons read once per map, by path. */
    public DictionaryKeyValue<String, SkeletonResources> skeletons = new DictionaryKeyValue<>();

    public Entity createEntity(PolygonMap map, EntityMapInfo info) {
        // A missing "type" becomes -1 and falls to the default, so the caller gets null and has to
        // skip that entry; a non-numeric value makes parseInt throw NumberFormatException.
        switch (Integer.parseInt(info.attributes.getOrDefault("type", "-1"))) {
            case 100:
                return createPlayer(info);
            case ScoreManager.ENEMY_TYPE:
                // The skeleton is looked up by the "skeleton" path, so enemies that share a path
                // share one SkeletonResources instance.
                return new EnemyCustomAnim(getSkeleton(info.attributes.get("skeleton")), info);
            case 353:
                return new BulletSpawner(info);
            case 112:
                return new PowerUps(info);
            case 350:
                return new BombSite(info);
            case 111:
                return new RewardBasket(111, info);
            case 351:
                return new Parachute(info);
            case Switch_v2.SWITCH_TYPE:
                return new Switch_v2(info);
            case 601:
                return new MusicNode(info);
            case 700:
                return new Wave(info);
            default:
                return null;
        }
    }

    public Entity createPlayer(EntityMapInfo info) {
        // A missing "entityKind" becomes 0 and a missing "facing" becomes 1; kind 0 matches no
        // case, so a plain Player is made.
        int kind = Integer.parseInt(info.attributes.getOrDefault("entityKind", "0"));
        int facing = Integer.parseInt(info.attributes.getOrDefault("facing", "1"));
        Player ride;
        switch (kind) {
            case 19:
            case 21:
            case 22:
            case 85:
                // Only the tank constructor receives the info itself; the submarine and the
                // aircraft get it later through setupFromMap.
                ride = new PlayerTank(kind, facing, new BulletData(), info);
                break;
            case 51:
            case 52:
                ride = new PlayerSubmarine(kind, facing, new BulletData());
                break;
            case 41:
            case 92:
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text gives false.
                ride = new PlayerAircraft(kind, facing, new BulletData(), Boolean.parseBoolean(info.attributes.getOrDefault("aiControlled", "false")));
                break;
            default:
                // The plain Player returns here and skips the name copy and the setupFromMap call
                // that the three rides get below; it is also not given facing.
                return new Player(kind, new BulletData(), info);
        }
        ride.name = info.name;
        ride.setupFromMap(info, true);
        return ride;
    }

    public SkeletonResources getSkeleton(String path) {
        // A cache lookup. On a miss the skeleton is built at scale 1.0 and stored under the same
        // path, so later calls with that path get the same instance for as long as this creator
        // lives.
        SkeletonResources resources = skeletons.get(path);
        if (resources == null) {
            resources = new SkeletonResources(path, 1.0f);
            skeletons.put(path, resources);
        }
        return resources;
    }

    /** An entity made during play joins the map like the map's own. */
    public static void addToList(PolygonMap map, Entity entity, String name, DictionaryKeyValue<String, String> attributes) {
        map.addEntity(entity);
    }

    /** An enemy's custom bullet: its manager keeps it and adds it to the map. */
    public static void addElementToCustomBulletList(CustomBulletManager manager, CustomBullet bullet, String name) {
        manager.add(bullet);
    }

    /** A custom bullet turned to the player's side is a plain map object. */
    public static void addToPlayerCustomBulletList(PolygonMap map, CustomBullet bullet, String name) {
        map.addEntity(bullet);
    }
}
