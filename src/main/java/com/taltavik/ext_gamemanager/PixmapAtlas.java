package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Regions are added to atlas on demand, and name doubles as the file path given to Gdx.files.internal.
 */
public class PixmapAtlas {
    public TextureAtlas atlas;
    public String atlasName;
    public PixmapPacker texture;

    /**
     * Only a name missing from atlas is loaded and packed, with filters chosen by Bitmap.mipMaps.
     * The lookup is then repeated so the new region is returned.
     */
    public TextureAtlas.AtlasRegion findOrLoadRegion(String name) {
        TextureAtlas.AtlasRegion region = this.atlas.findRegion(name);
        if (region == null) {
            this.texture.pack(name, new com.badlogic.gdx.graphics.Pixmap(Gdx.files.internal(name)));
            if (Bitmap.mipMaps) {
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
            this.texture.pack(name, new com.badlogic.gdx.graphics.Pixmap(Gdx.files.internal(name)));
            if (Bitmap.mipMaps) {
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
            if (Bitmap.mipMaps) {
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
}
