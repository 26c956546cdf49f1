/*
 * Path tests for asset bundles: whether a path lies under an optional bundle, and whether it names
 * a zip file.
 */
package com.taltavik.ext_gamemanager.assetbundles;

public class ZipUtils {

    /**
     * True when the path contains any optional bundle name. Backslashes are turned into forward
     * slashes on both sides, and double slashes in the bundle name are collapsed. A null bundle
     * list excludes nothing.
     */
    public static boolean isExcludedPath(String path) {
        if (AssetsBundleManager.optionalBundles == null)
            return false;
        for (int i = 0; i < AssetsBundleManager.optionalBundles.length; i++) {
            if (path.replace("\\", "/").contains(AssetsBundleManager.optionalBundles[i].replace("\\", "/").replace("//", "/")))
                return true;
        }
        return false;
    }

    /** True for a path to a zip archive, such as "assets_bundles/levels.zip". */
    public static boolean isZip(String path) {
        // Lower-casing first lets "LEVELS.ZIP" match as well.
        return path.toLowerCase().endsWith(".zip");
    }
}
