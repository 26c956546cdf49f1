package com.taltavik.ext_gamemanager;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import e.b.a.t.a_2;
import e.b.a.u.s.k;

/**
 * Loads one atlas into Bitmap.atlasCache under path. That key's directory is what findAtlasRegion
 * strips. It sets the same atlasReady flag that loadAtlasFromBundle polls.
 */
public final class AtlasPreloadTask implements Runnable
{
    public String path;

    @Override
    public void run()
    {
        a_2 bundleFile = AssetsBundleManager.resolveBundleFile(this.path);
        Bitmap.atlasCache.put(this.path, new k(bundleFile));
        Bitmap.atlasReady = true;
    }
}
