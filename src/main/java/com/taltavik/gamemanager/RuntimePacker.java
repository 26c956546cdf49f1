/*
 * Packs images into a libGDX PixmapPacker and serves them as regions of one TextureAtlas. pack
 * adds images, resized when scale isn't 1, and update copies new or changed pages into the atlas's
 * textures. findRegion and getTextures see an image only after an update that follows its pack.
 * disposePixmaps drops the CPU-side pages, and dispose also frees the atlas textures.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Packs loose images, each shrunk by its own scale, into 2048 pages at run time. pack may run on
 * any thread; update, which turns the pages into textures, on the render thread.
 */
public class RuntimePacker {
    /**
     * Pages are 2048 square in RGBA8888, with two pixels of padding around each image and the
     * image's border pixels repeated into that padding.
     */
    public PixmapPacker packer = new PixmapPacker(2048, 2048, Pixmap.Format.RGBA8888, 2, true);
    public TextureAtlas atlas = new TextureAtlas();
    public boolean pixmapsDisposed;

    /** A scale below 1 packs a smaller copy: 0.5 turns a 100 by 60 image into 50 by 30. */
    public synchronized void pack(String name, Pixmap pixmap, float scale) {
        if (scale == 1f) {
            packer.pack(name, pixmap);
            return;
        }
        // Each side is rounded and held to at least 1 pixel, so a 60 pixel side at scale 0.005
        // gives 0.3, which rounds to 0 and becomes 1.
        int w = Math.max(1, Math.round(pixmap.getWidth() * scale));
        int h = Math.max(1, Math.round(pixmap.getHeight() * scale));
        Pixmap scaled = new Pixmap(w, h, pixmap.getFormat());
        scaled.setFilter(Pixmap.Filter.BiLinear);
        scaled.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, w, h);
        packer.pack(name, scaled);
        // The packer has already drawn the copy into its page, so the temporary pixmap can be
        // freed here.
        scaled.dispose();
    }

    public synchronized void update() {
        packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
    }

    public TextureAtlas.AtlasRegion findRegion(String name) {
        return atlas.findRegion(name);
    }

    public ObjectSet<Texture> getTextures() {
        return atlas.getTextures();
    }

    /** Frees the page images once the textures are made; nothing more can be packed after. */
    public synchronized void disposePixmaps() {
        if (!pixmapsDisposed)
            packer.dispose();
        pixmapsDisposed = true;
    }

    public void dispose() {
        disposePixmaps();
        atlas.dispose();
    }
}
