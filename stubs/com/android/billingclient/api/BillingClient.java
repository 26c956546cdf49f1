/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which is
 * not served as a jar. It is a store on this machine with an empty catalogue: nothing is owned
 * and every purchase flow ends unpaid (USER_CANCELED), unless a test's own call adds a product
 * (addProduct) or has the next purchase paid (payNextPurchase). Callbacks run on the calling
 * thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final List<ProductDetails> catalogue = new ArrayList<>();
    public static final List<Purchase> owned = new ArrayList<>();
    public static Purchase nextPurchase;

    public final PurchasesUpdatedListener listener;
    public boolean connected;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests: makes a product known to the store. */
    public static void addProduct(ProductDetails product) {
        catalogue.add(product);
    }

    /** For tests: the next purchase flow is paid with this purchase instead of cancelled. */
    public static void payNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** For tests: empties the store. */
    public static void clearStore() {
        catalogue.clear();
        owned.clear();
        nextPurchase = null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.productList) {
            for (ProductDetails product : catalogue) {
                if (product.getProductId().equals(wanted.productId) && product.getProductType().equals(wanted.productType))
                    found.add(product);
            }
        }
        responseListener.onProductDetailsResponse(BillingResult.of(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, ""), found);
    }

    /**
     * Always returns OK and, like every call here but queryProductDetailsAsync, ignores connected,
     * while Play Billing answers SERVICE_DISCONNECTED before a connection; the outcome comes only
     * through the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase paid = nextPurchase;
        nextPurchase = null;
        // A paid product already in owned is added again rather than answered with
        // ITEM_ALREADY_OWNED as Play Billing does; the queued purchase is used up even when its
        // products don't match.
        if (paid != null && paid.getProducts().contains(productId)) {
            owned.add(paid);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(paid);
            listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK, ""), purchases);
        } else {
            listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED, "not paid"), null);
        }
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            for (ProductDetails product : catalogue) {
                if (purchase.getProducts().contains(product.getProductId()) && product.getProductType().equals(params.productType))
                    found.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK, ""), found);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findOwned(params.purchaseToken);
        if (purchase != null)
            purchase.acknowledged = true;
        responseListener.onAcknowledgePurchaseResponse(BillingResult.of(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findOwned(params.purchaseToken);
        if (purchase != null)
            owned.remove(purchase);
        responseListener.onConsumeResponse(BillingResult.of(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.purchaseToken);
    }

    static Purchase findOwned(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token))
                return purchase;
        }
        return null;
    }

    public static final class Builder {
        PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A missing listener is kept as null here, while Play Billing's build() throws
         * IllegalArgumentException; purchase flows then fail on the null listener.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
