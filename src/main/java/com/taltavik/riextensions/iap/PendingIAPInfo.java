/*
 * A pending-purchase record saved to Storage as "productId|isSubscription|extras" with spaces
 * removed, and read back by parse. One constructor creates a fresh record before a purchase. The
 * other rebuilds one from the stored text together with the verified IAPPurchase it belongs to.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class PendingIAPInfo {
    public String productId;
    public boolean isSubscription;
    public IAPPurchase purchase;
    public DictionaryKeyValue extras;

    public PendingIAPInfo(String productId, boolean isSubscription, DictionaryKeyValue extras) {
        this.productId = productId;
        this.isSubscription = isSubscription;
        this.extras = extras;
    }

    /**
     * productId is first taken from the purchase and then overwritten by the stored one.
     * Exceptions are only printed, so the object may be left half filled.
     */
    public PendingIAPInfo(IAPPurchase iapPurchase, String data) {
        try {
            purchase = iapPurchase;
            productId = iapPurchase.productId;
            parse(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, "gems|true|{src=shop,slot=2}" gives productId "gems", isSubscription true and
     * extras src to "shop" and slot to "2". With fewer than three "|" parts, no field changes. Any
     * second part other than "true", ignoring case, reads as false.
     */
    public void parse(String str) {
        String split[] = str.split("\\|");
        if (split.length >= 3) {
            productId = split[0];
            isSubscription = Boolean.parseBoolean(split[1]);

            String temp = split[2].replace("{", "");
            temp = temp.replace("}", "");
            temp = temp.replace(" ", "");

            String[] keyValuePairs = temp.split(",");
            extras = new DictionaryKeyValue();
            for (int i = 0; i < keyValuePairs.length; i++) {
                String[] split2 = keyValuePairs[i].split("=");
                extras.put(split2[0], split2[1]);
            }
        }
    }

    @Override
    public String toString() {
        return (productId + "|" + isSubscription + "|" + extras).replace(" ", "");
    }
}
