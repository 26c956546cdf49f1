/*
 * Pooled sprite-sheet effects: loadPools() builds a pool of 30 SpriteVFX objects and per-sprite
 * tables keyed by file ID (lifetime, scale, fixed rotation, X/Y offset and ID aliases), and
 * loadFrames() fills spritesMap with the frames for a resolved ID. The spawn methods take an
 * instance from the pool, call setUp() to resolve the alias, place the effect, pick its rotation
 * and scale and build a FrameAnimation, then add it to PolygonMap. Each tick, updatePhysics()
 * advances the animation and moves the effect, and drawEntity() draws the current frame.
 * loadPools() and loadFrames() must run before spawning, onLifecycleEnd() returns the instance to
 * the pool, and releasePools() drops all the tables so loadPools() can rebuild them.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import java.io.IOException;

public class SpriteVFX extends GameObject {
    /**
     * Created by loadPools() and set back to null by releasePools(); every spawn obtains from it,
     * so spawning before loadPools() fails on this null.
     */
    public static ObjectPool vfxPool;
    /**
     * Each table maps a file ID from PlatformService.getFileId to one setting for that sprite; an
     * ID with no entry falls back to the caller's values or a default in setUp().
     */
    public static DictionaryKeyValue<Integer, Integer> lifetimes;
    public static DictionaryKeyValue<Integer, Float> scales;
    public static DictionaryKeyValue<Integer, Integer> fixedRotations;
    /**
     * Maps one file ID to another whose frames and settings are used instead, for example big1 to
     * gaint1; setUp() and loadFrames() both resolve through it, so they agree on the key.
     */
    public static DictionaryKeyValue<Integer, Integer> baseAliases;
    public static DictionaryKeyValue<Integer, SpriteFrame[]> spritesMap;
    /**
     * Unlike the other tables these start non-null, but releasePools() sets them to null and
     * loadPools() creates them again.
     */
    public static DictionaryKeyValue<Integer, Integer> xOffsets = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<Integer, Integer> yOffsets = new DictionaryKeyValue<>();
    public Entity owner;
    /**
     * Bone whose world position places the effect; getYOffset() also reads its X scale.
     */
    public Bone source;
    public boolean onSource;
    /**
     * Copy of the cycles value last passed to setUp().
     */
    public int loopCount;
    /**
     * Re-entry guard for release(): set while the owner and the base class are being released.
     */
    public boolean isReleasing = false;

    public SpriteVFX() {
        // init() is empty in this class, so construction only runs the base constructor.
        super(433);
        init();
    }

    /**
     * Spawns with the parent's zOrder, so parent must not be null here. Returns null and prints a
     * debug line when the pool has no free instance, so callers must check the result.
     */
    public static SpriteVFX spawnFromSource(int fileID, float x, float y, boolean attachedWithSource, int cycles, float rotation, float scale, boolean flipped, float polyTLX, float polyTLY, float polyBRX, float polyBRY, Bone sourceBitmap, Entity parent, int lifeTimeOverRide) {
        SpriteVFX spawnedVfx = (SpriteVFX) vfxPool.obtain(SpriteVFX.class);
        if (spawnedVfx == null) {
            Debug.print("Sprite Pool Empty");
            return null;
        }
        spawnedVfx.setUp(fileID, x, y, attachedWithSource, cycles, rotation, scale, flipped, polyTLX, polyTLY, polyBRX, polyBRY, sourceBitmap, parent, lifeTimeOverRide, parent.zOrder);
        // Cleared after setUp() and before the effect is added to PolygonMap.
        spawnedVfx.gameObject = null;
        PolygonMap.getInstance().addEntity(spawnedVfx);

        return spawnedVfx;
    }

    /**
     * Same as spawnFromSource() except that zOrder comes from the caller, so the parent's zOrder
     * is not read.
     */
    public static SpriteVFX spawnWithRotation(int fileID, float x, float y, boolean attachedWithSource, int cycles, float rotation, float scale, boolean flipped, float polyTLX, float polyTLY, float polyBRX, float polyBRY, Bone sourceBitmap, Entity parent, int lifeTimeOverRide, float zOrder) {
        SpriteVFX spawnedVfx = (SpriteVFX) vfxPool.obtain(SpriteVFX.class);
        if (spawnedVfx == null) {
            Debug.print("Sprite Pool Empty");
            return null;
        }
        spawnedVfx.setUp(fileID, x, y, attachedWithSource, cycles, rotation, scale, flipped, polyTLX, polyTLY, polyBRX, polyBRY, sourceBitmap, parent, lifeTimeOverRide, zOrder);
        spawnedVfx.gameObject = null;
        PolygonMap.getInstance().addEntity(spawnedVfx);
        return spawnedVfx;
    }

    public static SpriteVFX spawnOnEntity(int fileID, float x, float y, boolean attachedWithSource, int cycles, float rotation, float scale, boolean flipped, float polyTLX, float polyTLY, float polyBRX, float polyBRY, Entity owner) {
        // No bone and a lifetime override of -1, so the frame lifetime comes from the lifetimes
        // table.
        return spawnFromSource(fileID, x, y, attachedWithSource, cycles, rotation, scale, flipped, polyTLX, polyTLY, polyBRX, polyBRY, null, owner, -1);
    }

    public static SpriteVFX spawnSimple(int fileID, float x, float y, boolean attachedWithSource, int cycles, float rotation, float scale, boolean flipped, Entity owner) {
        // Uses 1.0 for all four bound corners, giving the effect a zero-size bounds rectangle.
        return spawnOnEntity(fileID, x, y, attachedWithSource, cycles, rotation, scale, flipped, 1.0f, 1.0f, 1.0f, 1.0f, owner);
    }

    /**
     * Empties each table and sets lifetimes, baseAliases, spritesMap, both offset tables and the
     * pool to null; after this, loadPools() sees a null pool and builds everything again.
     */
    public static void releasePools() {
        DictionaryKeyValue<Integer, SpriteFrame[]> sprites = spritesMap;

        if (sprites != null)
            sprites.clear();

        spritesMap = null;

        DictionaryKeyValue<Integer, Integer> aliases = baseAliases;

        if (aliases != null)
            aliases.clear();

        baseAliases = null;

        DictionaryKeyValue<Integer, SpriteFrame[]> SpriteFramesMap = spritesMap;

        if (SpriteFramesMap != null)
            SpriteFramesMap.clear();

        DictionaryKeyValue<Integer, Integer> lifeTimesMap = lifetimes;

        if (lifeTimesMap != null)
            lifeTimesMap.clear();

        lifetimes = null;

        DictionaryKeyValue<Integer, Float> scalesMap = scales;

        if (scalesMap != null)
            scalesMap.clear();

        DictionaryKeyValue<Integer, Integer> fixedRotationMap = fixedRotations;

        if (fixedRotationMap != null)
            fixedRotationMap.clear();

        DictionaryKeyValue<Integer, Integer> yOffsetsMap = yOffsets;

        if (yOffsetsMap != null)
            yOffsetsMap.clear();

        yOffsets = null;

        DictionaryKeyValue<Integer, Integer> xOffsetsMap = xOffsets;

        if (xOffsetsMap != null)
            xOffsetsMap.clear();

        xOffsets = null;

        // The pool is disposed before the field is cleared, because disposePool needs the
        // instance.
        Bullet.disposePool(vfxPool, SpriteVFX.class);
        vfxPool = null;
    }

    /**
     * Does all of its work only while vfxPool is null, so repeated calls are harmless until
     * releasePools() runs. Any exception is printed, and the tables filled before the failure are
     * kept.
     */
    public static void loadPools() {
        try {
            if (vfxPool == null) {
                vfxPool = new ObjectPool();
                vfxPool.register(SpriteVFX.class, 30);
                spritesMap = new DictionaryKeyValue<>();
                lifetimes = new DictionaryKeyValue<>();
                fixedRotations = new DictionaryKeyValue<>();
                scales = new DictionaryKeyValue<>();
                baseAliases = new DictionaryKeyValue<>();

                // Lifetimes feed getLifetime() when a spawn passes -1 as the override; the three
                // blast sizes get 700, 850 and 1000, and both confetti sprites get 1500.
                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast1")), 700);
                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast2")), 700);
                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast3")), 700);
                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast4")), 700);

                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium1")), 850);
                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium2")), 850);
                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium3")), 850);

                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/big/big1")), 1000);
                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/gaint/gaint1")), 1000);
                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke1")), 1000);
                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke2")), 1000);
                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/sideConfetti/1")), 1500);
                lifetimes.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/sideConfetti_big/1")), 1500);

                // Created only if missing, because these two tables are built outside the pool
                // check at declaration time.
                if (xOffsets == null) {
                    xOffsets = new DictionaryKeyValue<>();
                }
                if (yOffsets == null) {
                    yOffsets = new DictionaryKeyValue<>();
                }
                xOffsets.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke1")), 0);
                // Both smoke sprites are drawn 60 units lower; getYOffset() scales this by the
                // bone's X scale.
                yOffsets.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke1")), -60);

                xOffsets.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke2")), 0);
                yOffsets.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke2")), -60);

                // An entry here, whatever its value, makes setUp() keep the caller's rotation; IDs
                // without one, such as the smallBlast sprites, get a random rotation.
                fixedRotations.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/gaint/gaint1")), 0);
                fixedRotations.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/big/big1")), 0);
                fixedRotations.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium1")), 0);
                fixedRotations.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium2")), 0);
                fixedRotations.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium3")), 0);
                fixedRotations.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke1")), 0);
                fixedRotations.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke2")), 0);
                fixedRotations.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/sideConfetti/1")), 0);
                fixedRotations.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/sideConfetti_big/1")), 0);

                // Multiplied into the caller's scale in setUp(); for example smallBlast1 at scale
                // 1 is drawn at 2.6, and medium1 at scale 2 at 2.2. The confetti IDs have no entry
                // and keep the caller's scale.
                scales.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast1")), 2.6f);
                scales.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast2")), 2.6f);
                scales.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast3")), 2.6f);
                scales.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast4")), 2.6f);

                scales.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium1")), 1.1f);
                scales.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium2")), 1.1f);
                scales.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium3")), 1.1f);

                scales.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/big/big1")), 1.0f);
                scales.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/gaint/gaint1")), 1.0f);
                scales.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke1")), 1.0f);
                scales.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke2")), 1.0f);

                // With these aliases, spawning big1 uses gaint1's frames and settings, and
                // fire_smoke1 uses fire_smoke2's.
                baseAliases.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/big/big1")), PlatformService.getFileId(Utility.getPath("Images/Sprites/gaint/gaint1")));
                baseAliases.put(PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke1")), PlatformService.getFileId(Utility.getPath("Images/Sprites/fire_smoke/fire_smoke2")));

                int v1 = PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast1"));
                int v2 = PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast2"));
                int v3 = PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast3"));
                int v4 = PlatformService.getFileId(Utility.getPath("Images/Sprites/smallBlast/smallBlast4"));

                int m1 = PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium1"));
                int m2 = PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium2"));
                int m3 = PlatformService.getFileId(Utility.getPath("Images/Sprites/medium/medium3"));

                try {
                    // the result is ignored: the aliases below are always applied
                    isLowRam();
                    System.out.println("isRamLessThan");
                    // Folds smallBlast3 into smallBlast1, smallBlast4 into smallBlast2 and medium3
                    // into medium1, so fewer sheets are loaded and those IDs resolve to the first
                    // variants in setUp().
                    baseAliases.put(v3, v1);
                    baseAliases.put(v4, v2);
                    baseAliases.put(m3, m1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Debug.print("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    public static boolean isLowRam() {
        // Passes 2.0 to PlatformService.isRamLessThan and returns its answer unchanged.
        return PlatformService.isRamLessThan(2.0f);
    }

    /**
     * Loads frames once per resolved ID, and again after a level's end freed them (their sheet is
     * disposed with the level's art). It does nothing before loadPools() has created
     * spritesMap. An IOException leaves the entry empty and is printed only when ads are disabled.
     */
    public static void loadFrames(String string) {
        // The path is turned into an ID and resolved through baseAliases before the lookup, so an
        // aliased sprite shares its target's frame array instead of loading its own.
        int id = PlatformService.getFileId(Utility.getPath(string));

        if (baseAliases != null) {
            Integer aliasID = baseAliases.get(id);

            if (aliasID != null) {
                id = aliasID;
            }
        }

        if (spritesMap != null && (spritesMap.get(id) == null || BitmapCacher.isDisposed(spritesMap.get(id)))) {
            try {
                spritesMap.put(id, SpriteFrame.load(PlatformService.getStringByHash(id)));
            } catch (IOException e) {
                if (!Game.adsEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Zeroes both velocity components; setUp() does the same for each spawned instance.
     */
    @Override
    public void resetVelocity() {
        velocity.set(0, 0);
    }

    @Override
    public void onEventId(int eventId) {
        // The owner hears about the event before the effect marks itself removed.
        if (owner != null) {
            owner.onSpriteVfxEvent(this, eventId);
        }
        // show() sets the removed flag, so any event ends the effect's display.
        show();
    }

    @Override
    public void release() {
        if (isReleasing) {
            return;
        }

        isReleasing = true;

        // Releasing the effect also releases the entity that owns it.
        if (owner != null) {
            owner.release();
        }

        owner = null;
        source = null;

        // The animation is deallocated before it is dropped; setUp() creates a new one on each
        // reuse from the pool.
        if (animation != null) {
            animation.deallocate();
            animation = null;
        }

        animation = null;
        super.release();
        // Cleared at the end so a pooled instance can be released again after its next spawn.
        isReleasing = false;
    }

    // gets lifeTime of the VFX from static map.
    public final int getLifetime(int fileID, int cycles) {
        // With cycles == -1 the table value is returned. If lookup fails, including when no entry
        // exists and unboxing null throws, it retries with an ID built from "Images/Sprites/" plus
        // the hashed string, and if that fails too it prints the first exception and returns -1.
        // Example: smallBlast1 gives 700, an override of 400 gives 400.
        if (cycles == -1) {
            try {
                return lifetimes.get(fileID);
            } catch (Exception e) {
                try {
                    return lifetimes.get(PlatformService.getFileId("Images/Sprites/" + PlatformService.getStringByHash(fileID)));
                } catch (Exception ex) {
                    e.printStackTrace();
                }
            }
        }
        return cycles;
    }

    // gets X offset of the VFX from static map.
    public final float getXOffset(int id) {
        // Returns 0 when the table is missing or has no entry for the ID; the stored value is used
        // without scaling.
        if (xOffsets != null) {
            if (xOffsets.get(id) != null) {
                return xOffsets.get(id);
            }
        }
        return 0;
    }

    // gets Y offset of the VFX from static map.
    public final float getYOffset(int id) {
        if (yOffsets != null) {
            // Only the Y offset is scaled by the source's getScaleX(); X offsets are used as stored. For
            // example, -60 with getScaleX() = 0.5 gives -30, and with no source it stays -60.
            if (yOffsets.get(id) != null) {
                float yOffset = yOffsets.get(id);
                float scale = 1;
                if (source != null)
                    scale = source.getScaleX();

                return scale * yOffset;
            }
        }
        // An absent table or entry gives no offset.
        return 0;
    }

    @Override
    public void onLifecycleEnd() {
        // Returns this instance to the pool for the next spawn.
        vfxPool.free(this);
    }

    public final void setUp(int fileID, float x, float y, boolean attachedWithSource, int cycles, float rotation, float scale, boolean flipped, float polyTLX, float polyTLY, float polyBRX, float polyBRY, Bone sourceBitmap, Entity parent, int lifeTimeOverRide, float zorder) {
        // The alias is resolved first so positions, tables, frames and entityKind all use the same
        // ID.
        if(baseAliases.get(fileID)!= null){
            fileID = baseAliases.get(fileID);
        }

        // source must be set before the getYOffset() calls below, because that method reads the
        // bone's X scale.
        source = sourceBitmap;

        // With a bone, the x and y arguments are ignored and its world position is used. Example:
        // fire_smoke1 resolves to fire_smoke2; at a bone with world (100, 200) and X scale 1 the
        // effect starts at (100, 140).
        if (source != null) {
            position.x = source.getWorldX() + getXOffset(fileID);
            position.y = source.getWorldY() + getYOffset(fileID);
        } else {
            position.x = x + getXOffset(fileID);
            position.y = y + getYOffset(fileID);
        }
        velocity.set(0, 0);
        onSource = attachedWithSource;
        entityKind = fileID;

        // A table entry keeps the caller's angle; otherwise the angle comes from
        // PlatformService.randomInt(360) and the argument is ignored.
        if (fixedRotations.get(fileID) != null) {
            this.rotation = rotation;
        } else {
            this.rotation = PlatformService.randomInt(360);
        }

        Float scalex = scales.get(fileID);

        float scaleXAdjust = 1.0f;

        if (scalex != null)
            scaleXAdjust = scalex;

        // The uniform scale is set before the flip below, because the flip negates the X scale and
        // another uniform set would undo it.
        setUniformScale(scale * scaleXAdjust);
        owner = parent;
        zOrder = zorder;

        if (flipped)
            setScale(getScaleX() * -1, getScaleY());

        SpriteFrame[] frames = spritesMap.get(fileID);
        // Frames must be loaded with loadFrames() for the resolved ID beforehand; a miss only
        // prints a debug line, and set-up continues with what spritesMap returned.
        if (frames == null) {
            Debug.print("SPRITE NOT LOADED: " + PlatformService.getStringByHash(fileID));
        }

        animation = new FrameAnimation(this);
        // The lifetime is looked up with lifeTimeOverRide, not cycles, so -1 selects the table
        // value while cycles only sets the animation's repeat count.
        animation.addFrames(frames, getLifetime(fileID, lifeTimeOverRide));
        animation.setAnimation(0, true, cycles);

        // Stores the four caller-given corners; onSceneReady() then sets a separate 20-unit box
        // around the position.
        bounds.set(polyTLX, polyTLY, polyBRX, polyBRY);
        onSceneReady();
        updateCameraFollow();
        setRemoved(false);
        // Set from the current view's ID on every set-up, since pooled instances are reused across
        // views.
        isGUIEntity = GameManager.currentView.viewId != 500 && GameManager.currentView.viewId != 524;
        loopCount = cycles;

        String path = PlatformService.getStringByHash(fileID);

        // A companion additive effect is spawned only when a bone is given. The tests run in order
        // on the resolved path, and "gaint" comes before "big", so big1, which resolves to gaint1,
        // spawns GIANT_BLAST rather than BIG_BLAST.
        if(sourceBitmap!= null) {
            if (path.contains("smallBlast") ) {
                AdditiveVFX.spawn(AdditiveVFX.SMALL_BLAST, 1, parent, attachedWithSource, sourceBitmap);
            } else if (path.contains("medium")) {
                AdditiveVFX.spawn(AdditiveVFX.MEDIUM_BLAST, 1, parent, attachedWithSource, sourceBitmap);
            } else if (path.contains("gaint")) {
                AdditiveVFX.spawn(AdditiveVFX.GIANT_BLAST, 1, parent, attachedWithSource, sourceBitmap);
            }else if (path.contains("big")) {
                AdditiveVFX.spawn(AdditiveVFX.BIG_BLAST, 1, parent, attachedWithSource, sourceBitmap);
            }
        }
    }

    public final void show() {
        // Sets the removed flag; setUp() clears it again when the instance is reused.
        setRemoved(true);
    }

    @Override
    public boolean isRemoved() {
        return super.isRemoved();
    }

    @Override
    public boolean hasCollisionObject() {
        // The effect takes part in no collision checks.
        return false;
    }

    public boolean hasCollisionObject(GameObject e) {
        return false;
    }

    @Override
    public void deallocate() {
        // Only drops the owner reference; the animation is handled in release().
        owner = null;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraMinPoint) {
        // Draws the current frame centred on the position relative to the camera, pivoting at the
        // frame centre with the rotation negated. Example: a 100-unit-wide frame at x 500 with the
        // camera at 200 is drawn from 250.
        Bitmap.drawFrameRotated(g, animation.frames[animation.currentAnimation][animation.currentFrame], position.x - animation.getFrameWidth() / 2 - cameraMinPoint.x, (position.y) - animation.getFrameHeight() / 2 - cameraMinPoint.y, animation.getFrameWidth() / 2, animation.getFrameHeight() / 2, getScaleX(), getScaleY(), -rotation);
        if (Debug.showDebugInfo) {
            // With debug info on, the frame's bitmap path is drawn at the frame's top-left corner.
            Bitmap.drawText(g, animation.frames[animation.currentAnimation][animation.currentFrame].bitmap.path, position.x - animation.getFrameWidth() / 2 - cameraMinPoint.x, (position.y) - animation.getFrameHeight() / 2 - cameraMinPoint.y);
        }
    }

    @Override
    public boolean isRenderable(Rect cameraRect) {
        // Always reports renderable, so camera culling never skips the effect.
        return true;
    }

    public void init() {
    }

    @Override
    public void update() {
    }

    @Override
    public void updatePhysics() {
        // Fixed at 1, so each tick applies exactly one step of velocity and of SimpleObject's
        // movement.
        animationTime = 1;

        // When attached, the position is reset to the bone's world position on every tick, so
        // source must be non-null whenever onSource is true.
        if (onSource) {
            position.x = source.getWorldX();
            position.y = source.getWorldY();
        }

        // Only the X velocity is applied, and it is zero unless something changes it after
        // setUp().
        position.x += velocity.x * animationTime;

        animation.update();

        // The effect moves opposite to SimpleObject's movement; for example, a movement of (3, -2)
        // shifts it by -3 in x and +2 in y.
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().movement.x * animationTime;
            position.y -= SimpleObject.getInstance().movement.y * animationTime;
        }
    }

    @Override
    public void onSceneReady() {
        // A fixed 20-by-20 box around the position; an effect at (100, 50) gets bounds 90 to 110
        // and 40 to 60.
        boundLeft = position.x - 10;
        boundRight = position.x + 10;
        boundTop = position.y - 10;
        boundBottom = position.y + 10;
    }

    @Override
    public void handleEvent(int eventID, float position, String event) {

    }

    @Override
    public boolean isVisibleIn(Rect cameraBounds) {
        // Like isRenderable(), always true, so the effect counts as visible anywhere.
        return true;
    }
}
