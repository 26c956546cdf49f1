/*
 * Runs a rideable vehicle that has a body skeleton and a separately drawn machine-gun skeleton,
 * with its behaviour held as a mode state machine. The constructor reads a CSV config, with
 * per-map property overrides taking precedence, into static stats shared by every instance, then
 * builds the tint and get-out timers from those stats. Each frame, update does ground probing,
 * then controls, the current mode's handler, entry and exit input, gun placement and aim, and then
 * animation, collision and effects, in that order. Mode changes go through setMode, which runs the
 * old mode's exit handler before the new mode's enter handler. onEventId advances modes when
 * animations end, and handleEvent fires the weapons and runs the hand-off after destruction.
 */
package com.taltavik.newgameproject.player.rides;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class PlayerTank extends Player {

    /**
     * Attribute table loaded once per instance by loadConfig. getFloatAttr and getStringAttr use
     * it as the fallback, and release disposes it.
     */
    public ConfigrationAttributes config;

    /**
     * Cached collision height, refreshed in update only while rotation is exactly 0. On a slope it
     * keeps the last value measured on level ground, and getHalfHeight uses that value.
     */
    public float collisionHeight;

    public VFXData bouncyBallImpactVfx;

    /**
     * These stats are static, so every PlayerTank shares them. Each constructor reloads them
     * through loadStats, so the map overrides of the most recently built tank apply to all tanks.
     * resetStatics zeroes them.
     */
    public static float runSpeed;
    public static float maxHp;
    public static float maxAmmo;
    public static float machineGunLerpSpeed;
    public static float maxTimeToGetOut;
    public static float maxTimeToTint;
    public static float originalVelXLerpSpeed;
    public static float machineGunDamage;
    public static float missileDamage;

    /**
     * Base barrel offset, copied into aimOffset. handleEvent then flips its sign on each shot.
     */
    public static float machineGunOffset;


    /**
     * Current state. updateState dispatches on it each frame, and setMode is the normal way to
     * change it.
     */
    public Mode mode;
    /**
     * The animation ids are chosen per entity kind in loadSkeleton. onEventId compares a finished
     * animation id against them in a fixed order, so when two ids are equal, the earlier branch
     * wins. readyForEnterAnimId holds each kind's PLAYER_EXIT animation, which enterPlayerExit
     * plays. readyAnimId holds the READY_FOR_ENTER animation, which enterReadyForEnter loops.
     */
    public int standAnimId;
    public int forwardAnimId;
    public int backwardAnimId;
    public int shootAnimId;
    public int dieAnimId;
    public int hurtAnimId;
    public int enterAnimId;
    public int readyForEnterAnimId;
    public int readyAnimId;
    public int exitAnimId;

    /**
     * muzzleBone and machineGunBone belong to the body skeleton: muzzleBone is the spawn point for
     * the main weapon, and machineGunBone is where the gun skeleton is placed. bodyBone and
     * fireBone belong to the gun skeleton, and fireBone is rotated to aimAngle every frame.
     */
    public Bone muzzleBone;
    public Bone machineGunBone;
    public Bone bodyBone;
    public Bone fireBone;

    public String machineGunBoneName;
    /**
     * Separate skeleton for the machine gun. It is positioned on machineGunBone each frame and
     * drawn only while gunVisible is true.
     */
    public SkeletonAnimation gunAnimation;

    public boolean gunVisible;
    /**
     * Handle returned by the looping sound that enterDestructing starts. handleEvent passes it
     * back to stopSound.
     */
    public long machineGunSoundId;

    public BulletData machineGunBulletData;
    /**
     * Current gun aim in degrees. updateAim moves it toward the input direction by at most
     * machineGunLerpSpeed per frame.
     */
    public float aimAngle;
    /**
     * Barrel offset for the next machine-gun round. Its sign alternates after every shot.
     */
    public float aimOffset;

    /**
     * Target horizontal speed. updateMovement zeroes it each frame and sets it only while a
     * direction is held, so releasing input lets computeVelocity ease velocity.x back toward 0.
     */
    public float moveSpeed;
    /**
     * Slope under the tank as computed by alignToSlope. tryMove also uses it to rotate its probe
     * points.
     */
    public float slopeAngle;
    /**
     * True only while release is running, so a nested call made during release returns early. A
     * later call after release finishes runs the whole sequence again.
     */
    public boolean disposed = false;

    /**
     * Final copy of the shared lerp speed taken at construction, so a later resetStatics does not
     * change this instance's easing.
     */
    public final float velXLerpSpeed;
    public float ammo;

    /**
     * Toggles the tint between white and the hurt tint when it fires. Its duration comes from
     * maxTimeToTint.
     */
    public Timer blinkTimer;
    /**
     * Started in enterDestructing. When it expires, updateEffects switches the mode to DIE, and
     * isGettingOut reports whether it is running.
     */
    public Timer getOutTimer;
    /**
     * Distance between the gun skeleton's bodyBone and its root, measured once. handleEvent uses
     * it as the radius from machineGunBone to the bullet origin.
     */
    public final float boneDistance;
    /**
     * Facing passed to the constructor. When the enter animation ends, a different current facing
     * makes the turn animation play before STAND.
     */
    public int startFacing;
    /**
     * Either 1 or -1. It flips both skeletons and mirrors aim and bullet direction, and animation
     * event 15 negates it.
     */
    public int facingDirection = 1;
    /**
     * Last horizontal input direction, kept separate from facing. When the two differ, updateMove
     * plays the backward animation, and applyVelocity moves along this direction.
     */
    public int movementDirection = 1;
    /**
     * Held state of the SHOOT action. It selects the machine-gun animation and is what isShooting
     * reports. The main weapon is triggered through the jump input instead.
     */
    public boolean shootPressed;
    public boolean canMoveForward;
    /**
     * Set when a rider boards and cleared on exit or instant destruction. isRiding returns it.
     */
    public boolean playerInside;
    /**
     * Index of the collision box whose top and bottom tryMove measures. It defaults to 0.
     */
    public int collisionBoxIndex;

    /**
     * Construction needs initFromMap to have already built the skeletons, because gunAnimation,
     * bodyBone and gunRootBone are read below without being assigned here.
     */
    public PlayerTank(int kind, int facing, BulletData data, EntityMapInfo entityMapInfo) {
        super(kind, data, null);
        mapInfo = entityMapInfo;
        // initState enters PLAYER_ENTER before the config, stats and timers exist. Its handler
        // only resets buttons, removes the attached effect, starts the enter animation and sets
        // aimAngle.
        initState();

        // The config must be loaded first, because getFloatAttr falls back to config.attributes
        // for any name the map does not override.
        loadConfig();
        loadStats();

        // bounds is the tint applied to both skeletons in drawEntity. It starts white and is
        // swapped with the hurt tint by updateEffects.
        bounds = new Color();
        bounds.set(1, 1, 1, 1);

        // Both timers take their durations from the statics that loadStats has just filled, so
        // these lines must come after it.
        blinkTimer = new Timer(maxTimeToTint);
        getOutTimer = new Timer(maxTimeToGetOut);

        velXLerpSpeed = originalVelXLerpSpeed;
        maxHealth = health = maxHp;
        ammo = maxAmmo;
        startFacing = facing;
        gunVisible = false;
        damage = machineGunDamage;
        alignConfigFrom(config);

        // Places the gun skeleton at the tank's position before the first update. This gives
        // boneDistance below posed bone positions to measure.
        gunAnimation.setPosition(position.x, position.y, rotation);
        boneDistance = Utility.distance(bodyBone.getWorldX(), bodyBone.getWorldY(), gunRootBone.getWorldX(), gunRootBone.getWorldY());

        // The first machine-gun round uses the positive offset, then handleEvent alternates the
        // sign.
        aimOffset = machineGunOffset;
        // Machine-gun rounds have their own BulletData, so firing them never overwrites the
        // bulletData used by the main weapons.
        machineGunBulletData = new BulletData();
        Bullet.loadPools();
        Bullet.loadImpactEffects();
    }

    public static void loadStatic() {
    }

    /**
     * Zeroes every shared stat. The values stay zero until the next constructor calls loadStats.
     */
    public static void resetStatics() {
        machineGunOffset = 0;
        originalVelXLerpSpeed = 0;
        runSpeed = 0;
        maxHp = 0;
        maxAmmo = 0;
        machineGunLerpSpeed = 0;
        maxTimeToGetOut = 0;
        maxTimeToTint = 0;
        machineGunDamage = 0;
        missileDamage = 0;
    }

    /**
     * Disposes the config, gun skeleton and both timers, and nulls the bone references before
     * handing off to Player.release. The null checks let a repeat call skip anything already
     * released.
     */
    @Override
    public void release() {
        if (disposed) {
            return;
        }
        disposed = true;

        if (config != null) {
            config.dispose();
        }

        config = null;

        mode = null;

        muzzleBone = null;
        if (gunAnimation != null) {
            gunAnimation.deallocate();
        }

        gunAnimation = null;
        machineGunBone = null;
        bodyBone = null;
        fireBone = null;

        if (blinkTimer != null) {
            blinkTimer.dispose();
        }
        blinkTimer = null;

        if (getOutTimer != null) {
            getOutTimer.dispose();
        }
        getOutTimer = null;

        super.release();
        disposed = false;
    }

    /**
     * loadSkeleton runs first because it creates the body animation for the entity kind and sets
     * machineGunBoneName, and both are needed by the lookups that follow.
     */
    @Override
    public void initFromMap(EntityMapInfo entityMapInfo) {
        loadSkeleton();

        BitmapCacher.loadMachineGun();

        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);

        // machineGunBone is looked up in the body skeleton, while bodyBone and fireBone are looked
        // up in the gun skeleton.
        machineGunBone = animation.spineSkeleton.skeleton.findBone(machineGunBoneName);
        bodyBone = gunAnimation.spineSkeleton.skeleton.findBone("bone4");
        fireBone = gunAnimation.spineSkeleton.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.spineSkeleton.skeleton.findBone("playerIn");
        rootBone = animation.spineSkeleton.skeleton.getRootBone();
        gunRootBone = gunAnimation.spineSkeleton.skeleton.getRootBone();
        onBonesLoaded();

    }


    /**
     * Only SHOOT is handled here, by recording that it is held. Every other action goes to the
     * superclass.
     */
    @Override
    public void onAction(AG2Action action) {
        switch (action) {
            case SHOOT:
                shootPressed = true;
                break;
            default:
                super.onAction(action);
                break;
        }
    }

    @Override
    public void onActionEnd(AG2Action action) {
        switch (action) {
            case SHOOT:
                shootPressed = false;
                break;
            default:
                super.onActionEnd(action);
                break;
        }
    }

    /**
     * The order of steps matters. Ground and wall checks set position and rotation before the mode
     * logic runs, the gun is placed after the body moves, and collision updates only after both
     * skeletons are posed.
     */
    @Override
    public void update() {

        // Both roots get the entity scale, so the gun skeleton scales with the body. gunRootBone
        // is set together with rootBone in initFromMap.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());

            gunRootBone.setScaleX(getScaleX());
            gunRootBone.setScaleY(getScaleY());
        }

        // Height is sampled only on level ground, so a tilted box never changes the half height
        // used for ground offsets.
        if (rotation == 0) {
            collisionHeight = collision.getHeight();
        }

        // updateGroundCheck lands and aligns the tank to the slope, updateGroundPosition snaps
        // kind 85 to the surface, and updateGrounding then tests for a wall ahead.
        updateGroundCheck();
        updateGroundPosition();
        updateGrounding();

        // Input is read only while a player drives the tank. The mode handlers below still run for
        // an empty tank.
        if (isPlayerControlled()) {
            updateControls();
        }

        updateTimers(animationTime);

        if (mode != null) {
            updateState();
        }
        handleEntryExit();

        // The gun skeleton is moved to machineGunBone before the flip and aim are applied for this
        // frame.
        updateGunBone();

        (animation.spineSkeleton.skeleton).setFlipX(isFacingRight());
        (gunAnimation.spineSkeleton.skeleton).setFlipX(facingDirection == 1);

        updateGunAngle();

        // Animations advance only after the anchor is synced, and collision.update follows them so
        // the AABB matches the pose of this frame.
        syncAnchor();
        animation.update();
        gunAnimation.spineSkeleton.update();

        collision.update();

        updateBlink();

        updateEffects();

        updateAttachments();
        updateSounds();

        if (dieExplosions != null) {
            dieExplosions.update();
        }

        // groundOffset becomes the cached half height, which the next frame's updateGroundCheck
        // adds to position.y for its probe.
        groundOffset = getHalfHeight();
    }

    @Override
    public void updateEffects() {
        // On each blink tick, bounds is reset to 1,1,1,1 when it equals Color.FOREST, and otherwise set to
        // the hurt tint.
        if (blinkTimer.update(animationTime)) {
            if (bounds.equals(Color.FOREST)) {
                bounds.set(1, 1, 1, 1);
            } else {
                bounds.set(Enemy.hurtTint);
            }
        }

        // Once the get-out timer expires, the destructing tank goes to DIE, whose end animation
        // removes it.
        if (getOutTimer.update(animationTime)) {
            setMode(Mode.DIE);
        }

        // blink faster once the get-out timer has run for a while
        if (getOutTimer.getCount() == 120) {
            blinkTimer = new Timer(0.13f);
            blinkTimer.start();
        }

        updateTint();
        updateInvincibility();
        updateBuffs();
        updateStatus();
    }

    /**
     * Uses the cached collisionHeight rather than the live height, so rotation on a slope does not
     * change the ground offset.
     */
    @Override
    public float getHalfHeight() {
        return collisionHeight / 2f;
    }

    /**
     * Rotates the tank toward the slope of poly at its last hit point, then stands it on that poly
     * unless the slope is steeper than 70 degrees.
     */
    @Override
    public void alignToSlope(CollisionPoly poly, float botY) {
        slopeAngle = 0;

        // The slope data is read as pairs: closestPointIndex picks the entry nearest botY, that
        // entry is the surface y, and the one after it is the angle.
        float[] points = poly.getSlopePointsAt(poly.lastHitX);
        int startIndex = Utility.closestPointIndex(points, botY);
        float startY = points[startIndex];
        slopeAngle = points[startIndex + 1];

        // The target is kept within 180 degrees of the current rotation so the lerp takes the
        // short way round. For example, a rotation of 10 and a slope of 350 give 350 − 360 = −10.
        if (Math.abs(rotation - slopeAngle) > 180) {
            slopeAngle -= 360;
        }

        // Angles are negated to match the sign of rotation. A result of exactly 90 is treated as
        // flat, and any other value is mirrored by movementDirection.
        slopeAngle = -slopeAngle;

        if (slopeAngle == 90) {
            slopeAngle = 0;
        } else {
            slopeAngle *= movementDirection;
        }

        if (Math.abs(rotation - slopeAngle) > 180) {
            slopeAngle -= 360;
        }

        // Eases rotation 40% of the way per call. For example, from 0 toward 20 the rotation goes
        // to 8, then 12.8.
        rotation = Utility.lerp(rotation, slopeAngle, 0.4f);

        // A slope steeper than 70 degrees is not stood on. The tank is not registered on the poly
        // and its y is left as it was, although rotation has already eased this frame.
        if (Math.abs(slopeAngle) > 70) {
            isDirty = false;
            return;
        }

        // The tank is registered on the poly and snapped so its position sits groundOffset above
        // the surface.
        poly.standingEntities.add(this);
        currentGround = poly;
        position.y = startY - groundOffset;

        groundAngle = slopeAngle;
    }

    /**
     * The old mode's exit handler runs before the new mode's enter handler, and calling with the
     * current mode replays both. mode must already be non-null here, which is why initState and
     * initReadyForEnter assign mode directly.
     */
    public void setMode(Mode newMode) {
        exitMode(mode);
        mode = newMode;

        onEnterMode(newMode);
    }

    /**
     * Enter handlers start the animation for the new mode. The MOVE handler does nothing, because
     * updateMove picks the forward or backward animation each frame.
     */
    public void onEnterMode(Mode mode) {
        switch (mode) {
            case MOVE: {
                enterMove();
                break;
            }

            case STAND: {
                enterStand();
                break;
            }

            case DIE: {
                enterDie();
                break;
            }

            case SHOOT: {
                enterShoot();
                break;
            }

            case READY_FOR_ENTER: {
                enterReadyForEnter();
                break;
            }

            case PLAYER_ENTER: {
                enterPlayerEnter();
                break;
            }

            case PLAYER_EXIT: {
                enterPlayerExit();
                break;
            }

            case DESTRUCTING: {
                enterDestructing();
                break;
            }

            case HURT: {
                enterHurt();
                break;
            }
        }
    }

    /**
     * Leaving PLAYER_EXIT runs finishExit, so the rider is actually handed back when onEventId
     * moves the tank out of PLAYER_EXIT at the end of the exit animation.
     */
    public void exitMode(Mode mode) {
        switch (mode) {
            case MOVE: {
                exitMove();
                break;
            }

            case STAND: {
                exitStand();
                break;
            }

            case DIE: {
                exitDie();
                break;
            }

            case SHOOT: {
                exitShoot();
                break;
            }

            case PLAYER_ENTER: {
                exitPlayerEnter();
                break;
            }

            case PLAYER_EXIT: {
                finishExit();
                break;
            }

            case READY_FOR_ENTER: {
                exitReadyForEnter();
                break;
            }

            case DESTRUCTING: {
                exitDestructing();
                break;
            }

            case HURT: {
                exitHurt();
                break;
            }
        }
    }

    /**
     * Per-frame work for the current mode. STAND, MOVE, SHOOT and HURT keep aiming, and the other
     * modes wait for animation events to move them on.
     */
    public void updateState() {
        switch (mode) {
            case MOVE: {
                updateMove();
                break;
            }

            case STAND: {
                updateStand();
                break;
            }

            case SHOOT: {
                updateShoot();
                break;
            }

            case PLAYER_ENTER: {
                updateEnter();
                break;
            }

            case READY_FOR_ENTER: {
                updateReadyForEnter();
                break;
            }

            case PLAYER_EXIT: {
                updatePlayerExit();
                break;
            }

            case DIE: {
                updateDie();
                break;
            }

            case DESTRUCTING: {
                updateDestructing();
                break;
            }

            case HURT: {
                aimHurt();
                break;
            }
        }
    }

   /**
    * Kind 85 uses its own surface snap, and every other kind keeps the superclass behaviour.
    */
   @Override
   public void updateGroundPosition() {
       if (entityKind == 85){
           float lookX = position.x;
           // Looks 0.6 of the feet distance away from position, plus this frame's vertical
           // velocity. For example, with position.y at 100 and a collision top at 40, feetY is 60
           // and lookY is 64 + velocity.y.
           float lookY = position.y - getFeetY()*.6f + velocity.y;

           // Side offset for the probe in jump state 2: 37% of half the width, so a width of 200
           // gives 37.
           float dist = collision.getWidth()/2f*.37f;
           CollisionPoly poly = PolygonMap.getInstance().getPolyAt(lookX, lookY);

           // In jump state 2, the probe moves ahead in the movement direction and falls back to
           // the point behind, checking only ground polys there.
           if(jumpState == 2){
               poly = PolygonMap.getInstance().getPolyAt(movementDirection*dist + lookX, lookY);

               if(poly == null)
                   poly = PolygonMap.getInstance().getPolyAtMasked(lookX - movementDirection*dist, lookY, CollisionPoly.groundMask);
           }

           // No snap happens on missing, passable, ceiling, disabled, breakable, water, death or
           // damaging polys. A death zone destroys the tank at once and a damaging poly applies a
           // hit, with hit type 2 for special damage and 1 otherwise.
           if (poly == null || poly.isPassable
                   || poly.isCeiling
                   || poly.isDisabled
                   || poly.isBreakable
                   || poly.isDeathZone
                   || poly.isDamaging
                   || poly.isWater){
               if (poly != null && poly.isDeathZone) {
                   destroyPlayer(null, poly.isSpecialDamage ? 2: 1, false, true);
               }else if (poly != null && poly.isDamaging) {
                   takeHit(null, poly.damage, poly.isSpecialDamage ? 2: 1);
               }

               return;
           }

           // Takes the surface y closest to the look point, then restores the original feet offset
           // so position keeps the same distance from the surface.
           float newPosY = Utility.closestValue(poly.getYsAt(poly.lastHitX), lookY);
           position.y = newPosY + getFeetY();

           // Vertical velocity is cleared unless the tank is in jump state 2.
           if (jumpState != 2) {
               velocity.y = 0;
           }

           // A hazard poly is still stood on, but it also deals its damage every frame the tank
           // snaps to it.
           if (poly.isHazard){
               takeHit(null, poly.damage, poly.isSpecialDamage ? 2: 1);
           }
       }else{
           super.updateGroundPosition();
       }
   }

    public void updateGrounding() {
        // The assignment runs before the stopRequested test, so canMoveForward is refreshed every
        // frame. stopRequested only lasts one frame because it is cleared right after.
        if (!(canMoveForward = tryMove(movementDirection)) || stopRequested) {
            stopHorizontalMovement();
        }

        stopRequested = false;
    }

    /**
     * Holding down while the tank is not busy shows the exit prompt, and adding jump starts the
     * exit. When down is not held, a driven, living tank hides the prompt.
     */
    public final void handleEntryExit() {
        if (isDownPressed && !isBusy()) {
            if (isJumpPressed) {
                setMode(Mode.PLAYER_EXIT);
            } else {
                ControllerManager.showExitPrompt();
            }
        } else if (isPlayerControlled() && !isDead()) {
            ControllerManager.hideExitPrompt();
        }
    }

    /**
     * Jump without down starts the main weapon through SHOOT. Down with jump is left to
     * handleEntryExit as the exit input, and any horizontal input switches to MOVE.
     */
    public final void updateStand() {
        updateAim();
        playMachineGunAnim();

        if (isJumpPressed && !isDownPressed && ammo != 0) {
            setMode(Mode.SHOOT);
        } else {
            if (isRightPressed || isLeftPressed) {
                setMode(Mode.MOVE);
            }
        }

    }

    /**
     * Movement runs before the animation choice, so movementDirection reflects this frame's input
     * when it is compared with facing.
     */
    public final void updateMove() {
        updateMovement();

        if (movementDirection == facingDirection) {
            (animation).setAnimation(forwardAnimId, false, -1);
        } else {
            (animation).setAnimation(backwardAnimId, false, -1);
        }

        updateAim();

        playMachineGunAnim();

        if (isJumpPressed && !isDownPressed && ammo != 0) {
            setMode(Mode.SHOOT);
        } else {
            // STAND is entered only when velocity.x is exactly 0, so the tank stays in MOVE while
            // it is still easing to a stop.
            if (velocity.x == 0) {
                setMode(Mode.STAND);
            }
        }

    }

    /**
     * SHOOT keeps aiming and runs the gun animation. The mode is left only when the shoot
     * animation ends and onEventId handles it.
     */
    public final void updateShoot() {
        updateAim();
        playMachineGunAnim();
    }

    /**
     * This call comes on top of the regular animation.update in update, so the body animation
     * advances twice per frame while entering.
     */
    public final void updateEnter() {
        (animation).update();
    }

    public final void updateReadyForEnter() {

    }

    public final void updatePlayerExit() {

    }

    public final void updateDie() {

    }

    public final void updateDestructing() {

    }

    /**
     * Picks a target angle from the direction inputs: up alone gives 90 and down alone gives 270.
     * With a horizontal key held, it gives 0, 180 or one of the four diagonal angles from Player.
     */
    public final void updateAim() {
        boolean up = isUpPressed;
        float targetAngle;

        if (up && !isRightPressed && !isLeftPressed) {
            targetAngle = 90;
        } else {
            // no target angle: keep the current aim
            targetAngle = -999;
        }

        boolean down = isDownPressed;
        if (down && !isRightPressed && !isLeftPressed) {
            targetAngle = 270;
        }

        // With facingDirection 1, right aims at 180 and left at 0, matching the gun skeleton being
        // flipped in that facing. With the other facing, the mapping is reversed.
        if (facingDirection == 1) {
            if (isRightPressed) {
                if (up) {
                    targetAngle = Player.getUpLeftAimAngle();
                } else if (down) {
                    targetAngle = Player.getDownLeftAimAngle();
                } else {
                    targetAngle = 180;
                }
            } else if (isLeftPressed) {
                if (up) {
                    targetAngle = Player.getUpRightAimAngle();
                } else if (down) {
                    targetAngle = Player.getDownRightAimAngle();
                } else {
                    targetAngle = 0;
                }
            }
        } else if (!isRightPressed) {
            if (isLeftPressed) {
                if (up) {
                    targetAngle = Player.getUpLeftAimAngle();
                } else if (!down) {
                    targetAngle = 180;
                } else {
                    targetAngle = Player.getDownLeftAimAngle();
                }
            }
        } else if (up) {
            targetAngle = Player.getUpRightAimAngle();
        } else if (!down) {
            targetAngle = 0;
        } else {
            targetAngle = Player.getDownRightAimAngle();
        }

        if (targetAngle != -999) {
            // Moves by exactly machineGunLerpSpeed toward the target and snaps once the remaining
            // gap is within one step. For example, with a speed of 4 and a target of 180, an aim
            // of 170 goes to 174 and then to 178, where a gap of 2 snaps it to 180.
            float step = Utility.sign(Utility.angleDifference(aimAngle, targetAngle)) * machineGunLerpSpeed;
            aimAngle = Utility.addAngle(aimAngle, step);

            if (Math.abs(Utility.angleDifference(aimAngle, targetAngle)) <= Math.abs(step)) {
                aimAngle = targetAngle;
            }
        }
    }

    /**
     * velocity.x holds a speed without sign. movementDirection supplies the direction, and
     * animationTime scales the step, so a velocity.x of 3 with direction −1 and time 1 moves x by
     * −3.
     */
    public void applyVelocity() {
        velocity.x = computeVelocity(moveSpeed);

        position.x += velocity.x * movementDirection * animationTime;
    }

    /**
     * moveSpeed is reset first, so unless updateFacing sees a held key, this frame eases velocity
     * toward 0.
     */
    public final void updateMovement() {
        resetMoveSpeed();
        updateFacing();
        applyVelocity();
    }

    public void updateFacing() {
        if (isLeftPressed) {
            movementDirection = -1;
            updateMoveSpeed();
        }

        // Right is tested last, so holding both keys moves right.
        if (isRightPressed) {
            movementDirection = 1;
            updateMoveSpeed();
        }
    }

    /**
     * Sets the body rotation from the ground sampled a quarter width to each side of the centre,
     * replacing the eased value from alignToSlope. It also turns fireBone to the current aim.
     */
    public void updateGunAngle() {
        float lastX = position.x - collision.getWidth() * .25f;
        float newY = getSlopeAngle(position.x + collision.getWidth() * .25f, lastX, position.y + collision.getHeight() * .1f, rotation);

        // The sign is flipped when facingDirection is 1, to match the flipped skeleton.
        rotation = facingDirection == 1 ? -newY : newY;

        fireBone.setRotation(aimAngle);
    }

    public void resetMoveSpeed() {
        moveSpeed = 0;
    }

    /**
     * Run speed is scaled by the cosine of groundAngle, so it drops as the ground tilts. Blocked
     * input forces it to 0.
     */
    public void updateMoveSpeed() {
        moveSpeed = runSpeed * Utility.cos(groundAngle);

        if (isInputBlocked) {
            moveSpeed = 0;
        }
    }

    /**
     * With no target speed, velocity eases toward zero. Otherwise it eases toward velX, both at
     * velXLerpSpeed.
     */
    public float computeVelocity(float velX) {
        if (velX == 0) {
            return Utility.lerpToZero(velocity.x, velXLerpSpeed);
        } else {
            return Utility.lerp(velocity.x, velX, velXLerpSpeed);
        }
    }

    /**
     * This probes ahead of the leading edge, above and then below the box's vertical middle (by
     * 0.55 of its half height), turned by the slope and offset by the current velocity.
     */
    public boolean tryMove(float dirX) {
        float w = getCollisionWidth();
        // h is half the height of the chosen box, taken as bottom minus top. Both probe points are
        // then rotated about position by the slope in the direction of travel.
        float h = (collision.boxes.get(collisionBoxIndex).getBottom() - collision.boxes.get(collisionBoxIndex).getTop()) / 2f;
        float ay = collision.boxes.get(collisionBoxIndex).getTop();

        float lastX = position.x + w / 2 * dirX + velocity.x * dirX;
        float lastY = ay + h + velocity.y;

        float probeX = Utility.rotateX(position.x, position.y, lastX, lastY - h * .55f, slopeAngle * dirX);
        float probeY = Utility.rotateY(position.x, position.y, lastX, lastY - h * .55f, slopeAngle * dirX);

        CollisionPoly poly = PolygonMap.getInstance().getPolyAtMasked(probeX, probeY, CollisionPoly.groundMask);

        probeX = Utility.rotateX(position.x, position.y, lastX, lastY + h * .55f, slopeAngle * dirX);
        probeY = Utility.rotateY(position.x, position.y, lastX, lastY + h * .55f, slopeAngle * dirX);

        // The second probe point is computed either way but only queried when the first one found
        // no ground poly.
        if (poly == null) {
            poly = PolygonMap.getInstance().getPolyAtMasked(probeX, probeY, CollisionPoly.groundMask);
        }

        // Passable, breakable or disabled polys never block. A death zone or damaging poly returns
        // true after applying its effect, so it does not stop movement.
        if (poly != null && !poly.isPassable
                && !poly.isBreakable
                && !poly.isDisabled) {

            if (poly.isDeathZone) {
                destroyPlayer(null, poly.isSpecialDamage ? 2: 1, false, true);
                return true;
            } else if(poly.isDamaging){
                takeHit(null, poly.damage, poly.isSpecialDamage ? 2: 1);
                return true;
            }else {
                // Clamps the tank so its leading edge sits on the nearest wall x. For example,
                // with x at 100, a width of 40, dirX 1 and wallX 115, the edge at 120 is past the
                // wall, so x becomes 95 and the result is false.
                float wallX = Utility.closestValue(poly.getXsAt(poly.lastHitY), position.x);
                if ((position.x + w / 2 * dirX) * dirX > wallX * dirX) {
                    position.x = wallX - (w / 2 * dirX);
                    if (poly.isHazard){
                        takeHit(null, poly.damage, poly.isSpecialDamage ? 2: 1);
                    }
                    return false;
                }
            }
        }

        return true;
    }

    public final void aimHurt() {
        updateAim();
    }

    public final void enterStand() {
        (animation).setAnimation(standAnimId, false, -1);
    }

    public final void enterMove() {
    }

    public final void exitMove() {

    }

    /**
     * The die animation plays once, and when it ends, onEventId removes the tank. The tint and
     * blink are cleared so the death plays untinted.
     */
    public final void enterDie() {
        health = 0f;

        bounds.set(1, 1, 1, 1);
        blinkTimer.stop();
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        (animation).setAnimation(dieAnimId, false, 1);
    }

    public final void exitDie() {

    }

    public final void exitShoot() {

    }

    public final void exitStand() {

    }

    public final void enterShoot() {
        (animation).setAnimation(shootAnimId, false, 1);
    }

    public final void enterPlayerEnter() {
        // Buttons are reset so that input held while boarding does not act on the tank straight
        // away.
        ControllerManager.resetButtons();
        playerInside = true;

        releaseHeldEntity();

        (animation).setAnimation(enterAnimId, false, 1);

        // Aim starts at 180, the angle updateAim uses for horizontal aim when facingDirection is 1
        // and right is held.
        aimAngle = 180;
    }

    /**
     * The gun is shown and the vehicle HUD appears only once the enter mode is left, normally when
     * the enter or turn animation ends.
     */
    public final void exitPlayerEnter() {
        gunVisible = true;
        HUDManager.showVehicleHud(entityKind);
    }

    public final void enterHurt() {
        (animation).setAnimation(hurtAnimId, false, 1);
        startHurtBlink();
        playHurtSound();
    }

    public final void exitHurt() {

    }

    /**
     * Plays the exit animation once. When it ends, onEventId moves the tank to READY_FOR_ENTER or
     * DIE, and leaving PLAYER_EXIT runs finishExit.
     */
    public final void enterPlayerExit() {
        (animation).setAnimation(readyForEnterAnimId, false, 1);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    public final void enterReadyForEnter() {
        // No boarding effect is attached while the get-out timer runs. The effect follows
        // playerInBone and is removed by exitReadyForEnter.
        if (!isGettingOut()) {
            attachedEffect = VFX.createVFX(VFX.VEHICLE_ENTER, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0f, 2f, false, 1, 1, 1, 1,
                    playerInBone, this, false, false);
        }

        (animation).setAnimation(readyAnimId, false, -1);
    }

    public final void exitReadyForEnter() {
        releaseHeldEntity();
    }

    /**
     * Starts destruction: controls are hidden, the destroy effect is attached, and tint blinking,
     * a looping sound and the get-out timer all begin. The timer's expiry or the animation events
     * in handleEvent finish it.
     */
    public final void enterDestructing() {
        health = 0f;
        ControllerManager.hideControls(inputController);
        attachedEffect = VFX.createVFX(VFX.VEHICLE_DESTROY, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0f, 2f, false, 1, 1, 1, 1,
                playerInBone, this, false, false);

        if (bounds != null) bounds.set(Enemy.hurtTint);
        blinkTimer.start();
        machineGunSoundId = SoundManager.playSound(365, true);
        getOutTimer.start();

        if (tutorialPanel != null) {
            tutorialPanel.hide();
        }
    }

    public final void exitDestructing() {
        releaseHeldEntity();
    }

    @Override
    public void releaseControl() {
        ControllerManager.showControls(inputController);
        ViewGameplay.getInstance().handleLevelEndAds();
    }

    /**
     * Advances modes when an animation ends. A shoot animation repeats while jump is held, and the
     * die animation removes the tank.
     */
    @Override
    public void onEventId(int animId) {
        if (animId == shootAnimId) {
            if (isJumpPressed) {
                animation.setAnimation(shootAnimId, true, 1);
            } else {
                setMode(Mode.STAND);
            }
        } else if (animId == dieAnimId) {
            // DIE's exit handler is called directly rather than through setMode, so mode stays DIE
            // after removal.
            exitMode(Mode.DIE);
            setRemoved(true);
        } else if (animId == enterAnimId) {
            // A rider whose facing differs from startFacing gets the turn animation first, and
            // STAND follows when it ends.
            if (facingDirection != startFacing) {
                (animation).setAnimation(exitAnimId, true, 1);
            } else {
                setMode(Mode.STAND);
            }
        } else if (animId == exitAnimId) {
            setMode(Mode.STAND);
        } else if (animId == readyForEnterAnimId) {
            // If the tank still has health, the exit ends with it waiting empty. Otherwise the
            // get-out timer is stopped so it cannot switch to DIE a second time.
            if (health > 0) {
                setMode(Mode.READY_FOR_ENTER);
            } else {
                getOutTimer.stop();
                setMode(Mode.DIE);
            }
        } else if (animId == hurtAnimId) {
            setMode(Mode.STAND);
        }
    }

    /**
     * Follows the body's gun mount with the current body rotation.
     */
    public final void updateGunBone() {
        float x = machineGunBone.getWorldX();
        float y = machineGunBone.getWorldY();

        gunAnimation.setPosition(x, y, rotation);
    }

    /**
     * The gun is drawn only after boarding finishes. The tint is applied after rendering, so a
     * colour change shows in the next frame's draw.
     */
    @Override
    public void drawEntity(PolygonSpriteBatch batch, Point point) {
        if (hidden) return;
        SpineSkeleton.render(batch, animation.spineSkeleton.skeleton, point);
        if (gunVisible)
            SpineSkeleton.render(batch, gunAnimation.spineSkeleton.skeleton, point);

        if (bounds != null) {
            (animation.spineSkeleton.skeleton).setColor(bounds);
        }

        if (bounds != null) {
            (gunAnimation.spineSkeleton.skeleton).setColor(bounds);
        }
    }

    @Override
    public void drawBehind(PolygonSpriteBatch batch, Point point) {
        // Debug text is added every frame whether or not Debug.debugMode is set. Only the dots
        // below depend on it.
        DebugScreenDisplay.addDebugText("anim", PlatformService.getStringByHash(animation.currentAnimation));
        DebugScreenDisplay.addDebugText("collH", collision.getHeight());
        DebugScreenDisplay.addDebugText("mode", mode);
        DebugScreenDisplay.addDebugText("pos: ", position);

        collision.debugDraw(batch, point);

        if (Debug.debugMode) {
            Bitmap.drawDotColorAt(batch, muzzleBone.getWorldX(), muzzleBone.getWorldY(), point, ColorRGBA.YELLOW);
            Bitmap.drawDotColorAt(batch, position.x, position.y, point, ColorRGBA.RED);
        }
    }

    @Override
    public void takeHit(Entity entity, float f, int hitType) {
        // A hit is ignored while the tank is immune, in god mode, hurt, dead or busy, or when the
        // attacker is ignored. HURT therefore also acts as a grace period until the hurt animation
        // ends.
        if (!isImmune && !godMode && !isIgnoredAttacker(entity) && !isHurt() && !isDead() && !isBusy()) {
            if (willDie(f)) {
                destroyPlayer(entity, hitType, false, false);
            } else {
                applyDamage(f);
                if (entity != null) {
                    // The attacker is told about the hit with code 11. A hit rejected from a
                    // platform entity is reported with code 12 instead.
                    entity.onChildAdded(11, this);
                }
                setMode(Mode.HURT);
            }
            return;
        }

        if (entity != null && entity.isPlatform) {
            entity.onChildAdded(12, this);
        }
    }

    /**
     * A non-instant destroy only starts DESTRUCTING, and the timer and animation events complete
     * it. An instant destroy removes the tank at once.
     */
    @Override
    public void destroyPlayer(Entity source, int hitType, boolean shouldArmorDestroyed, boolean instantDestroy) {
        if (isImmune || godMode) {
            return;
        }

        if (instantDestroy) {
            releaseHeldEntity();
            setRemoved(true);

            // An instant destroy hands the rider back with isEjected and skipTransition set, and
            // fires onVehicleDestroyed.
            if (isPlayerControlled()) {
                ControllerManager.resetButtons();
                ControllerManager.resetJoystick();

                playerInside = false;

                PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
                transferInfo.vehicle = this;
                transferInfo.vehicleKind = entityKind;
                transferInfo.isEjected = true;
                transferInfo.skipTransition = true;

                ViewGameplay.playerManager.transfer(this);
                HUDManager.hideVehicleHud();

                onVehicleDestroyed();
            }

            return;
        }

        setMode(Mode.DESTRUCTING);
    }

    /**
     * Removes the effect stored in attachedEffect, if there is one. The field itself keeps its
     * reference.
     */
    public void releaseHeldEntity() {
        if (attachedEffect != null) {
            attachedEffect.setRemoved(true);
        }
    }

    @Override
    public void initState() {
        setEnterMode();
    }

    /**
     * Assigns the first mode directly and runs only its enter handler, since there is no previous
     * mode to exit.
     */
    public final void setEnterMode() {
        mode = Mode.PLAYER_ENTER;
        onEnterMode(mode);
    }

    /**
     * Sets the tank up empty and waiting, with the collision tag that lets a rider detect it.
     */
    @Override
    public void initReadyForEnter() {
        playerInside = false;
        collision.setCollisionTag("rideableVehicle");
        mode = Mode.READY_FOR_ENTER;
        onEnterMode(mode);
    }

    @Override
    public void onTransfer(PlayerManager.TransferInfo transferInfo) {
        collision.setCollisionTag("rideableVehicle");
    }

    public void fireCustomBullet() {
        float angle = 0;

        if (facingDirection == 1) {
            angle = 180;
        }

        // Main weapons deal missileDamage, multiplied while a damage boost is active. For example,
        // 10 with a boost multiplier of 2 deals 20.
        bulletData.initialDamage = bulletData.damage = missileDamage * (damageBoostActive ? damageBoostMultiplier : 1);
        bulletData.impactVFX = Bullet.getDefaultImpactVFX();
        bulletData.set(muzzleBone.getWorldX(), muzzleBone.getWorldY(), facingDirection, 0, getScaleX(), getScaleY(), angle,
                bulletData.damage,
                false, zOrder + 1);

        PlayerCustomBullet.spawn(bulletData);
    }

    public void fireMissile() {
        bulletData.initialDamage = bulletData.damage = missileDamage * (damageBoostActive ? damageBoostMultiplier : 1);

        bulletData.set(muzzleBone.getWorldX(), muzzleBone.getWorldY(), 0, 0, getScaleX(), getScaleY(), 0,
                bulletData.damage,
                false, zOrder + 1);

        // The missile homes toward a point 600 units ahead at the tank's height.
        bulletData.targetX = position.x + facingDirection * 600;
        bulletData.targetY = position.y;
        bulletData.speed = 2;
        bulletData.homingStrength = 0.3f;
        AircraftMissile.spawn(bulletData, !LevelInfo.isCinematic());
    }

    public void fireBouncyBall() {
        bulletData.initialDamage = bulletData.damage = missileDamage * (damageBoostActive ? damageBoostMultiplier : 1);

        bulletData.set(muzzleBone.getWorldX(), muzzleBone.getWorldY(), facingDirection, 1, getScaleX(), getScaleY(), 0,
                bulletData.damage,
                false, zOrder + 1);

        // The bouncy-ball impact effect is set only for this spawn and then cleared, so the other
        // weapons that share bulletData do not inherit it.
        bulletData.impactVFX = bouncyBallImpactVfx;
        BouncyBallBullet.spawn(bulletData);
        bulletData.impactVFX = null;
    }

    @Override
    public boolean canControl() {
        return true;
    }

    @Override
    public boolean canRide() {
        return true;
    }

    @Override
    public boolean isVehicle() {
        return true;
    }

    public boolean isFacingRight() {
        if (entityKind == 85) {
            return facingDirection == 1;
        } else {
            return facingDirection == 1;
        }
    }

    @Override
    public void updateCenter() {
        center.x = position.x;
        center.y = position.y;
    }

    @Override
    public void onGunChanged(Gun gun) {
    }

    @Override
    public boolean onCollision(GameObject that) {
        if (that.typeId == Switch_v2.SWITCH_TYPE) {
            onSwitchTouch(that);
        } else if (that.typeId == 100 && mode == Mode.READY_FOR_ENTER) {
            // An object with typeId 100 is treated as a Player. It gets a ride offer only while
            // the tank is waiting, not getting out, and the object is not already
            // player-controlled.
            Player player = (Player) that;
            if (player.canRide() && !isGettingOut() && !player.isPlayerControlled()) {
                player.rideToEnter = this;
                ControllerManager.showRidePrompt();
            }
        } else {
            handleOverlap(that);
        }
        // Always reports false whichever branch ran.
        return false;
    }

    @Override
    public void onHitIgnored(Entity that) {
        if (that != null && that.isPlatform) {
            that.bullet.onChildAdded(12, this);
        }
    }

    @Override
    public void onSwitchTouched(GameObject that) {
        if (canRide()) {
            ((Switch_v2) that).onChildAdded(Switch_v2.TOUCHED, this);
        }
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public boolean isInvulnerable() {
        return false;
    }

    @Override
    public boolean isShooting() {
        return shootPressed;
    }

    // the tank always uses the default multiplier, whatever is requested
    @Override
    public void setAnimationTime(float multiplier) {
        super.setAnimationTime(Player.defaultSpeedMultiplier);
    }

    /**
     * Event 100 fires one machine-gun round and event 10 fires the kind's main weapon. Events 60,
     * 65 and 70 act only once health is 0: they start the explosions, hand the player back with
     * isEjected and skipTransition both false, then stop the explosions and hide the gun. Each
     * of the three stops sound 365 first.
     */
    @Override
    public void handleEvent(int index, float time, String event) {
        if (index == 15) {
            // Animation event 15 turns the tank by negating its facing.
            facingDirection = -facingDirection;
        } else if (index == 100) {
            float angleRad = aimAngle;

            // The bullet velocity comes from the aim angle, with x mirrored by facing. The sprite
            // angle is 180 minus aim when facingDirection is 1.
            float vx = -Utility.cos(angleRad) * facingDirection;
            float vy = -Utility.sin(angleRad);

            float angle = facingDirection == 1 ? 180 - aimAngle : aimAngle;

            // The bullet starts boneDistance back from the gun mount along the aim plus the
            // current barrel offset.
            float originX = machineGunBone.getWorldX() - boneDistance * Utility.cos(aimOffset + angleRad);
            float originY = machineGunBone.getWorldY() - boneDistance * Utility.sin(aimOffset + angleRad);

            // alternate between the two barrels
            aimOffset = -aimOffset;

            // Each round deals machineGunDamage, multiplied while a damage boost is active.
            float dmg = machineGunDamage * (damageBoostActive ? damageBoostMultiplier : 1);

            machineGunBulletData.set(originX, originY, vx, vy, 1, 1, angle, dmg, false,
                    zOrder + 1);

            PlayerTankMachineGunBullet.spawn(machineGunBulletData);
            ScoreManager.instance.addEvent(typeId, null);
        } else if (index == 10) {
            fire();

            ScoreManager.instance.addEvent(typeId, null);
        } else {
            if (health <= 0) {
                if (index == 60) {
                    SoundManager.stopSound(365, machineGunSoundId);
                    dieExplosions.start();
                }

                if (index == 65) {
                    SoundManager.stopSound(365, machineGunSoundId);

                    if (isPlayerControlled()) {
                        ControllerManager.resetButtons();
                        ControllerManager.resetJoystick();

                        PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
                        transferInfo.vehicle = this;
                        transferInfo.vehicleKind = entityKind;
                        transferInfo.isEjected = false;
                        transferInfo.skipTransition = false;

                        ViewGameplay.playerManager.transfer(this);
                        HUDManager.hideVehicleHud();
                    }
                }

                if (index == 70) {
                    SoundManager.stopSound(365, machineGunSoundId);
                    dieExplosions.stop();
                    dieExplosions.reset();
                    gunVisible = false;
                }
            }
        }
    }

    /**
     * Kinds 22 and 85 fire missiles, 21 fires a bouncy ball and 19 fires the custom bullet. Any
     * other kind fires nothing here.
     */
    public final void fire() {
        switch (entityKind) {
            case 22:
                fireMissile();
                break;
            case 85:
                fireMissile();
                break;
            case 21:
                fireBouncyBall();
                break;
            case 19:
                fireCustomBullet();
                break;
        }
    }

    /**
     * Loops the shoot or idle gun animation to match whether SHOOT is held in this frame.
     */
    public final void playMachineGunAnim() {
        if (shootPressed) {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.SHOOT, false, -1);
        } else {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onActivate() {

    }

    @Override
    public void deallocate() {

    }

    /**
     * The config is created once. A second call reuses the existing table.
     */
    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerTank.csv");
        }

    }

    @Override
    public void initCollision() {
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
    }

    /**
     * The busy modes block hits, exit input and prompt hiding.
     */
    public final boolean isBusy() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    public final boolean isHurt() {
        return mode == Mode.HURT;
    }

    /**
     * DESTRUCTING already counts as dead, so hits are ignored from the moment destruction starts.
     */
    @Override
    public boolean isDead() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // A driven tank always counts as visible.
        if (isPlayerControlled()) {
            return true;
        }

        // Otherwise it is visible when its bounds overlap rect. The comparisons are strict, so
        // bounds that only touch an edge of rect do not count.
        return boundLeft < rect.right &&
                boundRight > rect.left &&
                boundTop < rect.bottom &&
                boundBottom > rect.top;
    }

    /**
     * Takes the camera over only when the current focus object has typeId 100.
     */
    @Override
    public void updateCamera() {
        if (CameraController.getFocusObject().typeId == 100) {
            CameraController.setFocusObject(this);
        }
    }

    /**
     * Each kind loads its own skeleton and animation ids. Kinds 85 and the default use the
     * "muzzle1" bone and the others use "muzzle".
     */
    public final void loadSkeleton() {
        switch (entityKind) {
            case 22: {
                BitmapCacher.loadMissileTank();
                animation = new SkeletonAnimation(this, BitmapCacher.missileTankSkeleton);

                standAnimId = Constants.SMALL_TANK.MISSILE_STAND;
                forwardAnimId = Constants.SMALL_TANK.MISSILE_MOVE_FORWARD;
                backwardAnimId = Constants.SMALL_TANK.MISSILE_MOVE_BACKWARD;
                shootAnimId = Constants.SMALL_TANK.MISSILE_SHOOT;
                dieAnimId = Constants.SMALL_TANK.DIE;
                hurtAnimId = Constants.SMALL_TANK.MISSILE_HURT;
                enterAnimId = Constants.SMALL_TANK.MISSILE_PLAYER_ENTER;
                readyAnimId = Constants.SMALL_TANK.MISSILE_READY_FOR_ENTER;
                readyForEnterAnimId = Constants.SMALL_TANK.MISSILE_PLAYER_EXIT;
                exitAnimId = Constants.SMALL_TANK.MISSILE_TURN;

                machineGunBoneName = "MGGun";
                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle");
                break;
            }

            case 21: {
                BitmapCacher.loadBouncyTank();
                animation = new SkeletonAnimation(this, BitmapCacher.bouncyTankSkeleton);

                standAnimId = Constants.SMALL_TANK.BOUNCY_STAND;
                forwardAnimId = Constants.SMALL_TANK.BOUNCY_MOVE_FORWARD;
                backwardAnimId = Constants.SMALL_TANK.BOUNCY_MOVE_BACKWARD;
                shootAnimId = Constants.SMALL_TANK.BOUNCY_SHOOT;
                dieAnimId = Constants.SMALL_TANK.DIE;
                hurtAnimId = Constants.SMALL_TANK.BOUNCY_HURT;
                enterAnimId = Constants.SMALL_TANK.BOUNCY_PLAYER_ENTER;
                readyAnimId = Constants.SMALL_TANK.BOUNCY_READY_FOR_ENTER;
                readyForEnterAnimId = Constants.SMALL_TANK.BOUNCY_PLAYER_EXIT;
                exitAnimId = Constants.SMALL_TANK.BOUNCY_TURN;

                machineGunBoneName = "MGGun";

                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle");
                break;
            }

            case 85: {
                BitmapCacher.loadMotherBot();
                animation = new SkeletonAnimation(this, BitmapCacher.motherBotSkeleton);

                standAnimId = Constants.MOTHER_BOT.STAND;
                forwardAnimId = Constants.MOTHER_BOT.MOVE_FORWARD;
                backwardAnimId = Constants.MOTHER_BOT.MOVE_BACKWARD;
                shootAnimId = Constants.MOTHER_BOT.SHOOT;
                dieAnimId = Constants.MOTHER_BOT.DIE;
                hurtAnimId = Constants.MOTHER_BOT.HURT;
                enterAnimId = Constants.MOTHER_BOT.PLAYER_ENTER;
                readyForEnterAnimId = Constants.MOTHER_BOT.PLAYER_EXIT;
                readyAnimId = Constants.MOTHER_BOT.READY_FOR_ENTER;
                exitAnimId = Constants.MOTHER_BOT.TURN;

                machineGunBoneName = "MGGun";
                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle1");

                break;
            }

            default: {
                BitmapCacher.loadTank();
                animation = new SkeletonAnimation(this, BitmapCacher.tankSkeleton);

                standAnimId = Constants.SMALL_TANK.STAND;
                forwardAnimId = Constants.SMALL_TANK.MOVE_FORWARD;
                backwardAnimId = Constants.SMALL_TANK.MOVE_BACKWARD;
                shootAnimId = Constants.SMALL_TANK.SHOOT;
                dieAnimId = Constants.SMALL_TANK.DIE;
                hurtAnimId = Constants.SMALL_TANK.HURT;
                enterAnimId = Constants.SMALL_TANK.PLAYER_ENTER;
                readyForEnterAnimId = Constants.SMALL_TANK.PLAYER_EXIT;
                readyAnimId = Constants.SMALL_TANK.READY_FOR_ENTER;
                exitAnimId = Constants.SMALL_TANK.TURN;

                machineGunBoneName = "MGGun";
                muzzleBone = animation.spineSkeleton.skeleton.findBone("muzzle1");
                // Only the default kind presets the main bullet's initial damage and speed here.
                bulletData.initialDamage = 1f;
                bulletData.speed = 20f;

                break;
            }
        }
    }

    /**
     * Hands the rider back with a normal transition, hides the vehicle HUD and deactivates the
     * tank.
     */
    public final void finishExit() {
        ControllerManager.resetButtons();
        ControllerManager.resetJoystick();

        playerInside = false;

        PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
        transferInfo.vehicle = this;
        transferInfo.vehicleKind = entityKind;
        transferInfo.isEjected = false;
        transferInfo.skipTransition = false;

        ViewGameplay.playerManager.transfer(this);
        HUDManager.hideVehicleHud();
        deactivate();
    }

    public final boolean isGettingOut() {
        return getOutTimer.isRunning();
    }

    /**
     * Returns the angle between ground points found below startX and endX, or defaultAngle when
     * either is missing or the two x values are equal.
     */
    public float getSlopeAngle(float startX, float endX, float startY, float defaultAngle) {
        CollisionPoly poly = null;
        CollisionPoly poly2 = null;
        float lookY = startY;

        // Searches in steps of 50. A hit is used only at an offset of 200 or less, because the
        // range test runs right after each probe.
        while (poly == null) {
            lookY += 50;
            poly = PolygonMap.getInstance().getPolyAt(startX, lookY);

            if (lookY - startY > 200) {
                return defaultAngle;
            }
        }

        // Holds the surface y nearest startY under startX. Its difference from the same value
        // under endX gives the vertical drop.
        float x1 = Utility.closestValue(poly.getYsAt(startX), startY);

        lookY = startY;
        while (poly2 == null) {
            lookY += 50;
            poly2 = PolygonMap.getInstance().getPolyAt(endX, lookY);

            if (lookY - startY > 200) {
                return defaultAngle;
            }
        }

        float y = x1 - Utility.closestValue(poly2.getYsAt(endX), startY);

        float diff = startX - endX;

        // Uses the unsigned deltas, then sets the sign from the drop. For example, with a
        // horizontal gap of 50 and y = 10, it returns −angleFromDeltas(50, 10).
        if (diff != 0) {
            float alpha = Utility.angleFromDeltas(Math.abs(diff), Math.abs(y));
            return -(y < 0 ? -alpha : alpha);
        }

        return defaultAngle;
    }

    @Override
    public void onDisabled() {

    }

    @Override
    public boolean isRiding() {
        return playerInside;
    }

    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    /**
     * Distance from position down to the top of the collision box. Snapping code adds it back so
     * the tank keeps the same offset from the surface.
     */
    @Override
    public float getFeetY() {
        float feetY = collision.getTop();

        return (position.y - feetY);
    }

    @Override
    public void updateGroundCheck() {
        beforeGroundCheck();

        if (groundCheckDisabled) {
            return;
        }

        // Probes the ground one half height from position, plus this frame's vertical velocity.
        float lastY = position.y + groundOffset + velocity.y;
        float lastX = position.x;

        CollisionPoly poly = PolygonMap.getInstance().getPolyAtMasked(lastX, lastY, CollisionPoly.groundMask);

        if (poly == null) {
            isDirty = false;
            return;
        }

        // Landing is checked only while velocity.y is positive.
        if (velocity.y <= 0) {
            isDirty = false;
            return;
        }

        // A death zone destroys the tank at once. A hazard or damaging poly deals a hit and skips
        // the landing.
        if (poly.isDeathZone) {
            destroyPlayer(null, 1, false, true);
            return;
        }else if(poly.isHazard || poly.isDamaging){
            takeHit(null, poly.damage, 1);
            return;
        }else {
            alignToSlope(poly, lastY);
        }

        onLanded();

        // velocity.y is left at 5, so the next frame's check passes the positive-velocity test
        // again, unless something else changes it.
        velocity.y = 5;
        isDirty = true;
    }

    @Override
    public void resetPhysics() {
        super.resetPhysics();
    }

    /**
     * Values come from the map properties first and the config second, and are written into the
     * shared statics.
     */
    public final void loadStats() {
        runSpeed = getFloatAttr("runSpeedTank");
        maxHp = getFloatAttr("maxHPTank");
        maxAmmo = getFloatAttr("maxAmmoTank");
        machineGunLerpSpeed = getFloatAttr("machineGunLerpSpeed");
        maxTimeToGetOut = getFloatAttr("maxTimeToGetOut");
        maxTimeToTint = getFloatAttr("maxTimeToTint");
        originalVelXLerpSpeed = getFloatAttr("originalVelXLerpSpeed");
        machineGunDamage = getFloatAttr("machineGunDamage");
        missileDamage = getFloatAttr("missileDamage");
        // hurtBlinkTime goes into a Player static, so this also changes it for every other Player.
        Player.hurtBlinkTime = getFloatAttr("hurtBlinkTime");
        machineGunOffset = getFloatAttr("machineGunOffset");
        bouncyBallImpactVfx = VFXData.create(getStringAttr("bouncyBallImpactVFX"));

        bouncyBallImpactVfx = VFXData.create(getStringAttr("bouncyBallImpactVFX"));
    }

    /**
     * A map property of the same name takes precedence over the CSV value.
     */
    public final String getStringAttr(String name) {
        return mapInfo.properties.getOrDefault(name, config.attributes.get(name));
    }

    /**
     * When neither source has the name, parseFloat receives null and throws.
     */
    public final float getFloatAttr(String name) {
        return Float.parseFloat(mapInfo.properties.getOrDefault(name, config.attributes.get(name)));
    }

    /**
     * Matches the four kinds that fire handles.
     */
    public static boolean isRideableType(int entityType) {
        return entityType == 21 ||
                entityType == 19 ||
                entityType == 85 ||
                entityType == 22;
    }

    /**
     * States of the vehicle. setMode moves between them, and isBusy and isDead group them for hit
     * and input checks.
     */
    public enum Mode {
        STAND,
        MOVE,
        DIE,
        SHOOT,
        HURT,
        PLAYER_ENTER,
        READY_FOR_ENTER,
        PLAYER_EXIT,
        DESTRUCTING
    }
}
