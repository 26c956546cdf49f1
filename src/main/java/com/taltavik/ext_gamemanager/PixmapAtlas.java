package com.taltavik.ext_gamemanager;

import e.b.a.i;
import e.b.a.u.m;
import e.b.a.u.s.f_2;
import e.b.a.u.s.k;

/**
 * Regions are added to atlas on demand, and name doubles as the file path given to i.e.a.
 */
public class PixmapAtlas {
    public k atlas;
    public String atlasName;
    public f_2 texture;

    /**
     * Only a name missing from atlas is loaded and packed, with filters chosen by Bitmap.mipMaps.
     * The lookup is then repeated so the new region is returned.
     */
    public k.a_2 findOrLoadRegion(String name) {
        k.a_2 region = this.atlas.o(name);
        if (region == null) {
            this.texture.L(name, new e.b.a.u.k(i.e.a(name)));
            if (Bitmap.mipMaps) {
                f_2 packer = this.texture;
                k targetAtlas = this.atlas;
                m.a_2 filter = m.a_2.MipMapLinearNearest;
                packer.O(targetAtlas, filter, filter, true);
            } else {
                f_2 packer = this.texture;
                k targetAtlas = this.atlas;
                m.a_2 filter = m.a_2.Linear;
                packer.O(targetAtlas, filter, filter, false);
            }
            region = this.atlas.o(name);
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
        if (this.atlas.o(name) == null) {
            this.texture.L(name, new e.b.a.u.k(i.e.a(name)));
            if (Bitmap.mipMaps) {
                f_2 packer = this.texture;
                k targetAtlas = this.atlas;
                m.a_2 filter = m.a_2.MipMapLinearNearest;
                packer.O(targetAtlas, filter, filter, true);
                return;
            }
            f_2 packer = this.texture;
            k targetAtlas = this.atlas;
            m.a_2 filter = m.a_2.Linear;
            packer.O(targetAtlas, filter, filter, false);
        }
    }

    public void addTexture(String name, e.b.a.u.k pixmap) {
        // When name is already in atlas, pixmap is ignored.
        if (this.atlas.o(name) == null) {
            this.texture.L(name, pixmap);
            if (Bitmap.mipMaps) {
                f_2 packer = this.texture;
                k targetAtlas = this.atlas;
                m.a_2 filter = m.a_2.MipMapLinearNearest;
                packer.O(targetAtlas, filter, filter, true);
                return;
            }
            f_2 packer = this.texture;
            k targetAtlas = this.atlas;
            m.a_2 filter = m.a_2.Linear;
            packer.O(targetAtlas, filter, filter, false);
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
