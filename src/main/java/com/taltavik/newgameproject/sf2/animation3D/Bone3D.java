package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility3D;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import e.c.a.e_2;

/**
 * Bone over boneTransform whose world position is computed from the owner's position, scale and
 * rotation.
 */
public class Bone3D extends e_2 {
    public Entity owner;
    public Node boneTransform;
    public Vector3 worldPosition;
    public Vector3 localPosition;
    public Vector3 ownerOffset;
    public Quaternion tempVector;

    @Override
    public float i() {
        boneTransform.globalTransform.getRotation(tempVector);
        return tempVector.getAngleAround(0, 0, 1F);
    }

    @Override
    public float t() {
        return 0;
    }

    @Override
    public float u() {
        return 0;
    }

    @Override
    public float o() {
        boneTransform.globalTransform.getRotation(tempVector);
        return tempVector.getAngleAround(1.0F, 0, 0);
    }

    @Override
    public float r() {
        // localPosition carries the owner's scale and ownerOffset its rotation. Both are rebuilt
        // on every call so they follow the owner.
        localPosition.x = owner.getScaleX();
        localPosition.y = owner.getScaleY();
        localPosition.z = owner.getScale();

        ownerOffset.y = owner.rotationY;
        ownerOffset.x = owner.rotationX;
        ownerOffset.z = owner.rotation;

        Utility3D.getWorldPosition(boneTransform, owner.position, localPosition, ownerOffset, worldPosition);

        // Returns the first component; s() repeats the same work for the second.
        return worldPosition.x;
    }

    @Override
    public float s() {
        localPosition.x = owner.getScaleX();
        localPosition.y = owner.getScaleY();
        localPosition.z = owner.getScale();

        ownerOffset.y = owner.rotationY;
        ownerOffset.x = owner.rotationX;
        ownerOffset.z = owner.rotation;

        Utility3D.getWorldPosition(boneTransform, owner.position, localPosition, ownerOffset, worldPosition);

        return worldPosition.y;
    }

    @Override
    public void y(float scale) {
        // One value sets all three components, so scaling is always uniform.
        boneTransform.scale.z = scale;
        boneTransform.scale.y = scale;
        boneTransform.scale.x = scale;
    }

    @Override
    public void C() {

    }
}
