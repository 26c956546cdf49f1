/*
 * Looks up the downloaded copy of a remote asset by the asset's path, in one shared static map.
 */
package com.taltavik.DynamicPanels.RemoteAssets;

import java.util.HashMap;

/**
 * Remote assets the pack runtime has downloaded: an asset path maps to the path of its downloaded
 * copy. Nothing downloads remote assets in this build, so every lookup answers null and callers
 * keep the packaged asset.
 */
public class RemoteAssetManager
{
    public static final HashMap<String, String> downloadedPaths = new HashMap<>();

    public static String getDownloadedPath(String assetPath)
    {
        // A path with no entry answers null.
        return downloadedPaths.get(assetPath);
    }
}
