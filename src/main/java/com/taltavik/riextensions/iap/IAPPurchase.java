/*
 * Holds one store purchase: its ids, time, state, token and the billing library's Purchase object,
 * which other code casts back when consuming or verifying. Building one has a side effect. When
 * AppInitializeConfig has sensitiveInfoEnabled and the wrapped Purchase is in the PURCHASED state,
 * interstitial ads are turned off for the player. Any exception in that check is swallowed, so
 * construction itself never fails because of it. isTestPurchase is filled in later by
 * IapUtil.verifyPurchase from the server reply.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

/**
 * IAPPurchase Class used to encapsulate data of a purchase.
 *
 */
public class IAPPurchase {
    public String orderId; // orderId on the billing server

    public String productId;

    public long purchaseTime;

    public String tag;

    // last known state of the purchase
    public int purchaseState;

    public String payload;
    public String purchaseToken;
    public String originalData;
    /**
     * Expected to be a com.android.billingclient Purchase; IapUtil and IAP cast it without
     * checking.
     */
    public Object purchaseObject;
    public String itemType = "";
    public boolean isTestPurchase;
    /**
     * The signature argument is accepted but not stored.
     */
    public IAPPurchase(String orderId, String productId,
                       long purchaseTime, int purchaseState,
                       String payload, String purchaseToken, String originalData, Object purchaseObject, String itemType, String signature) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.payload = payload;
        this.purchaseToken = purchaseToken;
        this.originalData = originalData;
        this.purchaseObject = purchaseObject;
        this.itemType = itemType;


        // A null config, a null purchaseObject or a non-Purchase object all end in the empty
        // catch, leaving the purchase built without the ad change.
        try{
            if(AppInitializeConfig.getInstance().sensitiveInfoEnabled) {
                if (((Purchase) purchaseObject).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    AdManager.disableInterstitialAdsForPurchaser();
                }
            }
        }
        catch (Exception ignored){

        }

    }

    public void setTag(String tag, String payload) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // tag, isTestPurchase and purchaseObject are left out of this text.
        return "IAPPurchase [orderId=" + orderId + ", productId="
                + productId + ", time=" + purchaseTime
                + ", state=" + purchaseState + ", payload="
                + payload + ", token=" + purchaseToken
                + ", originalData=" + originalData +",itemType="+itemType+ "]";

    }

}
