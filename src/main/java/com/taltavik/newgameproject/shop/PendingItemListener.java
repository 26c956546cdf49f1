/*
 * Has a no-op default, so an implementer overrides onItemPurchased only if it cares about
 * delivered packs.
 */
package com.taltavik.newgameproject.shop;

/**
 * Told when a purchased pack (an item bought outside the game's coins) is handed over.
 */
public interface PendingItemListener {
    default void onItemPurchased(String packId) {
    }
}
