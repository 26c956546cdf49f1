/*
 * Pools and drives Spine effects. createVFX takes an instance from vfxPool, and spawnInstance gets
 * the type's skeleton through getResources, calls setUp and adds the effect to the map, or frees
 * it back to the pool when loading failed. setUp resets every per-use field, builds a fresh
 * SkeletonAnimation and plays the skeleton's first animation. Each updatePhysics then follows the
 * bone when attached, advances the animation and applies the placement again. onEventId reports
 * the end and removes the effect, onLifecycleEnd returns it to the pool, and release frees its
 * animation.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;

/**
 * A Spine effect. Each effect type is one skeleton, Images/VFX/&lt;type name&gt;/skeleton, kept while
 * its art lives; its first animation plays (loops times, -1 for ever) at a position or on a source
 * bone, and the effect is removed when the play ends. The owner hears the end through onVfxEvent and
 * each animation event through onVfxTrigger. Instances live in vfxPool.
 */
public class VFX extends GameObject {
    /**
     * These are getId of effect names, the same call VFXData uses for a plain name, so "explosion"
     * in a config gives DEFAULT_EXPLOSION.
     */
    public static final int DEFAULT_EXPLOSION;
    public static final int VEHICLE_ENTER;
    public static final int READY_EFFECT;
    public static final int VEHICLE_DESTROY;
    public static final int DESTRUCT_EFFECT;
    public static final int effectBubble;
    public static final int effectSplash;
    /**
     * Null until loadPools runs; createVFX calls loadPools when it finds this unset.
     */
    public static ObjectPool vfxPool;
    /**
     * Keyed by type id; each entry is what loadSkeleton last returned for that type, and it is
     * passed back to loadSkeleton on the next call.
     */
    public static DictionaryKeyValue<Integer, SkeletonResources> resources;

    public Entity owner;
    public Bone source;
    public boolean onSource;
    public int vfxType;
    /**
     * The loop count from setUp or the last playAnimation; -1 means for ever.
     */
    public int loopCount;

    static {
        DEFAULT_EXPLOSION = PlatformService.getId("explosion");
        // The ready-to-board marker of a vehicle; the tank and the aircraft name it differently.
        VEHICLE_ENTER = PlatformService.getId("vehicleEnter");
        // The aliases hold the same ids, so either name spawns the same skeleton.
        READY_EFFECT = VEHICLE_ENTER;
        VEHICLE_DESTROY = PlatformService.getId("vehicleDestroy");
        DESTRUCT_EFFECT = VEHICLE_DESTROY;
        // The submarine's versions of the two.
        effectBubble = PlatformService.getId("bubble");
        effectSplash = PlatformService.getId("splash");
    }

    public VFX() {
        this(355);
    }

    public VFX(int typeId) {
        super(typeId);
    }

    /**
     * Runs once: the pool, the effect types every level uses and the trails.
     */
    public static void loadPools() {
        // Every later call returns here, so the pool and the cache are built only once.
        if (vfxPool != null) {
            return;
        }
        vfxPool = new ObjectPool();
        // resources is set before the preloads because getResources calls loadPools while it is
        // null; in this order the two don't call each other again.
        resources = new DictionaryKeyValue<>();
        getResources(DEFAULT_EXPLOSION);
        getResources(VEHICLE_ENTER);
        getResources(VEHICLE_DESTROY);
        Trail.loadTrailData();
    }

