/*
 * Runnable that fills target from a region that atlas finds or loads under name. It wraps the
 * region in a new Sprite, shares that sprite's texture, and sets target.ready, which the Bitmap
 * wait loops poll; unlike the constructor, it applies no vertical flip.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class BitmapLoadTask implements Runnable
{
    public String name;

    public Bitmap target;

    public PixmapAtlas atlas;

    @Override
    public void run()
    {
        TextureAtlas.AtlasRegion region = this.atlas.findOrLoadRegion(this.name);
        Sprite sprite = new Sprite(region);
        this.target.sprite = sprite;
        this.target.texture = sprite.getTexture();
        this.target.ready = true;
    }
}
