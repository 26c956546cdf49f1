/*
 * Declares one callback, receiving the bundle's name or path as text.
 */
package com.taltavik.DynamicPanels;

/**
 * Told when an asset bundle is ready to use, with the bundle's name or path.
 */
public interface AssetBundleManagerListner {

    void onBundleLoaded(String bundle);
}
