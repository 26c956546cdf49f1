/*
 * Connects DynamicConfigManager's product events and the store's pending purchases to one
 * DynamicIAPClient per product. register installs a single instance for both. onProductUpdated
 * adds a client for a product that is not yet known, and onProductRemoved drops that client and
 * renumbers the rest. Purchase successes and pending purchases go to the client found for the
 * product. All the state is static, so clients, minimizedClients and autoImpression are shared by
 * every instance.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import org.json.JSONObject;

/**
 * The game's side of the server's IAP packs: DynamicConfigManager tells it of each product, and
 * it keeps one DynamicIAPClient per product in clients, keyed 0, 1, 2 ... in arrival order. It is
 * also the store's listener for pending purchases (paid, but not yet handed to the game).
 */
public class DynamicConfigClient implements DynamicConfigManager.DynamicConfigListener, IAP.PendingPurchases {
    /**
     * Keys run from 0 to size-1 with no gaps; find and onPendingPurchases walk them by index, so a
     * gap would hide every client after it.
     */
    public static DictionaryKeyValueTyped<Object, DynamicIAPClient> clients = new DictionaryKeyValueTyped<>();
    /** Popups minimized because another one opened. */
    public static ArrayList<DynamicIAPClient> minimizedClients = new ArrayList<>();
    /** Set while a popup opens by itself rather than by the player's tap. */
    public static boolean autoImpression;

    /** Registers a client with DynamicConfigManager and for the store's pending purchases. */
    public static void register() {
        DynamicConfigClient client = new DynamicConfigClient();
        DynamicConfigManager.setDynamicConfigListener(client);
        IAP.registerPendingPurchases(client);
    }

    /** A pending purchase of a pack the game shows ends as that pack's paid purchase. */
    @Override
    public void onPendingPurchases(DictionaryKeyValueTyped<String, PendingIAPInfo> pendingIAPInfoList) {
        for (Object productId : pendingIAPInfoList.keys()) {
            // A product id that matches several clients is forwarded to each of them; an id that
            // no client shows is ignored.
            for (int i = 0; i < clients.size(); i++) {
                if (clients.get(i).product.productId.equals(productId))
                    DynamicIAPClient.forwardPurchaseResult(clients.get(i), (String) productId, pendingIAPInfoList.getValue((String) productId).purchase, 101);
            }
        }
    }

    public static DynamicIAPClient find(DynamicIAPProduct product) {
        for (int i = 0; i < clients.size(); i++) {
            // Matches by reference, not by productId: a new product object for the same id counts
            // as a different product.
            if (clients.get(i).product == product) {
                return clients.get(i);
            }
        }
        return null;
    }

    /** The player opened a product's popup (auto false) or it opened by itself; tracked as an impression. */
    public static void onProductOpened(boolean auto, DynamicIAPProduct product) {
        // autoImpression keeps this value until the next open.
        autoImpression = auto;
        product.trackEvent(DynamicIAPProduct.EVENTS.IMPRESSION, product.productId);
    }

    /** Drops every client, so the packs show again only when the server sends them. */
    public static void clearConfig() {
        // Both lists are cleared in place, so any other reference to them also sees them empty.
        clients.clear();
        minimizedClients.clear();
    }

    @Override
    public void onPackReceived(JSONObject pack) {
    }

    @Override
    public void onProductUpdated(DynamicIAPProduct product, boolean withFetchedData) {
        // An update of a known product keeps its existing client, so updates never add a pack
        // twice.
        if (find(product) == null) {
            clients.put(clients.size(), new DynamicIAPClient(product));
        }
    }

    @Override
    public void onProductRemoved(DynamicIAPProduct product) {
        DynamicIAPClient removed = find(product);
        if (removed == null) {
            return;
        }
        // Rebuilds the map instead of removing one key, so the keys stay 0..n-1; for example,
        // removing key 1 of three moves the old key 2 to key 1.
        DictionaryKeyValueTyped<Object, DynamicIAPClient> rest = new DictionaryKeyValueTyped<>();
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i) != removed) {
                rest.put(rest.size(), clients.get(i));
            }
        }
        clients = rest;
        minimizedClients.remove(removed);
    }

    @Override
    public boolean onProductPurchase(DynamicIAPProduct product, IAPPurchase purchase) {
        return true;
    }

    @Override
    public void onProductError(DynamicIAPProduct product, String errorMsg) {
    }

    @Override
    public void onPurchaseSuccess(DynamicIAPProduct product, String productId) {
        DynamicIAPClient client = find(product);
        // A success for a product with no client, such as one already removed, shows nothing.
        if (client != null) {
            client.showRewardPopup(productId);
        }
    }

    @Override
    public void onPurchaseCancelled(DynamicIAPProduct product) {
    }
}
