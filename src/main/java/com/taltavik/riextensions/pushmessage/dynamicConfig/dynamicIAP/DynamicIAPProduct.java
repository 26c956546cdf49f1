/*
 * Models one dynamically configured in-app purchase offer built from a JSON product description.
 * The constructor parses the offer's attributes and copies or downloads its asset files into
 * DynamicIAPManager.storagePath. It then reads shop palette, icon, per-screen spot placement and
 * action data, and registers the instance as a lifecycle listener. Purchases run on one static
 * background thread shared by all offers; it checks connectivity, calls IAP for a product or a
 * subscription, and routes the response code either to cancellation or to handlePurchased.
 * handlePurchased records the purchase in saved defaults and notifies
 * DynamicConfigManager.dynamicListener. For combo offers it marks the matching DynamicComboProduct
 * and moves the offer to PURCHASED only once every part is bought.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPallete;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.LinkedDictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance adds itself to ExtensionManager.lifeCycleListeners in the constructor, so building
 * one object per configured offer adds one listener per offer.
 */
public class DynamicIAPProduct implements LifeCycleEventListener {
    public enum Type {
        IAP
    }

    /**
     * Construction leaves state at IDLE; handlePurchased is what moves it to PURCHASED.
     */
    public enum State {
        IDLE, ENABLED, SHOWN, PURCHASED, SHOWING, MINIMIZED
    }

    /**
     * parseAttributes maps config strings to COMBO, SCROLLING, SCREEN or POPUP. SUBSCRIPTION sends
     * purchases through IAP.purchaseSubscription and gives analytics event names the subscription_
     * prefix.
     */
    public enum DisplayType {
        POPUP, SCREEN, COMBO, SCROLLING,SUBSCRIPTION
    }
    /**
     * areAllCombosPurchased ignores combo parts whose actionType is SHOP.
     */
    public enum ActionType{
        NONE,RATE_APP,INSTALL_APP,SHOP;
    }
    public DynamicShopPallete shopPallete;
    /**
     * downloadFiles resolves these under storagePath/assetId after copying. The File objects are
     * built whether or not the files exist, and they stay null if downloadFiles returns early on a
     * failed path check, copy or download.
     */
    public File iconFile, skeletonJson,skeletonSkel,skeletonAtlas,buttonSkeletonAtlas,buttonSkeletonJson,buttonSkeletonSkel;
    /**
     * The constructor starts spotScale, iconImportScale and iconTimeScale at 1. parseAttributes
     * resets importScale to 1 before applying its optional override.
     */
    public float importScale, spotScale,  iconImportScale, iconTimeScale;

    public Type type;
    public State state;
    public JSONObject json;
    /**
     * packName stays empty, and price and currency stay null, until setItemDetails runs.
     */
    public String packName = "", productId, price, currency,iconTimeBone;

    /**
     * Life cycle
     */
    public long expireTime;
    /**
     * Parsed from a string-valued maximum_launch_count at the JSON root rather than from
     * attributes; it stays 0 when the key is absent.
     */
    public int maximumLaunchCount;

    // position
    public String assetId, animation, priceBone, timeBone;
    /**
     * positionX and positionY come from an 'x,y' attribute string, while scale keeps only the
     * first component of its comma list.
     */
    public float positionX, positionY, scale, priceFontScale, timeFontScale;

    /**
     * Combo parts keyed by their own productId. The map is created only for COMBO offers, so the
     * combo helpers below expect it to be set.
     */
    public DictionaryKeyValue comboProducts;
    public boolean lastChance;
    /**
     * Output id to value pairs taken from 'id|value' entries. They are handed to PendingIAPInfo on
     * product purchases and returned by getComboOutputs when no combo part matches.
     */
    public DictionaryKeyValue outputIds;
    /**
     * Stays null unless the action block supplies fulfillMessage.
     */
    public String fulfillMessage = null;
    public DisplayType displayType = DisplayType.POPUP;
    /**
     * When set, handlePurchased consumes a non-combo purchase. SCROLLING offers default to true
     * unless an explicit consumable value overrides it.
     */
    public boolean consumable;
    /**
     * When set, a non-combo purchase leaves state unchanged instead of moving it to PURCHASED.
     */
    public boolean keepAfterPurchase;
    public boolean enabled;
    /**
     * Holds the last purchase returned by IAP. Every non-null response overwrites it, cancelled
     * ones included.
     */
    public IAPPurchase purchase;
    public String initialState = "showing";
    /**
     * Replaced by the root initialState string when the JSON has one.
     */
    public LinkedDictionaryKeyValue skeletonsToAttach = new LinkedDictionaryKeyValue();

    /**
     * Filled from attributes.storageValuesToCheck, one entry per key.
     */
    public DictionaryKeyValueTyped<String,String> storageValues = new DictionaryKeyValueTyped<>();

