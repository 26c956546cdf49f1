/*
 * Verifies purchases against a remote validation server and logs purchase analytics. When the
 * server gives no answer, the POST parameters are kept in unverifiedPurchases under
 * "productId@token" and the whole map is saved to Storage as its toString text. initialize reloads
 * that text and starts a background thread that resubmits each entry and drops the ones the server
 * accepts. initialize must run before adding or removing entries, because the map is null until
 * then.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.Purchase;
import com.taltavik.DynamicPanels.DictionaryKeyValueTypedConcurrent;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

public class IapUtil {
    /**
     * When true, the whole unverified map is logged after every add or remove.
     */
    public static boolean verboseLogging;
    public static DictionaryKeyValueTypedConcurrent<String, String> unverifiedPurchases;
    public static Thread verificationThread;

    public static DictionaryKeyValueTypedConcurrent getUnverifiedPurchases() {
        return unverifiedPurchases;
    }

    public static void logInfo(String message) {
        log(message);
    }

    /**
     * Saves the whole map after each change; adding an existing key replaces its stored
     * parameters.
     */
    public static void addUnverifiedPurchase(String key, String payload) {
        unverifiedPurchases.put(key, payload);

        String data = unverifiedPurchases.toString();
        Storage.setString("unverifiedPurchases", data);

        if (verboseLogging)
            log("UnverifiedPurchases: " + unverifiedPurchases.toString());
    }

    public static void log(String msg) {
        Debug.log("IapUtil >> " + msg);
    }

    public static void trackPurchaseCancelled(String productId) {
        DictionaryKeyValue ev = new DictionaryKeyValue();
        ev.put("productID", productId);
        ev.put("isInternetConnected", Utility.isNetworkConnected());

        AnalyticsManager.logCustomEvent("ri_iap_purchaseCancelled", ev, false);
    }

    public static void trackPurchaseStarted(String productId) {
        DictionaryKeyValue ev = new DictionaryKeyValue();
        ev.put("productID", productId);

        AnalyticsManager.logCustomEvent("ri_iap_purchase", ev, false);
    }

    /**
     * For example, product "coins_100" with token "abc" gives "coins_100@abc"; the same key is
     * used both to add and to remove an entry.
     */
    public static String getPurchaseKey(IAPPurchase purchase, Purchase purchaseObj) {
        return purchase.productId + "@" + purchaseObj.getPurchaseToken();
    }

    public static void initialize() {
        unverifiedPurchases = new DictionaryKeyValueTypedConcurrent<>();

        String data = Storage.getString("unverifiedPurchases", "");

        loadUnverifiedPurchases(data);

        startVerificationThread();
    }

    /**
     * A null purchase counts as not purchased; any other purchase must wrap a billing Purchase.
     */
    public static boolean isPurchased(IAPPurchase purchase) {
        if (purchase == null) {
            return false;
        }
        return ((Purchase) purchase.purchaseObject).getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /**
     * A price that cannot be parsed is sent as 0. A null orderId goes into the custom event as
     * "null_or_promo_code" but is passed unchanged to logPurchase. Only itemType "inapp" also
     * sends "ri_iap_only_finished".
     */
    public static void trackPurchaseFinished(IAPProduct productDetails) {

        double productPriceValue = 0;
        try {
            productPriceValue = Utility.parsePrice(productDetails.price);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DictionaryKeyValue ev = new DictionaryKeyValue();
        ev.put("productName", productDetails.title);
        ev.put("productId", productDetails.productId);
        ev.put("productPrice", productPriceValue);
        String orderId = productDetails.purchase.orderId;
        if (orderId != null) {
            ev.put("productTransactionId", orderId);
        } else {
            ev.put("productTransactionId", "null_or_promo_code");
        }
        ev.put("currencyCode", productDetails.currencyCode);
        ev.put("countryCode", ExtensionManager.countryCode);

        AnalyticsManager.logCustomEvent("ri_iap_purchase_finished", ev, false);

        if (productDetails.itemType.equals("inapp")) {
            AnalyticsManager.logCustomEvent("ri_iap_only_finished", ev, false);
        }

        DictionaryKeyValue affiliation = new DictionaryKeyValue();
        affiliation.put("currencyCode", productDetails.currencyCode);
        AnalyticsManager.logPurchase(
                productDetails.title,
                productDetails.productId,
                1,
                productPriceValue,
                productDetails.currencyCode,
                productDetails.purchase.orderId,
                affiliation
        );
    }

    /**
     * Reads back the text saved from the map. Braces and spaces are stripped, entries are split on
     * commas, and each key ends at its first "=". For example, "{a@t=&app_id=x}" gives key "a@t"
     * with value "&app_id=x". An empty string yields one entry with no "=", whose substring(0, -1)
     * throws, so the catch logs "no unverified purchases". Any bad entry stops parsing, and
     * entries read before it stay in the map.
     */
    public static void loadUnverifiedPurchases(String data) {
        try {
            String temp = data.replace("{", "");
            temp = temp.replace("}", "");
            temp = temp.replace(" ", "");

            String[] outerSplit = temp.split(",");
            for (int i = 0; i < outerSplit.length; i++) {
                String entry = outerSplit[i];

                // the value may itself contain '=', so only the first one separates the key
                int index = entry.indexOf("=");
                String key = entry.substring(0, index);
                String value = entry.substring(index + 1);

                unverifiedPurchases.put(key, value);
            }

        } catch (Exception e) {
            if (data.length() == 0)
                Debug.log("no unverified purchases");
            else
                e.printStackTrace();
        }
    }

    public static void removeUnverifiedPurchase(String key) {
        unverifiedPurchases.remove(key);

        String data = unverifiedPurchases.toString();
        Storage.setString("unverifiedPurchases", data);

        if (verboseLogging)
            log("UnverifiedPurchases: " + unverifiedPurchases.toString());
    }

    /**
     * A null itemType throws IllegalArgumentException. With no network it returns NO_INTERNET with
     * isValid false. An empty or null developer payload is replaced by the advertising id. A null
     * server reply saves the parameters for retry and returns SERVER_RESPONSE_FAILED, and a reply
     * that fails to parse returns EXCEPTION; both report isValid true. Only "1" in
     * is_valid_purchase gives VALID_FROM_SERVER and removes the retry entry; anything else gives
     * INVALID_FROM_SERVER.
     */
    public static IAPVerificationResponse verifyPurchase(IAPPurchase purchase, String itemType, boolean showProgress) {
        if (itemType == null) {
            throw new IllegalArgumentException("Item Type cannot be null..");
        }

        Purchase purchaseObj = (Purchase) purchase.purchaseObject;

        // Created on every call but shown only when showProgress is true; it is dismissed on the
        // no-network path only under showProgress, and always after the server call.
        ProgressDialog progressDialog = new ProgressDialogAndroid(0);
        if (showProgress) {
            progressDialog.setMessage("Please wait...");
            progressDialog.setVisible(true);
        }

        if (!Utility.isNetworkConnected()) {    // no internet
            if (showProgress) {
                DialogboxManager.showDialog(-1, "Error", "Purchase failed to complete, Please connect to the internet and restart your game to claim your rewards", new String[]{"OK"}, null);

                progressDialog.setVisible(false);
                progressDialog.dismiss();
            }
            return new IAPVerificationResponse(IAPVerificationResponse.NO_INTERNET, false);
        }

        // Handle purchase verification here
        log("Utility.java >>> Verifying purchase");
        String purchaseExtraInfo = purchaseObj.getDeveloperPayload();
        if (purchaseExtraInfo == null || purchaseExtraInfo.equals("")) {
            purchaseExtraInfo = Utility.getAdvertisingId();
        }

        String defaultParams = Utility.buildUrlEncodedParams(Utility.buildPostParams(false));
        // These parameters start with "&" because they are appended to defaultParams here and,
        // when stored for retry, again by verifySavedPurchase.
        String postParam = "&app_id=" + purchaseObj.getPackageName();
        postParam += "&product_id=" + purchaseObj.getProducts().get(0);
        postParam += "&purchase_id=" + purchaseObj.getPurchaseToken();
        postParam += "&developer_payload=" + purchaseExtraInfo;
        postParam += "&item_type=" + itemType;
        postParam += "&appVersionIap=" + Utility.getAppVersion();

        String url = "https://validation.example/iap/validate_iap/validate.php";

        String response = Utility.sendServerRequestText(url, defaultParams + postParam, "POST");
        System.out.println("InAppBillingV5 : Validate Response Realtime: " + response);

        progressDialog.setVisible(false);
        progressDialog.dismiss();
        try {
            if (response == null) {
                addUnverifiedPurchase(getPurchaseKey(purchase, purchaseObj), postParam);
                return new IAPVerificationResponse(IAPVerificationResponse.SERVER_RESPONSE_FAILED, true);
            }

            JSONObject root = new JSONObject(response);
            Object verifyStatus = root.get("is_valid_purchase");

            // The comparison is against the string "1".
            if (verifyStatus.equals("1")) {
                try {
                    if (root.has("is_test_purchase")) {
                        purchase.isTestPurchase = root.getBoolean("is_test_purchase");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                log("Verifying purchase successful");
                removeUnverifiedPurchase(getPurchaseKey(purchase, purchaseObj));
                return new IAPVerificationResponse(IAPVerificationResponse.VALID_FROM_SERVER, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new IAPVerificationResponse(IAPVerificationResponse.EXCEPTION, true);
        }

        log("Verifying purchase failed");
        return new IAPVerificationResponse(IAPVerificationResponse.INVALID_FROM_SERVER, false);
    }

    /**
     * Returns true only when the server answers "1" in is_valid_purchase. A null reply, a parse
     * failure or any other value gives false, which keeps the entry for the next pass. Any
     * log_data object is forwarded to logServerEvents.
     */
    public static boolean verifySavedPurchase(String postParam) {
        log("Utility.java >>> Verifying saved Unverified purchase");

        String url = "https://validation.example/iap/validate_iap/validate.php";
        postParam = Utility.buildUrlEncodedParams(Utility.buildPostParams(false)) + postParam;

        String response = Utility.sendServerRequestText(url, postParam, "POST");
        System.out.println("InAppBillingV5 : Validate Response: " + response);

        if (response == null) return false;

        try {
            JSONObject root = new JSONObject(response);
            Object verifyStatus = root.get("is_valid_purchase");
            if (verifyStatus.equals("1")) {
                try {
                    root.has("is_test_purchase");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                log("Verifying purchase successful");

                if (root.has("log_data")) {
                    try {
                        AnalyticsManager.logServerEvents(root.getJSONObject("log_data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        log("Verifying purchase failed");
        return false;
    }

    /**
     * Interrupts a still-running earlier thread, then starts one pass. The pass does nothing when
     * offline. Removals wait until every key has been tried, so the key array taken at the start
     * is walked unchanged, and each removal saves the map again.
     */
    public static void startVerificationThread() {
        try {
            if (verificationThread != null && verificationThread.isAlive()) {
                verificationThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        verificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Utility.isNetworkConnected()) {
                    ArrayList<String> verifiedPurchases = new ArrayList<>();

                    Object[] keys = getUnverifiedPurchases().getAllKeys();

                    for (int i = 0; i < keys.length; i++) {
                        boolean status = verifySavedPurchase((String) getUnverifiedPurchases().get((String) keys[i]));
                        if (status) {
                            logInfo("Utility.java >>> Verifying success for " + (String) keys[i]);
                            verifiedPurchases.add((String) keys[i]);
                        }
                    }

                    for (int i = 0; i < verifiedPurchases.size(); i++) {
                        removeUnverifiedPurchase((String) verifiedPurchases.get(i));
                    }
                }
            }
        });

        verificationThread.start();
    }

    // maps a billing library response code to the extension's own purchase response code
    public static int mapBillingCode(int billingCode) {
        switch (billingCode) {
            case 0: {
                return 101;
            }
            case 1: {
                return 102;
            }
            case 7: {
                return 103;
            }
            case 8: {
                return 104;
            }
        }
        return 105;
    }

}
