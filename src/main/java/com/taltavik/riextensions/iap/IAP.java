/*
 * The static entry point for in-app billing, built on InAppBillingImpl. Before a purchase starts,
 * a pending record is written to Storage under "pending_" plus the product id, and it is removed
 * or kept depending on the response. At startup, loadPendingPurchases can match these records
 * against verified purchases and hand them to the registered PendingPurchases listener. initialize
 * must run first: it connects billing, loads IapUtil's retry state, restores purchases and marks
 * "IAP" in InitTracker. Most other calls block on waitForBillingReady.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.iap.billing.InAppBillingImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Objects;

public class IAP {

    /**
     * When set, showDialog sends only the title and message here instead of to DialogboxManager.
     */
    public static MessageListener messageListener;
    public static PendingIAPInfo savePendingPurchase(String productId, boolean isSubscription, DictionaryKeyValue extras) {
        PendingIAPInfo savedInfo = new PendingIAPInfo(productId, isSubscription, extras);
        savePendingInfo(savedInfo);
        return savedInfo;
    }


    /**
     * Decides whether a purchase response lets the pending record go. A null response gives true.
     * With a verification result, the record is kept only for NO_INTERNET, for example a status of
     * "no_internet" gives false. Without one, it is kept only for response code 106.
     */
    public static boolean shouldRemovePending(IAPPurchaseResponse response) {

        if (response == null) return true;

        if (response.verificationResponse != null) {
            return !response.verificationResponse.status.equals(IAPVerificationResponse.NO_INTERNET);
        } else {
            return response.responseCode != 106;
        }
    }

    /**
     * Polls once per second with no timeout, so the calling thread stays blocked for as long as
     * billing is not ready.
     */
    public static void waitForBillingReady() {
        if (!InAppBillingImpl.isBillingReady()) {
            log("IAP not initialized, waiting...");
        }
        while (!InAppBillingImpl.isBillingReady()) {
            Utility.sleepMillis(1000);
        }
    }

    /**
     * purchaseObject is cast to the billing library's Purchase, so an IAPPurchase built around any
     * other object fails here with a ClassCastException.
     */
    public static void consumePurchase(IAPPurchase purchase) {
        log("consume " + purchase.productId);

        waitForBillingReady();

        InAppBillingImpl.consumePurchase((Purchase) purchase.purchaseObject, false);
    }


    public static IAPPurchaseResponse purchase(String productId, boolean fromPlayStore, boolean isConsumable) {
        return purchaseProductFlags(productId, fromPlayStore, isConsumable);
    }

    public static void consume(IAPPurchase purchase) {
        consumePurchase(purchase);
    }

    public static void showAlert(int type, String title, String message, String[] buttonText, DialogboxListener listener) {
        showDialog(type, title, message, buttonText, listener);
    }

    public static void log(String logEvent) {
        Debug.log("IAP >> " + logEvent);
    }

    /**
     * A non-null result means a pending record exists for this product; purchase methods use that
     * to detect a retried purchase.
     */
    public static String getPendingData(String productId) {
        return Storage.getString("pending_" + productId, null);
    }

    public static interface PendingPurchases {
        void onPendingPurchases(DictionaryKeyValueTyped<String, PendingIAPInfo> pendingIAPInfoList);
    }

    /**
     * Returns null both for an empty id array and when anything is thrown. A null array also ends
     * here, because its NullPointerException is caught as a Throwable.
     */
    public static IAPProduct[] getProductInfo(String[] productId) {
        log("getProductInfoById: called");
        waitForBillingReady();

        try {
            if (productId.length > 0) {
                return InAppBillingImpl.queryInAppProducts(productId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Utility.logThrowable("IAP->getProductInfoById", e);
        }

        return null;
    }

    /**
     * Any Exception from these steps skips the remaining ones and marks "IAP" as failed. An
     * exception from markFailed itself is only logged.
     */
    public static void initialize() {
        log("init");

        try {
            InAppBillingImpl.initBilling();
            IapUtil.initialize();
            InAppBillingImpl.restorePurchases();
            InitTracker.markInitialized("IAP");
        } catch (Exception e) {
            try {
                InitTracker.markFailed("IAP");
            } catch (Exception e1) {
                e1.printStackTrace();
                Utility.logThrowable("IAP->init", e1);
            }
        }
    }

    /**
     * The game is closing: the connection to the store is ended.
     */
    public static void onExit(Object context) {
        InAppBillingImpl.endConnection();
    }

    public static void restorePurchases(Object context) {
        InAppBillingImpl.restorePurchases();
    }

    /**
     * Gives code 105 at once when billing is not ready, so the later wait only covers a readiness
     * change in between. info must not be null.
     */
    public static IAPPurchaseResponse purchaseProduct(String productId, PendingIAPInfo info, boolean isConsumable) {
        if (!InAppBillingImpl.isBillingReady()) {
            return new IAPPurchaseResponse(null, 105, null);
        }

        // Read before savePendingPurchase overwrites the record; checked afterwards, it would
        // always be true.
        boolean isReturningFromPending = getPendingData(productId) != null;

        savePendingPurchase(productId, info.isSubscription, info.extras);

        // A PendingPurchases listener must have been registered through registerPendingPurchases,
        // or this throws a NullPointerException with this message.
        Objects.requireNonNull(InAppBillingImpl.getPendingPurchases(), "Pending Purchase Listener Cannot be null");
        log("purchaseProduct " + productId);
        waitForBillingReady();

        IAPPurchaseResponse model = InAppBillingImpl.purchaseInAppProduct(productId, isConsumable);

        // On a first attempt, the record is removed whenever shouldRemovePending agrees. Otherwise
        // it is removed only if the purchase reached the PURCHASED state. For example, a first
        // attempt answered with code 106 keeps the record unless the purchase is already
        // PURCHASED. A retried purchase keeps its record until PURCHASED, whatever the response.
        if (shouldRemovePending(model) && !isReturningFromPending) {
            removePending(productId);
        } else if (model != null) {
            if (IapUtil.isPurchased(model.purchase)) {
                removePending(productId);
            }
        }

        return model;
    }

    /**
     * Same flow as purchaseProduct, but the pending record gets fromPlayStore in its boolean slot
     * and null extras.
     */
    public static IAPPurchaseResponse purchaseProductFlags(String productId, boolean fromPlayStore, boolean isConsumable) {
        if (!InAppBillingImpl.isBillingReady()) {
            return new IAPPurchaseResponse(null, 105, null);
        }

        boolean isReturningFromPending = getPendingData(productId) != null;

        savePendingPurchase(productId, fromPlayStore, null);

        Objects.requireNonNull(InAppBillingImpl.getPendingPurchases(), "Pending Purchase Listener Cannot be null");
        log("purchaseProduct " + productId);
        waitForBillingReady();

        IAPPurchaseResponse model = InAppBillingImpl.purchaseInAppProduct(productId, isConsumable);

        if (shouldRemovePending(model) && !isReturningFromPending) {
            removePending(productId);
        } else if (model != null) {
            if (IapUtil.isPurchased(model.purchase)) {
                removePending(productId);
            }
        }

        return model;
    }

    /**
     * Subscriptions write no pending record, so loadPendingPurchases never reports them.
     */
    public static IAPPurchaseResponse purchaseSubscription(String productId, boolean isUpgrade) {
        if (!InAppBillingImpl.isBillingReady()) {
            return new IAPPurchaseResponse(null, 105, null);
        }
        log("purchaseSubscription " + productId);

        waitForBillingReady();

        return InAppBillingImpl.purchaseSubscription(productId, isUpgrade);
    }

    public static void removePending(String productId) {
        removePendingPurchase(productId);
    }

    public static void removePendingPurchase(String productId) {
        Storage.remove("pending_" + productId);
        InAppBillingImpl.logBilling("<<PendingPurchase>> Removing From List " + productId);
    }

    /**
     * Walks the verified purchases and keeps those that also have a pending record. If
     * DynamicIAPManager knows the product, the record is reported only when isPurchaseAllowed
     * rejects that purchase; unknown products are always reported. The listener is called only
     * with a non-empty result. When nothing is found, a silent purchase query runs instead.
     */
    public static void loadPendingPurchases() {
        DictionaryKeyValueTyped<String, PendingIAPInfo> pendingPurchases = new DictionaryKeyValueTyped<>();

        Object[] keys = InAppBillingImpl.getVerifiedPurchases().keys();
        for (int i = 0; i < keys.length; i++) {
            IAPPurchase iapPurchase = (IAPPurchase) InAppBillingImpl.getVerifiedPurchases().getValue((String) keys[i]);

            String data = getPendingData((String) keys[i]);
            if (data != null) {
                InAppBillingImpl.logBilling("<<PendingPurchase>> has data for pending purchase " + data);

                PendingIAPInfo iapPending = new PendingIAPInfo(iapPurchase, data);

                // The inner loop scans every dynamic key but acts only on the one equal to this
                // product id, so it checks a single product.
                if (DynamicIAPManager.products != null && DynamicIAPManager.products.get((String) keys[i]) != null) {
                    Object[] dynamicIAPKeys = DynamicIAPManager.products.getAllKeys();
                    for (int j = 0; j < dynamicIAPKeys.length; j++) {
                        if (dynamicIAPKeys[j].equals(keys[i])) {
                            if (!((DynamicIAPProduct) DynamicIAPManager.products.get(dynamicIAPKeys[j])).isPurchaseAllowed(iapPending.purchase)) {
                                pendingPurchases.put((String) keys[i], iapPending);
                            }
                        }
                    }
                } else {
                    pendingPurchases.put((String) keys[i], iapPending);
                }
            }
        }

        if (InAppBillingImpl.getPendingPurchases() != null && pendingPurchases.size() > 0) {
            InAppBillingImpl.getPendingPurchases().onPendingPurchases(pendingPurchases);
        }

        if (pendingPurchases.size() == 0) {
            InAppBillingImpl.queryPurchasesSilently();
        }
    }

    /**
     * The stored string uses PendingIAPInfo.toString, the same format that PendingIAPInfo.parse
     * reads back in loadPendingPurchases.
     */
    public static void savePendingInfo(PendingIAPInfo info) {
        Storage.setString("pending_" + info.productId, info.toString());
        InAppBillingImpl.logBilling("<<PendingPurchase>> Adding to list " + info.productId);
    }

    public static void registerPendingPurchases(PendingPurchases pendingPurchases) {
        InAppBillingImpl.setPendingPurchases(pendingPurchases);
    }
    public static void showDialog(int type,String title,String message,String[] buttonText,DialogboxListener listener){

        // On this path type, buttonText and listener are dropped, so the DialogboxListener is
        // never called.
        if(messageListener !=null){
            messageListener.showMessage(title,message);
        }else{
            DialogboxManager.showDialog(type,title,message,buttonText,listener);
        }
    }
}
