/*
 * Describes how a trail looks and caches trail images by name in a static map shared by every
 * instance. set stores the parameters and fetches the bitmap. The first time a name is used, it
 * loads the image from the trails folder and caches it. Both constructors go through set; the
 * shorter one passes an offset of 0.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.esotericsoftware.spine.Bone;

/**
 * How a BitmapTrail looks: the image (Images/GameObjects/trails/name), its width, the bone it
 * leaves from (none: the owner's position), how many points it keeps, how far behind the anchor
 * it starts, and its alpha (0 to 255).
 */
public class BulletTrailMetaData {
    public static DictionaryKeyValue<String, Bitmap> bitmaps = new DictionaryKeyValue<>();

    public String bitmapName;
    public Bitmap bitmap;
    public int width;
    public Bone bone;
    public int length;
    public int offset;
    public int alpha;

    public BulletTrailMetaData(String bitmapName, int width, Bone bone, int length, int alpha) {
        this(bitmapName, width, bone, length, 0, alpha);
    }

    public BulletTrailMetaData(String bitmapName, int width, Bone bone, int length, int offset, int alpha) {
        set(bitmapName, width, bone, length, alpha);
        // set never touches offset, so a later set call keeps the value given here.
        this.offset = offset;
    }

    public void set(String bitmapName, int width, Bone bone, int length, int alpha) {
        this.bitmapName = bitmapName;
        this.width = width;
        this.bone = bone;
        // A trail is drawn between neighbouring points, so at least two are kept: a length of 0 or
        // 1 becomes 2.
        this.length = Math.max(2, length);
        this.alpha = alpha;
        bitmap = bitmaps.get(bitmapName);
        // Only a name not yet cached loads a Bitmap; every later trail with that name shares the
        // same image.
        if (bitmap == null) {
            bitmap = new Bitmap("Images/GameObjects/trails/" + bitmapName);
            bitmaps.put(bitmapName, bitmap);
        }
    }

    /** The image is shared by every trail of that name and stays loaded. */
    public void deallocate() {
        bone = null;
        bitmap = null;
    }
}
