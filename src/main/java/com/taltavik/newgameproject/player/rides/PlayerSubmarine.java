/*
 * Runs a rideable submarine as a Player. It is a mode state machine (enter, swim, hurt, player
 * exit, ready for boarding, destructing, die) that updatePhysics ticks once per step, that
 * onEventId moves on when it gets animation ids, and that handleEvent drives with numbered
 * animation events for shots and destruction. Two Spine skeletons are kept in step: the hull in
 * animation and a machine-gun skeleton in skeletonAnim, placed on the hull's gun bone and flipped
 * with direction. Tuning comes from a CSV into static fields, then into per-instance timers,
 * health and ammo in the constructor. Boarding and leaving go through PlayerManager transfers.
 * Destruction runs an exit countdown that ends in DIE and removal.
 */
package com.taltavik.newgameproject.player.rides;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class PlayerSubmarine extends Player {
    /**
     * Tuning values filled by loadConfig. They are static, so all submarines share them, and each
     * construction overwrites them with the CSV values again.
     */
    public static float machineGunOffset = 0.0f;

    public static float machineGunDamage = 0.0f;
    public static float missileDamage = 0.0f;

    public static float bodyRotLerpSpeed = 0.0f;
    public static float machineGunLerpSpeed = 0.0f;
    public static float originalVelXLerpSpeed = 0.0f;
    public static float swimSpeedHorizontal = 0.0f;
    public static float swimSpeedVertical = 0.0f;
    public static float maxHPSubmarine = 0.0f;
    public static int maxAmmoSubmarine = 0;
    public static float maxTimeToGetOut = 0.0f;
    public static float maxTimeToTint = 0.0f;
    /**
     * Created by the first loadConfig call on this instance and kept after that; release
     * deallocates it.
     */
    public ConfigrationAttributes config;

    /**
     * Starts at maxAmmoSubmarine. canEject only checks that it is non-zero.
     */
    public int ammoCount;

    /**
     * Zeroes the same statics that loadConfig fills, except Player.hurtBlinkTime, which is left as
     * it is.
     */
    public static void resetConfig() {
        machineGunOffset = 0.0f;
        machineGunDamage = 0.0f;
        missileDamage = 0.0f;
        bodyRotLerpSpeed = 0.0f;
        machineGunLerpSpeed = 0.0f;
        originalVelXLerpSpeed = 0.0f;
        swimSpeedHorizontal = 0.0f;
        swimSpeedVertical = 0.0f;
        maxHPSubmarine = 0.0f;
        maxAmmoSubmarine = 0;
        maxTimeToGetOut = 0.0f;
        maxTimeToTint = 0.0f;
    }


    public static void releaseStatics() {

    }

    /**
     * Re-entry guard for release. It is true only while release runs, so a call made during the
     * teardown returns at once. Because it is cleared at the end, a later call runs the whole
     * teardown again.
     */
    public boolean destructed = false;

    @Override
    public void release() {
        if (destructed) {
            return;
        }
        destructed = true;
        if (this.config != null) {
            config.deallocate();
        }
        config = null;
        // Each owned resource is checked for null before it is deallocated and then nulled, so
        // release also runs when some of them were never created.
        Timer timer1 = this.tintTimer;
        if (timer1 != null) {
            timer1.deallocate();
        }
        this.tintTimer = null;
        Timer timer2 = this.exitTimer;
        if (timer2 != null) {
            timer2.deallocate();
        }
        this.exitTimer = null;
        mode = null;
        if (this.skeletonAnim != null) {
            this.skeletonAnim.deallocate();
        }
        this.skeletonAnim = null;

        // These bones come from the skeletons, so the references are only dropped, not
        // deallocated.
        this.gunBone = null;
        this.backBone = null;
        this.frontBone = null;
        this.shootBone = null;
        this.rideBone = null;
        this.shotOffsets = null;

        super.release();

        // Reset last, so that only calls made during this teardown were blocked.
        destructed = false;
    }

    /**
     * Order matters here. initState enters PLAYER_ENTER before loadConfig refreshes the statics,
     * and only then are the timers, lerp speed, health and ammo built from them. rideRadius is the
     * distance from the gun skeleton's bone4 to its root, measured after the gun skeleton is
     * placed at the current position and rotation.
     */
    public PlayerSubmarine(int submarineType, int startDir, BulletData bulletData) {
        super(submarineType, bulletData, null);

        initState();
        loadConfig();
        // bounds is the tint colour that drawEntity copies onto both skeletons. Opaque white is
        // the neutral starting value.
        bounds = new Color(Color.WHITE);
        bounds.set(1.0f, 1.0f, 1.0f, 1.0f);
        tintTimer = new Timer(maxTimeToTint);
        exitTimer = new Timer(maxTimeToGetOut);
        velXLerpSpeed = originalVelXLerpSpeed;
        maxHealth = health = maxHPSubmarine;
        ammoCount = maxAmmoSubmarine;
        startDirection = startDir;

        damage = machineGunDamage;
        setConfig(config);
        skeletonAnim.setPosition(position.x, position.y, rotation);

        rideRadius = Utility.distance(backBone.getWorldX(), backBone.getWorldY(), gunRootBone.getWorldX(), gunRootBone.getWorldY());
        gunAngleOffset = machineGunOffset;

        // Bullet's static pools, sounds and effects are set up before any shot can spawn.
        Bullet.initPools();
        Bullet.initSounds();
        Bullet.initEffects();
    }

    /**
     * Each key is read from the CSV attributes and parsed. A missing or malformed value makes
     * parseFloat or parseInt throw, so every listed key must be present.
     */
    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerSubmarine.csv");
        }
        swimSpeedHorizontal = Float.parseFloat(config.attributes.get("swimSpeedHorizontal"));
        swimSpeedVertical = Float.parseFloat(config.attributes.get("swimSpeedVertical"));
        maxHPSubmarine = Float.parseFloat(config.attributes.get("maxHPSubmarine"));
        maxAmmoSubmarine = Integer.parseInt(config.attributes.get("maxAmmoSubmarine"));
        bodyRotLerpSpeed = Float.parseFloat(config.attributes.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat(config.attributes.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat(config.attributes.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat(config.attributes.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat(config.attributes.get("originalVelXLerpSpeed"));
        machineGunDamage = Float.parseFloat(config.attributes.get("machineGunDamage"));
        missileDamage = Float.parseFloat(config.attributes.get("missileDamage"));
        // This writes a static on Player, not one of this class's own fields.
        Player.hurtBlinkTime = Float.parseFloat(config.attributes.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat(config.attributes.get("machineGunOffset"));
    }

    /**
     * Animation ids are picked per hull kind in initSubmarineData. onEventId compares incoming ids
     * against them.
     */
    public int hurtAnim, enterAnim, readyAnim;
    /**
     * tintTimer switches the tint between the hurt colour and white. exitTimer is the countdown
     * that startDestructing starts and that ends in DIE when updateEffects sees it finish.
     */
    public Timer tintTimer;
    public Timer exitTimer;
    /**
     * velXLerpSpeed is fixed per instance from originalVelXLerpSpeed at construction. rideRadius
     * is the spawn distance for machine-gun bullets.
     */
    public final float velXLerpSpeed, rideRadius;
    /**
     * Starts at machineGunOffset and is negated after every machine-gun shot.
     */
    public float gunAngleOffset;
    public int startDirection;
    /**
     * Facing, 1 or -1. Event 5 negates it, and both skeletons are drawn flipped while it is 1.
     */
    public int direction = 1;
    /**
     * Result of the last wall probe. It is false when the hull was just pushed back onto a polygon
     * edge, and updateSwim then zeroes horizontal velocity.
     */
    public boolean onGround;

    /**
     * True while the exit countdown started by startDestructing is active. While it holds, no
     * boarding bubble spawns and players cannot board by touch.
     */
    public final boolean isGettingOut() {
        return exitTimer.isActive();
    }


    /**
     * Leaving DESTRUCTING removes the splash effect attached at its start.
     */
    public final void exitDestructing() {
        releaseEntity();
    }

    public final void updatePlayerEnter() {
    }

    public final void updatePlayerExit() {
    }

    @Override
    public void onDisabled() {

    }

    public final void updateReadyForEnter() {

    }

    public final void exitSwim() {
    }

    public final void exitDie() {
    }

    public final void exitHurt() {
    }

    /**
     * Runs when a mode change leaves PLAYER_EXIT, as onEventId does when the exit animation ends.
     * The riding flag is cleared here, and after the transfer onLifecycleEnd runs.
     */
    public final void exitPlayerExit() {

        ControllerManager.clearInput();
        ControllerManager.enableInput();
        isRidingFlag = false;

        // Leaves the submarine with isEjected false, after input is cleared and re-enabled. The
        // HUD is hidden before the transfer.
        Point exitPos = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        PlayerManager.TransferInfo newHero = ViewGameplay.playerManager.createTransferInfo();
        newHero.vehicle = this;
        newHero.vehicleKind = entityKind;
        newHero.isEjected = false;
        newHero.skipTransition = false;
        newHero.exitPosition = exitPos;
        HUDManager.hideHud();
        ViewGameplay.playerManager.applyTransfer(this);
        onLifecycleEnd();
    }

    /**
     * Leaving PLAYER_ENTER points the gun at 180 and reports this entity kind to the HUD as the
     * current ability.
     */
    public final void exitPlayerEnter() {
        gunAngle = 180;
        HUDManager.onAbilityChanged(entityKind);

    }

    /**
     * Marks the attached effect, set by startReadyForEnter or startDestructing, as removed. The
     * reference is kept, so a later call marks that same effect again.
     */
    public void releaseEntity() {

        if (attachedEffect != null) {
            attachedEffect.setRemoved(true);
        }
    }

    public final void exitReadyForEnter() {
        releaseEntity();
    }

    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    @Override
    public float getFeetY() {
        // Subtracts the collision top from position.y. getHalfHeight works the other way, taking
        // collision bottom minus position.y.
        float delta = this.collision.getTop();
        return position.y - delta;
    }

    @Override
    public void setAnimationTime(float time) {
        // The argument is ignored; the base class always gets Player.defaultSpeedMultiplier.
        super.setAnimationTime(Player.defaultSpeedMultiplier);
    }

    @Override
    public void onTransfer(PlayerManager.TransferInfo info) {
        // Sets the same rideableVehicle tag as initReadyForEnter and reads nothing from the info.
        collision.setTag("rideableVehicle");

    }


    /**
     * Modes of the state machine. setMode runs the old mode's exit handler and then the new mode's
     * start handler, and updateState runs the current mode's per-tick handler.
     */
    public enum Mode {
        SWIM, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING
    }

    public final void updateDie2() {
        // Advances at full speed scale. The entity is removed once onEventId receives dieAnim.
        this.speedScale = 1.0f;
        advance(this.animationTime);
    }

    public final void updateDestructing() {

    }

    /**
     * Clears the tint and resets both timers, parks the gun idle and plays the die animation once.
     * A zero targetBodyRot lets updateBodyAngle ease the hull level.
     */
    public final void startDie() {
        this.health = 0.0f;
        this.bounds.set(1.0f, 1.0f, 1.0f, 1.0f);
        this.tintTimer.reset();
        this.exitTimer.reset();
        this.skeletonAnim.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        animation.setAnimation(dieAnim, false, 1);
        this.targetBodyRot = 0.0f;
    }

    /**
     * Plays hurt once, and onEventId returns to SWIM when hurtAnim arrives. Meanwhile updateHurt
     * keeps moving and aiming as in swimming.
     */
    public final void startHurt() {

        this.animation.setAnimation(hurtAnim, false, 1);
        resetHurtState();
        applyHurtImpulse();
    }

    /**
     * Entered through initReadyForEnter, or from PLAYER_EXIT when the exit animation ends with
     * health left.
     */
    public final void startReadyForEnter() {
        if (!isGettingOut()) {
            // The bubble effect stays attached to playerInBone until releaseEntity removes it, on
            // boarding or on leaving this mode.
            this.attachedEffect = VFX.spawnEffect(VFX.effectBubble, this.playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0.0f, 2.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, playerInBone, this, false, false);
        }
        this.animation.setAnimation(readyAnim, false, -1);
    }

    /**
     * When exitAnim arrives, onEventId picks READY_FOR_ENTER or DIE by health.
     */
    public final void startPlayerExit() {
        this.animation.setAnimation(exitAnim, false, 1);
        this.skeletonAnim.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    /**
     * Input is cleared and the riding flag set before the enter animation starts. releaseEntity
     * removes the boarding bubble.
     */
    public final void startPlayerEnter() {

        ControllerManager.clearInput();
        isRidingFlag = true;
        releaseEntity();
        animation.setAnimation(enterAnim, false, 1);
        animation.update();
    }

    public final void startSwim() {
        this.animation.setAnimation(swimAnim, false, -1);
        this.machineGunVisible = true;
    }

    /**
     * Health is zeroed and input disabled, a splash attaches to playerInBone, the hurt tint is
     * applied and both timers start.
     */
    public final void startDestructing() {
        this.health = 0.0f;
        ControllerManager.disableInput(this.inputController);
        this.attachedEffect = VFX.spawnEffect(VFX.effectSplash, this.playerInBone.getWorldX(), this.playerInBone.getWorldY(), true, -1, 0.0f, 2.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, this.playerInBone, this, false, false);
        if (this.bounds != null) {
            this.bounds.set(Enemy.hurtTint);
        }
        this.tintTimer.start();
        this.exitTimer.start();
        // The loop id is kept so that events 60, 65 and 70 can stop this sound.
        this.swimSoundId = SoundManager.loopSound(365, true);
    }


    public long swimSoundId;

    /**
     * Maps each mode to its one start handler.
     */
    public void enterMode(Mode mode) {
        switch (mode) {
            case SWIM:
                startSwim();
                break;
            case DIE:
                startDie();
                break;
            case HURT:
                startHurt();
                break;
            case PLAYER_EXIT:
                startPlayerExit();
                break;
            case READY_FOR_ENTER:
                startReadyForEnter();
                break;
            case PLAYER_ENTER:
                startPlayerEnter();
                break;
            case DESTRUCTING:
                startDestructing();
                break;
            default:
                break;
        }
    }

    /**
     * The SWIM, DIE and HURT exit handlers are empty. PLAYER_EXIT transfers the player out,
     * PLAYER_ENTER resets the gun and HUD, and READY_FOR_ENTER and DESTRUCTING remove the attached
     * effect.
     */
    public void exitMode(Mode mode) {
        switch (mode) {
            case SWIM:
                exitSwim();
                break;
            case DIE:
                exitDie();
                break;
            case HURT:
                exitHurt();
                break;
            case PLAYER_EXIT:
                exitPlayerExit();
                break;
            case READY_FOR_ENTER:
                exitReadyForEnter();
                break;
            case PLAYER_ENTER:
                exitPlayerEnter();
                break;
            case DESTRUCTING:
                exitDestructing();
                break;
            default:
                break;
        }
    }

    public Mode mode;

    /**
     * Exit runs before the field changes, so the exit handler still sees the old mode. Setting the
     * same mode again runs both handlers again.
     */
    public void setMode(Mode mode) {
        exitMode(this.mode);
        this.mode = mode;
        enterMode(this.mode);
    }

    @Override
    public boolean canSwim() {
        return true;
    }

    @Override
    public boolean isVehicle() {
        return true;
    }

    /**
     * Starts in the player-enter state.
     */
    @Override
    public void initState() {
        initPlayerEnter();
    }

    /**
     * Sets mode directly and calls only enterMode, so no exit handler runs for the earlier value.
     */
    public final void initPlayerEnter() {
        mode = Mode.PLAYER_ENTER;
        enterMode(mode);
    }

    /**
     * Like initPlayerEnter this skips exit handlers, and it also clears riding and tags the
     * collision as rideable.
     */
    @Override
    public void initReadyForEnter() {
        isRidingFlag = false;
        collision.setTag("rideableVehicle");
        mode = Mode.READY_FOR_ENTER;
        enterMode(mode);
    }


    @Override
    public void initCollision() {
        // Demo builds use an AABB collision built from the skeleton and this entity. Other builds
        // use the skeleton-shaped CollisionSpine.
        if (Game.isDemoBuild) {
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        } else {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        }
    }

    /**
     * initSubmarineData must run first, because it creates the hull animation and sets
     * gunBoneName, both used below.
     */
    @Override
    public void initFromMap(EntityMapInfo entityMapInfo) {
        this.initSubmarineData();
        this.animation.setAnimation(swimAnim, false, -1);
        BitmapCacher.loadCommon();
        this.skeletonAnim = new SkeletonAnimation(this, BitmapCacher.submarineAtlas, true);
        this.skeletonAnim.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        // gunBone and playerInBone come from the hull. backBone and frontBone come from the
        // separate gun skeleton.
        this.gunBone = animation.spineSkeleton.skeleton.findBone(gunBoneName);
        this.backBone = skeletonAnim.spineSkeleton.skeleton.findBone("bone4");
        this.frontBone = skeletonAnim.spineSkeleton.skeleton.findBone("explosionBoneFireBone");
        this.playerInBone = animation.spineSkeleton.skeleton.findBone("playerIn");
        this.rootBone = this.animation.spineSkeleton.skeleton.getRootBone();
        this.gunRootBone = this.skeletonAnim.spineSkeleton.skeleton.getRootBone();
        this.updateGunAngleSync();
    }

    @Override
    public void onAction(AG2Action action) {
        switch (action) {
            case SHOOT:
                // Only the flag is set; it switches the gun to its shoot animation, and bullets
                // spawn in handleEvent on event 100. Other actions go to Player.
                this.isShooting = true;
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
                this.isShooting = false;
                break;
            default:
                super.onActionEnd(action);
                break;
        }
    }

    @Override
    public float getHalfHeight() {
        return this.collision.getBottom() - this.position.y;
    }


    public float targetVelX;

    /**
     * Velocity is a magnitude here; updatePosition applies moveDirection as the sign. A zero
     * target goes through Utility.approach at the same rate instead of lerp.
     */
    public float lerpVelX(float targetVelX) {
        if (targetVelX == 0) {
            return Utility.approach(this.velocity.x, velXLerpSpeed);
        }

        return Utility.lerp(this.velocity.x, targetVelX, velXLerpSpeed);
    }

    public void setSwimSpeedX() {
        this.targetVelX = swimSpeedHorizontal;
        // Blocked input keeps the target at zero even while a key is held. moveDirection is still
        // updated by the caller.
        if (isInputBlocked) {
            this.targetVelX = 0;
        }
    }

    public float targetVelY;

    public void setSwimSpeedY() {
        this.targetVelY = swimSpeedVertical;
        if (isInputBlocked) {
            this.targetVelY = 0;
        }
    }

    /**
     * Runs at the start of every movement step, so a target is non-zero only while its key is held
     * this tick.
     */
    public void resetSwimSpeed() {
        this.targetVelX = 0;
        this.targetVelY = 0;
    }

    /**
     * Vertical sign: -1 while up is held, 1 while down is held. Like moveDirection, it keeps its
     * last value when no key is pressed.
     */
    public float verticalDirection;
    /**
     * Fixed rate for vertical easing; it is not read from the CSV.
     */
    public float verticalLerpSpeed = 0.1f;

    public float lerpVelY(float targetVelY) {
        if (targetVelY == 0) {
            return Utility.approach(this.velocity.y, verticalLerpSpeed);
        }

        return Utility.lerp(this.velocity.y, targetVelY, verticalLerpSpeed);
    }


    public final boolean isEntering() {
        // takeHit ignores hits in these modes, and updateControls ignores the exit input.
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT ||  mode == Mode.READY_FOR_ENTER;
    }


    public final boolean isHurt() {
        return mode == Mode.HURT;
    }

    @Override
    public boolean isInvulnerable() {
        return false;
    }

    @Override
    public boolean isRiding() {
        return isRidingFlag;
    }

    @Override
    public void onFixedUpdate() {
        super.onFixedUpdate();
    }

    public int swimAnim, dieAnim;

    /**
     * Kind 51 loads the submarine2 art and spread offsets -7, 0 and 7. Any other kind loads
     * submarine3 and leaves shotOffsets unset; fireByType sends only kind 51 to fireSpreadShots.
     */
    public final void initSubmarineData() {

        if (this.entityKind == 51) {
            BitmapCacher.loadSubmarine2();
            this.animation = new SkeletonAnimation(this, BitmapCacher.submarine2Atlas);
            swimAnim = Constants.SUBMARINE_2.SWIM;
            dieAnim = Constants.SUBMARINE_2.DIE;
            hurtAnim = Constants.SUBMARINE_2.HURT;
            enterAnim = Constants.SUBMARINE_2.ENTER;
            readyAnim = Constants.SUBMARINE_2.READY;

            exitAnim = Constants.SUBMARINE_2.EXIT;
            turnAnim = Constants.SUBMARINE_2.TURN;
            diveAnim = Constants.SUBMARINE_2.DIVE;

            this.gunBoneName = "MGgun";
            this.shootBone = animation.spineSkeleton.skeleton.findBone("shootBone");
            this.rideBone = this.animation.spineSkeleton.skeleton.findBone("ride");

            // Each offset becomes one laser angle in fireSpreadShots.
            spreadShotCount = 7;
            shotOffsets = new int[]{-7, 0, 7};
        } else {
            BitmapCacher.loadSubmarine3();
            this.animation = new SkeletonAnimation(this, BitmapCacher.submarine3Atlas);
            swimAnim = Constants.SUBMARINE_3.SWIM;
            dieAnim = Constants.SUBMARINE_3.DIE;
            hurtAnim = Constants.SUBMARINE_3.HURT;
            enterAnim = Constants.SUBMARINE_3.ENTER;
            readyAnim = Constants.SUBMARINE_3.READY;

            exitAnim = Constants.SUBMARINE_3.EXIT;

            diveAnim = Constants.SUBMARINE_3.DIVE;
            turnAnim = Constants.SUBMARINE_3.TURN;

            this.gunBoneName = "MGgun";
            this.shootBone = animation.spineSkeleton.skeleton.findBone("shootBone");
            this.rideBone = this.animation.spineSkeleton.skeleton.findBone("ride");
        }
    }

    @Override
    public void updateLastPosition() {
        this.savedPosition.x = this.position.x;
        this.savedPosition.y = this.position.y;
    }

    /**
     * Each axis eases its speed and then moves by speed times direction times animationTime.
     * Example: velocity.x 3, moveDirection -1 and animationTime 1 move position.x by -3.
     */
    public void updatePosition() {
        this.velocity.x = lerpVelX(targetVelX);
        this.position.x += (velocity.x * this.moveDirection) * animationTime;

        this.velocity.y = lerpVelY(targetVelY);
        this.position.y += (velocity.y * this.verticalDirection) * animationTime;
    }

    @Override
    public void enableHurt() {

    }

    @Override
    public void destroyPlayer(Entity entity, int damage, boolean visible, boolean collectGarbage) {
        // The entity, damage and flags are not used. Unless immune or in god mode, the submarine
        // starts DESTRUCTING rather than dying at once.
        if (!isImmune && !godMode) {
            setMode(Mode.DESTRUCTING);
        }
    }

    @Override
    public boolean isDead() {
        // DESTRUCTING counts as dead, so takeHit ignores hits during the countdown.
        return this.mode == Mode.DIE || this.mode == Mode.DESTRUCTING;
    }

    @Override
    public boolean canRide() {
        return true;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    public Bone gunBone, backBone, shootBone, rideBone;
    public String gunBoneName;

    @Override
    public void onGunChanged(Gun gun) {

    }

    @Override
    public void drawEntity(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (this.hidden) {
            return;
        }
        // The hull is drawn first, then the gun skeleton over it while machineGunVisible is set.
        SpineSkeleton.draw(polygonSpriteBatch, this.animation.spineSkeleton.skeleton, cameraPoint);

        if (machineGunVisible) {
            SpineSkeleton.draw(polygonSpriteBatch, this.skeletonAnim.spineSkeleton.skeleton, cameraPoint);
        }

        // The tint is copied to both skeletons after they are drawn.
        if (bounds != null) {
            animation.spineSkeleton.skeleton.setColor(bounds);
        }
        if (bounds != null) {
            skeletonAnim.spineSkeleton.skeleton.setColor(bounds);
        }
    }

    public final void syncSkeletonPosition() {
        // Places the gun skeleton at the hull's gunBone world position, using the hull rotation.
        float worldX = gunBone.getWorldX();
        float worldY = gunBone.getWorldY();

        this.skeletonAnim.setPosition(worldX, worldY, rotation);
    }

    /**
     * Draws collision and animation debug info.
     */
    @Override
    public void drawBehind(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (Debug.debugMode) {
            DebugScreenDisplay.print("anim", PlatformService.getStringByHash(animation.currentAnimation));
            DebugScreenDisplay.print("collH", collision.getHeight());
            DebugScreenDisplay.print("pos: ", position);
            collision.paint(polygonSpriteBatch, cameraPoint);
        }

    }

    /**
     * Per-tick work happens in updatePhysics; this override does nothing.
     */
    @Override
    public void update() {}

    @Override
    public void deallocate() {}

    @Override
    public void takeHit(Entity entity, float damage, int hitType) {
        // Hits are dropped while immune, in god mode, during HURT, in DIE or DESTRUCTING, and in
        // any boarding mode.
        if (!isImmune && !godMode && !isImmune(entity) && !isHurt() && !isDead() && !isEntering() && !godMode) {
            // A hit that willDie finds fatal destroys the submarine outright. Any other hit takes
            // its damage, notifies the entity with 11 and enters HURT, which knocks it back.
            if (willDie(damage)) {
                destroyPlayer(entity, hitType, false, false);
            } else {
                applyDamage(damage);
                if (entity != null) {
                    entity.onChildAdded(11, this);
                }
                setMode(Mode.HURT);
            }
        } else if (entity != null && entity.isPlatform) {
            // A blocked hit from a platform entity still sends that platform 12.
            entity.onChildAdded(12, this);
        }
    }

    public final void updateMovement() {
        // Targets are cleared, then set from the keys held this tick, then integrated.
        this.resetSwimSpeed();
        this.updateInputDirection();
        this.updatePosition();
    }

    // Animation events: 5 flips, 100 fires the machine gun, 10 fires the special weapon,
    // 60 / 65 / 70 drive the destruction and exit sequence.
    @Override
    public void handleEvent(int eventID, float value, String object) {

        if (eventID == 5) {
            this.direction = -this.direction;
        } else if (eventID == 100) {

            // Bullet velocity comes from gunAngle, with its horizontal part mirrored by facing.
            // The spawn point is offset from gunBone by rideRadius at gunAngle plus
            // gunAngleOffset, and negating the offset moves the next shot to the other side.
            // Example: offset 6 at gunAngle 90 spawns at 96, then 84, then 96.
            float fromAngle = this.gunAngle;
            float velX = Utility.sin(fromAngle) * -this.direction;
            float velY = -Utility.cos(fromAngle);
            float bX = this.gunBone.getWorldX() - this.rideRadius * Utility.sin(this.gunAngleOffset + fromAngle);
            float bY = this.gunBone.getWorldY() - this.rideRadius * Utility.cos(this.gunAngleOffset + fromAngle);
            this.gunAngleOffset = -this.gunAngleOffset;

            // When facing 1, the sprite angle is mirrored to 180 minus the gun angle, matching the
            // flipped skeleton.
            float angle = this.direction == 1 ? (180 - fromAngle) : fromAngle;

            float damageMultiplier = this.damageBoostActive ? Player.damageBoostMultiplier : 1.0f;
            this.bulletData.set(bX, bY, velX, velY, 1.0f, 1.0f, angle, machineGunDamage * damageMultiplier, false, zOrder + 1.0f);
            PlayerTankMachineGunBullet.spawn(this.bulletData);
            ScoreManager.instance.addScore(typeId, null);
        } else if (eventID == 10) {
            fireByType();
        } else if (eventID == 60) {
            // 60 starts the explosion sequence and stops the destruct loop sound.
            this.dieExplosions.start();

            SoundManager.stopSound(365, swimSoundId);
        } else if (eventID == 65) {
            // Only while riding: the player is transferred out with isEjected set. Input is
            // cleared and re-enabled first, so held keys do not carry over.
            if (isRiding()) {

                SoundManager.stopSound(365, swimSoundId);

                ControllerManager.clearInput();
                ControllerManager.enableInput();

                Point exitPos = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                PlayerManager.TransferInfo newHero = ViewGameplay.playerManager.createTransferInfo();
                newHero.vehicle = this;
                newHero.vehicleKind = entityKind;
                newHero.isEjected = true;
                newHero.skipTransition = false;
                newHero.exitPosition = exitPos;
                ViewGameplay.playerManager.applyTransfer(this);
                // On this path the HUD is hidden after the transfer, and onLifecycleEnd is not
                // called.
                HUDManager.hideHud();
            }
        } else if (eventID == 70) {
            // 70 ends the sequence: the sound stops, explosions are stopped and cleared, and the
            // gun skeleton is no longer drawn.
            SoundManager.stopSound(365, swimSoundId);
            this.dieExplosions.stop();
            this.dieExplosions.clear();
            this.machineGunVisible = false;
        }
    }

    public final void updateMachineGunRotation() {
        // -999 means no aim input, and gunAngle is then left as it is. Up alone is 90 and down
        // alone is 270; with both held, down wins. With horizontal input, facing 1 makes right the
        // back side (180 or the back angles) and left the front (0 or the front angles); facing -1
        // swaps them. If right and left are both held, right wins.
        int angle = -999;

        if (isUpPressed && !isRightPressed && !isLeftPressed) {
            angle = 90;
        }

        if (isDownPressed && !isRightPressed && !isLeftPressed) {
            angle = 270;
        }

        if (direction == 1) {
            if (isRightPressed) {
                if (isUpPressed) {
                    angle = Player.getBackUpAngle();
                } else if (isDownPressed) {
                    angle = Player.getBackDownAngle();
                } else {
                    angle = 180;
                }
            } else if (isLeftPressed) {
                if (isUpPressed) {
                    angle = Player.getFrontUpAngle();
                } else if (isDownPressed) {
                    angle = Player.getFrontDownAngle();
                } else {
                    angle = 0;
                }
            }
        } else {
            if (isRightPressed) {
                if (isUpPressed) {
                    angle = Player.getFrontUpAngle();
                } else if (isDownPressed) {
                    angle = Player.getFrontDownAngle();
                } else {
                    angle = 0;
                }
            } else if (isLeftPressed) {
                if (isUpPressed) {
                    angle = Player.getBackUpAngle();
                } else if (isDownPressed) {
                    angle = Player.getBackDownAngle();
                } else {
                    angle = 180;
                }
            }
        }


        if (angle != -999) {
            // Moves one step of machineGunLerpSpeed, signed by Utility.angleDiff, then snaps to
            // the target once the gap left is no larger than a step. Without the snap it could
            // overshoot back and forth. Example: with a step of 4, a gap of 3 after a move is
            // closed at once.
            float diffPlayer = Utility.angleDiff(gunAngle, angle);
            float lerpSpeed = Utility.sign(diffPlayer) * machineGunLerpSpeed;
            gunAngle = Utility.rotateTowards(gunAngle, lerpSpeed);

            diffPlayer = Utility.angleDiff(gunAngle, angle);
            if (Math.abs(diffPlayer) <= Math.abs(lerpSpeed)) {
                gunAngle = angle;
            }
        }
    }

    public boolean machineGunVisible;

    public final void updateMachineGunAnim() {
        if (isShooting) {
            this.skeletonAnim.setAnimation(Constants.MACHINE_GUN.SHOOT, false, -1);
        } else {
            this.skeletonAnim.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        }

        updateMachineGunRotation();
    }

    public float targetBodyRot;

    /**
     * Horizontal input tilts +10 when moving the way the hull faces and -10 otherwise. Up then
     * overrides with -10 and down with 0. Example: facing 1, moving right with up held gives -10.
     */
    public final void updateBodyRotation() {
        targetBodyRot = 0.0f;

        if (isRightPressed || isLeftPressed) {
            if (direction == moveDirection) {
                targetBodyRot = 10;
            } else {
                targetBodyRot = -10;
            }
        }

        if (isUpPressed) {
            targetBodyRot = -10;
        } else if (isDownPressed) {
            targetBodyRot = 0;
        }
    }

    public void updateInputDirection() {
        // When opposite keys are both held, the later check wins: right over left, down over up.
        if (isLeftPressed) {
            this.moveDirection = -1;
            this.setSwimSpeedX();
        }
        if (isRightPressed) {
            this.moveDirection = 1;
            this.setSwimSpeedX();
        }

        if (isUpPressed) {
            this.verticalDirection = -1;
            this.setSwimSpeedY();
        }

        if (isDownPressed) {
            this.verticalDirection = 1;
            this.setSwimSpeedY();
        }
    }

    /**
     * Probes half of getCollisionWidth() plus velocity.x ahead in the given direction. Returns false only
     * when position.x was pushed back onto the polygon edge. Every other case returns true,
     * including solid polygons, which report a wall hit instead.
     */
    public boolean checkWallAhead(float direction) {

        // collHeight holds half the collision width with the sign of direction, so position.x plus
        // collHeight is the leading edge.
        float collHeight = getCollisionWidth() / 2;
        collHeight *= direction;

        // The probe looks one velocity step ahead horizontally and is offset by -velocity.y
        // vertically.
        float probeX = this.position.x + collHeight + this.velocity.x * (direction);
        float probeY = this.position.y - this.velocity.y;

        // Stored so the probe point can be read after the call.
        this.probeX = probeX;
        this.probeY = probeY;

        CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(probeX, probeY, CollisionPoly.TYPE_GROUND);
        if (poly == null || poly.isDisabled || poly.isPassThrough) {
            return true;
        }

        if (poly.isSolid) {
            int flag = poly.isFlipped ? 2 : 1;
            onWallHit(null, poly.polyType, flag);
            return true;
        } else if (poly.isOneWay) {
            return true;
        }


        // Example: width 40, direction 1, position.x 100 and edge x 110. The leading edge at 120
        // is past 110, so position.x becomes 90. With direction -1, position.x 100 and x 90, the
        // edge at 80 is past 90, so position.x becomes 110.
        float x = Utility.clamp(poly.getY(poly.startIndex), position.x);
        if ((position.x + collHeight) * direction > x * direction) {
            position.x = x - collHeight;
            if (poly.isSlope) {
                int flag = 1;
                if (poly.isFlipped) {
                    flag = 2;
                }

                onWallHit(null, poly.polyType, flag);
            }
            return false;
        }
        return true;
    }


    public float probeX, probeY;

    public void updateWallCollision() {
        // Velocity is reset after a push-back, or for one tick when stopRequested is set. The
        // request is cleared every tick, so it never carries over.
        this.onGround = checkWallAhead(this.moveDirection);

        if (!this.onGround || stopRequested) {
            this.resetVelocity();

        }

        stopRequested = false;
    }

    /**
     * Velocity components are multiplied by direction. The sprite angle is the given angle when
     * facing -1 and the angle minus 180 when facing 1. Example: facing 1 with offsets -7, 0 and 7
     * gives sprite angles -187, -180 and -173. Damage is missileDamage, times the boost multiplier
     * when it is active, stored as both initial and current damage.
     */
    public final void fireLaser(int angle) {
        float bX, bY, velX, velY;

        bX = shootBone.getWorldX();
        bY = shootBone.getWorldY();

        velX = Utility.sin(angle);
        velY = -Utility.cos(angle);

        int bulletAngle = direction == -1 ? angle : angle - 180;

        bulletData.initialDamage = bulletData.damage = missileDamage * (damageBoostActive ? Player.damageBoostMultiplier : 1.0f);
        bulletData.set(bX, bY, velX * this.direction, velY * this.direction, getScaleX(), getScaleY(), bulletAngle, bulletData.damage, false, zOrder + 1.0f);
        LaserBullet.spawn(bulletData);
        ScoreManager.instance.addScore(typeId, null);

    }

    /**
     * A single bullet along the facing: angle 0 for direction -1 and 180 otherwise, with the same
     * damage rule as fireLaser.
     */
    public final void fireRoundingBullet() {
        float bX, bY, velX, velY;

        bX = shootBone.getWorldX();
        bY = shootBone.getWorldY();
        float angle = direction == -1 ? 0 : 180;
        velX = -Utility.sin(angle);
        velY = Utility.cos(angle);

        bulletData.initialDamage = bulletData.damage = missileDamage * (damageBoostActive ? Player.damageBoostMultiplier : 1.0f);
        bulletData.set(bX, bY, velX, velY, getScaleX(), getScaleY(), angle, bulletData.damage, false, zOrder + 1.0f);
        RoundingBullet.spawn(bulletData);
        ScoreManager.instance.addScore(typeId, null);
    }

    /**
     * On event 10, kind 51 fires the laser spread and kind 52 a rounding bullet. Any other kind
     * fires nothing.
     */
    public final void fireByType() {

        switch (this.entityKind) {
            case 51:
                fireSpreadShots();
                break;
            case 52:
                fireRoundingBullet();
                break;
            default:
                break;
        }
    }

    /**
     * Jump with down held is the exit request in updateControls, so that case is left out here.
     * Any non-zero ammoCount passes.
     */
    public final boolean canEject() {
        return isJumpPressed && !isDownPressed && ammoCount != 0;
    }

    public final void updateSwim() {
        // isDirty drops vertical velocity, and a failed wall probe drops horizontal velocity,
        // before movement is worked out again.
        if (this.isDirty) {
            this.velocity.y = 0;
        }
        if (!this.onGround) {
            this.velocity.x = 0;
        }
        this.updateMovement();
        // speedScale eases toward 0.1 on every swim tick.
        this.speedScale = Utility.lerp(this.speedScale, 0.1f, 0.1f);
        this.updateMachineGunAnim();
        this.updateBodyRotation();

        // Holding eject input starts the dive animation. onEventId repeats it while canEject stays
        // true.
        if (canEject()) {
            this.animation.setAnimation(diveAnim, false, 1);
        }
    }


    /**
     * Same movement, aiming and tilt steps as updateSwim, but without the dive check.
     */
    public final void updateHurt() {
        if (isDirty) {
            this.velocity.y = 0;
        }
        if (!this.onGround) {
            this.velocity.x = 0;
        }
        this.updateMovement();
        this.speedScale = Utility.lerp(this.speedScale, 0.1f, 0.1f);
        this.updateMachineGunAnim();
        this.updateBodyRotation();
    }

    public void updateState() {

        // PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER and DESTRUCTING have empty handlers;
        // animation events and timers move those modes on.
        switch (mode) {
            case SWIM:
                updateSwim();
                break;
            case DIE:
                updateDie2();
                break;
            case HURT:
                updateHurt();
                break;
            case PLAYER_EXIT:
                updatePlayerExit();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                break;
            case PLAYER_ENTER:
                updatePlayerEnter();
                break;
            case DESTRUCTING:
                updateDestructing();
                break;
            default:
                break;
        }
    }

    @Override
    public void updatePhysics() {
        // rootBone and gunRootBone are set together in initFromMap, so one null check covers both.
        // Both skeleton roots take the entity scale.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());

            gunRootBone.setScaleX(getScaleX());
            gunRootBone.setScaleY(getScaleY());
        }

        this.updateStatus();
        updateTimer();
        // The wall probe runs before updateState, so updateSwim and updateHurt read this tick's
        // onGround.
        updateWallCollision();
        if (isRiding()) {
            updateRideInput();
        }
        updateState();
        updateControls();

        // updateState and updateControls set gunAngle and targetBodyRot before the gun is placed,
        // the skeletons flipped and the body angle applied. The skeletons and collision update
        // after that.
        syncSkeletonPosition();
        animation.spineSkeleton.skeleton.setFlipX(direction == 1);
        skeletonAnim.spineSkeleton.skeleton.setFlipX(direction == 1);
        updateBodyAngle();
        updateLastPosition();
        animation.update();
        skeletonAnim.spineSkeleton.update();

        collision.update();

        updateEffects();
        updateMovementState();
        updateTimers();
        updateCollisions();

        if (dieExplosions != null) {
            dieExplosions.update();
        }

        groundOffset = getFloorDistanceBelow();
    }

    public final void updateControls() {
        // Downward input outside the enter/exit states either starts the exit, when requested, or
        // shows the exit prompt. Otherwise, while riding and alive, the prompt is hidden.
        if (isDownPressed && !isEntering()) {
            if (isJumpPressed) {
                setMode(Mode.PLAYER_EXIT);
            } else {
                ControllerManager.showExitPrompt();
            }
        } else if (isRiding() && !isDead()) {
            ControllerManager.hideExitPrompt();
        }
    }

    @Override
    public void updateEffects() {
        // When tintTimer finishes, the tint toggles: FOREST goes back to white, and anything else
        // becomes Enemy.hurtTint. When exitTimer finishes, the submarine dies.
        if (tintTimer.isFinished(animationTime)) {
            if (this.bounds.equals(Color.FOREST)) {
                this.bounds.set(1.0f, 1.0f, 1.0f, 1.0f);
            } else {
                this.bounds.set(Enemy.hurtTint);
            }
        }
        if (exitTimer.isFinished(animationTime)) {
            setMode(Mode.DIE);
        }

        // This is an exact float comparison, so it fires only on the tick when getTime equals
        // maxTimeToGetOut * 60 - 120, for example 180 when the value is 5. A new 0.13 tint timer
        // then replaces the old one.
        if (exitTimer.getTime() == maxTimeToGetOut * 60 - 120) {
            tintTimer = new Timer(0.13f);
            tintTimer.start();
        }

        updateOutOfBounds();
        updateFlashing();
        updateBlinkEffects();
        updateIdleSound();
    }

    @Override
    public void updateCamera() {

        // Takes the camera only while it is following an object of typeId 100.
        if (CameraController.getFocusObject().typeId == 100) {
            CameraController.follow(this);
        }
    }

    /**
     * The two hull kinds that initSubmarineData and fireByType tell apart.
     */
    public static boolean isSubmarineType(int entityKind) {
        return entityKind == 51 || entityKind == 52;
    }

    public Bone frontBone;
    public float gunAngle;
    public SkeletonAnimation skeletonAnim;

    public void updateBodyAngle() {
        // The hull rotation eases toward targetBodyRot by bodyRotLerpSpeed, while the gun
        // skeleton's frontBone takes gunAngle directly.
        rotation = Utility.lerp(rotation, targetBodyRot, bodyRotLerpSpeed);
        frontBone.setRotation(gunAngle);
    }

    public int turnAnim, diveAnim, exitAnim;

    @Override
    public void onEventId(int eventID) {

        // The id is checked against this hull's animation ids in order, and the first match wins.
        // dieAnim runs the DIE exit handler and removes the entity.
        if (eventID == dieAnim) {
            exitMode(Mode.DIE);
            setRemoved(true);
        } else if (eventID == diveAnim) {
            // A dive repeats while eject input holds; otherwise swimming resumes.
            if (canEject())
                animation.setAnimation(diveAnim, true, 1);
             else
                animation.setAnimation(swimAnim, false, -1);
        } else if (eventID == enterAnim) {
            // After entering, the hull plays its turn animation first if it does not face
            // startDirection, and turnAnim then leads to SWIM.
            if (direction != startDirection)
                animation.setAnimation(turnAnim, true, 1);
             else
                setMode(Mode.SWIM);

        } else if (eventID == turnAnim) {
            setMode(Mode.SWIM);
        } else if (eventID == hurtAnim) {
            setMode(Mode.SWIM);
        } else if (eventID == exitAnim) {
           if(health > 0){
                setMode(Mode.READY_FOR_ENTER);
            }else{
                // The exit timer is reset before entering DIE, as startDie also does.
                exitTimer.reset();
                setMode(Mode.DIE);
            }

        }
    }

    // 9992 is a switch, 100 is the player.
    @Override
    public boolean onCollision(GameObject gameObject) {
        int typeId = gameObject.typeId;
        if (typeId == Switch_v2.SWITCH_TYPE) {
            onSwitchTouched(gameObject);
        } else if (typeId == 100 && this.mode == Mode.READY_FOR_ENTER) {
            // A player touching a submarine that is ready for boarding becomes its rider. This
            // happens only if the exit timer check passes and the player is not already riding.
            // The ride prompt shows while it is touched.
            Player player = (Player) gameObject;
            if (player.canBeRidden() && !isGettingOut() && !player.isRiding()) {
                player.rideToEnter = this;
                ControllerManager.showRidePrompt();
            }
        } else {
            // Every other object goes to updateCollisionsWith. The method returns false in every
            // case.
            updateCollisionsWith(gameObject);
        }
        return false;
    }

    @Override
    public void onSwitchTouched(GameObject gameObject) {
        // The switch gets TOUCHED only when canBeRidden allows it.
        if (canBeRidden()) {
            ((Switch_v2) gameObject).onChildAdded(Switch_v2.TOUCHED, this);
        }
    }

    @Override
    public void releaseControl() {
        // Hands the input controller back and refreshes the gameplay view's player.
        ControllerManager.enableController(inputController);
        ViewGameplay.getInstance().refreshPlayer();
    }

    @Override
    public boolean isShooting() {
        return isShooting;
    }

    @Override
    public void onHitIgnored(Entity entity) {
        // Unlike takeHit, this sends 12 to the platform's parent, not to the platform itself.
        if (entity != null && entity.isPlatform) {
            entity.parent.onChildAdded(12, this);
        }
    }

    public int spreadShotCount;
    public int[] shotOffsets;

    public final void fireSpreadShots() {
        // Fires one laser per entry in shotOffsets, in order: three shots for kind 51.
        for (int i : shotOffsets) {
            fireLaser(i);
        }
    }
}
