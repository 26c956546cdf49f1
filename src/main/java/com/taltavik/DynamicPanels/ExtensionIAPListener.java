/*
 * Declares two purchase outcome callbacks, both keyed by product id; only success carries the
 * purchase record.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * Told how a purchase made through ExtensionGDX.purchaseItem ended.
 */
public interface ExtensionIAPListener {

    void onPurchaseSuccessful(String productId, IAPPurchase purchase);

    void onPurchaseFailed(String productId);
}
