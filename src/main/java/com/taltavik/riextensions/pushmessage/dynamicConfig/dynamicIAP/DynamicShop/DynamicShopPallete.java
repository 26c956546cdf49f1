/*
 * Building one has side effects: missing files are fetched inside the constructor, a failed fetch
 * sets DynamicIAPManager.assetLoadFailed, and the new palette replaces activeConfig. storagePath
 * must already be set, since it forms the folder path.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The spine skeleton a product brings for the game's shop palette ("dynamicShopPallete"): its
 * "files" are fetched into dynamicShopPalleteSpine under the dynamic IAP storage, and the
 * palette becomes the active one. It names the bone it is placed on, its scale and the
 * animations of its button states.
 */
public class DynamicShopPallete {
    public final Assets assets = new Assets();
    public String boneName, normalAnimName, pressAnimName, purchasedAnimName;
    public float scale;

    public static class Assets {
        public File spineFile, atlasFile, binaryFile, jsonFile;
    }

    public DynamicShopPallete(JSONObject data) {
        boneName = data.optString("boneName");
        normalAnimName = data.optString("normalAnimName");
        pressAnimName = data.optString("pressAnimName");
        // purchasedAnimName alone is null when absent; the other names become empty strings.
        purchasedAnimName = data.optString("purchasedAnimName", null);
        scale = (float) data.optDouble("scale", 1);
        String dir = DynamicIAPManager.storagePath + "/dynamicShopPalleteSpine/";
        JSONArray files = data.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            String link = files.optString(i);
            // Files are stored flat by their last path segment, for example "a/b/shop.atlas"
            // becomes dynamicShopPalleteSpine/shop.atlas, so two links ending in the same name
            // share one file.
            String path = dir + link.substring(link.lastIndexOf('/') + 1);
            // A file already on disk is never fetched again.
            if (!new File(path).exists()) {
                // Links starting with "assets/" are copied from the app's bundled assets; all
                // others are downloaded.
                boolean fetched = link.startsWith("assets/") ? Utility.copyFileFromAssets2(link, path) : Utility.downloadFileFromServer2(link, path);
                if (!fetched)
                    DynamicIAPManager.assetLoadFailed = true;
            }
            // The type follows the extension; a .skel or .json also becomes spineFile, so the
            // later one in the list wins, and other files are fetched but not recorded.
            if (path.endsWith(".atlas"))
                assets.atlasFile = new File(path);
            else if (path.endsWith(".skel"))
                assets.binaryFile = assets.spineFile = new File(path);
            else if (path.endsWith(".json"))
                assets.jsonFile = assets.spineFile = new File(path);
        }
        DynamicIAPManager.activeConfig = this;
    }
}
