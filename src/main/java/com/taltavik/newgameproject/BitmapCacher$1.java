package com.taltavik.newgameproject;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;

/**
 * Loads the texture pack from an internal path and sets the loaded flag only after setTexturePack.
 */
public final class BitmapCacher$1 implements Runnable
{
    public String path;

    @Override
    public void run()
    {
        BitmapCacher.setTexturePack(BitmapCacher.getTexturePackLoader().a(Gdx.files.getFileHandle(path, Files.FileType.Internal)));
        BitmapCacher.setTexturePackLoaded(true);
    }
}
