package com.taltavik.ext_gamemanager;

import e.b.a.u.s.i;
import e.b.a.u.s.k;

/**
 * Fills target from the atlas region and then sets ready, which ends any wait on target.ready.
 */
public class BitmapLoadTask implements Runnable
{
    public String name;

    public Bitmap target;

    public PixmapAtlas atlas;

    @Override
    public void run()
    {
        k.a_2 region = this.atlas.findOrLoadRegion(this.name);
        i sprite = new i(region);
        this.target.sprite = sprite;
        this.target.texture = sprite.f();
        this.target.ready = true;
    }
}
