/*
 * Presents a skeleton from any of four bundled Spine runtimes through one object. The constructor
 * takes the skeleton out of the first non-null per-runtime wrapper in a SpineSkeletonRI, then
 * builds a SkeletonDataRI that reads the field just set. Each method checks the runtime fields in
 * a fixed 4.1, 3.5.1, 3.2.1, 3.8.3 order and forwards to the first one present. With none set,
 * setters do nothing and getters return null. Bone wrappers are created lazily and kept, either in
 * boneCache by name or in rootBone.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import com.badlogic.gdx.graphics.Color;

public class SkeletonRI {
    public Skeleton skeleton41;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton skeleton351;
    public com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skeleton skeleton321;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton skeleton383;

    public SkeletonDataRI skeletonData;
    public BoneRI rootBone;
    /**
     * Maps bone names to the BoneRI that getBone made for them, so repeated lookups reuse one
     * wrapper.
     */
    public DictionaryKeyValueTyped<String, BoneRI> boneCache = new DictionaryKeyValueTyped<>();

    /**
     * Wrapper fields map to runtime fields as spine41Skeleton to skeleton41, spine35Skeleton to
     * skeleton351, spine32Skeleton to skeleton321 and spine38Skeleton to skeleton383.
     */
    public SkeletonRI(SpineSkeletonRI skeletonRI) {
        if (skeletonRI.spine41Skeleton != null) {
            this.skeleton41 = skeletonRI.spine41Skeleton.skeleton;
        } else if (skeletonRI.spine35Skeleton != null) {
            this.skeleton351 = skeletonRI.spine35Skeleton.skeleton;
        } else if (skeletonRI.spine32Skeleton != null) {
            this.skeleton321 = skeletonRI.spine32Skeleton.skeleton;
        } else if (skeletonRI.spine38Skeleton != null) {
            this.skeleton383 = skeletonRI.spine38Skeleton.skeleton;
        }

        // Must run after the branch above: SkeletonDataRI's constructor inspects this object's
        // skeleton fields and would leave its data and skin null if called first.
        this.skeletonData = new SkeletonDataRI(this);
    }


    public BoneRI getBone(String name) {
        // Only a non-null entry short-circuits, so a name that resolved to null is searched for in
        // the runtime again on every call.
        if(boneCache.get(name) != null)
            return boneCache.get(name);

        BoneRI bone = null;

        if (skeleton41 != null) {
            Bone bone41 = skeleton41.findBone(name);
            if (bone41 != null) {
                bone = new BoneRI(bone41, this);
            }
        } else if (skeleton351 != null) {
            com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone bone351 = skeleton351.findBone(name);
            if (bone351 != null) {
                bone = new BoneRI(bone351, this);
            }
        } else if (skeleton321 != null) {
            com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Bone bone321 = skeleton321.findBone(name);
            if (bone321 != null) {
                bone = new BoneRI(bone321, this);
            }
        } else if (skeleton383 != null) {
            com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone bone383 = skeleton383.findBone(name);
            if (bone383 != null) {
                bone = new BoneRI(bone383, this);
            }
        }
        // Stores the result even when it is null; a bone that was found is then returned from the
        // cache as the same BoneRI instance each time.
        boneCache.put(name, bone);

        return bone;
    }



    public Color getColor() {
        if (skeleton41 != null) {
            return skeleton41.getColor();
        } else if (skeleton351 != null) {
            return skeleton351.getColor();
        } else if (skeleton321 != null) {
            return skeleton321.getColor();
        } else if (skeleton383 != null) {
            return skeleton383.getColor();
        }

        // Reached only when no runtime skeleton is set.
        return null;
    }


    public SkeletonDataRI getSkeletonData() {
        return skeletonData;
    }

    public BoneRI getRootBone() {
        // Builds the wrapper on the first call and reuses it afterwards; if no skeleton is set it
        // stays null and is retried next time. It is kept apart from boneCache, so getBone with
        // the root's name yields a different BoneRI.
        if (rootBone == null) {
            if (skeleton41 != null) {
                rootBone = new BoneRI(skeleton41.getRootBone(),this);
            } else if (skeleton351 != null) {
                rootBone = new BoneRI(skeleton351.getRootBone(),this);
            } else if (skeleton321 != null) {
                rootBone = new BoneRI(skeleton321.getRootBone(),this);
            } else if (skeleton383 != null) {
                rootBone = new BoneRI(skeleton383.getRootBone(),this);
            }
        }

        return rootBone;
    }

    /**
     * Forwards to the single runtime skeleton, and with none set the call is silently ignored;
     * setPosition, setToSetupPose, setX and setY follow the same rule.
     */
    public void setColor(Color color) {
        if (this.skeleton41 != null) {
            this.skeleton41.setColor(color);
        } else if (this.skeleton351 != null) {
            this.skeleton351.setColor(color);
        } else if (this.skeleton321 != null) {
            this.skeleton321.setColor(color);
        } else if (this.skeleton383 != null) {
            this.skeleton383.setColor(color);
        }
    }

    public void setPosition(float x,float y) {
        if (this.skeleton41 != null) {
            this.skeleton41.setPosition(x,y);
        } else if (this.skeleton351 != null) {
            this.skeleton351.setPosition(x,y);
        } else if (this.skeleton321 != null) {
            this.skeleton321.setPosition(x,y);
        } else if (this.skeleton383 != null) {
            this.skeleton383.setPosition(x,y);
        }
    }

    public void setToSetupPose() {
        if (this.skeleton41 != null) {
            this.skeleton41.setToSetupPose();
        } else if (this.skeleton351 != null) {
            this.skeleton351.setToSetupPose();
        } else if (this.skeleton321 != null) {
            this.skeleton321.setToSetupPose();
        } else if (this.skeleton383 != null) {
            this.skeleton383.setToSetupPose();
        }
    }

    public void setX(float x) {
        if (this.skeleton41 != null) {
            this.skeleton41.setX(x);
        } else if (this.skeleton351 != null) {
            this.skeleton351.setX(x);
        } else if (this.skeleton321 != null) {
            this.skeleton321.setX(x);
        } else if (this.skeleton383 != null) {
            this.skeleton383.setX(x);
        }
    }

    public void setY(float y) {
        if (this.skeleton41 != null) {
            this.skeleton41.setY(y);
        } else if (this.skeleton351 != null) {
            this.skeleton351.setY(y);
        } else if (this.skeleton321 != null) {
            this.skeleton321.setY(y);
        } else if (this.skeleton383 != null) {
            this.skeleton383.setY(y);
        }
    }
}
