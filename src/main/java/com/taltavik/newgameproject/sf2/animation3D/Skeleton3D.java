package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import e.c.a.e_2;
import e.c.a.m;
import e.c.a.t;

/**
 * Skeleton over a 3D model. Bones come from bonesByName, and skins are not supported.
 */
public class Skeleton3D extends m {
    public DictionaryKeyValue<String, Bone3D> bonesByName;
    public Model3DSkeleton model;
    public ModelInstance modelInstance;

    @Override
    public float o() {
        return 0;
    }

    @Override
    public float n() {
        return 0;
    }

    @Override
    public boolean i() {
        return super.i();
    }

    @Override
    public void q() {

    }

    @Override
    public void s(final boolean flipX, final boolean flipY) {
        super.s(flipX, flipY);
    }

    @Override
    public void t(boolean r) {
        super.t(r);
    }

    @Override
    public String toString() {
        return model.toString();
    }

    @Override
    public void u(boolean r) {
        super.u(r);
    }
    @Override
    public void J() {
        // Goes through the model's modelInstance, not this class's own modelInstance field.
        model.modelInstance.calculateTransforms();
    }

    @Override
    public e_2 b(final String boneName) {
        Bone3D bone = bonesByName.get(boneName);
        if (bone == null) {
            model.modelInstance.getNode(boneName);
            throw null;
        }
        return bone;
    }


    @Override
    public t c(String skeletonSkinName) {
        // Always null.
        return null;
    }


    @Override
    public boolean j() {
        return super.j();
    }

    @Override
    public void v(final float x, final float y) {

    }

    @Override
    public void x() {

    }

    @Override
    public e_2 k() {
        // The root is simply the bone registered under "root".
        return b("root");
    }


    @Override
    public void y(final float size) {

    }

    @Override
    public void z(float newScale) {
        super.z(newScale);
    }

    protected Skeleton3D() {
        super(null);
    }
}
