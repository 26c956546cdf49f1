/*
 * Runnable that resolves path through AssetsBundleManager, builds a TextureAtlas from that file,
 * stores it in Bitmap.atlasCache under the unresolved path, and then sets Bitmap.atlasReady so
 * that findAtlasRegion can find its regions.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class AtlasPreloadTask implements Runnable
{
    public String path;

    @Override
    public void run()
    {
        FileHandle bundleFile = AssetsBundleManager.resolveBundleFile(this.path);
        Bitmap.atlasCache.put(this.path, new TextureAtlas(bundleFile));
        Bitmap.atlasReady = true;
    }
}
