package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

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
        BitmapCacher.setSpritePacker(new ParticleEffect());
        BitmapCacher.getSpritePacker().load(Gdx.files.internal(atlasPath), Gdx.files.internal(dataPath));
        BitmapCacher.getLoadedStatus().a(key, Boolean.TRUE);
    }
}