    /**
     * The skeleton of an effect type, loaded on first use and again once a level's end has freed
     * it (BitmapCacher.loadSkeleton). Null (and a message) when it can't be loaded.
     */
    public static SkeletonResources getResources(int type) {
        if (resources == null) {
            loadPools();
        }
        SkeletonResources res = null;
        try {
            // The cached entry goes in and the result replaces it, so every call passes through
            // loadSkeleton, even for a type that is already loaded.
            res = BitmapCacher.loadSkeleton(resources.get(type), "Images/VFX/" + PlatformService.getStringByHash(type));
            resources.put(type, res);
        } catch (Exception e) {
            Debug.print("VFX NOT LOADED: " + PlatformService.getStringByHash(type));
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Spawns effect type at x, y, or on source when one is given (attachedWithSource keeps it
     * there). r, g, b, a tint it; isGUI draws it with the GUI; flipY mirrors it vertically. Null
     * when the type can't be loaded.
     */
    public static VFX createVFX(int type, float x, float y, boolean attachedWithSource, int loops, float rotation, float scale, boolean flipped, float r, float g, float b, float a, Bone source, Entity parent, boolean isGUI, boolean flipY) {
        if (vfxPool == null) {
            loadPools();
        }
        // The pool may hand back a VFX that has served before; setUp overwrites all of its per-use
        // state.
        return spawnInstance((VFX) vfxPool.obtain(VFX.class), type, x, y, attachedWithSource, loops, rotation, scale, flipped, r, g, b, a, source, parent, isGUI, flipY);
    }

    public static VFX create(int type, float x, float y, boolean attachedWithSource, int loops, float rotation, float scale, boolean flipped, float r, float g, float b, float a, Bone source, Entity parent, boolean isGUI, boolean flipY) {
        return createVFX(type, x, y, attachedWithSource, loops, rotation, scale, flipped, r, g, b, a, source, parent, isGUI, flipY);
    }

    public static VFX spawnEffect(int type, float x, float y, boolean attachedWithSource, int loops, float rotation, float scale, boolean flipped, float r, float g, float b, float a, Bone source, Entity parent, boolean isGUI, boolean flipY) {
        return createVFX(type, x, y, attachedWithSource, loops, rotation, scale, flipped, r, g, b, a, source, parent, isGUI, flipY);
    }

    /**
     * On a bone, turned with it.
     */
    public static VFX createVFX(int type, Bone source, boolean attachedWithSource, int loops, float scale, Entity parent) {
        // Position and rotation come from the bone's world transform at spawn; the effect is
        // untinted, unflipped and not drawn with the GUI.
        return createVFX(type, source.getWorldX(), source.getWorldY(), attachedWithSource, loops, source.getWorldRotationX(), scale, false, 1, 1, 1, 1, source, parent, false, false);
    }

    /**
     * Sets vfx up and adds it to the map; vfx goes back to its pool when the type can't be loaded.
     */
    public static <T extends VFX> T spawnInstance(T vfx, int type, float x, float y, boolean attachedWithSource, int loops, float rotation, float scale, boolean flipped, float r, float g, float b, float a, Bone source, Entity parent, boolean isGUI, boolean flipY) {
        SkeletonResources res = getResources(type);
        if (res == null) {
            // The instance was never added to the map, so it goes straight back to the pool.
            vfxPool.free(vfx);
            return null;
        }
        vfx.setUp(res, type, x, y, attachedWithSource, loops, rotation, scale, flipped, r, g, b, a, source, parent, isGUI, flipY);
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }

    public final void setUp(SkeletonResources res, int type, float x, float y, boolean attachedWithSource, int loops, float rotation, float scale, boolean flipped, float r, float g, float b, float a, Bone source, Entity parent, boolean isGUI, boolean flipY) {
        vfxType = type;
        this.source = source;
        // The effect follows the bone only when attachment is asked for and a bone exists, so
        // updatePhysics can read source without a null check.
        onSource = attachedWithSource && source != null;
        // A bone given without attachment still sets the starting position, and x and y are then
        // ignored.
        if (source != null) {
            position.x = source.getWorldX();
            position.y = source.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        velocity.set(0, 0);
        this.rotation = rotation;
        setUniformScale(scale);
        // Negative scales mirror: scale 2 with flipped gives x -2 and y 2, and with flipY as well
        // it gives -2 and -2.
        setScale(flipped ? -scale : scale, flipY ? -scale : scale);
        owner = parent;
        // Drawn just in front of the entity it belongs to.
        zOrder = parent != null ? parent.zOrder + 1 : 0;
        isGUIEntity = isGUI;
        loopCount = loops;
        hidden = false;
        setRemoved(false);
        // A fresh animation on every setUp; release deallocates it.
        animation = new SkeletonAnimation(this, res);
        animation.spineSkeleton.skeleton.getColor().set(r, g, b, a);
        // The skeleton's first animation is the effect's play; its name is turned into the id the
        // Spine skeleton takes.
        playAnimation(PlatformService.getId(res.skeletonData.getAnimations().get(0).getName()), loops);
    }

    /**
     * Plays one animation of the effect's skeleton instead of its first: loops times, -1 for ever.
     */
    public void playAnimation(int animationId, int loops) {
        loopCount = loops;
        // Refreshing and placing right after the animation is set means the first drawn pose
        // already has the effect's placement.
        animation.spineSkeleton.setAnimation(animationId, loops);
        animation.spineSkeleton.refresh();
        placeSkeleton();
    }

    /**
     * The effect's position, turn and scale go on the skeleton after its animation is applied, so
     * an animation that keys the root bone doesn't undo them.
     */
    public final void placeSkeleton() {
        Skeleton skeleton = animation.spineSkeleton.skeleton;
        skeleton.setPosition(position.x, position.y);
        skeleton.getRootBone().setRotation(rotation);
        // getScaleX and getScaleY carry the flip signs set in setUp.
        skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // World transforms are recomputed after the root bone changes, so the next draw uses them.
        skeleton.updateWorldTransform();
    }

    public final void show() {
        hidden = false;
    }

    public final void hide() {
        hidden = true;
    }

    /**
     * The end of the last play: the owner hears it, and the effect is removed.
     */
    @Override
    public void onEventId(int animationId) {
        // The owner may be null for effects nobody waits on; the effect is removed either way.
        if (owner != null) {
            notifyEnd(owner, animationId);
        }
        setRemoved(true);
    }

    /**
     * Passes vfxType rather than the animation id, so the owner learns which effect ended; a
     * subclass can override this to report differently.
     */
    public void notifyEnd(Entity owner, int animationId) {
        owner.onVfxEvent(this, vfxType);
    }

    @Override
    public void handleEvent(int eventId, float time, String eventName) {
        if (owner != null) {
            notifyEvent(owner, time, eventName);
        }
    }

    public void notifyEvent(Entity owner, float time, String eventName) {
        owner.onVfxTrigger(this, vfxType, time, eventName);
    }

    @Override
    public void onLifecycleEnd() {
        // The effect goes back to the pool rather than being discarded.
        if (vfxPool != null) {
            // Does nothing when the pool was never built.
            vfxPool.free(this);
        }
    }

    @Override
    public void release() {
        owner = null;
        source = null;
        // The guard is there because animation is null after an earlier release.
        if (animation != null) {
            animation.deallocate();
        }
        animation = null;
        super.release();
    }

    @Override
    public void deallocate() {
        owner = null;
    }

    @Override
    public void resetSpecific() {
    }

    @Override
    public void update() {
    }

    /**
     * An attached effect follows its source bone.
     */
    @Override
    public void updatePhysics() {
        if (onSource) {
            position.x = source.getWorldX();
            position.y = source.getWorldY();
        }
        animation.update();
        placeSkeleton();
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPos) {
        // A hidden effect still updates and can still end; only the drawing stops.
        if (hidden) {
            return;
        }
        SpineSkeleton.drawAt(g, animation.spineSkeleton.skeleton, cameraPos);
    }
}
