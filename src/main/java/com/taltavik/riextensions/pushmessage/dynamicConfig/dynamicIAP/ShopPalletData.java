/*
 * Builds fixed file paths without fetching or checking the files, records them with the scale,
 * animation names and frame count, then stores the assets in DynamicIAPManager.shopAssets.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.BackgroundSpineAssets;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A shop palette's background skeleton, fetched into shopPallet/<shopId>: registers its files
 * in DynamicIAPManager.shopAssets under its "shopCategory" (the shop id when absent).
 */
public class ShopPalletData {
    public final BackgroundSpineAssets assets = new BackgroundSpineAssets();

    public ShopPalletData(String storagePath, String shopId, JSONObject data) {
        // For example storagePath "/data/x" and shop id "gems" give /data/x/shopPallet/gems/.
        String dir = storagePath + "/shopPallet/" + shopId + "/";
        // as the shop screen reads them: the atlas, the JSON skeleton, else the binary one
        assets.skeletonFile = new File(dir + "skeleton.atlas");
        assets.textureFile = new File(dir + "skeleton.json");
        assets.atlasFile = new File(dir + "skeleton.skel");
        assets.scale = (float) data.optDouble("scale", 1);
        JSONArray animations = data.optJSONArray("animations");
        // none named: the shop plays its "idle" (DynamicPackScreen.refreshAnimation)
        if (animations != null) {
            assets.animationNames = new String[animations.length()];
            for (int i = 0; i < assets.animationNames.length; i++)
                assets.animationNames[i] = animations.optString(i);
        }
        // A missing frameCount gives 0.
        assets.frameCount = data.optInt("frameCount");
        // Keyed by shopCategory when present, so several shop ids may use one key.
        DynamicIAPManager.shopAssets.put(data.optString("shopCategory", shopId), assets);
    }
}
