/*
 * Wraps a bone from one of four Spine runtime packages together with the SkeletonRI it belongs to,
 * giving version-independent access to rotation, scale and world position. Each constructor fills
 * one bone field. Every accessor then checks the fields in the order 4.1, 3.5, 3.2, 3.8 and
 * forwards to the first non-null one. Getters return 0 and setters do nothing when no field is
 * set.
 */
package com.taltavik.multispine.ri_spine;

public class BoneRI {

    /**
     * The fields are public, so more than one can be set; in that case only the first in the check
     * order is read or changed.
     */
    public  com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Bone spine32Bone;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone spine35Bone;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone spine38Bone;
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone spine41Bone;
    /**
     * Set from the constructor argument; getSkeleton returns this wrapper, not the runtime bone's
     * own skeleton.
     */
    public SkeletonRI skeleton;

    public BoneRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone spine41Bone,SkeletonRI skel) {
        this.spine41Bone = spine41Bone;
        // The result is discarded, but calling getData on a null bone throws NullPointerException,
        // so construction fails at once instead of leaving an empty wrapper.
        this.spine41Bone.getData();
        skeleton=skel;
    }

    public BoneRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone spine35Bone,SkeletonRI skel) {
        this.spine35Bone = spine35Bone;
        this.spine35Bone.getData();
        skeleton=skel;
    }

    public BoneRI(com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Bone spine32Bone,SkeletonRI skel) {
        this.spine32Bone = spine32Bone;
        this.spine32Bone.getData();
        skeleton=skel;
    }

    public BoneRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone spine38Bone,SkeletonRI skel) {
        this.spine38Bone = spine38Bone;
        this.spine38Bone.getData();
        skeleton=skel;
    }

    public float getRotation() {
        // The fallback of 0 is returned only when all four fields are null.
        float rotation=0;
        if(spine41Bone!=null){
            rotation=spine41Bone.getRotation();
        }else if(spine35Bone!=null){
            rotation=spine35Bone.getRotation();
        }else if(spine32Bone!=null){
            rotation=spine32Bone.getRotation();
        }else if(spine38Bone!=null){
            rotation=spine38Bone.getRotation();
        }
        return rotation;
    }

    public float getScaleX() {
        // The default is 0 rather than 1, so an empty wrapper reports a collapsed scale.
        float scaleX=0;
        if(spine41Bone!=null){
            scaleX=spine41Bone.getScaleX();
        }else if(spine35Bone!=null){
            scaleX= spine35Bone.getScaleX();
        }else if(spine32Bone!=null){
            scaleX= spine32Bone.getScaleX();
        }else if(spine38Bone!=null){
            scaleX= spine38Bone.getScaleX();
        }
        return scaleX;
    }

    public float getScaleY() {
        float scaleY=0;
        if(spine41Bone!=null){
            scaleY=spine41Bone.getScaleY();
        }else if(spine35Bone!=null){
            scaleY= spine35Bone.getScaleY();
        }else if(spine32Bone!=null){
            scaleY= spine32Bone.getScaleY();
        }else if(spine38Bone!=null){
            scaleY= spine38Bone.getScaleY();
        }
        return scaleY;
    }

    public SkeletonRI getSkeleton() {
        return skeleton;
    }

    public float getWorldX() {
        float x=0;
        if(spine41Bone!=null){
            x=spine41Bone.getWorldX();
        }else if(spine35Bone!=null){
            x=spine35Bone.getWorldX();
        }else if(spine32Bone!=null){
            // For 3.2 the result is the sum of two values, the bone's own and one from the object
            // returned by getSkeleton(). The other versions read a single value.
            x= spine32Bone.getWorldX()+spine32Bone.getSkeleton().getX();
        }else if(spine38Bone!=null){
            x= spine38Bone.getWorldX();
        }
        return x;
    }

    public float getWorldY() {
        float y=0;
        if(spine41Bone!=null){
            y=spine41Bone.getWorldY();
        }else if(spine35Bone!=null){
            y= spine35Bone.getWorldY();
        }else if(spine32Bone!=null){
            // As in getWorldX, version 3.2 adds the skeleton's Y; a bone at world Y 40 in a
            // skeleton at Y 100 reports 140.
            y= spine32Bone.getWorldY()+spine32Bone.getSkeleton().getY();
        }else if(spine38Bone!=null){
            y= spine38Bone.getWorldY();
        }
        return y;
    }

    public void setRotation(float rotation) {
        if(spine41Bone!=null){
             spine41Bone.setRotation(rotation);
        }else if(spine35Bone!=null){
            spine35Bone.setRotation(rotation);
        }else if(spine32Bone!=null){
            spine32Bone.setRotation(rotation);
        }else if(spine38Bone!=null){
            spine38Bone.setRotation(rotation);
        }
    }

    /**
     * Sets both axes to one value, so setScale(2) doubles X and Y alike.
     */
    public void setScale(float scale) {
        if(spine41Bone!=null){
           spine41Bone.setScale(scale);
        }else if(spine35Bone!=null){
           spine35Bone.setScale(scale);
        }else if(spine32Bone!=null){
            spine32Bone.setScale(scale);
        }else if(spine38Bone!=null){
           spine38Bone.setScale(scale);
        }
    }

    /**
     * Sets scaleX and scaleY in one call, where setScale(float) sets both to one value.
     */
    public void setScale(float scaleX, float scaleY) {
        if(spine41Bone!=null){
            spine41Bone.setScale(scaleX,scaleY);
        }else if(spine35Bone!=null){
            spine35Bone.setScale(scaleX,scaleY);
        }else if(spine32Bone!=null){
            spine32Bone.setScale(scaleX,scaleY);
        }else if(spine38Bone!=null){
            spine38Bone.setScale(scaleX,scaleY);
        }
    }
}
