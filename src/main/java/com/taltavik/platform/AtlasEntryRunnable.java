package com.taltavik.platform;

import e.b.a.u.s.k;

/**
 * result is an out slot; the caller supplies an array of length at least one.
 */
public final class AtlasEntryRunnable implements Runnable
{
    public PixmapAtlas atlas;
    public String name;
    public k.a_2 result[];

    @Override
    public void run()
    {
        this.result[0] = this.atlas.findRegion(this.name);
        Bitmap.passThrough(true);
    }
}
