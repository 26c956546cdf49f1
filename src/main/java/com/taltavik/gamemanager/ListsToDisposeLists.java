package com.taltavik.gamemanager;

import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.platform.Bitmap;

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

    public static void addAtlas(TextureAtlas atlas) {
        addTexture(atlas);
    }

    public static void setActive(boolean active) {
        enabled = active;
    }

    public static void setEnabled(boolean active) {
        setActive(active);
    }

    /**
     * Disposes everything recorded, each in its own try so one failure does not keep the rest, and
     * empties the lists.
     */
    public static void disposeAll() {
        for (int i = 0; bitmaps != null && i < bitmaps.size(); i++) {
            try {
                bitmaps.get(i).dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; textures != null && i < textures.size(); i++) {
            try {
                // a registered atlas (Bitmap.registerAtlas) leaves the register, to be loaded again
                if (Bitmap.packages != null) Bitmap.packages.map.values().remove(textures.get(i));
                textures.get(i).dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; skeletonResources != null && i < skeletonResources.size(); i++) {
            try {
                skeletonResources.get(i).dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bitmaps = null;
        textures = null;
        skeletonResources = null;
    }

    public static void dispose() {
        disposeAll();
    }

    /** Stops recording while a view is torn down, so what it frees is not recorded again. */
    public static void beginDisposal() {
        setActive(false);
    }

    /** Disposes what was recorded, then records again only if keepRecording is set. */
    public static void endDisposal(boolean keepRecording) {
        disposeAll();
        setActive(keepRecording);
    }
}
