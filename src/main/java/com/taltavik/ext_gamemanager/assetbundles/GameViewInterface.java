/*
 * The two calls a game view must offer for bundle bookkeeping: an id, and releasing its resources.
 */
package com.taltavik.ext_gamemanager.assetbundles;

/**
 * A game view as the asset-bundle manager sees it: registered per bundle, compared by id, and
 * deallocated when its bundle is replaced.
 */
public interface GameViewInterface {
    int getId();

    void deallocate();
}
