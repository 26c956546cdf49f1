/*
 * Runs a repeating chain of effects over a skeleton. Each update gives the owner's animationTime
 * to a Timer. When the timer fires, explode puts one VFX at a random bone and plays a random
 * animation on it, and the timer then gets a new random duration. start or begin arms the timer
 * and stop pauses it. reset or clear only puts the duration back to intervalMin; they do not
 * restart the timer.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

/**
 * A chain of explosions over an entity's skeleton: while started, every interval (between
 * intervalMin and twice that) one VFX of vfxType goes off at a random bone, playing one of the
 * given animations.
 */
public class DieExplosions {
    public Entity owner;
    public int[] animationIds;
    public int vfxType;
    public float intervalMin;
    public Array<Bone> bones;
    public Timer timer;

    public DieExplosions(Entity owner, int[] animationIds, int vfxType, float intervalMin, Array<Bone> bones) {
        this.owner = owner;
        this.animationIds = animationIds;
        this.vfxType = vfxType;
        this.intervalMin = intervalMin;
        this.bones = bones;
        // The first explosion after start always waits exactly intervalMin; only the later waits
        // are random.
        timer = new Timer(intervalMin);
    }

    public void start() {
        timer.start();
    }

    public void begin() {
        start();
    }

    public void stop() {
        timer.stop();
    }

    /**
     * The next start waits the shortest interval again.
     */
    public void reset() {
        timer.setDuration(intervalMin);
    }

    public void clear() {
        reset();
    }

    public void update() {
        if (!timer.update(owner.animationTime)) {
            return;
        }
        explode();
        // This runs after the explosion, so the duration drawn here is the wait before the next
        // one; with intervalMin 0.5, the next gap falls between 0.5 and 1.
        timer.setDuration(PlatformService.randomFloat(intervalMin, intervalMin * 2));
    }

    public final void explode() {
        Bone bone = bones.get(PlatformService.randomInt(bones.size));
        VFX vfx = VFX.createVFX(vfxType, bone.getWorldX(), bone.getWorldY(), false, 1, 0, 1, false, 1, 1, 1, 1, null, owner, false, false);
        if (vfx != null) {
            vfx.playAnimation(animationIds[PlatformService.randomInt(animationIds.length)], 1);
        }
    }

    public void dispose() {
        timer.stop();
        owner = null;
        bones = null;
    }
}
