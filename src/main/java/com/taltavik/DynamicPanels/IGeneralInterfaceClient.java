/*
 * Acts as both the panel context and its variable store. Building one makes it
 * PanelManager.context, after which Panel reads variables from its map and hands purchases to
 * bind. The map holds whatever callers put in it plus currentSpot, which is refreshed from
 * DynamicConfigManager on every read. Purchase outcomes reach the panel through its ScopeNode
 * methods: unset for a paid purchase, setValue for an unpaid one.
 */
package com.taltavik.DynamicPanels;

import java.util.HashMap;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import e.g.c.api.ContextManager;
import e.g.c.api.ContextStore;
import e.g.c.api.ScopeNode;

/**
 * The game's own context for its panels where the editor does not run: a purchase goes through
 * the game's purchase path, and the current spot is the game's.
 */
public class IGeneralInterfaceClient implements ContextManager, ContextStore {
    /**
     * getValues returns this map itself, not a copy, so callers see and can change the live map.
     */
    public final HashMap<String, String> values = new HashMap<>();

    public IGeneralInterfaceClient() {
        PanelManager.context = this;
    }

    @Override
    public ContextStore getContext() {
        return this;
    }

    @Override
    public HashMap<String, String> getValues() {
        // The "" + makes a null spot name the text "null".
        values.put("currentSpot", "" + DynamicConfigManager.currentSpotName);
        return values;
    }

    /**
     * Nothing shows the variables in the game.
     */
    @Override
    public void load(ScopeNode source) {
    }

    /**
     * Starts the current pack again.
     */
    @Override
    public void reset() {
        if (PanelManager.currentPanel != null) PanelManager.currentPanel.start();
    }

    /**
     * The answer comes back on the game's thread. On desktop, where purchaseItem answers paid with
     * no store, the purchase is answered unpaid.
     */
    @Override
    public void bind(String iapId, final ScopeNode node) {
        // Both answers are posted with Gdx.app.postRunnable, so the panel's rules run on the
        // game's render thread rather than on the thread that delivered the answer.
        ExtensionIAPListener listener = new ExtensionIAPListener() {
            @Override
            public void onPurchaseSuccessful(final String productId, IAPPurchase purchase) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        node.unset(productId);
                    }
                });
            }

            @Override
            public void onPurchaseFailed(final String productId) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        node.setValue(productId);
                    }
                });
            }
        };
        // On desktop the failure path runs at once, so the panel's failedPurchaseAction rules run
        // on a coming frame. Elsewhere node must be a Panel, because its consumable flag is read
        // through a cast.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) listener.onPurchaseFailed(iapId);
        else ExtensionGDX.purchaseItem(iapId, listener, ((Panel) node).consumable);
    }
}