    /**
     * Persists across calls: it is set from an isAutoImpression param and then attached to every
     * later non-sticker event, even when that event passes no params.
     */
    public boolean isAutoImpression =false;
    /**
     * Per-spot options read from one spotData entry. popupState is 'SHOWING' when autoPopUp is
     * true, 'MINIMIZED' when it is false, and empty when the key is absent. Any exception ends
     * parsing silently but keeps values already set, so a valid recurringPopup survives a
     * malformed autoPopUp.
     */
    public class SpotData{
        public String popupState = "";
        public boolean recurringPopup;
        public SpotData(JSONObject data){
            try {
                if (data.has("useXAspectRatioOffset"))
                    data.getString("useXAspectRatioOffset");
                if (data.has("useYAspectRatioOffset"))
                    data.getString("useYAspectRatioOffset");
                if (data.has("recurringPopup"))
                    this.recurringPopup = data.getBoolean("recurringPopup");
                if (data.has("autoPopUp")) {
                    if (data.getBoolean("autoPopUp")) {
                        popupState = "SHOWING";
                    } else {
                        popupState = "MINIMIZED";
                    }
                }
            } catch (Exception ignored) {
            }
        }

    }
    /**
     * Alias for this, passed to the DynamicConfigManager.dynamicListener callbacks.
     */
    public DynamicIAPProduct self = null;

    /**
     * Holds 'spot' (the screen names where the offer appears) and 'icon_spot', both as String
     * arrays; hasSpot and parseIcon cast the 'spot' value back to String[].
     */
    public DictionaryKeyValue spotProperties = new DictionaryKeyValue();
    /**
     * Static, so all products share one purchase thread; while it is alive, every
     * startPurchaseThread call returns without purchasing.
     */
    public static Thread actionThread;
    /**
     * Keyed by levelNameToIndex values, so all unknown screen names share the key -1.
     */
    public DictionaryKeyValue<Integer, Float> spotPositionX, spotPositionY, spotScales;
    /**
     * Created only when the spotData block contains at least one enabled entry.
     */
    public DictionaryKeyValueTyped<Integer, SpotData> spotDataByLevel;
    /**
     * When true, parseShopPallet neither copies nor downloads shop pallet files.
     */
    public static boolean skipAssetCopy =false;

    /**
     * Order matters here. json and productId must be set before parseAttributes, which returns
     * early on a null productId and reads root keys from json. parseAttributes must run before
     * downloadFiles and parseSkeletonsToAttach, because both use assetId, and before parseIcon,
     * which reads the 'spot' list that parseAttributes stores.
     */
    public DynamicIAPProduct(JSONObject productData, String skStr) {
        this.self = this;
        ExtensionManager.lifeCycleListeners.add(this);
        spotProperties = new DictionaryKeyValue();
        spotScale = 1f;
        iconImportScale = 1f;
        iconTimeScale = 1f;
        outputIds= new DictionaryKeyValue();
        productId = skStr;
        DynamicIAPManager.log("Product ID to be displayed" + skStr);
        json = productData;

        state = State.IDLE;
        type = Type.IAP;

        // A JSONException stops all remaining steps but keeps the fields parsed so far. Other
        // exceptions, such as a NumberFormatException from a numeric attribute, propagate out of
        // the constructor.
        try {
            parseAttributes(productData.getJSONObject("attributes"));
            if(productData.has("files"))
            downloadFiles(productData.getJSONArray("files"));
            if (productData.has("skeletonsToAttach"))
                parseSkeletonsToAttach(productData.getJSONArray("skeletonsToAttach"));
            // shopPallet copies palette files to disk, while dynamicShopPallete builds a
            // DynamicShopPallete object; a product may carry both.
            if (productData.has("shopPallet"))
                parseShopPallet(productData.getJSONObject("shopPallet"));
            if(productData.has("dynamicShopPallete")){
                setShopPallete(productData.getJSONObject("dynamicShopPallete"));
            }
            if (productData.has("unlockLevel")) {
                productData.getInt("unlockLevel");
            }

            if (productData.has("icon"))
                parseIcon(productData.getJSONObject("icon"));
            // spotData runs after parseIcon and adds to the maps that parseIcon built, creating
            // them only if parseIcon did not. For example, the key 'level_complete' with iconPos
            // '100,200' and scale '0.9' gives index 5 an x of 100, a y of 200 and a scale of 0.9.
            if(json.has("spotData")){
            JSONObject spotData = json.getJSONObject("spotData");
            Iterator<String> keyList  = spotData.keys();
            ArrayList<String> spotNames = new ArrayList<>();
            while (keyList.hasNext()){
                String key = keyList.next();
                JSONObject spotObject = spotData.getJSONObject(key);
                int spot = levelNameToIndex(key);
                // enable is required. A missing enable, iconPos or scale throws JSONException,
                // which also skips initialState and action parsing below.
                boolean enable = spotObject.getBoolean("enable");
                if(enable) {
                    String iconPositionArr = spotObject.getString("iconPos");
                    String[] iconPositionAttr = iconPositionArr.split(",");
                    if (spotPositionX == null) {
                        spotPositionX = new DictionaryKeyValue();
                        spotPositionY = new DictionaryKeyValue();
                        spotScales = new DictionaryKeyValue();
                    }
                    if (spotDataByLevel == null)
                        spotDataByLevel = new DictionaryKeyValueTyped<>();
                    spotPositionX.put(spot, Float.parseFloat(iconPositionAttr[0]));
                    spotPositionY.put(spot, Float.parseFloat(iconPositionAttr[1]));
                    SpotData sData = new SpotData(spotObject);
                    spotDataByLevel.put(spot, sData);
                    String scale= spotObject.getString("scale");
                    spotScales.put(spot, Float.parseFloat(scale));
                    spotNames.add(key);
                }
            }

                // Copies the enabled keys into a String[] because hasSpot and parseIcon cast the
                // stored value to that type. This replaces both 'spot' and 'icon_spot' from
                // earlier parsing, with an empty array when no spot is enabled.
                Object[] spotArray = spotNames.toArray();
                String[] spotArrayList = new String[spotArray.length];
            for(int i=0; i<spotArray.length; i++) {
                spotArrayList[i] = (String) spotArray[i];
            }
            spotProperties.put("spot", spotArrayList);
            spotProperties.put("icon_spot", spotArrayList);
            }
            if (productData.has("initialState"))
                initialState = productData.getString("initialState");
            if (productData.has("action"))
                parseAction(productData.getJSONObject("action"));
        } catch (JSONException e) {
            e.printStackTrace();
        }




    }

