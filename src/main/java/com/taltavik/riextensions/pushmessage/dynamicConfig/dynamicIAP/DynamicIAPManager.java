/*
 * initialize resets all shared state and rebuilds the product table from two JSON objects, IAP
 * parameters first, then the subscription pack. isReady is false during the rebuild and becomes
 * true at the end; hasError copies assetLoadFailed, which asset loading such as DynamicShopPallete
 * may set while products are built. Each product is reported to the dynamic config listener as
 * soon as it is stored.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.DynamicPanels.DictionaryKeyValueTypedConcurrent;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPallete;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The IAP packs the server sent: each entry of the IAP parameters (and of the subscription pack)
 * that has "attributes" is a product, keyed by its store id, and handed to the game's dynamic
 * config listener. Their files are kept under storagePath.
 */
public class DynamicIAPManager {
    public static String storagePath;
    public static DictionaryKeyValueTypedConcurrent<Object, DynamicIAPProduct> products;
    public static DictionaryKeyValue shopAssets = new DictionaryKeyValue();
    public static DynamicShopPallete activeConfig;
    public static boolean assetLoadFailed;
    public static boolean hasError;
    public static boolean isReady;
    public static boolean isDirectPurchase;

    public static void log(String message) {
        Debug.log("<<DynamicIAP>> " + message);
    }

    public static DynamicShopPallete getActiveConfig() {
        return activeConfig;
    }

    public static void initialize(JSONObject iapParams, JSONObject subPack) {
        // Cleared first; it becomes true only after both packs have been added.
        isReady = false;
        assetLoadFailed = false;
        storagePath = DynamicConfigManager.getAssetDir("dynamiciap");
        products = new DictionaryKeyValueTypedConcurrent<>();
        shopAssets = new DictionaryKeyValue();
        // isDirectPurchase keeps its earlier value when iapParams is null.
        if (iapParams != null)
            isDirectPurchase = iapParams.optBoolean("directPurchase");
        addProducts(iapParams, false);
        addProducts(subPack, true);
        // Read only after both packs are built, since their constructors may set assetLoadFailed
        // during the two calls above.
        hasError = assetLoadFailed;
        isReady = true;
    }

    /**
     * Skips null params, entries whose value is not an object, and objects without "attributes";
     * the JSON key becomes the product's store id.
     */
    public static void addProducts(JSONObject params, boolean subscription) {
        if (params == null)
            return;
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String productId = keys.next();
            JSONObject productData = params.optJSONObject(productId);
            if (productData == null || !productData.has("attributes"))
                continue;
            DynamicIAPProduct product = new DynamicIAPProduct(productData, productId);
            // Set after the constructor has run, overriding whatever display type it chose.
            if (subscription)
                product.displayType = DynamicIAPProduct.DisplayType.SUBSCRIPTION;
            products.put(productId, product);
            // the game keeps a client per product (its popups, the shop's palettes)
            if (DynamicConfigManager.dynamicListener != null)
                DynamicConfigManager.dynamicListener.onProductUpdated(product, true);
        }
    }
}
