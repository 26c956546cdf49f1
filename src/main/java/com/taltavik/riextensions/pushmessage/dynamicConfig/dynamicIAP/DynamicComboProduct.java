/*
 * Read once from JSON in the constructor, which then calls refresh, so a purchase billing already
 * knows is attached at once. refresh may be called again to pick up newer purchases, and it never
 * clears purchase. isPurchased also accepts a flag kept in Storage, so a product can count as
 * bought without a purchase record.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.billing.InAppBillingImpl;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One product of a combo popup (an entry of its "sku_meta"): its store id, the id the popup's
 * buttons use (refId), the bone its price is drawn on, what it grants and whether it is bought.
 */
public class DynamicComboProduct {
    public String parentProductId;
    public String productId;
    public String refId;
    public String boneName;
    public float fontScale;
    public String currency = "";
    public String price = "";
    public boolean consumable;
    public DynamicIAPProduct.ActionType actionType = DynamicIAPProduct.ActionType.NONE;
    public DictionaryKeyValue outputIds = new DictionaryKeyValue();
    public IAPPurchase purchase;

    public DynamicComboProduct(JSONObject data, String parentProductId) {
        this.parentProductId = parentProductId;
        productId = data.optString("productId");
        // refId falls back to productId when the entry has none; a missing fontScale gives 1.
        refId = data.optString("refId", productId);
        boneName = data.optString("boneName");
        fontScale = (float) data.optDouble("fontScale", 1);
        currency = data.optString("currency", "");
        price = data.optString("price", "");
        consumable = data.optBoolean("consumable");
        // Only "shop", in any letter case, selects SHOP; any other text, or none, leaves NONE.
        if (data.optString("actionType").equalsIgnoreCase("shop"))
            actionType = DynamicIAPProduct.ActionType.SHOP;
        JSONArray outputs = data.optJSONArray("output_ids");
        for (int i = 0; outputs != null && i < outputs.length(); i++) {
            // Each entry is "key|value"; for example "coins|500" maps coins to 500. Entries
            // without a bar are skipped, and text after a second bar is dropped.
            String[] ids = outputs.optString(i).split("\\|");
            if (ids.length > 1)
                outputIds.put(ids[0], ids[1]);
        }
        refresh();
    }

    public boolean isPurchased() {
        // The stored flag must be exactly "true", under "Dynamic_" plus the store id, for example
        // Dynamic_pack1.
        return purchase != null || Storage.getString("Dynamic_" + productId, "false").equals("true");
    }

    /**
     * Takes up the purchase of this product that billing holds, if any.
     */
    public void refresh() {
        // Replaces purchase only when billing holds one for this id; otherwise the earlier value,
        // possibly null, stays.
        if (InAppBillingImpl.getVerifiedPurchases() != null && InAppBillingImpl.getVerifiedPurchases().get(productId) != null)
            purchase = InAppBillingImpl.getVerifiedPurchases().get(productId);
    }
}
