package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.platform.DictionaryKeyValue;

import e.b.a.u.t.g;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;

/**
 * Skeleton over a 3D model. Bones come from bonesByName, and skins are not supported.
 */
public class Skeleton3D extends Skeleton {
    public DictionaryKeyValue<String, Bone3D> bonesByName;
    public Model3DSkeleton model;
    public g modelInstance;

    @Override
    public float getY() {
        return 0;
    }

    @Override
    public float getX() {
        return 0;
    }

    @Override
    public boolean getFlipX() {
        return super.getFlipX();
    }

    @Override
    public void setBonesToSetupPose() {

    }

    @Override
    public void setFlip(final boolean flipX, final boolean flipY) {
        super.setFlip(flipX, flipY);
    }

    @Override
    public void setFlipX(boolean r) {
        super.setFlipX(r);
    }

    @Override
    public String toString() {
        return model.toString();
    }

    @Override
    public void setFlipY(boolean r) {
        super.setFlipY(r);
    }
    @Override
    public void updateWorldTransform() {
        // Goes through the model's modelInstance, not this class's own modelInstance field.
        model.modelInstance.a();
    }

    @Override
    public Bone findBone(final String boneName) {
        Bone3D bone = bonesByName.get(boneName);
        if (bone == null) {
            model.modelInstance.b(boneName);
            throw null;
        }
        return bone;
    }


    @Override
    public Slot findSlot(String skeletonSkinName) {
        // Always null.
        return null;
    }


    @Override
    public boolean getFlipY() {
        return super.getFlipY();
    }

    @Override
    public void setPosition(final float x, final float y) {

    }

    @Override
    public void setToSetupPose() {

    }

    @Override
    public Bone getRootBone() {
        // The root is simply the bone registered under "root".
        return findBone("root");
    }


    @Override
    public void setX(final float size) {

    }

    @Override
    public void setY(float newScale) {
        super.setY(newScale);
    }

    protected Skeleton3D() {
        super((com.esotericsoftware.spine.SkeletonData) null);
    }
}
