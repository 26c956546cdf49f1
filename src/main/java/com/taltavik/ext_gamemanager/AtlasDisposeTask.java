/*
 * Runnable that logs and disposes the PixmapAtlas in atlas, then calls
 * Bitmap.confirmDispose(true), which only returns its argument.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.utilities.Debug;

public final class AtlasDisposeTask implements Runnable
{
    public PixmapAtlas atlas;

    @Override
    public void run()
    {
        Debug.log("Disposing Atlas: " + this.atlas.getAtlasName());
        this.atlas.dispose();
        Bitmap.confirmDispose(true);
    }
}
