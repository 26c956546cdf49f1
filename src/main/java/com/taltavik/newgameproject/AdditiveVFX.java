/*
 * Spawns pooled VFX animations that draw with additive blend and passes their end and their events
 * to the owning entity. The four blast ids are looked up by name once, when the class loads.
 * loadPools fills the shared pools and loads these blasts' resources. createAdditiveVFX loads the
 * pools on first use, takes an instance from the pool, fills it, sets its time scale and turns its
 * skeleton's slots additive. The spawn overloads work out a position or set a zOrder around that
 * call.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;

/**
 * A VFX drawn with additive blending (blasts, impacts, glows). The owner hears the end of the play
 * through onAdditiveVfxAdded and each animation event through onAdditiveVFXEvent.
 */
public class AdditiveVFX extends VFX {
    /**
     * These are filled by PlatformService.getId in the static block when the class first loads, so
     * PlatformService must be ready before AdditiveVFX is first touched.
     */
    public static final int SMALL_BLAST;
    public static final int MEDIUM_BLAST;
    public static final int BIG_BLAST;
    public static final int GIANT_BLAST;

    static {
        SMALL_BLAST = PlatformService.getId("smallBlast");
        MEDIUM_BLAST = PlatformService.getId("mediumBlast");
        BIG_BLAST = PlatformService.getId("bigBlast");
        GIANT_BLAST = PlatformService.getId("giantBlast");
    }

    public AdditiveVFX() {
        super(356);
    }

    /**
     * The blast glows that SpriteVFX adds to its explosions.
     */
    public static void loadPools() {
        // The base pools come first, then the resources of the four blast types.
        VFX.loadPools();
        getResources(SMALL_BLAST);
        getResources(MEDIUM_BLAST);
        getResources(BIG_BLAST);
        getResources(GIANT_BLAST);
    }

    /**
     * On source, or on parent when there is no source.
     */
    public static AdditiveVFX spawn(int type, int loops, Entity parent, boolean attachedWithSource, Bone source) {
        // Source's world position wins; with no source, parent's position is used, so parent must
        // not be null in that case.
        float x = source != null ? source.getWorldX() : parent.position.x;
        float y = source != null ? source.getWorldY() : parent.position.y;
        // Fixed defaults: no rotation, scale 1, not flipped, white at full alpha, normal speed,
        // not GUI.
        return createAdditiveVFX(type, x, y, attachedWithSource, loops, 0, 1, false, 1, 1, 1, 1, 1, parent, false, source);
    }

    /**
     * As createAdditiveVFX, then drawn at zOrder.
     */
    public static AdditiveVFX spawn(int type, float x, float y, boolean attachedWithSource, int loops, float rotation, float scale, boolean flipped, float r, float g, float b, float a, float speed, Entity parent, boolean isGUI, Bone source, int zOrder) {
        AdditiveVFX vfx = createAdditiveVFX(type, x, y, attachedWithSource, loops, rotation, scale, flipped, r, g, b, a, speed, parent, isGUI, source);
        if (vfx != null) {
            // The zOrder is set only on a successful spawn; a null result is returned as is.
            vfx.zOrder = zOrder;
        }
        return vfx;
    }

    /**
     * As VFX.createVFX; speed scales the animation's time.
     */
    public static AdditiveVFX createAdditiveVFX(int type, float x, float y, boolean attachedWithSource, int loops, float rotation, float scale, boolean flipped, float r, float g, float b, float a, float speed, Entity parent, boolean isGUI, Bone source) {
        // The pools are made on first use, so callers need not call loadPools first.
        if (vfxPool == null) {
            loadPools();
        }
        // The pooled object is cast to AdditiveVFX; spawnInstance may still return null, which is
        // handled below.
        AdditiveVFX vfx = spawnInstance((AdditiveVFX) vfxPool.obtain(AdditiveVFX.class), type, x, y, attachedWithSource, loops, rotation, scale, flipped, r, g, b, a, source, parent, isGUI, false);
        if (vfx != null) {
            // The time scale multiplies animation time: speed 2 plays twice as fast, and 0.5 plays
            // at half speed.
            vfx.animation.spineSkeleton.setTimeScale(speed);
            // Mode 1 is additive. It is applied on every spawn; setting the same mode again
            // changes nothing.
            AdditiveObjectManager.registerAdditive(1, vfx.animation.spineSkeleton);
        }
        return vfx;
    }

    @Override
    public void notifyEnd(Entity owner, int animationId) {
        // The end is reported with this VFX and its vfxType; animationId is not passed on.
        owner.onAdditiveVfxAdded(this, vfxType);
    }

    @Override
    public void notifyEvent(Entity owner, float time, String eventName) {
        // Each animation event goes to the owner with its time and name, tagged with this VFX's
        // type.
        owner.onAdditiveVFXEvent(this, vfxType, time, eventName);
    }
}
