/*
 * Holds one level's data read from a JSON resource entry, and decides whether the player's loadout
 * is too weak to play. load builds a Level, populate fills it from the JsonValue, and then
 * unlocked is taken from LevelInfo's lock state, or forced true when ads are disabled. The static
 * needsUpgrade checks the equipped guns and equipment. It uses the game mode's requirements, or
 * upgrade status, or the current level's requirements, depending on the game mode. setUnlocked is
 * ignored for fixed levels.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.shop.InformationCenter;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import org.json.JSONObject;

public class Level {

    public static int levelCounter = 0;
    public enum MODE {
        NORMAL
    }

    public String name;
    public String areaId;
    public String displayName;
    public String world;
    public int rank;
    public int difficulty = 1;
    public int area;
    public String theme;
    public String background;
    public String sound;
    public String mission;
    public MODE mode;
    public String label;
    public String extraInfo;
    public String note;
    public int levelIndex;
    public boolean premium;
    public boolean isBonusMission;
    public boolean fixed;
    public boolean unlocked;
    public int scores[] = new int[4];
    public boolean completed;
    public String displayTitle;
    public String tag;
    public String icon;


    public String resourcePath;

    public int requiredDamage;
    public int requiredFireRate;
    public int requiredAccuracy;

    public String startingPowerUp;

    /**
     * Null unless the resource entry has a "stats" key.
     */
    public JSONObject statsJson;
    public JSONObject configJson;
    public JSONObject saveJson;
    /** Set by LevelInfo.setCurrentLevel from Game.dynamicDifficultyConfig. */
    public JSONObject dynamicDifficultyConfig;

    public int id;
    public boolean showBossHud;
    public boolean hideProgressGauge;
    public boolean cinematic;
    /** The gun the level offers, as a shop item id. */
    public String gun;


    public Level(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    /**
     * getString without a default throws if "name", "displayName", "area" or "Mission" is missing.
     * Integer.parseInt throws if area or Mission is not an integer.
     */
    public static void populate(JsonValue resourceConfig, Level level) {

        level.name          = resourceConfig.getString("name");
        level.displayName  = resourceConfig.getString("displayName");
        // The world is always "1", so toString gives "1-" followed by the display name.
        level.world         = "1";
        level.areaId        = resourceConfig.getString("area");
        level.area          = Integer.parseInt(level.areaId);
        level.mission       = resourceConfig.getString("Mission");

        level.mode          = MODE.NORMAL;

        // A mission that is a multiple of 5 is a bonus mission: "5" and "10" give true, "3" gives
        // false.
        level.isBonusMission = (Integer.parseInt(level.mission) % 5)==0;
        // Runs once name, area and mission are set, and receives the whole level.
        level.resourcePath = LevelInfo.getResourcePath(level);
        level.displayTitle = level.displayName;

        if(resourceConfig.has("startingPowerUp")) {
            level.startingPowerUp = resourceConfig.getString("startingPowerUp");
        }
        // The id defaults to 1001 + levelIndex, so index 0 gives 1001 and index 4 gives 1005.
        level.id = resourceConfig.getInt("id", 1001 + level.levelIndex);
        level.showBossHud = resourceConfig.getBoolean("showBossHud", false);
        level.hideProgressGauge = resourceConfig.getBoolean("hideProgressGauge", false);
        level.cinematic = resourceConfig.getBoolean("cinematic", false);
        level.premium = resourceConfig.getBoolean("premium", false);
        level.gun = resourceConfig.getString("gun", null);
        level.sound = resourceConfig.getString("sound", null);
        level.note = resourceConfig.getString("note", null);
        if (resourceConfig.has("stats")) {
            // Converts the libGDX JsonValue into an org.json JSONObject by round-tripping it
            // through JSON text.
            level.statsJson = new JSONObject(resourceConfig.get("stats").toJson(JsonWriter.OutputType.json));
        }
    }

    public static Level load(int index,JsonValue resourceConfig){

        Level level = new Level(index);
        Level.populate(resourceConfig, level);

        level.unlocked  = !LevelInfo.isLocked(level.levelIndex);

        // With ads disabled every level is unlocked. The field is written directly, so this also
        // applies to fixed levels.
        if(!Game.adsEnabled)
        {
            level.unlocked =true;
        }

        if ( level.getAreaId().equalsIgnoreCase("2") && level.getMission().equalsIgnoreCase("5") )
        {

        }
        else if ( level.getAreaId().equalsIgnoreCase("3") && level.getMission().equalsIgnoreCase("1") )
        {

        }



        return level;
    }
    /**
     * Returns true when no first primary gun is equipped. Otherwise the game mode decides the
     * branch in order: modes 1004 and 1008 compare item power with the mode's requirements;
     * checkUpgradeStatus compares upgrade status strings; and otherwise the current level's
     * requirements are used. An item needs an upgrade when its power is at most the requirement /
     * 1.6. For example, a requiredDamage of 160 gives a threshold of 100, so power 100 needs an
     * upgrade and power 101 does not.
     */
    public static boolean needsUpgrade()
    {
        Level level = LevelInfo.getCurrentLevel();
        boolean needUpgrade = false;


        if ( GunSlotAndEquip.getPrimaryGun(0) == null )
        {
            return true;
        }
        // modes 1004 and 1008 take their requirements from the game mode instead of the level
        else if ( LevelInfo.gameMode.modeId ==  1004 || LevelInfo.gameMode.modeId ==  1008 )
        {


            // && binds tighter than ||, so the second primary gun counts only when its slot is
            // unlocked and a gun is equipped there.
            needUpgrade = InformationCenter.getItemPower(GunSlotAndEquip.getPrimaryGun(0).id)  <=  (LevelInfo.gameMode.requiredDamage / 1.6F)
                    ||  !InformationCenter.isLocked("secondPrimaryGunSlot")   && GunSlotAndEquip.getPrimaryGun(1) != null   && InformationCenter.getItemPower(GunSlotAndEquip.getPrimaryGun(1).id) <=   (LevelInfo.gameMode.requiredDamage / 1.6F)
                    ||  InformationCenter.getItemPower(GunSlotAndEquip.getSecondaryGun(0).id) <=   (LevelInfo.gameMode.requiredFireRate / 1.6F)
                    ||  InformationCenter.getItemPower(GunSlotAndEquip.getEquipmentId()) <=    (LevelInfo.gameMode.requiredAccuracy / 1.6F);

            return needUpgrade;

        }
        else if ( LevelInfo.gameMode.checkUpgradeStatus )
        {
            // Any item whose upgrade status is not "ok" triggers an upgrade.
            if ( !GunSlotAndEquip.getUpgradeStatus(GunSlotAndEquip.getPrimaryGun(0).id).equals("ok") )
            {
                needUpgrade = true;
            }
            else if (!InformationCenter.isLocked("secondPrimaryGunSlot") && GunSlotAndEquip.getPrimaryGun(1) != null && !GunSlotAndEquip.getUpgradeStatus(GunSlotAndEquip.getPrimaryGun(1).id).equals("ok") )
            {
                needUpgrade = true;
            }
            else if (!GunSlotAndEquip.getUpgradeStatus(GunSlotAndEquip.getSecondaryGun(0).id).equals("ok") )
            {
                needUpgrade = true;
            }
            else if (!GunSlotAndEquip.getUpgradeStatus(GunSlotAndEquip.getEquipmentId()).equals("ok") )
            {
                needUpgrade = true;
            }

            return needUpgrade;
        }
        else if ( level == null )
        {
            return false;
        }


        if ( InformationCenter.getItemPower( GunSlotAndEquip.getPrimaryGun(0).id )  <=  ( level.requiredDamage / 1.6F) )
        {
            needUpgrade = true;
        }
        else if ( !InformationCenter.isLocked("secondPrimaryGunSlot")    &&  GunSlotAndEquip.getPrimaryGun(1) != null   &&  InformationCenter.getItemPower( GunSlotAndEquip.getPrimaryGun(1).id )  <=  ( level.requiredDamage / 1.6F) )
        {
            needUpgrade = true;
        }
        else if ( InformationCenter.getItemPower( GunSlotAndEquip.getSecondaryGun(0).id ) <= ( level.requiredFireRate / 1.6F ) )
        {
            needUpgrade = true;
        }
        else if ( InformationCenter.getItemPower( GunSlotAndEquip.getEquipmentId() )  <=  ( level.requiredAccuracy / 1.6F ) )
        {
            needUpgrade = true;
        }



        return needUpgrade;

    }


    @Override
    public String toString() {

        return getWorld()+"-"+getDisplayName();
    }



    public String getAreaId() {
        return areaId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getWorld() {
        return world;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    public int getIndex() { return getLevelIndex(); }

    /** Levels are numbered from 1. */
    public int getLevelNumber() { return levelIndex + 1; }

    public int getId() { return id; }

    public String getLevelName() { return getName(); }

    /** The unlocked level index needed to play this level. */
    public int getRequiredLevel() { return getLevelIndex(); }

    public String getMission() {
        return mission;
    }

    public String getName() {
        return name;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getStartingPowerUp() {
        return startingPowerUp;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;

    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnlocked(boolean unlocked) {
        // A fixed level keeps its unlocked state against this setter.
        if(fixed) return;
        this.unlocked = unlocked;
    }


}
