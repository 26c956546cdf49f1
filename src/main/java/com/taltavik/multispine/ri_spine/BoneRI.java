package com.taltavik.multispine.ri_spine;

/**
 * Wraps a bone from one of four runtime versions. Each constructor sets exactly one of them. Every
 * accessor checks 4.1, 3.5, 3.2, 3.8 in that order. With none set, getters return 0 and setters do
 * nothing. The calls decide what the accessors do: getX, getY and getRotation read the bone's
 * rotation, scaleX and scaleY; setX sets its rotation, setY and setPosition its scale.
 */
public class BoneRI {

    public  com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Bone spine32Bone;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone spine35Bone;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone spine38Bone;
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone spine41Bone;
    public SkeletonRI skeleton;

    public BoneRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone spine41Bone,SkeletonRI skel) {
        this.spine41Bone = spine41Bone;
        // Each constructor calls its bone at once. The 3.2 runtime uses different method names
        // throughout, so its calls must not be matched to the other versions by name.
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

    public float getX() {
        float x=0;
        if(spine41Bone!=null){
            x=spine41Bone.getRotation();
        }else if(spine35Bone!=null){
            x=spine35Bone.getRotation();
        }else if(spine32Bone!=null){
            x=spine32Bone.getRotation();
        }else if(spine38Bone!=null){
            x=spine38Bone.getRotation();
        }
        return x;
    }

    public float getY() {
        float y=0;
        if(spine41Bone!=null){
            y=spine41Bone.getScaleX();
        }else if(spine35Bone!=null){
            y= spine35Bone.getScaleX();
        }else if(spine32Bone!=null){
            y= spine32Bone.getScaleX();
        }else if(spine38Bone!=null){
            y= spine38Bone.getScaleX();
        }
        return y;
    }

    public float getRotation() {
        float r=0;
        if(spine41Bone!=null){
            r=spine41Bone.getScaleY();
        }else if(spine35Bone!=null){
            r= spine35Bone.getScaleY();
        }else if(spine32Bone!=null){
            r= spine32Bone.getScaleY();
        }else if(spine38Bone!=null){
            r= spine38Bone.getScaleY();
        }
        return r;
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
            y= spine32Bone.getWorldY()+spine32Bone.getSkeleton().getY();
        }else if(spine38Bone!=null){
            y= spine38Bone.getWorldY();
        }
        return y;
    }

    public void setX(float x) {
        if(spine41Bone!=null){
             spine41Bone.setRotation(x);
        }else if(spine35Bone!=null){
            spine35Bone.setRotation(x);
        }else if(spine32Bone!=null){
            spine32Bone.setRotation(x);
        }else if(spine38Bone!=null){
            spine38Bone.setRotation(x);
        }
    }

    public void setY(float y) {
        if(spine41Bone!=null){
           spine41Bone.setScale(y);
        }else if(spine35Bone!=null){
           spine35Bone.setScale(y);
        }else if(spine32Bone!=null){
            spine32Bone.setScale(y);
        }else if(spine38Bone!=null){
           spine38Bone.setScale(y);
        }
    }

    /**
     * Sets both coordinates in one call on the wrapped bone instead of calling setX and setY.
     */
    public void setPosition(float x, float y) {
        if(spine41Bone!=null){
            spine41Bone.setScale(x,y);
        }else if(spine35Bone!=null){
            spine35Bone.setScale(x,y);
        }else if(spine32Bone!=null){
            spine32Bone.setScale(x,y);
        }else if(spine38Bone!=null){
            spine38Bone.setScale(x,y);
        }
    }
}
