/*
 * Builds each new pooled Skeleton from skeletonData as it stands at that moment, so skeletonData
 * must be set before an empty pool is first obtained from.
 */
package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData;

import com.badlogic.gdx.utils.Pool;

/** Pool of {@link Skeleton} instances. */
public class SkeletonPool extends Pool<Skeleton> {
    public SkeletonData skeletonData;

    @Override
    public Skeleton newObject () {
        return new Skeleton(skeletonData);
    }
}
