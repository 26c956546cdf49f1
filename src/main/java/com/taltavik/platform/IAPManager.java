/*
 * Decides whether ads were removed from two sources: a flag loaded once from Storage in
 * initialize, and a verified "removeAds" purchase in InAppBillingImpl. initialize must run before
 * the flag can count.
 */
package com.taltavik.platform;

import com.taltavik.riextensions.iap.billing.InAppBillingImpl;

/**
 * The game's side of purchases: the store itself is the extension layer's (started with the
 * extensions on Android; the desktop has none). What the game needs at start is whether ads were
 * removed, by a verified "removeAds" purchase or by the flag Game.removeAds keeps in Storage.
 */
public class IAPManager {
    public static final String REMOVE_ADS_PRODUCT = "removeAds";
    public static boolean removeAdsPurchased;

    public static void initialize() {
        // Reads the REMOVE_ADS value once; later changes to it in Storage are not seen until
        // initialize runs again.
        removeAdsPurchased = Boolean.parseBoolean(Storage.getValue("REMOVE_ADS", "false"));
    }

    public static boolean isRemoveAdsPurchased() {
        // The purchase list is null-checked because it is null until the store has verified
        // purchases.
        return removeAdsPurchased || (InAppBillingImpl.verifiedPurchases != null && InAppBillingImpl.verifiedPurchases.get(REMOVE_ADS_PRODUCT) != null);
    }
}
