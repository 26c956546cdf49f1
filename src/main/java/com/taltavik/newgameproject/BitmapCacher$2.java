package com.taltavik.newgameproject;

import e.b.a.i;
import e.b.a.u.s.c_2;

/**
 * Builds a fresh sprite packer from the atlas and data files, then records key as loaded.
 */
public final class BitmapCacher$2 implements Runnable
{
    public String atlasPath;
    public String dataPath;
    public long key;

    @Override
    public void run()
    {
        BitmapCacher.setSpritePacker(new c_2());
        BitmapCacher.getSpritePacker().K(i.e.a(atlasPath), i.e.a(dataPath));
        BitmapCacher.getLoadedStatus().a(key, Boolean.TRUE);
    }
}