    /**
     * Maps screen names to the fixed spot indices 0 to 11 used as keys in the spot maps. Matching
     * is case-sensitive and any other name yields -1; for example 'menu' gives 0 but 'Menu' gives
     * -1.
     */
    public static int levelNameToIndex(String name) {
        switch (name) {
            case "menu":
                return 0;
            case "level_select":
                return 1;
            case "character_select":
                return 2;
            case "level_loading":
                return 3;
            case "level_pause":
                return 4;
            case "level_complete":
                return 5;
            case "level_over":
                return 6;
            case "help":
                return 7;
            case "credits":
                return 8;
            case "gameplay":
                return 9;
            case "shop":
                return 10;
            case "save_me":
                return 11;
            default:
                return -1;
        }
    }

    /**
     * The lifecycle callbacks do nothing; registering as a listener only keeps the instance in
     * ExtensionManager.lifeCycleListeners.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object purchaseData) {
    }

    @Override
    public void onStop() {
    }


    public void onNewIntent(Object data) {

    }

    @Override
    public void onDestroy(Object data) {

    }

    @Override
    public void onResume(Object data) {

    }

    @Override
    public void onPause(Object data) {

    }

    /**
     * Api
     */

    /************************ Public interfaces ************************/

    public void purchaseItem(String name) {
        // Goes through startPurchaseThread with quantityBased set to true, so the call is dropped
        // while any purchase thread is running.
        purchaseItemWithData(name, null);
    }

    public void purchaseItemWithData(String name, String data) {
        startPurchaseThread(name,true, data);
    }

    public void purchaseThisProduct(boolean quantityBased) {
        // Purchases the offer's own productId with the caller's quantity flag and no extra data.
        startPurchaseThread(productId, quantityBased, null);
    }

    /**
     * trackEvent
     *
     * @param event
     */
    public void trackEvent(EVENTS event,String itemName) {
        // Passes null params, so the stored isAutoImpression value is reused.
        trackEventWithParams(event,itemName, null);
    }

