package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * Regions are added to atlas on demand, and name doubles as the file path given to Gdx.files.internal.
 */
public class PixmapAtlas {
    public TextureAtlas atlas;
    public String atlasName;
    public PixmapPacker texture;

    /**
     * An empty atlas of pages w by h; padding and the two flags go to the packer (duplicate the
     * border pixels, strip transparent edges).
     */
    public PixmapAtlas(String name, int w, int h, int padding, boolean duplicateBorder, boolean stripWhitespace) {
        this.atlasName = name;
        this.texture = new PixmapPacker(w, h, Pixmap.Format.RGBA8888, padding, duplicateBorder, stripWhitespace, stripWhitespace, new PixmapPacker.GuillotineStrategy());
        this.atlas = new TextureAtlas();
    }

    /**
     * Only a name missing from atlas is loaded and packed, with filters chosen by Bitmap.useMipMaps.
     * The lookup is then repeated so the new region is returned.
     */
    public TextureAtlas.AtlasRegion findOrLoadRegion(String name) {
        TextureAtlas.AtlasRegion region = this.atlas.findRegion(name);
        if (region == null) {
            com.badlogic.gdx.graphics.Pixmap pixmap = new com.badlogic.gdx.graphics.Pixmap(Gdx.files.internal(name));
            this.texture.pack(name, pixmap);
            pixmap.dispose();
            if (Bitmap.useMipMaps) {
                PixmapPacker packer = this.texture;
                TextureAtlas targetAtlas = this.atlas;
                Texture.TextureFilter filter = Texture.TextureFilter.MipMapLinearNearest;
                packer.updateTextureAtlas(targetAtlas, filter, filter, true);
            } else {
                PixmapPacker packer = this.texture;
                TextureAtlas targetAtlas = this.atlas;
                Texture.TextureFilter filter = Texture.TextureFilter.Linear;
                packer.updateTextureAtlas(targetAtlas, filter, filter, false);
            }
            region = this.atlas.findRegion(name);
        }
        return region;
    }

    public String getAtlasName() {
        return this.atlasName;
    }

    /**
     * Same loading as findOrLoadRegion, but no region is returned.
     */
    public void preload(String name) {
        if (this.atlas.findRegion(name) == null) {
            com.badlogic.gdx.graphics.Pixmap pixmap = new com.badlogic.gdx.graphics.Pixmap(Gdx.files.internal(name));
            this.texture.pack(name, pixmap);
            pixmap.dispose();
            if (Bitmap.useMipMaps) {
                PixmapPacker packer = this.texture;
                TextureAtlas targetAtlas = this.atlas;
                Texture.TextureFilter filter = Texture.TextureFilter.MipMapLinearNearest;
                packer.updateTextureAtlas(targetAtlas, filter, filter, true);
                return;
            }
            PixmapPacker packer = this.texture;
            TextureAtlas targetAtlas = this.atlas;
            Texture.TextureFilter filter = Texture.TextureFilter.Linear;
            packer.updateTextureAtlas(targetAtlas, filter, filter, false);
        }
    }

    public void addTexture(String name, com.badlogic.gdx.graphics.Pixmap pixmap) {
        // When name is already in atlas, pixmap is ignored.
        if (this.atlas.findRegion(name) == null) {
            this.texture.pack(name, pixmap);
            if (Bitmap.useMipMaps) {
                PixmapPacker packer = this.texture;
                TextureAtlas targetAtlas = this.atlas;
                Texture.TextureFilter filter = Texture.TextureFilter.MipMapLinearNearest;
                packer.updateTextureAtlas(targetAtlas, filter, filter, true);
                return;
            }
            PixmapPacker packer = this.texture;
            TextureAtlas targetAtlas = this.atlas;
            Texture.TextureFilter filter = Texture.TextureFilter.Linear;
            packer.updateTextureAtlas(targetAtlas, filter, filter, false);
        }
    }

    /**
     * Both fields become null, so any later call on this atlas throws NullPointerException.
     */
    public void dispose() {
        this.atlas.dispose();
        this.texture.dispose();
        this.atlas = null;
        this.texture = null;
    }

    public TextureAtlas.AtlasRegion findRegion(String name) {
        return findOrLoadRegion(name);
    }

    public String getName() {
        return getAtlasName();
    }

    public void pack(String name, Pixmap pixmap) {
        addTexture(name, pixmap);
    }

    public void packFromFile(String name) {
        preload(name);
    }

    /**
     * The packer keeps its own copy of every packed image, so the given pixmaps are only freed.
     */
    public void removeAll(Array<Pixmap> pixmaps) {
        for (int i = 0; i < pixmaps.size; i++)
            pixmaps.get(i).dispose();
    }

    /** Writes each page as name + page number + ".png" in local storage. */
    public void save(String name) {
        Array<PixmapPacker.Page> pages = texture.getPages();
        for (int i = 0; i < pages.size; i++)
            PixmapIO.writePNG(Gdx.files.local(name + i + ".png"), pages.get(i).getPixmap());
    }
}
