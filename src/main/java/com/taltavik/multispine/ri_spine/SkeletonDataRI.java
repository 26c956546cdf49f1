/*
 * Exposes the setup data of whichever Spine runtime a SkeletonRI holds: the constructor copies
 * that skeleton's data object into the matching field and wraps its default skin once in a SkinRI.
 * Animations and bones are not stored; getAnimations and getBones rebuild wrapper lists from the
 * runtime data on each call, checking the data fields in the same 4.1, 3.5.1, 3.2.1, 3.8.3 order
 * the constructor uses. Because it reads SkeletonRI's fields, it can only be built after those
 * fields are assigned.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.BoneData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData;

import com.badlogic.gdx.utils.Array;

public class SkeletonDataRI {
    /**
     * Exactly one data field is set when SkeletonRI held a skeleton; the others stay null, and the
     * getters use that to choose a branch.
     */
    public SkeletonData skeletonData41;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData skeletonData351;
    public com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonData skeletonData321;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonData skeletonData383;
    /**
     * The constructor builds it once from the default skin and nothing in this class rebuilds it;
     * it is null when no runtime skeleton was present.
     */
    public SkinRI skin;

    public SkeletonDataRI(SkeletonRI skeleton) {
        if (skeleton.skeleton41 != null) {
            this.skeletonData41 = skeleton.skeleton41.getData();
            this.skin = new SkinRI(this.skeletonData41.getDefaultSkin());
        } else if (skeleton.skeleton351 != null) {
            this.skeletonData351 = skeleton.skeleton351.getData();
            // The 3.5.1 and 3.2.1 SkinRI constructors also take the slot count, which the 4.1 and
            // 3.8.3 branches do not pass.
            this.skin = new SkinRI(this.skeletonData351.getDefaultSkin(), this.skeletonData351.getSlots().size);
        } else if (skeleton.skeleton321 != null) {
            this.skeletonData321 = skeleton.skeleton321.getData();
            this.skin = new SkinRI(this.skeletonData321.getDefaultSkin(), this.skeletonData321.getSlots().size);
        } else if (skeleton.skeleton383 != null) {
            this.skeletonData383 = skeleton.skeleton383.getData();
            this.skin = new SkinRI(this.skeletonData383.getDefaultSkin());
        }
    }

    /**
     * Builds a new list of new AnimationRI wrappers on every call, and nothing is cached. When
     * no data is set, the list is empty.
     */
    public Array<AnimationRI> getAnimations() {
        // Allocated before the branch checks, so the method returns an empty list rather than null
        // when no data field is set.
        Array<AnimationRI> animations =  new Array<>();
        if (this.skeletonData41 != null) {
            Array<Animation> animationList = this.skeletonData41.getAnimations();
            // The index loop keeps the runtime's animation order, so position i in the result
            // wraps animation i of the data.
            for(int i=0;i<animationList.size;i++){
                Animation animation = animationList.get(i);
                animations.add(new AnimationRI(animation));

            }
        } else if (this.skeletonData351 != null) {
            Array<com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Animation> animationList = this.skeletonData351.getAnimations();
            for(int i=0;i<animationList.size;i++){
                com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Animation animation = animationList.get(i);
                animations.add(new AnimationRI(animation));
            }

        } else if (this.skeletonData321 != null) {
            Array<com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Animation> animationList = this.skeletonData321.getAnimations();
            for(int i=0;i<animationList.size;i++){
                com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Animation animation = animationList.get(i);
                animations.add(new AnimationRI(animation));
            }

        } else if (this.skeletonData383 != null) {
            Array<com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Animation> animationList = this.skeletonData383.getAnimations();
            for(int i=0;i<animationList.size;i++){
                animations.add(new AnimationRI(animationList.get(i)));
            }
        }

        return animations;
    }
    /**
     * Same rules as getAnimations: a fresh list of new BoneDataRI wrappers per call, empty unless
     * data is set.
     */
    public Array<BoneDataRI> getBones() {
        Array<BoneDataRI> bones =  new Array<>();
        if (this.skeletonData41 != null) {
            Array<BoneData> boneList = this.skeletonData41.getBones();
            // Same index-order copy as for animations; each call creates fresh BoneDataRI objects,
            // so results from two calls never share instances.
            for(int i=0;i<boneList.size;i++){
                BoneData bone = boneList.get(i);
                bones.add(new BoneDataRI(bone));
            }
        } else if (this.skeletonData351 != null) {
            Array<com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.BoneData> boneList = this.skeletonData351.getBones();
            for(int i=0;i<boneList.size;i++){
                com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.BoneData bone = boneList.get(i);
                bones.add(new BoneDataRI(bone));
            }

        } else if (this.skeletonData321 != null) {
            Array<com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.BoneData> boneList = this.skeletonData321.getBones();
            for(int i=0;i<boneList.size;i++){
                com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.BoneData bone = boneList.get(i);
                bones.add(new BoneDataRI(bone));
            }

        } else if (this.skeletonData383 != null) {
            Array<com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.BoneData> boneList = this.skeletonData383.getBones();
            for(int i=0;i<boneList.size;i++){
                bones.add(new BoneDataRI(boneList.get(i)));
            }
        }

        return bones;
    }

    /**
     * Returns the SkinRI made in the constructor, or null if no runtime skeleton was available
     * then.
     */
    public SkinRI getSkin() {
        return skin;
    }
}
