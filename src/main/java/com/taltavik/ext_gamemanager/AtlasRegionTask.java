/*
 * Runnable that writes atlas.findOrLoadRegion(name) into slot 0 of the caller's result array,
 * which must have length one or more, then calls Bitmap.confirmLoad(true).
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class AtlasRegionTask implements Runnable
{
    public String name;

    public PixmapAtlas atlas;

    public TextureAtlas.AtlasRegion[] result;

    @Override
    public void run()
    {
        this.result[0] = this.atlas.findOrLoadRegion(this.name);
        Bitmap.confirmLoad(true);
    }
}
