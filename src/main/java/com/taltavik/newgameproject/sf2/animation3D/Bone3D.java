/*
 * Adapts a libGDX model node to the Spine Bone interface, so code written for Spine skeletons can
 * read rotation and world position from a 3D model. Rotations come from the node's global
 * transform. World coordinates combine the node with the owning entity's position, scale and
 * rotation through Utility3D.getWorldPosition. The vector and quaternion fields are reused scratch
 * objects and must be assigned before any getter runs.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility3D;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.esotericsoftware.spine.Bone;

public class Bone3D extends Bone {
    public Entity owner;
    public Node boneTransform;
    public Vector3 worldPosition;
    public Vector3 localPosition;
    public Vector3 ownerOffset;
    public Quaternion tempVector;

    protected Bone3D() {
        super((com.esotericsoftware.spine.BoneData) null, null, null);
    }

    @Override
    public float getRotation() {
        // Copies the rotation of the node's global transform into tempVector and measures it
        // around the Z axis, in degrees as libGDX reports it.
        boneTransform.globalTransform.getRotation(tempVector);
        return tempVector.getAngleAround(0, 0, 1F);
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
        boneTransform.globalTransform.getRotation(tempVector);
        return tempVector.getAngleAround(1.0F, 0, 0);
    }

    @Override
    public float getWorldX() {
        // Packs the owner's three scale values into localPosition and its X, Y and Z rotations
        // into ownerOffset before the conversion; z scale comes from getScale() and z rotation
        // from rotation.
        localPosition.x = owner.getScaleX();
        localPosition.y = owner.getScaleY();
        localPosition.z = owner.getScale();

        ownerOffset.y = owner.rotationY;
        ownerOffset.x = owner.rotationX;
        ownerOffset.z = owner.rotation;

        Utility3D.getWorldPosition(boneTransform, owner.position, localPosition, ownerOffset, worldPosition);

        // Returns the first component; getWorldY() repeats the same work for the second.
        return worldPosition.x;
    }

    @Override
    public float getWorldY() {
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
    public void setScale(float scale) {
        // Sets the node's local scale uniformly. It shows up in world values only after the
        // model's transforms are recalculated, as Skeleton3D.updateWorldTransform does.
        boneTransform.scale.z = scale;
        boneTransform.scale.y = scale;
        boneTransform.scale.x = scale;
    }

    @Override
    public void setToSetupPose() {

    }
}
