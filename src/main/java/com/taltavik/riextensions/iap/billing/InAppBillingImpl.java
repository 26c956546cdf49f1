/*
 * Wraps the billing client in blocking static calls: most methods start an asynchronous library
 * request and then poll a flag, set by its callback, with short sleeps until the result arrives.
 * initBilling must run first, because it creates the client and the three concurrent dictionaries
 * that the query, purchase and acknowledge methods read. Purchases move between those
 * dictionaries. queryPurchases and purchaseProduct put owned purchases in verifiedPurchases and
 * failed ones in unverifiedPurchases. A successful acknowledgePurchase removes a product from
 * unverifiedPurchases, and consumePurchase moves a product from verifiedPurchases into
 * rawPurchases until the consume is confirmed. purchaseProduct receives the outcome through
 * purchaseUpdatesListener and maps its response code to dialogs, dictionary updates and tracking
 * calls.
 */
package com.taltavik.riextensions.iap.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.IapUtil;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.DictionaryKeyValueConcurrent;
import com.taltavik.riextensions.utilities.Utility;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

public class InAppBillingImpl {
    /**
     * Purchases passed to consumePurchase whose consume has not yet returned code 0, keyed by
     * first product id. While an id is here, addVerifiedPurchase ignores it and a non-forced
     * consume is skipped.
     */
    public static DictionaryKeyValueConcurrent<String, Purchase> rawPurchases;
    /**
     * Purchases that failed verification or acknowledgement, keyed by product id; a successful
     * acknowledgePurchase removes the entry.
     */
    public static DictionaryKeyValueConcurrent<String, IAPPurchase> unverifiedPurchases;
    /**
     * Purchases treated as owned, keyed by product id; buildProduct attaches the matching entry to
     * each product it builds, and purchaseProduct reads it for the already-owned case.
     */
    public static DictionaryKeyValueConcurrent<String, IAPPurchase> verifiedPurchases;
    /**
     * Set as the client's purchase listener in initBilling; purchaseProduct registers its response
     * callback on it and resets it when done.
     */
    public static PurchaseUpdatesListener purchaseUpdatesListener;
    public static BillingClient billingClient;
    /**
     * Guard set by purchaseProduct for the length of one purchase; a second call is rejected while
     * this flag is set or while the listener reports a purchase in progress.
     */
    public static boolean purchaseInProgress;
    public static boolean billingReady;
    /**
     * Counts connection attempts and is never reset here, so the limit of three in initBilling is
     * shared by every call to it.
     */
    public static int setupAttempts;
    /**
     * Only stored and returned by this class.
     */
    public static IAP.PendingPurchases pendingPurchases;

    public static IAPProduct[] queryInAppProducts(String[] productIds) {
        return queryProducts(productIds, "inapp");
    }

