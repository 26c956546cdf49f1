/*
 * Looks up the named region in atlas, wraps it in a new Sprite, gives the bitmap that sprite and
 * its texture, then sets textureReady, the flag Bitmap's polling loops wait on.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class SpriteLoadRunnable implements Runnable
{
    public PixmapAtlas atlas;
    public String name;
    public Bitmap bitmap;

    @Override
    public void run()
    {
        TextureAtlas.AtlasRegion atlasRegion = this.atlas.findRegion(this.name);
        Sprite sprite = new Sprite(atlasRegion);
        this.bitmap.sprite = sprite;
        this.bitmap.texture = sprite.getTexture();
        this.bitmap.textureReady = true;
    }

}
