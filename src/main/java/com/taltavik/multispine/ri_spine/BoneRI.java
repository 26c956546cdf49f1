package com.taltavik.multispine.ri_spine;

/**
 * Wraps a bone from one of four runtime versions. Each constructor sets exactly one of them. Every
 * accessor checks 4.1, 3.5, 3.2, 3.8 in that order. With none set, getters return 0 and setters do
 * nothing.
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
        this.spine41Bone.f();
        skeleton=skel;
    }

    public BoneRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone spine35Bone,SkeletonRI skel) {
        this.spine35Bone = spine35Bone;
        this.spine35Bone.f();
        skeleton=skel;
    }

    public BoneRI(com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Bone spine32Bone,SkeletonRI skel) {
        this.spine32Bone = spine32Bone;
        this.spine32Bone.a();
        skeleton=skel;
    }

    public BoneRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone spine38Bone,SkeletonRI skel) {
        this.spine38Bone = spine38Bone;
        this.spine38Bone.f();
        skeleton=skel;
    }

    public float getX() {
        float x=0;
        if(spine41Bone!=null){
            x=spine41Bone.g();
        }else if(spine35Bone!=null){
            x=spine35Bone.g();
        }else if(spine32Bone!=null){
            x=spine32Bone.f();
        }else if(spine38Bone!=null){
            x=spine38Bone.g();
        }
        return x;
    }

    public float getY() {
        float y=0;
        if(spine41Bone!=null){
            y=spine41Bone.h();
        }else if(spine35Bone!=null){
            y= spine35Bone.h();
        }else if(spine32Bone!=null){
            y= spine32Bone.g();
        }else if(spine38Bone!=null){
            y= spine38Bone.h();
        }
        return y;
    }

    public float getRotation() {
        float r=0;
        if(spine41Bone!=null){
            r=spine41Bone.i();
        }else if(spine35Bone!=null){
            r= spine35Bone.i();
        }else if(spine32Bone!=null){
            r= spine32Bone.h();
        }else if(spine38Bone!=null){
            r= spine38Bone.i();
        }
        return r;
    }

    public SkeletonRI getSkeleton() {
        return skeleton;
    }

    public float getWorldX() {
        float x=0;
        if(spine41Bone!=null){
            x=spine41Bone.j();
        }else if(spine35Bone!=null){
            x=spine35Bone.m();
        }else if(spine32Bone!=null){
            // For 3.2 the result is the sum of two values, the bone's own and one from the object
            // returned by i(). The other versions read a single value.
            x= spine32Bone.m()+spine32Bone.i().g();
        }else if(spine38Bone!=null){
            x= spine38Bone.j();
        }
        return x;
    }

    public float getWorldY() {
        float y=0;
        if(spine41Bone!=null){
            y=spine41Bone.k();
        }else if(spine35Bone!=null){
            y= spine35Bone.n();
        }else if(spine32Bone!=null){
            y= spine32Bone.n()+spine32Bone.i().h();
        }else if(spine38Bone!=null){
            y= spine38Bone.k();
        }
        return y;
    }

    public void setX(float x) {
        if(spine41Bone!=null){
             spine41Bone.m(x);
        }else if(spine35Bone!=null){
            spine35Bone.p(x);
        }else if(spine32Bone!=null){
            spine32Bone.r(x);
        }else if(spine38Bone!=null){
            spine38Bone.m(x);
        }
    }

    public void setY(float y) {
        if(spine41Bone!=null){
           spine41Bone.n(y);
        }else if(spine35Bone!=null){
           spine35Bone.q(y);
        }else if(spine32Bone!=null){
            spine32Bone.s(y);
        }else if(spine38Bone!=null){
           spine38Bone.n(y);
        }
    }

    /**
     * Sets both coordinates in one call on the wrapped bone instead of calling setX and setY.
     */
    public void setPosition(float x, float y) {
        if(spine41Bone!=null){
            spine41Bone.o(x,y);
        }else if(spine35Bone!=null){
            spine35Bone.r(x,y);
        }else if(spine32Bone!=null){
            spine32Bone.t(x,y);
        }else if(spine38Bone!=null){
            spine38Bone.o(x,y);
        }
    }
}
