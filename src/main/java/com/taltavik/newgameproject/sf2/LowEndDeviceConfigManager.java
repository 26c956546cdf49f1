/*
 * Decides from remote config whether the device counts as low-end and exposes an asset scale
 * factor keyed by name. initLists builds the default allow and exclude name lists and resets to
 * inactive at scale 1. It must run before the lookups or applyConfig, because they read those
 * lists. applyConfig reads the lowEndConfigs JSON and takes the first entry whose RAM range
 * contains the device's total memory. That entry switches low-end mode on with its packerScale and
 * adds any extra excluded names. getScale then returns 1 for excluded names or when inactive, and
 * otherwise returns the low-end scale.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowEndDeviceConfigManager {

    public static ArrayList<String> lowEndAllowList;
    public static ArrayList<String> excludeList;
    /**
     * initLists overwrites this starting value with 1.0.
     */
    public static float lowEndScale = 0.75f;
    public static boolean lowEndActive;

    /**
     * While low-end mode is off every name is disallowed; the allow list is consulted only when
     * active.
     */
    public static boolean isAllowed(String name) {
        if (!lowEndActive) return false;
        return lowEndAllowList.contains(name);
    }
    /**
     * Appends names that are not already present; an entry that cannot be read as a string is
     * printed and skipped. excludeList must already exist.
     */
    public static void loadExcludeList(JSONArray excludeListArray){
        for (int i = 0; i < excludeListArray.length(); i++) {
            try {
                if (!excludeList.contains(excludeListArray.getString(i))) {
                    excludeList.add(excludeListArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports every name as excluded while inactive, which makes getScale return 1.0.
     */
    public static boolean isExcluded(String name) {
        if (!lowEndActive) return true;
        return excludeList.contains(name);
    }

    public static void initLists() {
        lowEndAllowList = new ArrayList<>();
        excludeList = new ArrayList<>();

        lowEndAllowList.add("baseRipple1");
        lowEndAllowList.add("baseRipple2");

        lowEndAllowList.add("beachIsland1");
        lowEndAllowList.add("beachIsland2");
        lowEndAllowList.add("beachIsland3");

        lowEndAllowList.add("island1");
        lowEndAllowList.add("island2");
        lowEndAllowList.add("island3");
        lowEndAllowList.add("island4");

        lowEndAllowList.add("islandCity1");
        lowEndAllowList.add("islandCity2");
        lowEndAllowList.add("islandCity3");
        lowEndAllowList.add("islandCity4");

        lowEndAllowList.add("lavaIsland1");
        lowEndAllowList.add("lavaIsland2");
        lowEndAllowList.add("lavaIsland3");
        lowEndAllowList.add("lavaIsland4");
        lowEndAllowList.add("lavaIsland5");
        lowEndAllowList.add("lavaIsland6");
        lowEndAllowList.add("lavaIsland7");

        lowEndAllowList.add("smokeLight");
        lowEndAllowList.add("smoke");
        lowEndAllowList.add("smokeFactory");

        lowEndAllowList.add("darkFactory1");
        lowEndAllowList.add("darkFactory2");
        lowEndAllowList.add("darkFactory3");
        lowEndAllowList.add("darkFactory4");

        lowEndAllowList.add("pedestal");

        //Exclude List
        excludeList.add("enemyShipBig");
        excludeList.add("shipBoss");

        // Resets mode and scale, so calling initLists after applyConfig discards the remote
        // result.
        lowEndActive = false;
        lowEndScale = 1.0f;

        onDefaultsApplied();
    }

    public static void initialize() {
        initLists();
    }

    /**
     * With low-end active at scale 0.6, "shipBoss" gets 1.0 and "island1" gets 0.6; while
     * inactive, every name gets 1.0.
     */
    public static float getScale(String name) {
        if (isExcluded(name)) return 1.0f;
        return getCurrentScale();
    }

    public static float getCurrentScale() {
        return lowEndActive ? lowEndScale : 1.0f;
    }

    public static void onDefaultsApplied() {
        // Intentionally empty.
    }

    public static class DeviceRamKey {

        public float minRam;
        public float maxRam;

        public DeviceRamKey(float minRam, float maxRam) {
            this.minRam = minRam;
            this.maxRam = maxRam;
        }

        /**
         * Both bounds are inclusive: range 2 to 4 matches 2.0, 3.5 and 4.0 but not 4.1.
         */
        public boolean matches(float devicceRam) {
            // -999 marks a range without a lower bound
            if (minRam == -999) {
                return devicceRam <= maxRam;
            }
            return devicceRam >= minRam && devicceRam <= maxRam;
        }
    }

    public static void applyConfig() {
        try {
            String configString = RemoteConfigManager.getConfigString("lowEndConfigs");
            JSONArray configs = new JSONObject(configString).getJSONArray("lowEndConfigs");

            for (int i = 0; i < configs.length(); i++) {
                JSONObject configObj = configs.getJSONObject(i);

                // The split happens only at hyphens that have a character before them, so a
                // leading minus stays with the first number: "-999-2" gives -999 and 2, and "2-4"
                // gives 2 and 4.
                String[] rangeParts = configObj.getString("ramRange").split("(?<=.)-");
                DeviceRamKey ramKey = new DeviceRamKey(
                        Float.parseFloat(rangeParts[0]),
                        Float.parseFloat(rangeParts[1])
                );

                // The first matching entry wins and the loop stops.
                if (ramKey.matches(GameGDX.instance.application.getTotalMemoryGb())) {
                    lowEndActive = true;
                    // If this parse or any later read throws, the catch below turns low-end mode
                    // off and resets the scale to 1.
                    lowEndScale = Float.parseFloat(configObj.getString("packerScale"));
                    if(configObj.has("excludeList"))
                        loadExcludeList(configObj.getJSONArray("excludeList"));
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing or malformed remote string, falls back to inactive
            // at scale 1.
            onDefaultsApplied();
            lowEndActive = false;
            lowEndScale = 1.0f;
        }
    }
}
