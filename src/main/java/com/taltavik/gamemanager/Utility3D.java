/*
 * Maps a model node's translation into world space with the owning model's placement: the node's
 * position is scaled first, then rotated about Z, Y and X, then moved to the owner's position. The
 * shared ownerTransform is rebuilt on every call.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/**
 * Helpers for the bones of 3D models (sf2.animation3D).
 */
public class Utility3D {
    public static final Matrix4 ownerTransform = new Matrix4();

    /**
     * The world position of a model node: its translation in the model, scaled and rotated the way
     * Model3DSkeletonAnimation places the model (translate to the owner's position, rotate about X,
     * then Y, then Z by the degrees in rotation, scale), written into out.
     */
    public static void getWorldPosition(Node node, Point ownerPosition, Vector3 scale, Vector3 rotation, Vector3 out) {
        node.globalTransform.getTranslation(out);
        ownerTransform.setToTranslation(ownerPosition.x, ownerPosition.y, ownerPosition.z);
        ownerTransform.rotate(1, 0, 0, rotation.x);
        ownerTransform.rotate(0, 1, 0, rotation.y);
        ownerTransform.rotate(0, 0, 1, rotation.z);
        ownerTransform.scale(scale.x, scale.y, scale.z);
        // Example: a node at (1, 0, 0) with scale 2, no rotation and the owner at (10, 0, 0) gives
        // (12, 0, 0).
        out.mul(ownerTransform);
    }
}
