/*
 * Looks up the region called name in atlas and stores it in result[0], where a caller holding the
 * array reads it after run.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class AtlasEntryRunnable implements Runnable
{
    public PixmapAtlas atlas;
    public String name;
    public TextureAtlas.AtlasRegion result[];

    @Override
    public void run()
    {
        this.result[0] = this.atlas.findRegion(this.name);
        Bitmap.passThrough(true);
    }
}