    /**
     * trackEvent
     *
     * @param event
     */
    public void trackEventWithParams(EVENTS event,String itemName, DictionaryKeyValue params) {
        // Builds one analytics payload, then picks the event name from the event and displayType.
        // For example, PURCHASE on a SUBSCRIPTION offer logs 'subscription_purchase', and on any
        // other display type logs 'iappack_purchase'.
        DictionaryKeyValue keyValues = new DictionaryKeyValue();

        {
            if ( params != null && params.containsKey("isAutoImpression")) {
                try {
                    // The value must be a String. A Boolean param fails the cast, is only printed,
                    // and leaves the previous flag in place.
                    isAutoImpression = Boolean.parseBoolean((String) params.get("isAutoImpression"));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            if (event!= EVENTS.STICKER_IMPRESSION)
                keyValues.put("isAutoImpression", isAutoImpression);
        }
        // A null itemName falls back to the offer's productId.
        if(itemName==null){

            keyValues.put("pack", productId);
        }
        else
        keyValues.put("pack", itemName);
        keyValues.put("packName", packName);
        String spot = DynamicConfigManager.currentSpotName;
        if (spot != null)
            keyValues.put("spot", spot);

        // Caller params are added last, so they override pack, packName, spot and
        // isAutoImpression.
        if (params != null)
            keyValues.putAll(params);
        switch (event){
            case IMPRESSION:
                if (displayType == DisplayType.SUBSCRIPTION){
                    AnalyticsManager.logEvent("subscription_impression", keyValues, false);
                }
                else {
                    AnalyticsManager.logEvent("iappack_impression", keyValues, false);
                }
                break;
            case STICKER_IMPRESSION:
                if (displayType == DisplayType.SUBSCRIPTION){
                    AnalyticsManager.logEvent("subscription_sticker_impression", keyValues, false);
                }
                else {
                    AnalyticsManager.logEvent("iappack_sticker_impression", keyValues, false);
                }
                break;
            case PURCHASE:
                if (displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logEvent("subscription_purchase", keyValues, false);
                }
                else {
                    AnalyticsManager.logEvent("iappack_purchase", keyValues, false);
                }
                break;
            case PURCHASE_FINISHED:
                if (displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logEvent("subscription_purchaseFinished", keyValues, false);
                }
                else {
                    AnalyticsManager.logEvent("iappack_purchaseFinished", keyValues, false);
                }
                break;
            case PURCHASE_CANCELLED:
                if (displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logEvent("subscription_purchaseCancelled", keyValues, false);
                }else {
                    AnalyticsManager.logEvent("iappack_purchaseCancelled", keyValues, false);
                }
                break;
            case DISMISS:
                if (displayType == DisplayType.SUBSCRIPTION) {
                    AnalyticsManager.logEvent("subscription_dismiss", keyValues, false);
                }else {
                    AnalyticsManager.logEvent("iappack_dismiss", keyValues, false);
                }
                break;

        }
    }

    /************************ Purchase ************************/

    public void purchase(final String itemName, boolean quantityBased, String data) {
        // PURCHASE is logged before the billing call, so it is recorded even when the response is
        // null or carries an unhandled code.
        trackEvent(EVENTS.PURCHASE, itemName);
        // The PendingIAPInfo reaches IAP only for product purchases; subscriptions go through
        // purchaseSubscription without it.
        PendingIAPInfo pendingInfo = new PendingIAPInfo(itemName, displayType == DisplayType.SUBSCRIPTION, outputIds);
        IAPPurchaseResponse response = null;
        if(displayType== DisplayType.SUBSCRIPTION) {
             response = IAP.purchaseSubscription(itemName,quantityBased);
        }
        else   {
             response = IAP.purchaseProduct(itemName, pendingInfo, quantityBased);
        }

        if (response == null) return;

        int iapResponse = response.responseCode;
        purchase = response.purchase;

        // Codes 102 and 105 notify the listener of cancellation. Codes 101 and 103 both clear the
        // pending entry and run handlePurchased, but only 101 logs PURCHASE_FINISHED. Any other
        // code changes only the purchase field.
        switch (iapResponse) {
            case 102:
            case 105:
                releasePurchase();
                trackEvent(EVENTS.PURCHASE_CANCELLED, itemName);
                break;
            case 101:
                IAP.removePending(pendingInfo.productId);
                trackEvent(EVENTS.PURCHASE_FINISHED, itemName);
                handlePurchased(purchase);
                break;
            case 103:
                IAP.removePending(pendingInfo.productId);
                handlePurchased(purchase);
                break;
        }
    }
    public void startPurchaseThread(final String itemName, final boolean quantityBased, final String data) {

        // Single-flight guard on the static thread: a second call made while a purchase for any
        // product is running is dropped with only a console message.
        if (actionThread != null && actionThread.isAlive()) {
            System.out.println("Returning from perform Action");
            return;
        }
        try {
            actionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Connectivity is checked on the worker thread. Without a connection, a
                    // one-button dialog is shown and no PURCHASE event is logged.
                    if (!Utility.isNetworkConnected()) {
                        String[] btnTexts = {"OK"};
                        String text = "Purchase Failed, Please connect to the internet and try again";
                        IAP.showDialog(1010, "Failed", text, btnTexts, null);
                        return;
                    }
                    switch (type) {

                    }
                    purchase(itemName, quantityBased, data);
                }
            });
            actionThread.start();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public boolean isPurchaseAllowed(IAPPurchase purchase) {
        // Delegates the decision to the dynamic listener, passing this product and the purchase.
        return DynamicConfigManager.dynamicListener.onProductPurchase(self, purchase);
    }

    public void handlePurchased(IAPPurchase purchase) {
        // A null purchase, such as one from a response that carries none, makes this a no-op.
        if (purchase == null) return;

        // Clears the pending entry for the offer's own productId; for a combo this is the offer
        // id, not the id of the purchased part.
        IAP.removePending(productId);

        // Records the purchased id in saved defaults, for example 'Dynamic_pack_a' set to 'true'.
        Utility.saveDefaultString("Dynamic_" + purchase.productId, "true");

        DynamicConfigManager.dynamicListener.onPurchaseSuccess(self, purchase.productId);

        // A combo offer saves its offer-level flag and reaches PURCHASED only once every non-SHOP
        // part is bought. The consumable and keepAfterPurchase flags do not apply on this path.
        if (displayType == DisplayType.COMBO) {
            markComboPurchased(purchase);
            if (areAllCombosPurchased()) {
                Utility.saveDefaultString("Dynamic_" + productId, "true");
                state = State.PURCHASED;
            }
        } else {
            if (consumable) {
                // A consume failure is printed and does not stop the state update below.
                try {
                    IAP.consumePurchase(purchase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!keepAfterPurchase)
                this.state = State.PURCHASED;
        }
    }

    /**
     * Finds the first combo part with the purchased id. A consumable part is consumed at once,
     * while a non-consumable part keeps the purchase. The local productId shadows the field.
     */
    public void markComboPurchased(IAPPurchase purchase) {
        if (purchase == null) return;

        String productId = purchase.productId;

        Object[] comboProductsArray = comboProducts.getAllValues();
        for (int i = 0; i < comboProductsArray.length; i++) {
            DynamicComboProduct combo = (DynamicComboProduct) comboProductsArray[i];
            if (!combo.productId.equals(productId)) continue;

            if (combo.consumable)
                IAP.consumePurchase(purchase);
            else
                combo.purchase = purchase;

            break;
        }
    }

    /**
     * Reports cancellation to the dynamic listener; being final, this behaviour cannot be
     * overridden.
     */
    public final void releasePurchase() {
        DynamicConfigManager.dynamicListener.onPurchaseCancelled(this);
    }

    public boolean areAllCombosPurchased() {

        Object[] comboProductsArray = comboProducts.getAllValues();
        for (int i = 0; i < comboProductsArray.length; i++) {
            // SHOP-action parts never block completion, and an empty combo set counts as all
            // purchased.
            if (!((DynamicComboProduct) comboProductsArray[i]).isPurchased() && ((DynamicComboProduct) comboProductsArray[i]).actionType != ActionType.SHOP) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches against the 'spot' list ignoring case, so 'MENU' matches 'menu'; returns false when
     * no list was stored.
     */
    public boolean hasSpot(String spot) {
        if (spotProperties.containsKey("spot")) {
            String[] spots = (String[]) spotProperties.get("spot");

            for (String s : spots)
                if (s.equalsIgnoreCase(spot))
                    return true;
        }
        return false;
    }

    public void refreshCombos() {
        Object[] comboProductsArray = comboProducts.getAllValues();
        for (int i = 0; i < comboProductsArray.length; i++) {
            ((DynamicComboProduct) comboProductsArray[i]).refresh();
        }
    }

    /**
     * For COMBO offers, returns the outputs of the part whose productId matches. Otherwise, or
     * when no part matches, returns the offer's own outputIds.
     */
    public DictionaryKeyValue getComboOutputs(String productId) {

        if (displayType == DisplayType.COMBO) {

            Object[] comboProductsArray = comboProducts.getAllValues();
            for (int i = 0; i < comboProductsArray.length; i++) {
                DynamicComboProduct combo = (DynamicComboProduct) comboProductsArray[i];
                if (combo.productId.equals(productId))
                    return combo.outputIds;
            }
        }

        return outputIds;
    }

    /**
     * Maps a combo refId to that part's productId and returns an unmatched id unchanged. For
     * example, refId 'b' resolves to part 'pack_b', while 'x' stays 'x'.
     */
    public String resolveComboProductId(String productId) {

        Object[] comboProductsArray = comboProducts.getAllValues();
        for (int i = 0; i < comboProductsArray.length; i++) {
            DynamicComboProduct combo = (DynamicComboProduct) comboProductsArray[i];
            if (combo.refId.equals(productId)) {
                productId = combo.productId;
                break;
            }
        }

        return productId;
    }

    public void setShopPallete(JSONObject productData){
        shopPallete = new DynamicShopPallete(productData);
    }
    /**
     * A JSONException stops parsing at the failing key; for instance, a non-integer delay leaves
     * fulfillMessage null.
     */
    public void parseAction(JSONObject productData){
        try {
            if (productData.has("type")) {
                String actionType = productData.getString("type");
                DynamicIAPProduct.ActionType type;
                switch (actionType) {
                    case "rate_app":
                        type = ActionType.RATE_APP;
                        break;
                    case "install_app":
                        type = ActionType.INSTALL_APP;
                        break;
                    default:
                        type = ActionType.NONE;
                        break;
                }
            }
            if (productData.has("url"))
                productData.getString("url");
            int delay = 0;
            if (productData.has("delay"))
                delay = productData.getInt("delay");
            if (productData.has("fulfillMessage"))
                fulfillMessage = productData.getString("fulfillMessage");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Reads from two sources: expire_time, delay, the launch counts and type come from the root
     * json, and everything else from the attributes object passed in. Numeric values are read as
     * strings and then parsed, so a NumberFormatException escapes this method and the constructor.
     */
    public void parseAttributes(JSONObject productData) {
        if (productId == null) return;
        try {
            if (json.has("expire_time"))
                expireTime = json.getLong("expire_time") - System.currentTimeMillis();
            int delay = 0;
            if (json.has("delay"))
                delay = Integer.parseInt(json.getString("delay"));
            if (json.has("maximum_launch_count"))
                maximumLaunchCount = Integer.parseInt(json.getString("maximum_launch_count"));
            int minimumLaunchCount = 0;
            if (json.has("minimum_launch_count"))
                minimumLaunchCount = Integer.parseInt(json.getString("minimum_launch_count"));

            if (json.has("type")) {
                json.getString("type");
                this.type = Type.IAP;
            }
            if (productData.has("animation"))
                animation = productData.getString("animation");
            if (productData.has("last_chance"))
                lastChance = Boolean.parseBoolean(productData.getString("last_chance"));
            // Stores the spot names as a String[] under 'spot'; the spotData block in the
            // constructor may later replace them.
            if (productData.has("spot")) {
                JSONArray spotArray = productData.getJSONArray("spot");
                if (spotArray != null) {
                    String[] spotArrayList = new String[spotArray.length()];
                    for (int i = 0; i < spotArray.length(); i++)
                        spotArrayList[i] = (String) spotArray.get(i);
                    spotProperties.put("spot", spotArrayList);
                } else {
                    this.state = State.ENABLED;
                }
            }
            if (productData.has("position")) {
                // For example, '120,340' gives positionX 120 and positionY 340.
                positionX = Float.parseFloat(productData.getString("position").split(",")[0]);
                positionY = Float.parseFloat(productData.getString("position").split(",")[1]);
            }
            importScale = 1;
            if (productData.has("import_scale"))
                importScale = Float.parseFloat(productData.getString("import_scale"));
            if (productData.has("icon_import_scale"))
                iconImportScale = Float.parseFloat(productData.getString("icon_import_scale"));
            if (productData.has("scale"))
                scale = Float.parseFloat(productData.getString("scale").split(",")[0]);
            if (productData.has("priceBone"))
                priceBone = productData.getString("priceBone");
            if (productData.has("price_font_scale"))
                priceFontScale = Float.parseFloat(productData.getString("price_font_scale"));
            if (productData.has("timeBone"))
                timeBone = productData.getString("timeBone");
            if (productData.has("time_font_scale"))
                timeFontScale = Float.parseFloat(productData.getString("time_font_scale"));
            String conditionId = null;
            // The literal string 'null', in any letter case, counts as no condition.
            if (productData.has("condition_id") && !productData.getString("condition_id").equalsIgnoreCase("null"))
                conditionId = productData.getString("condition_id");
            if (productData.has("output_ids")) {
                JSONArray outputids = productData.getJSONArray("output_ids");
                for (int j = 0; j < outputids.length(); j++) {
                    // Each entry is split on the pipe, so 'coins|500' maps coins to 500.
                    String[] ids = outputids.getString(j).split("\\|");
                    outputIds.put(ids[0], ids[1]);
                }
            }
            if(productData.has("asset_id"))
                assetId = productData.getString("asset_id");
            else
                assetId = "";

            if (productData.has("displayType")) {
                String displayType = productData.getString("displayType");
                // Any other string falls back to POPUP, so this switch never yields SUBSCRIPTION.
                switch (displayType) {
                    case "comboPopUp":
                        this.displayType = DisplayType.COMBO;
                        break;
                    case "scrollingScreen":
                        this.displayType = DisplayType.SCROLLING;
                        break;
                    case "screen":
                        this.displayType = DisplayType.SCREEN;
                        break;
                    default:
                        this.displayType = DisplayType.POPUP;
                        break;
                }
            }
            // COMBO requires sku_meta. Without it a JSONException ends parsing here, and
            // consumable, keepAfterPurchase and the storage values are never read.
            if (this.displayType == DisplayType.COMBO) {
                JSONArray comboProductsArray = productData.getJSONArray("sku_meta");
                for (int i = 0; i < comboProductsArray.length(); i++) {
                    DynamicComboProduct combo = new DynamicComboProduct(comboProductsArray.getJSONObject(i), productId);
                    //Create the list
                    if (comboProducts == null)
                        comboProducts = new DictionaryKeyValue();
                    comboProducts.put(combo.productId, combo);
                }
            }
            // Must come before the consumable check so that an explicit value overrides the
            // SCROLLING default.
            if (this.displayType == DisplayType.SCROLLING)
                consumable = true;
            if (productData.has("consumable"))
                consumable = Boolean.parseBoolean(productData.getString("consumable"));
            if (productData.has("keepAfterPurchase"))
                keepAfterPurchase = Boolean.parseBoolean(productData.getString("keepAfterPurchase"));
            if (productData.has("displayName"))
                productData.getString("displayName");

            if (productData.has("displayNameBone"))
                productData.getString("displayNameBone");

            if (productData.has("storageValuesToCheck")) {
                JSONObject values = productData.getJSONObject("storageValuesToCheck");
                Iterator<String> keys = values.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    String val = values.getString(key);
                    storageValues.put(key,val);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each listed file from bundled assets (links starting with 'assets/') or downloads it
     * into storage, skipping files that already exist. It then points the skeleton and icon File
     * fields at the expected names. Any failed path check, copy or download returns at once and
     * leaves those fields unset.
     */
    public void downloadFiles(JSONArray filesarray) {
        String icon ="";
        try {
            for (int i = 0; i < filesarray.length(); i++) {
                String link = filesarray.getString(i);
                String fileName = link.substring(link.lastIndexOf('/') + 1);
                // The last file name containing 'icon' becomes the icon; when none does, icon.png
                // under assetId is assumed.
                if(fileName.contains("icon")){
                    icon = fileName;
                }
                String data;
                // With an assetId, '/button/' links go into its button subfolder; for example, a
                // link ending '/button/skeleton.json' with assetId 'p1' lands at
                // storagePath/p1/button/skeleton.json. Without an assetId, files go directly into
                // storagePath.
                if (assetId != null && !assetId.equals("") && !assetId.equals("null")) {
                    if (link.contains("/button/")) {
                        data = DynamicIAPManager.storagePath + "/" + assetId + "/button/" + fileName;
                    } else {
                        data = DynamicIAPManager.storagePath + "/" + assetId + "/" + fileName;
                    }
                } else {
                    data = DynamicIAPManager.storagePath + "/" + fileName;
                }
                // Rejects destinations that resolve outside storagePath, for example when the
                // assetId is '../x'.
                if (!isInsideStorage(data)) {
                    DynamicIAPManager.log("Failed to download file " + link);
                    return;
                }
                File file = new File(data);
                if (!file.exists()) {
                    if(link.startsWith("assets/")) {
                        if (!Utility.copyFileFromAssets2(link, data)) {
                            DynamicIAPManager.log("Failed to copy file " + link);
                            return;
                        }
                    }
                    else {
                        if (!Utility.downloadFileFromServer2(link, data)) {
                            DynamicIAPManager.log("Failed to download file " + link);
                            return;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Built from assetId whether or not the files exist. With an empty assetId the path has a
        // doubled separator, which java.io.File normalises to storagePath/skeleton.atlas.
        skeletonAtlas = new File(DynamicIAPManager.storagePath + "/" + assetId + "/skeleton.atlas");
        File skeletonImage = new File(DynamicIAPManager.storagePath + "/" + assetId + "/skeleton.png");
        skeletonJson = new File(DynamicIAPManager.storagePath + "/" + assetId + "/skeleton.json");
        skeletonSkel = new File(DynamicIAPManager.storagePath + "/" + assetId + "/skeleton.skel");
        buttonSkeletonAtlas = new File(DynamicIAPManager.storagePath + "/" + assetId + "/button/skeleton.atlas");
        File buttonSkeletonImage = new File(DynamicIAPManager.storagePath + "/" + assetId + "/button/skeleton.png");
        buttonSkeletonJson = new File(DynamicIAPManager.storagePath + "/" + assetId + "/button/skeleton.json");
        buttonSkeletonSkel = new File(DynamicIAPManager.storagePath + "/" + assetId + "/button/skeleton.skel");
        if (icon.equalsIgnoreCase(""))
            iconFile = new File(DynamicIAPManager.storagePath + "/" + assetId + "/icon.png");
        else
            iconFile = new File(DynamicIAPManager.storagePath + "/" + assetId + "/"+icon);
    }

    /**
     * import_scale, scale and spot are required, and a missing one throws JSONException and ends
     * parsing. The spot maps are recreated here, which discards earlier entries, and are then
     * filled from the 'spot' names stored by parseAttributes.
     */
    public void parseIcon(JSONObject productData) {
        try {
            if (productData.has("buttonStates")) {
                try {
                     String[] buttonStates = productData.getString("buttonStates").split(",");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            iconImportScale = Float.parseFloat(productData.getString("import_scale"));
            if (productData.has("iconTimeBone"))
                iconTimeBone = productData.getString("iconTimeBone");
            if (productData.has("iconTimeScale"))
                iconTimeScale = Float.parseFloat(productData.getString("iconTimeScale"));
            spotPositionX = new DictionaryKeyValue();
            spotPositionY = new DictionaryKeyValue();
            spotScales = new DictionaryKeyValue();
            spotScale = Float.parseFloat(productData.getString("scale"));
            if (spotProperties != null) {
                String[] spotsNamesList = (String[]) spotProperties.get("spot");
                if (spotsNamesList != null) {
                    // Spot name i takes the i-th spot_position entry, and every entry uses
                    // spotScale. For example, spots [menu, shop] with spot_position ['10,20'] give
                    // index 0 the values 10,20, while index 10 falls back to the shared position,
                    // or gets no entry when there is no shared position.
                    for (int i = 0; i < spotsNamesList.length; ++i) {
                        int spot = levelNameToIndex(spotsNamesList[i]);
                        if (productData.has("spot_position")) {
                            JSONArray arr = productData.getJSONArray("spot_position");
                            if (i < arr.length()) {
                                spotPositionX.put(spot, Float.parseFloat(arr.getString(i).split(",")[0]));
                                spotPositionY.put(spot, Float.parseFloat(arr.getString(i).split(",")[1]));
                                spotScales.put(spot, spotScale);
                                continue;
                            }
                        }
                        // falls back to the shared position when no per-spot position is given
                        if (productData.has("position")) {
                            spotPositionX.put(spot, Float.parseFloat(productData.getString("position").split(",")[0]));
                            spotPositionY.put(spot, Float.parseFloat(productData.getString("position").split(",")[1]));
                            spotScales.put(spot, spotScale);
                        }
                    }
                }
            }
            // 'icon_spot' is set only when at least one entry is non-null; otherwise any earlier
            // value stays.
            JSONArray spotArray = productData.getJSONArray("spot");
            String[] spotArrayList = new String[spotArray.length()];
            int spotsCount = 0;
            for (int i = 0; i < spotArray.length(); i++) {
                if (spotArray.getString(i) != null) {
                    spotArrayList[i] = spotArray.getString(i);
                    spotsCount++;
                }
            }
            if (spotsCount > 0)
                spotProperties.put("icon_spot", spotArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setItemDetails(DictionaryKeyValue details) {
        // Expects all three keys and copies each value's string form.
        packName = details.get("iap_item_name").toString();
        price = details.get("iap_item_price").toString();
        currency = details.get("iap_item_currency").toString();
    }
    /**
     * For each file, takes the shop id from shopAssetId, or from the link's parent folder when
     * that key is absent, empty or 'null'. For example, 'pallets/blue/bg.png' gives shop id 'blue'
     * and file 'bg.png', stored at storagePath/shopPallet/blue/bg.png. Every failure sets
     * DynamicIAPManager.assetLoadFailed and stops processing the remaining files.
     */
    public void parseShopPallet(JSONObject json){
        String shopId =  "";
        try {
            JSONArray spotData = json.getJSONArray("files");
            for(int i = 0; i < spotData.length(); i++){
                String link = spotData.getString(i);
                String[] fileNameSplit = link.split("/");
                String fileName = fileNameSplit[fileNameSplit.length-1];
                if(json.has("shopAssetId"))
                    shopId = json.getString("shopAssetId");
                if (shopId == null || shopId.equals("") || shopId.equals("null"))
{
    shopId = fileNameSplit[fileNameSplit.length-2];
}
String data = DynamicIAPManager.storagePath+"/shopPallet/"+shopId+"/"+fileName;
                if (!isInsideStorage(data)) {
                    DynamicIAPManager.assetLoadFailed = true;
                    DynamicIAPManager.log("Failed to download file " + link);
                    return;
                }
                File file = new File(data);
                // With skipAssetCopy set, files are neither copied nor downloaded, so missing
                // files are not detected here.
                if(!skipAssetCopy) {
                    if (!file.exists()) {
                        if (link.startsWith("assets/")) {
                            if (!Utility.copyFileFromAssets2(link, data)) {
                                DynamicIAPManager.assetLoadFailed = true;
                                DynamicIAPManager.log("Failed to copy file " + link);
                                return;
                            }
                        } else {
                            if (!Utility.downloadFileFromServer2(link, data)) {
                                DynamicIAPManager.assetLoadFailed = true;
                                DynamicIAPManager.log("Failed to download file " + link);
                                return;
                            }
                        }
                    }
                }
                ShopPalletData shop = new ShopPalletData(DynamicIAPManager.storagePath,shopId,json);

            }
        } catch (JSONException e) {
            DynamicIAPManager.assetLoadFailed = true;
            e.printStackTrace();
        }
    }
    /**
     * Compares canonical paths, so '..' segments and symlinks are resolved first. The trailing
     * separator on the prefix keeps a sibling such as /data/store2 from matching the base
     * /data/store. An IOException while resolving counts as outside.
     */
    private static boolean isInsideStorage(String path) {
        try {
            String base = new File(DynamicIAPManager.storagePath + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each entry is keyed by its placementBone and built with the current assetId. A malformed
     * entry is printed and skipped, and the remaining entries are still processed.
     */
    public void parseSkeletonsToAttach(JSONArray skeletonsToAttachData){
        for (int i =0; i < skeletonsToAttachData.length(); i++){
            try {
                skeletonsToAttach.put(skeletonsToAttachData.getJSONObject(i).getString("placementBone"), new SkeletonToAttachInfo(assetId,skeletonsToAttachData.getJSONObject(i).getString("placementBone"), skeletonsToAttachData.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * EVENTS
     */
    public enum EVENTS {
        /**
         * CLICK and ALREADY_PURCHASED have no branch in trackEventWithParams, so tracking them
         * logs nothing.
         */
        IMPRESSION, STICKER_IMPRESSION, CLICK, PURCHASE, PURCHASE_FINISHED, ALREADY_PURCHASED, PURCHASE_CANCELLED, DISMISS;
    }


}
