/*
 * Only builds paths: all three files share one base name, and nothing here checks which of them
 * exist.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import java.io.File;

import org.json.JSONObject;

/**
 * A skeleton shown on a bone of a product's popup: its files in the product's asset folder
 * ("skeleton" names them, the bone by default), the animation it plays and its scales.
 */
public class SkeletonToAttachInfo {
    public String boneName;
    public File atlasFile, jsonFile, skelFile;
    public float importScale, scale;
    public String animation;

    public SkeletonToAttachInfo(String assetId, String placementBone, JSONObject data) {
        boneName = placementBone;
        String name = data.optString("skeleton", placementBone);
        // For example assetId "p1" and bone "hat" with no "skeleton" give
        // <storagePath>/p1/hat.atlas, hat.json and hat.skel.
        String base = DynamicIAPManager.storagePath + "/" + assetId + "/" + name;
        atlasFile = new File(base + ".atlas");
        jsonFile = new File(base + ".json");
        skelFile = new File(base + ".skel");
        importScale = (float) data.optDouble("importScale", 1);
        scale = (float) data.optDouble("scale", 1);
        // animation is null when absent; both scales default to 1.
        animation = data.optString("animation", null);
    }
}
