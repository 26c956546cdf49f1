package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility3D;

import e.b.a.u.t.l.c_2;
import e.b.a.v.i;
import com.esotericsoftware.spine.Bone;

/**
 * Bone over boneTransform whose world position is computed from the owner's position, scale and
 * rotation.
 */
public class Bone3D extends Bone {
    public Entity owner;
    public c_2 boneTransform;
    public i worldPosition;
    public i localPosition;
    public i ownerOffset;
    public e.b.a.v.e_2 tempVector;

    protected Bone3D() {
        super((com.esotericsoftware.spine.BoneData) null, null, null);
    }

    @Override
    public float getRotation() {
        boneTransform.h.b(tempVector);
        return tempVector.a(0, 0, 1F);
    }

    @Override
    public float getX() {
        return 0;
    }

    @Override
    public float getY() {
        return 0;
    }

    @Override
    public float getWorldRotationX() {
        boneTransform.h.b(tempVector);
        return tempVector.a(1.0F, 0, 0);
    }

    @Override
    public float getWorldX() {
        // localPosition carries the owner's scale and ownerOffset its rotation. Both are rebuilt
        // on every call so they follow the owner.
        localPosition.a = owner.getScaleX();
        localPosition.b = owner.getScaleY();
        localPosition.c = owner.getScale();

        ownerOffset.b = owner.rotationY;
        ownerOffset.a = owner.rotationX;
        ownerOffset.c = owner.rotation;

        Utility3D.getWorldPosition(boneTransform, owner.position, localPosition, ownerOffset, worldPosition);

        // Returns the first component; getWorldY() repeats the same work for the second.
        return worldPosition.a;
    }

    @Override
    public float getWorldY() {
        localPosition.a = owner.getScaleX();
        localPosition.b = owner.getScaleY();
        localPosition.c = owner.getScale();

        ownerOffset.b = owner.rotationY;
        ownerOffset.a = owner.rotationX;
        ownerOffset.c = owner.rotation;

        Utility3D.getWorldPosition(boneTransform, owner.position, localPosition, ownerOffset, worldPosition);

        return worldPosition.b;
    }

    @Override
    public void setScale(float scale) {
        // One value sets all three components, so scaling is always uniform.
        boneTransform.f.c = scale;
        boneTransform.f.b = scale;
        boneTransform.f.a = scale;
    }

    @Override
    public void setToSetupPose() {

    }
}
