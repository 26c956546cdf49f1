package com.taltavik.platform;

import e.b.a.u.s.i;
import e.b.a.u.s.k;

/**
 * textureReady is set last so a thread polling it sees both sprite and texture already assigned.
 */
public class SpriteLoadRunnable implements Runnable
{
    public PixmapAtlas atlas;
    public String name;
    public Bitmap bitmap;

    @Override
    public void run()
    {
        k.a_2 atlasRegion = this.atlas.findRegion(this.name);
        i sprite = new i(atlasRegion);
        this.bitmap.sprite = sprite;
        this.bitmap.texture = sprite.f();
        this.bitmap.textureReady = true;
    }

}