    /**
     * Blocks until the product details callback runs, then returns an array aligned with
     * productIds: entry i is the product whose id equals productIds[i], or null if the query
     * failed or did not return it. For ids {"a","b"} where only "b" comes back, the result is
     * {null, productB}.
     */
    public static IAPProduct[] queryProducts(String[] productIds, String skuType) {
        final com.taltavik.riextensions.utilities.ArrayList<IAPProduct> productList = new com.taltavik.riextensions.utilities.ArrayList<>();

        // One-element array so the anonymous callback can clear the flag that the caller polls.
        final boolean[] waitForResponse = {true};
        BillingParamsList<QueryProductDetailsParams.Product> productParams = new BillingParamsList<>();
        for (int i = 0; i < productIds.length; i++) {
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            // Concatenating with an empty string turns a null id into the text "null" rather than
            // passing null to the builder.
            productBuilder.setProductId("" + productIds[i]);
            productBuilder.setProductType(skuType);
            productParams.add(productBuilder.build());
        }

        QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        paramsBuilder.setProductList(productParams);
        QueryProductDetailsParams queryProductDetailsParams = paramsBuilder.build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                // Only response code 0, the library's OK code, fills the list; on any other code
                // the wait still ends and every entry of the result comes back null.
                if (billingResult.getResponseCode() == 0) {
                    for (int i = 0; i < list.size(); i++) {
                        IAPProduct product = buildProduct(list.get(i).getProductId(), list.get(i), skuType);
                        productList.add(product);
                    }
                }
                waitForResponse[0] = false;
            }
        });

        // Polls every 32 ms with no time limit, so the call returns only after the callback has
        // run.
        while (waitForResponse[0])
            Utility.sleepMillis(32);

        IAPProduct[] productsToReturn = new IAPProduct[productIds.length];
        for (int j = 0; j < productsToReturn.length; j++) {
            productsToReturn[j] = findProduct(productIds[j], productList);
        }
        return productsToReturn;
    }

    public static IAPProduct[] querySubscriptionProducts(String[] productIds) {
        return queryProducts(productIds, "subs");
    }

    public static void setPendingPurchases(IAP.PendingPurchases pendingPurchases) {
        InAppBillingImpl.pendingPurchases = pendingPurchases;
    }

    public static boolean setBillingReady(boolean isReady) {
        billingReady = isReady;
        return isReady;
    }

    public static BillingClient getBillingClient() {
        return billingClient;
    }

    public static DictionaryKeyValueConcurrent getRawPurchases() {
        return rawPurchases;
    }

    /**
     * Acknowledges a purchase that is purchased but not yet acknowledged, and waits up to a minute
     * for the answer; a progress dialog is shown only for real-time purchases. Returns false only
     * when the callback reports code 2. A timeout, an already acknowledged purchase, a purchase
     * not in the purchased state, or an exception in the main block all return true. On success
     * the product is dropped from unverifiedPurchases; on failure an analytics event records the
     * response.
     */
    public static boolean acknowledgePurchase(final String productId, final Purchase purchase, boolean isRealTimePurchase) {
        final boolean[] ackResponseFinished = {false};
        // The callback overwrites this with the response code and debug message joined by a dash.
        final String[] ackResponseMessage = {"timeout"};
        // Starts true, so every path that gets no callback, including the timeout, counts as
        // success.
        final boolean[] ackSuccess = {true};
        ProgressDialog progressDialog = null;
        try {
            if (isRealTimePurchase) {
                try {
                    // Dialog errors are swallowed, so a UI failure does not stop the
                    // acknowledgement.
                    progressDialog = new ProgressDialogAndroid(0);
                    progressDialog.setMessage("Verifying Purchase...");
                    progressDialog.setVisible(true);

                } catch (Exception e) {
                    //ignore ui exception
                }
                logBilling("Purchase is a real time purchase");
            } else {
                logBilling("Purchase is a not a real time purchase");
            }
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    ackResponseMessage[0] = billingResult.getResponseCode() + "-" + billingResult.getDebugMessage();
                    logBilling("purchase ack response :" + ackResponseMessage[0]);
                    // Only code 2 marks failure; every other code, including 0, leaves the
                    // purchase counted as acknowledged.
                    if (billingResult.getResponseCode() != 2) {
                        ackSuccess[0] = true;
                    } else {
                        ackSuccess[0] = false;
                    }
                    ackResponseFinished[0] = true;
                    logBilling("purchase ack on response " + purchase.isAcknowledged());
                }
            };
            logBilling("PURCHASE STATE: " + purchase.getPurchaseState());
            // State 1 is the library's purchased state; pending or unspecified purchases are not
            // acknowledged and end the wait at once.
            if (purchase.getPurchaseState() == 1) {
                logBilling("PURCHASE STATE IS PURCHASED: " + purchase.getPurchaseState());
                if (!purchase.isAcknowledged()) {
                    logBilling("purchase is not ack " + purchase);
                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder();
                    acknowledgePurchaseParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgePurchaseParamsBuilder.build();

                    // The listener sets ackResponseFinished, which ends the wait loop below.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                } else {
                    ackSuccess[0] = true;
                    ackResponseFinished[0] = true;
                }
            } else {
                logBilling("purchase is Already ack " + purchase);
                ackResponseFinished[0] = true;
            }
            // Wait up to a minute for the acknowledgement callback
            int timeOut = 60 * 1000;
            int timeslept = 0;
            // Polls in 50 ms steps, so the 60000 ms limit allows at most 1200 checks before giving
            // up with ackSuccess still true.
            while (!ackResponseFinished[0]) {
                if (timeslept >= timeOut) break;
                timeslept += 50;
                Utility.sleepMillis(50);
            }

            // Closes the dialog whether the wait ended by callback or by timeout.
            if (progressDialog != null) {
                progressDialog.setVisible(false);
                progressDialog.dismiss();
            }
            try {
                if (ackSuccess[0])
                    unverifiedPurchases.remove(productId);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        try {
            // Reached only when the main block did not throw; the failure event is logged only for
            // a code-2 response.
            if (!ackSuccess[0]) {
                DictionaryKeyValue analyticsService = new DictionaryKeyValue();
                analyticsService.put("productId", productId);
                analyticsService.put("productTransactionId", purchase.getOrderId());
                analyticsService.put("isInternetConnected", Utility.isNetworkConnected());
                analyticsService.put("acknowledgementResponse", ackResponseMessage[0]);
                AnalyticsManager.logEvent("ri_iap_acknowledge_failed", analyticsService,false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ackSuccess[0];
    }

    /**
     * Skipped while a consume for the same product id is still in rawPurchases, so a late query
     * cannot put a consumed product back as owned.
     */
    public static void addVerifiedPurchase(String productId, IAPPurchase purchase) {
        try {
            if (rawPurchases.containsKey(productId)) return;
            verifiedPurchases.put(productId, purchase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by the purchase's productId, so a later unverified purchase of the same product
     * replaces the earlier one.
     */
    public static void addUnverifiedPurchase(IAPPurchase purchase) {
        try {
            unverifiedPurchases.put(purchase.productId, purchase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the purchase in rawPurchases and removes it from verifiedPurchases at once, before
     * the asynchronous consume; the rawPurchases entry is removed only when the consume returns 0.
     * Unless force is true, a second call for a product still in rawPurchases returns without
     * consuming. Only the first product id is used as the key, and the method does not wait for
     * the result.
     */
    public static void consumePurchase(final Purchase purchase, boolean force) {
        final String productId = purchase.getProducts().get(0);
        if (rawPurchases.containsKey(productId) && !force) {
            logBilling("Purchase is Already Consumed: " + productId);
            return;
        }

        logBilling("<<GlobalPurchaseDict>> Removing from Dict: " + productId);

        // Stored before the request, so a query that lands in the meantime cannot re-add the
        // product through addVerifiedPurchase.
        rawPurchases.put(productId, purchase);
        if (verifiedPurchases.remove(productId) != null)
            logBilling("Removed Complete...." + productId);
        else
            logBilling("Removed Failed...." + productId);

        ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
        consumeParamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = consumeParamsBuilder.build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                logBilling("Purchase Consume Response : " + billingResult.getResponseCode() + "-" + billingResult.getDebugMessage() + "- ID :" + productId + " Token : " + outToken);
                // On any other code the entry stays in rawPurchases, so the product is still
                // skipped by addVerifiedPurchase and by a later non-forced consume.
                if (billingResult.getResponseCode() == 0) {
                    getRawPurchases().remove(productId);
                }
            }
        };
        logBilling("Purchase Consume Ack Status : " + purchase.isAcknowledged());
        billingClient.consumeAsync(consumeParams, listener);
    }

    @NonNull
    public static IAPPurchaseResponse failedPurchaseResponse(String productId) {
        IAP.showDialog(100010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
        purchaseUpdatesListener.reset();
        IapUtil.trackPurchaseCancelled(productId);
        IAPPurchaseResponse purchaseResponse = new IAPPurchaseResponse(null, 105, null);
        return purchaseResponse;
    }


    /**
     * Linear search by exact productId match. Returns null when nothing matches, and also when an
     * element or its id is null, because the resulting exception is caught.
     */
    public static IAPProduct findProduct(String productId, ArrayList<IAPProduct> productList) {
        try {
            for (int i = 0; i < productList.size(); i++)
                if (productList.get(i).productId.equals(productId)) {
                    return productList.get(i);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IAP.PendingPurchases getPendingPurchases() {
        return pendingPurchases;
    }

    /**
     * skuDetails is used only as the key for the matching verifiedPurchases entry, which is
     * attached as the product's purchase, or null when there is none. Any exception, such as a
     * subscription with no offers, makes the method return null.
     */
    public static IAPProduct buildProduct(String skuDetails, ProductDetails skuDetail, String skuType) {
        IAPProduct product = null;
        try {
            if (skuType.equals("inapp")) {
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetail.getOneTimePurchaseOfferDetails();
                // Defaults used when the product has no one-time offer: formatted price "0", zero
                // micros and an empty currency code.
                String price = "0";
                long priceAmountMicros = 0;
                String priceCurrencyCode = "";
                if (oneTimePurchaseOfferDetails != null) {
                    price = oneTimePurchaseOfferDetails.getFormattedPrice();
                    priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                    priceAmountMicros = oneTimePurchaseOfferDetails.getPriceAmountMicros();
                }

                product = new IAPProduct(
                        skuDetail.getProductId(), skuDetail.getName(), skuDetail.getDescription(),
                        price,
                        priceCurrencyCode,
                        verifiedPurchases.get(skuDetails),
                        skuType,
                        priceAmountMicros
                );
            } else {
                // Uses the first offer and its first pricing phase; other offers and phases are
                // not read.
                ProductDetails.SubscriptionOfferDetails offer = skuDetail.getSubscriptionOfferDetails().get(0);
                ProductDetails.PricingPhase price = offer.getPricingPhases().getPricingPhaseList().get(0);

                String title = skuDetail.getName();
                String productId = skuDetail.getProductId();
                String description = skuDetail.getDescription();
                String priceStr = price.getFormattedPrice();
                String priceCurrencyCode = price.getPriceCurrencyCode();
                long priceAmountMicros = price.getPriceAmountMicros();

                product = new IAPProduct(
                        productId,
                        title,
                        description,
                        priceStr,
                        priceCurrencyCode,
                        verifiedPurchases.get(skuDetails),
                        skuType,
                        priceAmountMicros
                );

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }


    /**
     * Copies fields from a library purchase into an IAPPurchase tagged with type; only the first
     * product id is kept.
     */
    public static IAPPurchase buildPurchase(Purchase details, String type) {
        long orderTime = details.getPurchaseTime();
        int status = details.getPurchaseState();
        String orderId = details.getOrderId();
        String productId = details.getProducts().get(0);
        String originalJson = details.getDeveloperPayload();
        String purchaseToken = details.getPurchaseToken();
        String signature = details.getOriginalJson();
        String desc = details.getPackageName();
        return new IAPPurchase(orderId, productId, orderTime, status, originalJson, purchaseToken, signature, details, type, desc);
    }

    public static DictionaryKeyValueConcurrent<String, IAPPurchase> getVerifiedPurchases() {
        return verifiedPurchases;
    }

    public static Purchase getRawPurchase(String id) {
        if (rawPurchases.containsKey(id)) {
            return rawPurchases.get(id);
        } else {
            return null;
        }
    }

    /**
     * Returns the library Purchase stored in the unverified entry's purchaseObject, or null when
     * the product id has no entry.
     */
    public static Purchase getUnverifiedPurchase(String id) {
        if (unverifiedPurchases.containsKey(id)) {
            return (Purchase) unverifiedPurchases.get(id).purchaseObject;
        } else {
            return null;
        }
    }

    /**
     * Resets purchase state, creates the client and fresh empty dictionaries (dropping any earlier
     * entries), then connects until setup reports code 0 or setupAttempts reaches 3. Each attempt
     * blocks, polling every 100 ms, until one of the two connection callbacks runs.
     */
    public static void initBilling() {

        purchaseInProgress = false;
        billingReady = false;
        verifiedPurchases = new DictionaryKeyValueConcurrent<>();
        unverifiedPurchases = new DictionaryKeyValueConcurrent<>();
        rawPurchases = new DictionaryKeyValueConcurrent<>();

        purchaseUpdatesListener = new PurchaseUpdatesListener();

        // ExtensionManager.context is cast to Context here and to Activity when purchaseProduct
        // launches a flow, so it must be an Activity.
        BillingClient.Builder builder = BillingClient.newBuilder((Context) ExtensionManager.context);
        builder.setListener(purchaseUpdatesListener);
        // Lets the library deliver pending purchases, which queryPurchases then sees in state 2.
        builder.enablePendingPurchases();

        billingClient = builder.build();

        // Example: if the first two setups fail and the third succeeds, setupAttempts ends at 3
        // and billingReady is true. A later call to initBilling then makes no attempt at all and
        // leaves billingReady false.
        while (setupAttempts < 3 && !billingReady) {
            setupAttempts++;
            final boolean[] isFinished = {false};
            // Start the setup asynchronously; the callback reports the result.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect also ends the wait and counts as a failed attempt.
                    isFinished[0] = true;
                    billingReady = false;
                }

                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    isFinished[0] = true;
                    // The BillingClient is ready.
                    if (result.getResponseCode() == 0)
                        billingReady = true;
                }
            });

            // No time limit: each attempt waits until one callback has run.
            while (!isFinished[0]) {
                Utility.sleepMillis(1000 / 10);
            }
        }
        if (billingReady) {
            logBilling("Billing is Ready...");
        }
    }

    public static boolean isBillingReady() {
        return billingReady;
    }

    public static void logBilling(String message) {
        System.out.println("InAppBillingV5 :" + message);
    }

    /**
     * Ends and drops the client; initBilling must run again before any call that uses
     * billingClient.
     */
    public static void endConnection() {
        try {
            if (billingClient != null)
                billingClient.endConnection();
            billingClient = null;
        } catch (Exception e) {
            //ignore
        }
    }





    /**
     * Acknowledges under the IAPPurchase's productId, so success removes that key from
     * unverifiedPurchases.
     */
    public static boolean acknowledgeIapPurchase(IAPPurchase iapPurchase, Purchase purchase, boolean isRealTimePurchase) {
        return acknowledgePurchase(iapPurchase.productId, purchase, isRealTimePurchase);
    }

    /**
     * Runs one purchase end to end and blocks until it finishes. It rejects overlapping calls,
     * fetches the product's details and registers a response callback on purchaseUpdatesListener.
     * It then launches the billing flow on the main thread, waits for the callback and maps the
     * response code to a dialog, a dictionary update and a tracking call. Code 102 returns null;
     * exceptions and a missing product return failedPurchaseResponse. Every exit after the flag is
     * set clears purchaseInProgress.
     */
    public static IAPPurchaseResponse purchaseProduct(final String productId, final String productType, boolean isRealTimePurchase) {
        try {
            IapUtil.trackPurchaseStarted(productId);
            // The rejection leaves purchaseInProgress untouched because the running purchase owns
            // it; the dialog appears only for real-time purchases.
            if (purchaseUpdatesListener.isPurchaseInProgress() || purchaseInProgress) {
                if (isRealTimePurchase) {
                    IAP.showDialog(100010, "Please Wait", "Purchase already in progress", new String[]{"OK"}, null);
                }
                IapUtil.trackPurchaseCancelled(productId);
                return new IAPPurchaseResponse(null, 105, null);
            }
            purchaseInProgress = true;

            // waitingForDetails turns true once the callback has run, the opposite sense to the
            // flag in queryProducts.
            final ProductDetails[] productDetails = new ProductDetails[1];
            final boolean[] waitingForDetails = {false};
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId(productId);
            productBuilder.setProductType(productType);
            QueryProductDetailsParams.Product productList = productBuilder.build();

            QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
            builder.setProductList(new BillingParamsList<QueryProductDetailsParams.Product>().append(productList));

            billingClient.queryProductDetailsAsync(builder.build(), new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                    // The response code is not checked; any failure shows up as an empty list and
                    // so as null details.
                    if (list.size() > 0)
                        productDetails[0] = list.get(0);
                    waitingForDetails[0] = true;
                }
            });

            while (!waitingForDetails[0])
                Utility.sleepMillis(32);

            if (productDetails[0] == null) {
                purchaseInProgress = false;
                return failedPurchaseResponse(productId);
            }


            BillingFlowParams.ProductDetailsParams productDetailsParams = null;
            try {
                // Subscriptions need an offer token; the first offer's token is used.
                if (productType.equals("subs")) {
                    List<ProductDetails.SubscriptionOfferDetails> offers = productDetails[0].getSubscriptionOfferDetails();
                    ProductDetails.SubscriptionOfferDetails offer = offers != null && offers.size() > 0 ? offers.get(0) : null;
                    BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    paramsBuilder.setProductDetails(productDetails[0]);
                    paramsBuilder.setOfferToken(offer.getOfferToken());
                    productDetailsParams = paramsBuilder.build();
                } else {
                    BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    paramsBuilder.setProductDetails(productDetails[0]);
                    productDetailsParams = paramsBuilder.build();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (productDetails[0] == null) {
                    purchaseInProgress = false;
                    return failedPurchaseResponse(productId);
                }
            }

            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
            flowParamsBuilder.setProductDetailsParamsList(new BillingParamsList<BillingFlowParams.ProductDetailsParams>().append(productDetailsParams));
            BillingFlowParams billingFlowParams = flowParamsBuilder.build();


            logBilling("Waiting for Purchase Flow Response...");
            final IAPPurchaseResponse[] purchaseResponseBuffer = {null};
            final boolean[] isWaitingOnResponse = {false};
            // Registered before the flow is launched, so the listener already holds the callback,
            // product id and type when the library reports the result.
            purchaseUpdatesListener.beginPurchase(new RealTimePurchaseResponseListener() {
                @Override
                public void onPurchaseResponse(IAPPurchaseResponse response) {
                    if (Utility.isMainThread())
                        logBilling("is on main thread...");
                    logBilling("Purchase flow response received...");
                    purchaseResponseBuffer[0] = response;
                    isWaitingOnResponse[0] = true;
                }
            }, productId, productType);
            // Only the immediate response code of launchBillingFlow is logged; the outcome arrives
            // through purchaseUpdatesListener.
            Utility.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    logBilling("Billing Result " + getBillingClient().launchBillingFlow((Activity) ExtensionManager.context, billingFlowParams).getResponseCode());
                }
            });

            // Polls every 32 ms with no time limit until the callback stores a response.
            while (!isWaitingOnResponse[0])
                Utility.sleepMillis(32);

            logBilling("Response Code is..." + purchaseResponseBuffer[0].responseCode);
            // Branch order matters: 106 and 103 are handled before the purchase check, so a
            // response with either code follows its own branch even when it carries a purchase.
            // Code 106 is returned as 105 with detail 106.
            if (purchaseResponseBuffer[0].responseCode == 106) {
                purchaseResponseBuffer[0].responseCode = 105;
                purchaseResponseBuffer[0].detailedResponseCode = 106;
                IAP.showDialog(100010, "Pending", "Purchase Pending, it will be completed in few minutes..", new String[]{"OK"}, null);
            } else if (purchaseResponseBuffer[0].responseCode == 103) {

                // With a verified purchase already stored, that purchase is returned and reported
                // as finished. Without one, a silent query is started and the response becomes 105
                // with detail 106; the dialog shown depends on whether the listener set detail
                // 103.
                purchaseResponseBuffer[0].purchase = verifiedPurchases.get(productId);
                if (purchaseResponseBuffer[0].purchase != null) {
                    IAP.showDialog(100010, "Already Owned", "You Already Own this item", new String[]{"OK"}, null);
                    IapUtil.trackPurchaseFinished(buildProduct(productDetails[0].getProductId(), productDetails[0], productType));
                } else {
                    // The silent query returns without waiting, so its results can land after this
                    // response is returned.
                    queryPurchasesSilently();
                    if (purchaseResponseBuffer[0].detailedResponseCode == 103) {
                        IAP.showDialog(100010, "Already Owned", "You Already Own this item", new String[]{"OK"}, null);
                    } else {
                        IAP.showDialog(100010, "Pending", "Purchase Pending, try again in few mins..", new String[]{"OK"}, null);
                    }
                    purchaseResponseBuffer[0].responseCode = 105;
                    purchaseResponseBuffer[0].detailedResponseCode = 106;
                }
            } else if (purchaseResponseBuffer[0].purchase != null) {
                // Code 101 gets the thank-you text; any other code that carries a purchase gets
                // the already-purchased text.
                if (purchaseResponseBuffer[0].responseCode == 101)
                    IAP.showDialog(100010, "Success", "Purchase Successful, Thank you!", new String[]{"Ok"}, null);
                else
                    IAP.showDialog(100010, "Success", "You have already purchased this item", new String[]{"Ok"}, null);
                // Ignored if the product is still in rawPurchases from a consume in flight.
                addVerifiedPurchase(productId, purchaseResponseBuffer[0].purchase);
                logBilling("<<GlobalPurchaseDict>> Adding to Dict flow: " + productId);
                IAPProduct product = buildProduct(productDetails[0].getProductId(), productDetails[0], productType);
                if (product != null) {
                    // Falls back to the response's purchase when buildProduct found no stored
                    // entry, for example when addVerifiedPurchase skipped it.
                    if (product.purchase == null)
                        product.purchase = purchaseResponseBuffer[0].purchase;
                    IapUtil.trackPurchaseFinished(product);
                }

            } else if (purchaseResponseBuffer[0].responseCode == 105) {
                // The dialog separates a purchase carried as unverifiedPurchase on the response
                // from a plain failure.
                if (purchaseResponseBuffer[0].unverifiedPurchase != null) {
                    IAP.showDialog(100010, "Failed", "There is an issue while verifying the purchase, please connect to the internet to complete the purchase and get your rewards", new String[]{"OK"}, null);
                } else {
                    IAP.showDialog(100010, "Failed", "Purchase Failed, if this is an error, please contact us at support@mail.example", new String[]{"OK"}, null);
                }
            } else if (purchaseResponseBuffer[0].responseCode == 102) {
                IapUtil.trackPurchaseCancelled(productId);
                purchaseUpdatesListener.reset();
                purchaseInProgress = false;
                IAP.showDialog(100010, "Cancelled", "Purchase Cancelled, if this is an error, please contact us at support@mail.example", new String[]{"OK"}, null);
                // Cancellation is the only branch here that returns null instead of a response
                // object.
                return null;
            }
            purchaseUpdatesListener.reset();


            purchaseInProgress = false;
            return purchaseResponseBuffer[0];

        } catch (Exception e) {
            // Resets the listener and falls through to the failure response below.
            purchaseUpdatesListener.reset();
            e.printStackTrace();
        }
        purchaseInProgress = false;
        return failedPurchaseResponse(productId);
    }

    /**
     * Any exception escaping purchaseProduct becomes a response with code 105 and no purchase.
     */
    public static IAPPurchaseResponse purchaseInAppProduct(String productId, boolean isRealTimePurchase) {
        try {
            return purchaseProduct(productId, "inapp", isRealTimePurchase);
        } catch (Exception e) {
            e.printStackTrace();
            return new IAPPurchaseResponse(null, 105, null);
        }
    }

    /**
     * Same wrapper for the subscription type.
     */
    public static IAPPurchaseResponse purchaseSubscription(String productId, boolean isRealTimePurchase) {
        try {
            return purchaseProduct(productId, "subs", isRealTimePurchase);
        } catch (Exception e) {
            e.printStackTrace();
            return new IAPPurchaseResponse(null, 105, null);
        }
    }

    /**
     * Runs a real-time query, so it returns only after both callbacks have finished.
     */
    public static void restorePurchases() {
        queryPurchases(true);
    }

    /**
     * Sends the in-app and subscription queries back to back. For a real-time query it waits
     * until both callbacks have run; otherwise they may still be running after it returns.
     */
    public static void queryPurchases(boolean isRealTimePurchase) {

        // Index 0 tracks the in-app callback and index 1 the subscription callback. For a
        // non-real-time query both start false, so the final loop exits at once.
        final boolean[] isWaiting = new boolean[2];
        isWaiting[0] = isRealTimePurchase;
        isWaiting[1] = isRealTimePurchase;
        QueryPurchasesParams.Builder paramsBuilder = QueryPurchasesParams.newBuilder();
        paramsBuilder.setProductType("inapp");
        QueryPurchasesParams params = paramsBuilder.build();

        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (Utility.isMainThread())
                    logBilling("Is on Main Thread...");
                if (billingResult.getResponseCode() == 0 && list.size() > 0) {
                    int purchaseCount = list.size();
                    logBilling("Billing Has Purchases = " + purchaseCount);
                    for (int i = 0; i < list.size(); i++) {


                        final Purchase details = list.get(i);
                        String productId = details.getProducts().get(0);
                        boolean shouldAddToDict = true;
                        // Runs a blocking product query for each purchase, before checking its
                        // state, to get the title and description.
                        IAPProduct[] products = queryInAppProducts(new String[]{productId});
                        if (details.getPurchaseState() == 1) {
                            IAPPurchase purchase = buildPurchase(details, "inapp");

                            IAPProduct product = null;
                            // The product is used only when the query returned an entry whose id
                            // matches.
                            if (products.length > 0 && products[0].productId.equals(productId))
                                product = products[0];
                            if (product != null) {
                                purchase.setTag(product.title, product.description);
                            }

                            // An unacknowledged purchase must pass verification and
                            // acknowledgement before it counts as owned. Tracking also needs the
                            // product details; without them the purchase goes to
                            // unverifiedPurchases even when the acknowledgement succeeded.
                            if (!details.isAcknowledged()) {
                                logBilling("purchase is not verified :" + details);
                                if (IapUtil.verifyPurchase(purchase, purchase.itemType, false).isValid) {
                                    logBilling("purchase is verified And Ready to be fulfilled:" + details);
                                    if (acknowledgeIapPurchase(purchase, details, false) && product != null) {
                                        product.purchase = purchase;

                                        IapUtil.trackPurchaseFinished(product);
                                    } else {
                                        shouldAddToDict = false;
                                    }
                                } else {
                                    shouldAddToDict = false;
                                }
                            } else logBilling("purchase is acknowledged :" + details.getProducts().get(0));


                            // Example: an already acknowledged purchase goes straight to
                            // verifiedPurchases. An unacknowledged one that verifies and
                            // acknowledges, with its details found, is tracked and then added
                            // there as well.
                            if (shouldAddToDict) {
                                logBilling("<<GlobalPurchaseDict>> Adding to dict query : " + details.getProducts().get(0));
                                addVerifiedPurchase(purchase.productId, purchase);
                            } else {
                                logBilling("<<UnverifiedPurchaseDict>> Adding to dict query : " + details.getProducts().get(0));
                                addUnverifiedPurchase(purchase);
                            }

                        } else if (details.getPurchaseState() == 2) {
                            // Pending purchases, state 2, are only logged and kept out of both
                            // dictionaries.
                            logBilling("Purchase is Pending :" + details);
                        }
                    }
                }
                // Each callback clears its flag whatever the response code, so a failed query
                // still ends the wait.
                isWaiting[0] = false;

            }
        };


        billingClient.queryPurchasesAsync(params, listener);

        paramsBuilder = QueryPurchasesParams.newBuilder();
        paramsBuilder.setProductType("subs");
        params = paramsBuilder.build();


        listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (Utility.isMainThread())
                    logBilling("Subs Response on Main thread....");
                if (billingResult.getResponseCode() == 0 && list.size() > 0) {
                    // This callback skips purchases not in state 1 without logging.
                    for (int i = 0; i < list.size(); i++) {
                        boolean shouldAddToDict = true;
                        final Purchase details = list.get(i);
                        if (details.getPurchaseState() == 1) {
                            IAPPurchase purchase = buildPurchase(details, "subs");
                            if (!details.isAcknowledged()) {
                                logBilling("purchase is not acknowledged :" + details);
                                if (IapUtil.verifyPurchase(purchase, purchase.itemType, false).isValid) {
                                    logBilling("purchase is verified :" + details);

                                    // Unlike the in-app callback, the product query runs only
                                    // after acknowledgement; a failed acknowledgement or a missing
                                    // or mismatched product sends the purchase to
                                    // unverifiedPurchases.
                                    boolean youPurchased = acknowledgeIapPurchase(purchase, details, false);

                                    String productId = details.getProducts().get(0);
                                    IAPProduct[] subProducts = querySubscriptionProducts(new String[]{productId});
                                    if (youPurchased && subProducts.length > 0 && subProducts[0].productId.equals(productId)) {
                                        subProducts[0].purchase = purchase;
                                        IapUtil.trackPurchaseFinished(subProducts[0]);
                                    } else {
                                        shouldAddToDict = false;
                                    }
                                } else {
                                    shouldAddToDict = false;
                                }
                            } else logBilling("purchase is acknowledged :" + details);
                            if (shouldAddToDict) {
                                logBilling("<<GlobalPurchaseDict>> Adding to dict query : " + details.getProducts().get(0));
                                addVerifiedPurchase(purchase.productId, purchase);
                            } else {
                                logBilling("<<UnverifiedPurchaseDict>> Adding to dict query : " + details.getProducts().get(0));
                                addUnverifiedPurchase(purchase);
                            }

                        }
                    }
                }
                isWaiting[1] = false;
            }
        };
        billingClient.queryPurchasesAsync(params, listener);

        // Both requests are already sent, so for a real-time query the two callbacks may finish in
        // either order before this loop ends.
        while (isWaiting[0] || isWaiting[1])
            Utility.sleepMillis(32);
    }


    /**
     * Non-real-time query: returns right after sending both requests, so its callbacks may still
     * be running.
     */
    public static void queryPurchasesSilently() {
        queryPurchases(false);
    }
}
