package com.taltavik.ext_gamemanager;

import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.riextensions.utilities.ArrayList;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class ListsToDisposeLists {
    public static ArrayList<SkeletonResourcesRI> skeletonResources;
    public static ArrayList<Bitmap> bitmaps;
    public static boolean enabled;
    public static ArrayList<TextureAtlas> textures;

    /**
     * Records only while enabled is true, and drops the object otherwise. Each list stays null
     * until its first add while enabled. Duplicates are kept.
     */
    public static void addTexture(TextureAtlas texture) {
        if (!enabled) {
            return;
        }
        if (textures == null) {
            textures = new ArrayList<>();
        }
        textures.add(texture);
    }

    public static void addBitmap(Bitmap bitmap) {
        if (!enabled) {
            return;
        }
        if (bitmaps == null) {
            bitmaps = new ArrayList<>();
        }
        bitmaps.add(bitmap);
    }

    public static void addSkeletonResources(SkeletonResourcesRI skeletonResourcesRI) {
        if (!enabled) {
            return;
        }
        if (skeletonResources == null) {
            skeletonResources = new ArrayList<>();
        }
        skeletonResources.add(skeletonResourcesRI);
    }
}
