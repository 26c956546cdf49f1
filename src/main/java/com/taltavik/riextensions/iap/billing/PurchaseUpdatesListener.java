package com.taltavik.riextensions.iap.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.IAPVerificationResponse;
import com.taltavik.riextensions.iap.IapUtil;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tracks one client-started purchase at a time through productId, payload and realTimeListener,
 * all set by beginPurchase. Updates that don't match it are handled as background purchases.
 */
public class PurchaseUpdatesListener implements PurchasesUpdatedListener {

    /**
     * A single thread runs the queued updates one after another, so two updates are never handled
     * at once on this executor.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public String productId = "";
    public boolean purchaseInProgress;
    public IAPPurchaseResponse purchaseResponse;
    public RealTimePurchaseResponseListener realTimeListener;
    public String payload;


    //Called by the billing library when purchases are updated, the result is handled on a background executor
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        try {
            // The update is queued rather than handled inside the callback, so the callback
            // returns as soon as the task is queued.
            Runnable verifyPurchaseRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Purchase> dummyPurchases = new ArrayList<>();
                        try {
                            // A null list with no unverified or raw purchase falls through to
                            // isDuplicatePurchase, which treats null as the client flow.
                            if (purchases == null) {
                                //This is for purchases that were done earlier, but are not verified by us on client
                                Purchase unverifiedPurchase = InAppBillingImpl.getUnverifiedPurchase(productId);
                                // A purchase stored earlier by addUnverifiedPurchase (after a
                                // NO_INTERNET failure) is retried before the duplicate check.
                                if (unverifiedPurchase != null) {
                                    dummyPurchases.add(unverifiedPurchase);
                                    handlePurchaseResponse(billingResult, dummyPurchases);
                                    return;
                                }

                                //This is a check for duplicate purchases, does google has a purchase for this product
                                Purchase rawPurchased = InAppBillingImpl.getRawPurchase(productId);
                                // Runs only with result code 7 and a purchase already held for
                                // productId. It consumes that purchase and reports 103 without the
                                // normal flow.
                                if (rawPurchased != null && billingResult.getResponseCode() == 7) {
                                    //Item is already owned as google has purchase
                                    InAppBillingImpl.consumePurchase(rawPurchased, true);
                                    setAlreadyOwnedResponse();

                                    //If we are in need of response directly send it to the listener, and dont wait for result from market
                                    if (realTimeListener != null) {
                                        // realTimeListener is cleared after this one call so the
                                        // response is delivered once.
                                        purchaseResponse.responseCode = 103;
                                        realTimeListener.onPurchaseResponse(purchaseResponse);
                                        realTimeListener = null;
                                    }
                                    return;
                                }
                            }
                        } catch (Exception exception) {
                            // Errors in the null-list checks are printed and handling goes on with
                            // the classification below.
                            exception.printStackTrace();
                        }

                        //Purchases started by the client and cancelled ones go to the purchase flow, the rest are background purchases
                        boolean isDuplicatePurchase = isDuplicatePurchase(purchases);
                        // Code 1 is treated as cancelled and goes to the client flow so the caller
                        // receives 102.
                        boolean isCancelled = billingResult.getResponseCode() == 1;
                        if (isDuplicatePurchase || isCancelled) {
                            handlePurchaseResponse(billingResult, purchases);
                        } else {
                            handleBackgroundResponse(billingResult, purchases);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            executor.execute(verifyPurchaseRunnable);
        } catch (Exception e) {
            // If queueing fails, state is reset to "NA" with a 105 response, but realTimeListener
            // is not called here.
            setVerificationFailedResponse(null);
            purchaseInProgress = false;
            productId = "NA";
            e.printStackTrace();
        }
    }

    public boolean isPurchaseInProgress() {
        return purchaseInProgress;
    }

    public final boolean isDuplicatePurchase(@Nullable List<Purchase> purchases) {
        // True when the list is null, or holds exactly one purchase whose first getProducts() entry equals
        // productId. Example: with productId "gems", one "gems" purchase gives true. Two
        // purchases, even if one is "gems", give false and go to background handling.
        boolean isSingleItemCall = purchases != null && purchases.size() == 1 && productId != null && purchases.get(0).getProducts().get(0).equals(productId);
        return purchases == null || isSingleItemCall;
    } // function to check if the response received by client is for begin purchase or background purchase


    //It is the logic that will get executed post purchase, it is called from the
    // purchases updated callback on the executor thread
    public final void handlePurchaseResponse(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Only the first purchase is looked at. With code 0 or 7: getPurchaseState() of 2 gives 106, getPurchaseState() of 1 is
        // verified and acknowledged, any other getPurchaseState() gives 105, and an empty list with 7 gives 103.
        // Code 1 gives 102, and everything else gives 105.
        int responseCode = billingResult.getResponseCode();
        if (purchases != null) {
            InAppBillingImpl.logBilling("purchase response received Response Code is :" + billingResult.getResponseCode());
            InAppBillingImpl.logBilling("purchase response received :" + purchases);
            if (responseCode == 0 || responseCode == 7) {
                if (purchases.size() > 0) {
                    Purchase purchase = purchases.get(0);
                    if (purchase.getPurchaseState() == 2) {
                        setPendingResponse();
                    } else if (purchase.getPurchaseState() == 1) {
                        IAPPurchase iapPurchase = InAppBillingImpl.buildPurchase(purchase, payload);
                        IAPVerificationResponse iapVerificationResponse = IapUtil.verifyPurchase(iapPurchase, iapPurchase.itemType, purchaseInProgress);
                        if (iapVerificationResponse.isValid) {
                            boolean isAcknowledged = InAppBillingImpl.acknowledgeIapPurchase(iapPurchase, purchase, true);
                            // The purchase must also match productId, so a verified purchase for
                            // another product still reports 105 after being acknowledged.
                            if (isAcknowledged && purchase.getProducts().get(0).equals(productId)) {
                                InAppBillingImpl.logBilling("purchase is verified :" + purchase);
                                purchaseResponse = new IAPPurchaseResponse(iapPurchase, IapUtil.mapBillingCode(responseCode), iapVerificationResponse);
                            } else {
                                setVerificationFailedResponse(iapVerificationResponse);
                            }
                        } else {
                            // Only a NO_INTERNET failure is stored for a later retry by productId;
                            // other failures are dropped.
                            if (iapVerificationResponse.status.equals(IAPVerificationResponse.NO_INTERNET)) {
                                InAppBillingImpl.addUnverifiedPurchase(iapPurchase);
                            }
                            setVerificationFailedResponse(iapVerificationResponse);
                        }
                    } else {
                        setVerificationFailedResponse(null);
                    }
                } else if (responseCode == 7) {
                    setAlreadyOwnedResponse();
                } else {
                    setVerificationFailedResponse(null);
                }
            } else if (responseCode == 1) {
                setUserCanceledResponse();
            } else {
                setVerificationFailedResponse(null);
            }
        } else if (responseCode == 1) {
            setUserCanceledResponse();
        } else if (responseCode == 7) {
            setAlreadyOwnedResponse();
        } else {
            setVerificationFailedResponse(null);
        }
        // Called at most once per beginPurchase, since the listener is cleared right after.
        if (realTimeListener != null) {
            realTimeListener.onPurchaseResponse(purchaseResponse);
            realTimeListener = null;
        }
        // Every branch above sets purchaseResponse, so it is not null here.
        InAppBillingImpl.logBilling("purchase response parsed :" + purchaseResponse.toString());
    }

    //Resets the data
    public void reset() {
        // payload, purchaseResponse and realTimeListener are left as they are.
        this.productId = "NA";
        this.purchaseInProgress = false;
    }

    public final void setAlreadyOwnedResponse() {
        this.purchaseResponse = new IAPPurchaseResponse(null, 103, null);
    }

    public final void setUserCanceledResponse() {
        this.purchaseResponse = new IAPPurchaseResponse(null, 102, null);
    }

    public final void setVerificationFailedResponse(IAPVerificationResponse iapVerificationResponse) {
        this.purchaseResponse = new IAPPurchaseResponse(null, 105, iapVerificationResponse);
    }

    public void beginPurchase(RealTimePurchaseResponseListener realTimeListener, String productId, String payload) {
        this.purchaseInProgress = true;
        // Clearing the old response keeps a stale result from being reported. The productId set
        // here is what isDuplicatePurchase and the product check in handlePurchaseResponse compare
        // against.
        this.purchaseResponse = null;
        this.payload = payload;
        this.productId = productId;
        this.realTimeListener = realTimeListener;
    }

    public final void setPendingResponse() {
        this.purchaseResponse = new IAPPurchaseResponse(null, 106, null);
    }

    public final void handleBackgroundResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Each purchase is handled on its own, and only those with getPurchaseState() of 1 are processed. Ones
        // where isAcknowledged() is false are verified with purchaseInProgress false and acknowledged; ones
        // where isAcknowledged() is true are recorded without a new check. purchaseResponse is set only for
        // code 1, and realTimeListener is never called.
        int responseCode = billingResult.getResponseCode();
        if (purchases != null) {
            InAppBillingImpl.logBilling("purchase response received Response Code is :" + billingResult.getResponseCode());
            InAppBillingImpl.logBilling("purchase response received for background purchases:" + purchases);
            if (responseCode == 0 || responseCode == 7) {
                if (purchases.size() > 0) {
                    for (int i = 0; i < purchases.size(); i++) {
                        Purchase purchase = purchases.get(i);
                        String sku = purchase.getProducts().get(0);
                        // The lookup runs before the getPurchaseState() check, so it happens even for purchases
                        // skipped below.
                        IAPProduct[] queriedProducts = InAppBillingImpl.queryInAppProducts(new String[]{sku});

                        if (purchase.getPurchaseState() != 1) {
                            continue;
                        }

                        IAPPurchase iapPurchase = InAppBillingImpl.buildPurchase(purchase, this.payload);

                        IAPProduct iapProduct = null;
                        // The tag and trackPurchaseFinished apply only when the first queried
                        // product has the same id as the sku.
                        if (queriedProducts.length > 0 && queriedProducts[0].productId.equals(sku)) {
                            iapProduct = queriedProducts[0];
                        }
                        if (iapProduct != null) {
                            iapPurchase.setTag(iapProduct.title, iapProduct.price);
                        }

                        boolean isConsumed = false;
                        if (!purchase.isAcknowledged()) {

                            IAPVerificationResponse iapVerificationResponse = IapUtil.verifyPurchase(iapPurchase, iapPurchase.itemType, false);
                            if (iapVerificationResponse.isValid) {
                                boolean isAcknowledged = InAppBillingImpl.acknowledgeIapPurchase(iapPurchase, purchase, false);
                                // A verified, acknowledged purchase whose product lookup failed is
                                // not passed to addVerifiedPurchase.
                                if (isAcknowledged && iapProduct != null) {
                                    queriedProducts[0].purchase = iapPurchase;
                                    isConsumed = true;
                                    IapUtil.trackPurchaseFinished(iapProduct);
                                }

                                InAppBillingImpl.logBilling("Background purchase is verified :" + purchase.toString());
                            }

                        } else {
                            isConsumed = true;
                            InAppBillingImpl.logBilling("Background purchase is already acknowledge :" + purchase.toString());
                        }

                        if (isConsumed) {
                            InAppBillingImpl.addVerifiedPurchase(iapPurchase.productId, iapPurchase);
                        }
                    }
                }
            } else if (responseCode == 1) {
                setUserCanceledResponse();
            }
        }
        if (this.purchaseResponse != null) {
            InAppBillingImpl.logBilling("background purchase response parsed :" + this.purchaseResponse.toString());
        }
    }
}
