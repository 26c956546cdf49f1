package com.taltavik.newgameproject;

import e.b.a.h;
import e.b.a.i;

/**
 * Loads the texture pack from an internal path and sets the loaded flag only after setTexturePack.
 */
public final class BitmapCacher$1 implements Runnable
{
    public String path;

    @Override
    public void run()
    {
        BitmapCacher.setTexturePack(BitmapCacher.getTexturePackLoader().a(i.e.e(path, h.a_2.Internal)));
        BitmapCacher.setTexturePackLoaded(true);
    }
}
