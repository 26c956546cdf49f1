/*
 * Runs a helicopter ride, flown by a player or by AI, as a state machine over the Mode enum. Each
 * frame, update() reads input and probes the polygon map for walls, floor and ceiling. It then
 * runs the updater for the current mode, moves the separate machine-gun skeleton onto the body,
 * rotates and animates both skeletons, and ticks timers and effects. Mode changes go through
 * changeMode, which calls the old mode's exit hook and then the new mode's enter hook; finished
 * animations and Spine events also drive that machine and spawn machine-gun bullets. Tuning values
 * are parsed from a CSV into static fields that every instance shares, and getting in and out
 * hands the rider over through PlayerManager's TransferInfo.
 */
package com.taltavik.newgameproject.player.rides;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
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
import com.taltavik.gamemanager.collisions.CollisionSpine;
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
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class PlayerAircraft extends Player {
    /**
     * Tuning values shared by every instance. They stay zero until loadConfig parses the CSV, and
     * clearStaticValues sets them back to zero, so the constructor builds its timers and health
     * from them only after loadConfig has run.
     */
    public static float machineGunOffset = 0.0f;
    public static float bodyRotLerpSpeed = 0.0f;
    public static float machineGunLerpSpeed = 0.0f;
    public static float originalVelXLerpSpeed = 0.0f;
    public static float machineGunDamage = 0.0f;
    public static float missileDamage = 0.0f;
    public static float flySpeedHorizontal = 0.0f;
    public static float flySpeedVertical = 0.0f;
    public static float maxHPAircraft = 0.0f;
    public static int maxAmmoAircraft = 0;
    public static float maxTimeToGetOut = 0.0f;
    public static float maxTimeToTint = 0.0f;

    /**
     * Facing the aircraft should have once its enter animation ends. onAnimationComplete compares
     * facing with it and plays the recover animation first when they differ.
     */
    public int spawnDirection;
    public enum Mode {
        FLY, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING, RESPAWN;
    }
    /**
     * Distance between the gun skeleton's bone4 and its root bone, measured once in the
     * constructor. handleEvent moves each machine-gun bullet's spawn point back from the gun bone
     * by this length.
     */
    public float bodyDistance;
    public Mode mode;
    public Bone fireBone;
    /**
     * Angle added to gunAngle when placing a bullet; its sign flips after every shot. For example,
     * an offset of 5 places shots along gunAngle + 5, then gunAngle - 5, and so on.
     */
    public float currentGunOffset;

    public float verticalLerpSpeed = 0.1f;
    /**
     * Only the sign matters here, -1 for up and 1 for down. applyVelocity multiplies the unsigned
     * vertical speed by it, the same way moveDirection carries the horizontal direction.
     */
    public float verticalDirection;
    /**
     * Speeds the velocities ease towards this frame. resetVelocity zeroes them every frame, and
     * updateDirection raises them only while a direction is held.
     */
    public float targetVelX;
    public float targetVelY;
    public float targetTilt;
    public boolean disposed = false;
    public boolean showGunSkeleton;
    public Bone bodyBone; //reference to bone4 for calculating the gun offset
    public Bone machineGunBone;
    public SkeletonAnimation machineGunAnimation;
    public float gunAngle; //variable to set the angle of the fireBone

    public Timer tintTimer; //for the tint blink effect while destructing
    public Timer getOutTimer; //time the destructing aircraft takes before it dies
    public Timer missileTimer; //After this time the missile can be fired again
    /**
     * Set by updateEffects when missileTimer fires and cleared on each launch, so missileTimer's
     * length acts as the missile cooldown.
     */
    public boolean missileReady;
    public ConfigrationAttributes config; //to load the values from the config file
    public float respawnMoveSpeed;
    public String machineGunBoneName;
    /**
     * speedScale from before READY_FOR_ENTER slowed the aircraft to 0.05. onReadyForEnterExit puts
     * it back, so those two hooks must stay paired.
     */
    public float savedSpeedScale;
    public Bone missileBone; //bone the missile is fired from
    public boolean isTrapped; //set from the map to keep the player inside the vehicle

    public boolean isAiControlled;
    /**
     * True while something drives the aircraft: it is set on entering, or from the start for AI.
     * isRiding reports it.
     */
    public boolean controlled;
    public boolean isShootPressed;
    /**
     * Result of the forward probe in checkGroundAhead. When it is false, updateFly zeroes
     * horizontal velocity before moving.
     */
    public boolean canMove;
    public Color tintColor;
    /**
     * Handle of the looping sound started on entering DESTRUCTING; handleEvent passes it back to
     * stop that playback.
     */
    public long soundId;
    public Bone rideBone;
    /**
     * Copied from the static originalVelXLerpSpeed after loadConfig, so later changes to the
     * static do not alter an existing aircraft's horizontal easing.
     */
    public final float velXLerpSpeed;

    /**
     * Animation ids filled by initAnimations. onAnimationComplete compares each finished track
     * with them to decide the next mode.
     */
    public int flyAnimId, recoverAnimId, dieAnimId, hurtAnimId, enterAnimId, readyAnimId, exitAnimId;
    public VFXData bulletImpactVfx;

    /**
     * The order of steps matters. loadConfig must fill the statics before the tint and get-out
     * timers, health, damage and velXLerpSpeed are built from them. bodyBone, gunRootBone and
     * machineGunAnimation must already be resolved by the time the gun transform and bodyDistance
     * are computed. An AI aircraft starts out controlled.
     */
    public PlayerAircraft(int id, int direction, BulletData data, boolean isAiControlled) {
        super(id, data, null);
        init();
        loadConfig();
        Bullet.startLoading();

        tintTimer = new Timer(maxTimeToTint);
        getOutTimer = new Timer(maxTimeToGetOut);
        tintColor = new Color(Color.WHITE);
        tintColor.set(1, 1, 1, 1);
        blinkTimer = new Timer(0.032f);
        velXLerpSpeed = originalVelXLerpSpeed;
        maxHealth = health = maxHPAircraft;
        this.spawnDirection = direction;
        damage = machineGunDamage;
        applyConfig(config);
        gameOverTimer = new Timer(1);
        if (isAiControlled) {
            this.isAiControlled = true;
            controlled = true;
        }
        machineGunAnimation.setTransform(position.x, position.y, rotation);
        bodyDistance = Utility.distance(bodyBone.getWorldX(), bodyBone.getWorldY(), gunRootBone.getWorldX(), gunRootBone.getWorldY());
        currentGunOffset = machineGunOffset;
        Bullet.finishLoading();
    }

    /**
     * Builds a player-flown aircraft, with AI control off.
     */
    public PlayerAircraft(int id, int direction, BulletData data) {
        this(id, direction, data, false);
    }

    public static void initStatic() {

    }

    /**
     * Sets every static tuning value back to zero. A new instance gets them again through the
     * loadConfig call in its constructor.
     */
    public static void clearStaticValues() {
        PlayerAircraft.machineGunOffset = 0.0f;
        PlayerAircraft.bodyRotLerpSpeed = 0f;
        PlayerAircraft.machineGunLerpSpeed = 0f;
        PlayerAircraft.originalVelXLerpSpeed = 0f;
        PlayerAircraft.machineGunDamage = 0f;
        PlayerAircraft.missileDamage = 0f;
        PlayerAircraft.flySpeedHorizontal = 0f;
        PlayerAircraft.flySpeedVertical = 0f;
        PlayerAircraft.maxHPAircraft = 0f;
        PlayerAircraft.maxAmmoAircraft = 0;
        PlayerAircraft.maxTimeToGetOut = 0f;
        PlayerAircraft.maxTimeToTint = 0f;
    }

    @Override
    public void deallocate() {

    }

    /**
     * The disposed flag makes a nested call return at once. Timers and config are disposed, the
     * gun animation is deallocated and bone references are dropped before Player's release runs.
     */
    @Override
    public void release() {
        if (disposed) return;
        disposed = true;
        mode = null;

        if (tintTimer != null) tintTimer.dispose();
        tintTimer = null;
        if (getOutTimer != null) getOutTimer.dispose();
        getOutTimer = null;
        if (missileTimer != null) missileTimer.dispose();
        missileTimer = null;

        if (machineGunAnimation != null) machineGunAnimation.deallocate();
        machineGunAnimation = null;
        machineGunBone = null;
        bodyBone = null;
        fireBone = null;
        missileBone = null;

        if (config != null) config.dispose();
        config = null;

        rideBone = null;
        super.release();
        disposed = false;
    }

    @Override
    public void onGunChanged(Gun gun) {

    }

    /**
     * An AI aircraft waits on gameOverTimer, which handleDeath starts when no lives remain; once
     * it fires, the game switches to the restart screen and the timer is deactivated. A player
     * aircraft instead falls under gravity at normal speed scale until its die animation
     * completes.
     */
    public final void updateDie() {
        if (isAiControlled) {
            if (gameOverTimer.update(animationTime)) {
                ViewGameplay.switchScreen(ViewGameplay.restartScreen);
                gameOverTimer.deactivate();
            }
        } else {
            speedScale = 1;
            applyGravity(animationTime);
        }
    }

    public final void updateDestructing() {

    }

    /**
     * Hurt keeps movement and aiming but skips the gun animation, tilt and missile. The mode ends
     * when the hurt animation completes.
     */
    public final void updateHurt() {
        updateMovement();
        updateGunRotation();
    }

    public final void updateFly() {
        // isDirty cancels vertical speed, and a blocked path found by checkGroundAhead cancels
        // horizontal speed, before the movement step.
        if (isDirty) velocity.y = 0;
        if (!canMove) velocity.x = 0;
        updateMovement();
        updateGunAnimation();
        updateTilt();
        // The missile needs jump without down, because down plus jump is the exit command in
        // handleExitInput. A launch clears missileReady and starts the cooldown.
        if (!isDownPressed && isJumpPressed && missileReady) {
            tryFireMissile();
            missileReady = false;
            missileTimer.activate();
        }
    }

    public final void updatePlayerExit() {

    }

    /**
     * Parked, waiting for a rider; it falls under gravity except during cinematics.
     */
    public final void updateReadyForEnter() {
        if (LevelInfo.isCinematic()) return;
        applyGravity(animationTime);
    }

    /**
     * A respawned aircraft flies in from the left at respawnMoveSpeed and can already shoot. It
     * switches to FLY once its left edge passes the camera's left edge.
     */
    public final void updateRespawn() {
        updateGunAnimation();
        if (isJumpPressed && missileReady) {
            tryFireMissile();
            missileReady = false;
            missileTimer.activate();
        }
        // Example: with width 200 and the camera's left at 0, onRespawnEnter puts position.x at
        // -200. xPos therefore starts at -300, and FLY begins once position.x is past 100.
        float xPos = position.x - animation.getWidth() / 2;
        position.x += respawnMoveSpeed * animationTime;
        if (xPos > CameraController.getLeft()) changeMode(Mode.FLY);
    }

    /**
     * Aims the gun, then picks the looping fire or idle animation from the shoot button. The fire
     * animation's events spawn the bullets in handleEvent.
     */
    public final void updateGunAnimation() {
        updateGunRotation();
        if (isShootPressed) {
            machineGunAnimation.setAnimation(Constants.MACHINE_GUN.FIRE, false, -1);
        } else {
            machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        }

        if (isShootPressed) {
            machineGunAnimation.setAnimation(Constants.MACHINE_GUN.FIRE, false, -1);
        } else {
            machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        }
    }

    @Override
    public void updateEffects() {
        if (tintTimer.update(animationTime)) {
            // Each time tintTimer fires, a tint equal to Color.FOREST is reset to (1,1,1,1), and any other
            // tint becomes Enemy.hurtTint.
            if (tintColor.equals(Color.FOREST)) {
                tintColor.set(1, 1, 1, 1);
            } else {
                tintColor.set(Enemy.hurtTint);
            }
        }
        // DESTRUCTING ends here: the get-out timer activated on entering that mode switches to DIE
        // when it fires.
        if (getOutTimer.update(animationTime)) changeMode(Mode.DIE);
        // With maxTimeToGetOut 5, the target count is 5 * 60 - 120 = 180. At that count, a newly
        // created and activated 0.13 timer replaces the tint timer.
        if (getOutTimer.getCount() == maxTimeToGetOut * 60.0f - 120.0f) {
            tintTimer = new Timer(0.13f);
            tintTimer.activate();
        }
        // Missile cooldown: the aircraft may fire again once missileTimer fires.
        if (missileTimer.update(animationTime)) missileReady = true;
        updateHurtBlink();
        updatePowerUps();
        updateImmunity();
        updateAbility();
    }

    /**
     * Calls the updater for the current mode. PLAYER_ENTER calls onPlayerEnter every frame, which
     * holds the gun at 180, keeps the missile ready and keeps its cooldown off while the enter
     * animation plays.
     */
    public void updateState() {
        switch (mode) {
            case FLY:
                updateFly();
                break;
            case DIE:
                updateDie();
                break;
            case PLAYER_EXIT:
                updatePlayerExit();
                break;
            case READY_FOR_ENTER:
                updateReadyForEnter();
                break;
            case PLAYER_ENTER:
                onPlayerEnter();
                break;
            case HURT:
                updateHurt();
                break;
            case DESTRUCTING:
                updateDestructing();
                break;
            case RESPAWN:
                updateRespawn();
                break;
        }
    }

    @Override
    public boolean onCollision(GameObject collider) {
        // A collider with typeId 100 is cast to Player. During READY_FOR_ENTER, it is offered this
        // aircraft through rideToEnter and the ride prompt if it can ride, is not controlled and
        // no get-out countdown is running. The method always returns false.
        int typeId = collider.typeId;
        if (typeId == Switch_v2.SWITCH_TYPE) {
            onSwitchCollide(collider);
        } else if (typeId == 100 && mode == Mode.READY_FOR_ENTER) {
            Player player = (Player) collider;
            if (player.canRide() && !isGettingOut() && !player.isControlled()) {
                player.rideToEnter = this;
                ControllerManager.showRidePrompt();
            }
        } else {
            handleDefaultCollision(collider);
        }
        return false;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        boolean isValid = false;
        if (CameraController.isPanning()) {
            if (boundLeft < rect.right && boundRight > rect.left
                    && boundTop < rect.bottom && boundBottom > rect.top) {
                isValid = true;
            }
        } else {

            if (isControlled() || ((boundLeft < rect.right && boundRight > rect.left
                    && boundTop < rect.bottom && boundBottom > rect.top))) {
                isValid = true;
            }
        }
        return isValid;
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

    /**
     * Each transition calls the old mode's exit hook, then the new mode's enter hook. this.mode
     * must be non-null here, since a switch on a null enum throws NullPointerException;
     * startPlayerEnter and initReadyForEnter set the first mode directly and call only the enter
     * hook.
     */
    public void changeMode(Mode mode) {
        onExitMode(this.mode);
        this.mode = mode;
        onEnterMode(this.mode);
    }

    public void onEnterMode(Mode mode) {
        switch (mode) {
            case FLY:
                onFlyEnter();
                break;
            case DIE:
                onDieEnter();
                break;
            case PLAYER_EXIT:
                onPlayerExitEnter();
                break;
            case READY_FOR_ENTER:
                onReadyForEnterEnter();
                break;
            case PLAYER_ENTER:
                onPlayerEnterEnter();
                break;
            case HURT:
                onHurtEnter();
                break;
            case DESTRUCTING:
                onDestructingEnter();
                break;
            case RESPAWN:
                onRespawnEnter();
                break;
        }
    }

    public void onExitMode(Mode mode) {
        switch (mode) {
            case FLY:
                onFlyExit();
                break;
            case DIE:
                onDieExit();
                break;
            case PLAYER_EXIT:
                onPlayerExitExit();
                break;
            case READY_FOR_ENTER:
                onReadyForEnterExit();
                break;
            case PLAYER_ENTER:
                onPlayerEnterExit();
                break;
            case HURT:
                onHurtExit();
                break;
            case DESTRUCTING:
                onDestructingExit();
                break;
            case RESPAWN:
                onRespawnExit();
                break;
        }
    }

    public final void onPlayerEnter() {
        gunAngle = 180.0f;
        missileReady = true;
        missileTimer.deactivate();
    }

    /**
     * FLY loops the fly animation and shows the gun skeleton again, which handleEvent may have
     * hidden.
     */
    public final void onFlyEnter() {
        animation.setAnimation(flyAnimId, false, -1);
        showGunSkeleton = true;
    }

    /**
     * The hurt animation plays once, and its completion returns the aircraft to FLY through
     * onAnimationComplete.
     */
    public final void onHurtEnter() {
        animation.setAnimation(hurtAnimId, false, 1);
        onHurtStart();
        startHurtBlink();
    }

    /**
     * Clears the tint and stops both the tint and get-out timers started by DESTRUCTING. An AI
     * aircraft goes straight to handleDeath, while a player aircraft waits for its die animation.
     */
    public final void onDieEnter() {
        health = 0;
        tintColor.set(1, 1, 1, 1);
        tintTimer.deactivate();
        getOutTimer.deactivate();

        machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        animation.setAnimation(dieAnimId, false, 1);
        if (isAiControlled) handleDeath();
    }

    /**
     * Health drops to zero and the input listener is removed, so the rider can no longer steer. A
     * destruct effect is attached at the playerIn bone, the hurt tint and blink start, the get-out
     * countdown that later forces DIE begins, and a looping sound starts.
     */
    public final void onDestructingEnter() {
        health = 0;
        ControllerManager.removeListener(inputController);
        attachedEffect = VFX.create(VFX.DESTRUCT_EFFECT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0.0f, 2.0f, false, 1.0f, 1.0f, 1.0f, 1.0f,
                playerInBone, this, false, false);
        Color color = this.tintColor;
        if (color != null) color.set(Enemy.hurtTint);
        tintTimer.activate();
        getOutTimer.activate();
        soundId = SoundManager.playSound(365, true);
    }

    /**
     * Places the aircraft one body width left of the camera's left edge at the camera's vertical
     * centre, at full health and with immunity, so updateRespawn can fly it into view.
     */
    public final void onRespawnEnter() {
        position.x = CameraController.getLeft() - animation.getWidth();
        position.y = CameraController.getCenterY();
        health = maxHealth;
        showGunSkeleton = true;
        startImmunity(99);
        animation.setAnimation(flyAnimId, false, -1);
    }

    /**
     * Marks the aircraft as controlled and removes any ready effect. The enter animation is set to
     * play once and is advanced right away.
     */
    public final void onPlayerEnterEnter() {
        ControllerManager.resetButtons();
        controlled = true;
        releaseEntity();
        animation.setAnimation(enterAnimId, false, 1);
        animation.update();
    }

    @Override
    public void showHud() {
        // An AI aircraft shows the HUD with its ability disabled.
        super.showHud();
        if (isAiControlled) HUDManager.setAbilityEnabled(entityKind, false);
    }

    public final void onPlayerExitEnter() {
        animation.setAnimation(exitAnimId, false, 1);
        machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
    }

    /**
     * The ready effect is attached only when no get-out countdown runs. Animation slows to 0.05,
     * and the previous scale is saved for onReadyForEnterExit.
     */
    public final void onReadyForEnterEnter() {
        if (!isGettingOut()) {
            attachedEffect = VFX.create(VFX.READY_EFFECT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0.0f, 2.0f, false, 1.0f, 1.0f, 1.0f, 1.0f,
                    playerInBone, this, false, false);
        }
        animation.setAnimation(readyAnimId, false, -1);
        savedSpeedScale = speedScale;
        speedScale = 0.05f;
    }

    public final void onHurtExit() {

    }

    @Override
    public void initCollision() {
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
    }

    /**
     * Removes the ready effect and restores the saved speed scale.
     */
    public final void onReadyForEnterExit() {
        releaseEntity();
        speedScale = savedSpeedScale;
    }

    public final void onDieExit() {

    }

    /**
     * Runs when PLAYER_EXIT is left, which happens once the exit animation completes. The rider is
     * handed back at the ride bone, or with no exit point if that bone is missing, marked as not
     * ejected, and the aircraft then deactivates.
     */
    public final void onPlayerExitExit() {
        ControllerManager.resetButtons();
        ControllerManager.showPlayerControls();
        controlled = false;
        PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
        if (rideBone != null) {
            transferInfo.exitPosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        } else {
            transferInfo.exitPosition = null;
        }

        transferInfo.vehicle = this;
        transferInfo.vehicleKind = entityKind;
        transferInfo.isEjected = false;
        transferInfo.skipTransition = false;
        HUDManager.hideHud();
        ViewGameplay.playerManager.transfer(this);
        deactivate();
    }

    public final void onPlayerEnterExit() {
        HUDManager.onAbilityChanged(entityKind);

    }

    public final void onFlyExit() {

    }

    /**
     * Removes the destruct effect attached on entering DESTRUCTING.
     */
    public final void onDestructingExit() {
        releaseEntity();
    }

    /**
     * Leaving RESPAWN starts a hurt blink.
     */
    public final void onRespawnExit() {
        startHurtBlink();
    }

    @Override
    public boolean isShooting() {
        return isShootPressed;
    }

    /**
     * The gun skeleton follows the body's gun bone each frame and takes the body's rotation.
     */
    public final void updateGunPosition() {
        float gunX = machineGunBone.getWorldX();
        float gunY = machineGunBone.getWorldY();
        machineGunAnimation.setTransform(gunX, gunY, rotation);
    }

    public void checkGroundAhead() {
        // canMove comes from the forward probe. The probe behind has its result discarded but
        // still pushes position back from a wall and applies side damage. stopRequested is used up
        // once per frame.
        canMove = isPathClear(moveDirection);
        if (!canMove || stopRequested) stopHorizontal();
        stopRequested = false;
        isPathClear(-moveDirection);
    }

    @Override
    public void setAnimationTime(float velocityX) {
        // Animation speed ignores velocity and always uses Player.defaultSpeedMultiplier.
        super.setAnimationTime(Player.defaultSpeedMultiplier);
    }

    public boolean isPathClear(float direction) {
        // Probes at the leading edge plus this frame's speed. It tries the body's centre line
        // first, then 0.55 of the half height above and below; with height 100 that is 27.5 units
        // either way.
        float x = position.x + (collision.getWidth() / 2) * direction + velocity.x * direction;
        float y = position.y;
        CollisionPoly collider = PolygonMap.getInstance().findPolyOfType(x, y, CollisionPoly.collisionMask);

        if (collider == null)
            collider = PolygonMap.getInstance().findPolyOfType(x, y - (collision.getHeight() / 2) * 0.55f, CollisionPoly.collisionMask);

        if (collider == null)
            collider = PolygonMap.getInstance().findPolyOfType(x, y + (collision.getHeight() / 2) * 0.55f, CollisionPoly.collisionMask);

        if (collider != null) {
            // Pass-through polygons never block. Deadly or damaging ones do not block either,
            // though damaging ones hurt first.
            if (collider.isOneWay || collider.isTrigger || collider.isNonBlocking) return true;
            if (collider.isDeadly || collider.isDamaging) {
                if (collider.isDamaging) takeHit(null, collider.damage, collider.isFireDamage ? 2 : 1);
                return true;
            }
            // Snaps to the nearest wall crossing at the polygon's last hit height when the leading
            // edge has gone past it. For example, moving right with x 100, width 60 and newX 125,
            // the edge 130 exceeds 125, so x becomes 95. Multiplying by direction mirrors the test
            // when moving left.
            float newX = Utility.findNearest(collider.getXIntersections(collider.lastHitY), position.x);
            if (((position.x + (collision.getWidth() / 2) * direction) * direction) > newX * direction) {
                position.x = newX - ((collision.getWidth() / 2) * direction);
                if (collider.isSideDamaging) {
                    takeHit(null, collider.damage, collider.isFireDamage ? 2 : 1);
                }
                return false;
            }
        }
        return true;
    }

    public void resetVelocity() {
        targetVelX = 0;
        targetVelY = 0;
    }

    /**
     * Speeds are unsigned; moveDirection and verticalDirection supply the signs, and animationTime
     * scales the step.
     */
    public void applyVelocity() {
        velocity.x = lerpVelocityX(targetVelX);
        position.x += (velocity.x * moveDirection) * animationTime;
        velocity.y = lerpVelocityY(targetVelY);
        position.y += (velocity.y * verticalDirection) * animationTime;
    }

    /**
     * Blocked input keeps the target at zero, so the aircraft eases to a stop.
     */
    public void updateTargetVelX() {
        targetVelX = flySpeedHorizontal;
        if (isInputBlocked) targetVelX = 0;
    }

    @Override
    public float getHalfHeight() {
        // entityKind 92 measures down to the missile bone; every other kind measures down to the
        // bottom of the collision shape.
        return (entityKind == 92 ? missileBone.getWorldY() : collision.getBottom()) - position.y;
    }

    public void updateTargetVelY() {
        targetVelY = flySpeedVertical;
        if (isInputBlocked) targetVelY = 0;
    }

    /**
     * A zero target eases down through lerpToZero, while any other target lerps at velXLerpSpeed.
     * lerpVelocityY does the same vertically with verticalLerpSpeed.
     */
    public float lerpVelocityX(float max) {
        if (max == 0) {
            return Utility.lerpToZero(velocity.x, velXLerpSpeed);
        }
        return Utility.lerp(velocity.x, max, velXLerpSpeed);
    }

    public float lerpVelocityY(float max) {
        if (max == 0) {
            return Utility.lerpToZero(velocity.y, verticalLerpSpeed);
        }
        return Utility.lerp(velocity.y, max, verticalLerpSpeed);
    }

    @Override
    public void updateGroundCheck() {
        // Skipped while climbing. The probe sits groundOffset, stored at the end of the previous
        // update, plus this frame's vertical speed below position, first ahead and then behind by
        // 0.45 of the half width.
        if (isUpPressed) return;
        float groundDistance = groundOffset;
        float x = position.x;
        float y = position.y + groundDistance + velocity.y;

        float g_detectionRange = (collision.getWidth() / 2.0f) * 0.45f;
        CollisionPoly collider = PolygonMap.getInstance().findPoly(x + g_detectionRange * moveDirection, y);
        if (collider == null) {
            collider = PolygonMap.getInstance().findPolyOfType(x - g_detectionRange * moveDirection, y, CollisionPoly.collisionMask);
        }
        if (collider == null) return;
        if (collider.isDamaging) {
            takeHit(null, collider.damage, collider.isFireDamage ? 2 : 1);
            return;
        }

        if (collider.isDeadly) {
            destroy(null, 1, false, true);
            return;
        }
        // Settles the body on the floor, 10 units clear. For example, a floor at 500 with height
        // 80 gives position.y = 500 - 40 - 10 = 450.
        float newY = Utility.findNearest(collider.getYIntersections(collider.lastHitX), y);
        position.y = (newY - (collision.getHeight() / 2.0f)) - 10.0f;
    }

    @Override
    public void checkEntityCollision() {

    }

    @Override
    public void updateCenter() {
        // The collision centre is the position itself.
        center.x = position.x;
        center.y = position.y;
    }

    public void releaseEntity() {
        if (attachedEffect != null) {
            attachedEffect.setRemoved(true);
        }
    }

    public final void fireMissile(Bone bone) {
        float rotation = facing == 1 ? 180 : 0f;
        // Damage is missileDamage, multiplied while the damage boost is active, for example 50
        // with a multiplier of 2 gives 100. Rotation is 180 when facing is 1.
        bulletData.initialDamage = bulletData.damage = missileDamage * (damageBoostActive ? Player.damageBoostMultiplier : 1);
        bulletData.set(bone.getWorldX(), bone.getWorldY(), facing, 1, getScaleX(), getScaleY(), rotation, bulletData.damage, false, zOrder - 1);
        bulletData.impactVFX = bulletImpactVfx;
        AircraftMissile.spawn(bulletData, !LevelInfo.isCinematic());
        // bulletData is also used for machine-gun shots in handleEvent, so the impact VFX is
        // cleared after spawning to keep it off those shots.
        bulletData.impactVFX = null;
    }

    @Override
    public void onSwitchTouched(GameObject collider) {
        // The switch receives the TOUCHED notice only when canRide is true, which is always the
        // case here.
        if (canRide()) ((Switch_v2) collider).onChildAdded(Switch_v2.TOUCHED, this);
    }

    @Override
    public void onSwitchString(Switch_v2 aSwitch, String key, String value) {
        super.onSwitchString(aSwitch, key, value);
        // A "change"/"normal" switch hands the rider back much as the exit does. It also tags the
        // map info with playerType land, stops all sounds and removes the aircraft instead of
        // deactivating it.
        if (key.equals("change") && value.equals("normal")) {
            PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
            if (rideBone != null) {
                transferInfo.exitPosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
            } else {
                transferInfo.exitPosition = null;
            }
            transferInfo.vehicle = this;
            transferInfo.vehicleKind = entityKind;
            transferInfo.isEjected = false;
            transferInfo.skipTransition = false;
            mapInfo.attributes.put("playerType", "land");
            transferInfo.mapInfo = mapInfo;
            ViewGameplay.playerManager.transfer(this);
            SoundManager.stopAllSounds();
            HUDManager.hideHud();
            setRemoved(true);
        }
    }

    @Override
    public void onTransfer(PlayerManager.TransferInfo info) {
        // After a transfer, the collision type is set back to rideableVehicle.
        collision.setCollisionType("rideableVehicle");
    }

    @Override
    public void onEnterVehicle() {

    }

    @Override
    public void onExitVehicle() {

    }

    @Override
    public boolean canRide() {
        return true;
    }

    @Override
    public boolean isVehicle() {
        return true;
    }

    @Override
    public void onAction(AG2Action action) {
        // SHOOT is tracked as a held flag that updateGunAnimation reads; every other action goes
        // to Player.
        switch (action) {
            case SHOOT:
                isShootPressed = true;
                break;
            default:
                super.onAction(action);
        }
    }

    @Override
    public void onActionEnd(AG2Action action) {
        switch (action) {
            case SHOOT:
                isShootPressed = false;
                break;
            default:
                super.onActionEnd(action);
        }
    }

    @Override
    public void releaseControl() {
        // Adds the input listener back and pauses the game.
        ControllerManager.addListener(inputController);
        ViewGameplay.getInstance().pauseGame();
    }

    @Override
    public void initFromMap(EntityMapInfo entityMapInfo) {
        // initAnimations must run first, because it sets machineGunBoneName and the body animation
        // that the bone lookups below search.
        initAnimations();
        animation.setAnimation(flyAnimId, false, -1);

        BitmapCacher.loadMachineGun();
        machineGunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton);
        machineGunAnimation.setAnimation(Constants.MACHINE_GUN.IDLE, false, -1);
        machineGunBone = animation.spineSkeleton.skeleton.findBone(machineGunBoneName);
        bodyBone = machineGunAnimation.spineSkeleton.skeleton.findBone("bone4");
        fireBone = machineGunAnimation.spineSkeleton.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.spineSkeleton.skeleton.findBone("playerIn");
        rootBone = animation.spineSkeleton.skeleton.getRootBone();
        gunRootBone = machineGunAnimation.spineSkeleton.skeleton.getRootBone();
        onAnimationsLoaded();
    }

    public final void loadConfig() {
        // The config is created once and reused. A missing or malformed value makes the parse
        // calls throw, since get returns no value for an absent key.
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerAircraft.csv");
        }
        flySpeedHorizontal = Float.parseFloat(config.values.get("flySpeedHorizontal"));
        flySpeedVertical = Float.parseFloat(config.values.get("flySpeedVertical"));
        maxHPAircraft = Float.parseFloat(config.values.get("maxHPAircraft"));
        maxAmmoAircraft = Integer.parseInt(config.values.get("maxAmmoAircraft"));
        bodyRotLerpSpeed = Float.parseFloat(config.values.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat(config.values.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat(config.values.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat(config.values.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat(config.values.get("originalVelXLerpSpeed"));
        respawnMoveSpeed = Float.parseFloat(config.values.get("respawnMoveSpeed"));
        machineGunDamage = Float.parseFloat(config.values.get("machineGunDamage"));
        missileDamage = Float.parseFloat(config.values.get("missileDamage"));
        Player.hurtBlinkTime = Float.parseFloat(config.values.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat(config.values.get("machineGunOffset"));
        bulletImpactVfx = VFXData.parse(config.values.get("bulletImpactVFX"));
    }

    @Override
    public void handleEvent(int trackIndex, float time, String eventName) {
        // Track 15 flips facing. Track 100 fires one machine-gun bullet. Tracks 60, 65 and 70 step
        // through the death sequence of a player aircraft.
        if (trackIndex == 15) {
            facing = -facing;
        } else if (trackIndex == 100) {
            // The bullet travels against the gun angle and, below, is mirrored by facing. When
            // facing is 1 the sprite angle becomes 180 - gunAngle, for example 30 becomes 150.
            float velX = -Utility.cos(gunAngle);
            float velY = -Utility.sin(gunAngle);

            float x = machineGunBone.getWorldX() - bodyDistance * Utility.cos(gunAngle + currentGunOffset);
            float y = machineGunBone.getWorldY() - bodyDistance * Utility.sin(gunAngle + currentGunOffset);

            // alternate the barrel the bullet leaves from
            currentGunOffset = -currentGunOffset;

            float angle = gunAngle;
            if (facing == 1) {
                angle = 180 - gunAngle;
            }
            float scaleMultiplier = damageBoostActive ? Player.damageBoostMultiplier : 1;

            // The shot is drawn one z level in front and its damage is boosted while the damage
            // boost is active.
            bulletData.set(x, y, velX * facing, velY, 1, 1, angle, machineGunDamage * scaleMultiplier, false, zOrder + 1);
            PlayerTankMachineGunBullet.spawn(bulletData);

            ScoreManager.instance.addScore(typeId, null);
        } else if (trackIndex == 60 && !isAiControlled) {
            SoundManager.stopSound(365, soundId);
            dieExplosions.begin();
        } else if (trackIndex == 65 && !isAiControlled) {
            SoundManager.stopSound(365, soundId);
            // The rider is ejected (isEjected true) only if someone controls the aircraft; the
            // transfer goes through the same TransferInfo fields as a normal exit.
            if (isControlled()) {
                ControllerManager.resetButtons();
                ControllerManager.showPlayerControls();
                PlayerManager.TransferInfo transferInfo = ViewGameplay.playerManager.getTransferInfo();
                if (rideBone != null) {
                    transferInfo.exitPosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                } else {
                    transferInfo.exitPosition = null;
                }

                transferInfo.vehicle = this;
                transferInfo.vehicleKind = entityKind;
                transferInfo.isEjected = true;
                transferInfo.skipTransition = false;
                ViewGameplay.playerManager.transfer(this);
                HUDManager.hideHud();
            }
        } else if (trackIndex == 70 && !isAiControlled) {
            SoundManager.stopSound(365, soundId);
            dieExplosions.stop();
            dieExplosions.reset();
            showGunSkeleton = false;
        }
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // A finished die animation removes a player aircraft; an AI aircraft waits in updateDie.
        // The exit hook is called directly because no next mode is entered.
        if (trackIndex == dieAnimId) {
            if (!isAiControlled) {
                onExitMode(Mode.DIE);
                setRemoved(true);
            }
        } else if (trackIndex == enterAnimId) {
            if (facing != spawnDirection) {
                animation.setAnimation(recoverAnimId, true, 1);
            } else {
                changeMode(Mode.FLY);
            }
        } else if (trackIndex == recoverAnimId) {
            changeMode(Mode.FLY);
        } else if (trackIndex == hurtAnimId) {
            changeMode(Mode.FLY);
        } else if (trackIndex == exitAnimId) {
            if (health > 0) {
                changeMode(Mode.READY_FOR_ENTER);
            } else {
                getOutTimer.deactivate();
                changeMode(Mode.DIE);
            }
        }
    }

    public final void initAnimations() {
        // Always makes entityKind 41, the kind tryFireMissile requires. This also sets up the
        // missile cooldown timer and the bone names, and hides the body's own gun attachment
        // because the separate gun skeleton is drawn instead.
        if (entityKind != 41) entityKind = 41;
        BitmapCacher.loadHelicopter();
        animation = new SkeletonAnimation(this, BitmapCacher.helicopterSkeleton);
        flyAnimId = Constants.HELICOPTER.FLY;
        recoverAnimId = Constants.HELICOPTER.RECOVER;
        dieAnimId = Constants.HELICOPTER.DIE;
        hurtAnimId = Constants.HELICOPTER.HURT;
        enterAnimId = Constants.HELICOPTER.ENTER;
        exitAnimId = Constants.HELICOPTER.EXIT;
        readyAnimId = Constants.HELICOPTER.READY;
        missileTimer = new Timer(0.5f);
        machineGunBoneName = "MGGun";
        missileBone = animation.spineSkeleton.skeleton.findBone("bone6");
        animation.spineSkeleton.skeleton.setAttachment("gun", null);

        rideBone = animation.spineSkeleton.skeleton.findBone("ride");
    }

    public final void startPlayerEnter() {
        // Sets the first mode directly and runs only its enter hook, so no exit hook runs on an
        // unset mode.
        mode = Mode.PLAYER_ENTER;
        onEnterMode(mode);
    }

    @Override
    public void initReadyForEnter() {
        // Puts the aircraft out of control and parked in READY_FOR_ENTER, with the rideableVehicle
        // collision type, the same way.
        controlled = false;
        collision.setCollisionType("rideableVehicle");
        mode = Mode.READY_FOR_ENTER;
        onEnterMode(mode);
    }

    @Override
    public void updateCamera() {
        // While the camera follows an object with typeId 100, focus moves to this aircraft.
        if (CameraController.getFocusObject().typeId == 100) {
            CameraController.setFocus(this);
        }
    }

    public final boolean isEntering() {
        // During these modes, takeHit ignores damage and handleExitInput ignores the exit command.
        return (mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER);
    }

    public final boolean isGettingOut() {
        // The get-out countdown runs only while destructing, so a running countdown means the
        // aircraft is on its way to DIE.
        return getOutTimer.isEnabled();
    }

    public final boolean isHurt() {
        return mode == Mode.HURT;
    }

    @Override
    public boolean isRiding() {
        return controlled;
    }

    @Override
    public void setupFromMap(EntityMapInfo entityMapInfo, boolean z) {
        super.setupFromMap(entityMapInfo, z);
        // A map attribute trapPlayerInVehicle set to true makes handleExitInput return early and
        // hides the exit prompt.
        if (entityMapInfo.attributes.getOrDefault("trapPlayerInVehicle", "false").equals("true")) {
            isTrapped = true;
            ControllerManager.resetButtons();
            ControllerManager.hideExitPrompt();
        }
    }

    @Override
    public float getFeetY() {
        // Measured from the top of the collision shape.
        float drawHeight = collision.getTop();
        return position.y - (drawHeight);
    }

    public final void handleDeath() {
        // Hides and deactivates the aircraft. If lives remain it respawns; otherwise gameOverTimer
        // starts, and updateDie waits on it.
        hidden = true;
        dieExplosions.stop();
        showGunSkeleton = false;
        setActive(false);
        if (PlayerProfile.getLives() > 0) {
            changeMode(Mode.RESPAWN);
        } else {
            gameOverTimer.activate();
        }
    }

    public final void handleExitInput() {
        if (isTrapped) return;
        // Down alone shows the exit prompt and down plus jump starts the exit. The prompt is
        // hidden again when down is released, unless the aircraft is dead or nobody controls it.
        if (isDownPressed && !isEntering()) {
            if (isJumpPressed) changeMode(Mode.PLAYER_EXIT);
            else {
                ControllerManager.showExitPrompt();
            }
        } else {
            if (isControlled() && !isDead()) {
                ControllerManager.hideExitPrompt();
            }
        }
    }

    @Override
    public boolean isDead() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    @Override
    public void updateGroundPosition() {
        float margin = 0.45f;
        float x = position.x;
        // Probes upward by half the height plus vertical speed. Only solid polygons push the
        // aircraft, to 5 units plus getBottomY beyond the crossing; deadly ones destroy it.
        float y = position.y - (collision.getHeight() / 2.0f) + velocity.y;
        float g_detectionRange = (collision.getWidth() / 2.0f) * margin;
        CollisionPoly collider = PolygonMap.getInstance().findPoly(x + g_detectionRange * moveDirection, y);
        if (collider == null) {
            collider = PolygonMap.getInstance().findPolyOfType(x - g_detectionRange * moveDirection, y, CollisionPoly.collisionMask);
        }
        if (collider != null && !collider.isOneWay && !collider.isCeilingPassable && !collider.isTrigger
                && !collider.isDeadly && !collider.isDamaging && !collider.isSoft) {
            y = Utility.findNearest(collider.getYIntersections(collider.lastHitX), y);
            position.y = y + getBottomY() + 5.0f;
            return;
        }
        if (collider != null && collider.isDeadly) {
            destroy(null, 1, false, true);
        }
    }

    public final void updateTilt() {
        // Moving towards the facing side tilts by 10, away from it by -10. Up then overrides with
        // -10 and down with 0. For example, facing 1 while holding right and up gives -10.
        targetTilt = 0.0f;
        if (isRightPressed || isLeftPressed) {
            if (facing == moveDirection) {
                targetTilt = 10.0f;
            } else {
                targetTilt = -10.0f;
            }
        }
        if (isUpPressed) {
            targetTilt = -10.0f;
        } else if (isDownPressed) {
            targetTilt = 0.0f;
        }
    }

    @Override
    public void onHitIgnored(Entity entity) {
        if (entity != null && entity.isPlatform) {
            entity.bullet.onChildAdded(12, this);
        }
    }

    @Override
    public void takeHit(Entity entity, float damage, int typeFire) {
        // Ignored hits still send a platform entity code 12. A hit that is not fatal costs health,
        // sends the source code 11 and enters HURT.
        if (isImmune || godMode || isFriendly(entity) || isHurt() || isDead() || isEntering()) {
            if (entity != null && entity.isPlatform) {
                entity.onChildAdded(12, this);
            }
            return;
        }
        if (isFatalDamage(damage)) {
            destroy(entity, typeFire, false, false);
        } else {
            takeDamage(damage);
            if (entity != null) entity.onChildAdded(11, this);
            changeMode(Mode.HURT);
        }
    }

    @Override
    public void destroyPlayer(Entity entity, int typeFire, boolean isVulnerable, boolean forceDie) {
        // AI aircraft die at once. forceDie goes to DIE unless already there, and anything else
        // starts DESTRUCTING, which reaches DIE through the get-out countdown.
        if (isImmune || godMode) return;
        if (isAiControlled) {
            changeMode(Mode.DIE);
        } else if (forceDie) {
            if (mode != Mode.DIE) changeMode(Mode.DIE);
        } else {
            changeMode(Mode.DESTRUCTING);
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
    }

    @Override
    public void initState() {
        // Each aircraft starts in PLAYER_ENTER.
        startPlayerEnter();
    }

    public void updateDirection() {
        // The later checks win: holding left and right together gives moveDirection 1, and holding
        // up and down together gives verticalDirection 1.
        if (isLeftPressed) {
            moveDirection = -1;
            updateTargetVelX();
        }

        if (isRightPressed) {
            moveDirection = 1;
            updateTargetVelX();
        }
        if (isUpPressed) {
            verticalDirection = -1;
            updateTargetVelY();
        }
        if (isDownPressed) {
            verticalDirection = 1;
            updateTargetVelY();
        }
    }

    public void updateRotation() {
        // The body eases towards targetTilt at bodyRotLerpSpeed, and the fire bone takes gunAngle
        // directly.
        rotation = Utility.lerp(rotation, targetTilt, bodyRotLerpSpeed);
        fireBone.setRotation(gunAngle);
    }

    public final void tryFireMissile() {
        // Fires only for entityKind 41. Each missile launch also adds score.
        if (entityKind == 41) {
            fireMissile(missileBone);
            ScoreManager.instance.addScore(typeId, null);
        }
    }

    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    public final void updateGunRotation() {
        // Sideways input picks the targets 0 or 180, diagonals use Player's corner angles and
        // straight up or down give 90 or 270. The left and right mappings swap when facing is 1,
        // because the skeletons are flipped then.
        float targetRotation = -999;
        if (isUpPressed && !isRightPressed && !isLeftPressed) targetRotation = 90;
        if (isDownPressed && !isRightPressed && !isLeftPressed) targetRotation = 270;
        if (facing == 1) {
            if (isRightPressed) {
                if (isUpPressed) {
                    targetRotation = Player.getUpLeftAngle();
                } else if (isDownPressed) {
                    targetRotation = Player.getDownLeftAngle();
                } else targetRotation = 180;
            } else if (isLeftPressed) {
                if (isUpPressed) {
                    targetRotation = Player.getUpRightAngle();
                } else if (isDownPressed) {
                    targetRotation = Player.getDownRightAngle();
                } else targetRotation = 0;
            }
        } else {
            if (isRightPressed) {
                if (isUpPressed) {
                    targetRotation = Player.getUpRightAngle();
                } else if (isDownPressed) {
                    targetRotation = Player.getDownRightAngle();
                } else targetRotation = 0;
            } else if (isLeftPressed) {
                if (isUpPressed) {
                    targetRotation = Player.getUpLeftAngle();
                } else if (isDownPressed) {
                    targetRotation = Player.getDownLeftAngle();
                } else targetRotation = 180;
            }
        }
        // -999 means no direction is held, so the gun keeps its angle
        if (targetRotation != -999) {
            // Steps by machineGunLerpSpeed along the sign of the angle difference and snaps once
            // the remaining gap is no bigger than a step. For example, from 170 to 180 with speed
            // 4: 174, then 178, which is within 4, so it snaps to 180.
            float deltaAngle = Utility.angleDifference(gunAngle, targetRotation);
            float angleChange = Utility.signum(deltaAngle) * machineGunLerpSpeed;
            gunAngle = Utility.addAngle(gunAngle, angleChange);
            deltaAngle = Utility.angleDifference(gunAngle, targetRotation);
            if (Math.abs(deltaAngle) <= Math.abs(angleChange)) {
                gunAngle = targetRotation;
            }
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch gl, Point cameraPoint) {
        if (hidden) return;
        SpineSkeleton.draw(gl, animation.spineSkeleton.skeleton, cameraPoint);
        if (showGunSkeleton) {
            SpineSkeleton.draw(gl, machineGunAnimation.spineSkeleton.skeleton, cameraPoint);
        }
        // Colour is set after drawing, so a tint change shows from the next draw.
        if (tintColor != null) animation.spineSkeleton.skeleton.setColor(tintColor);
        if (tintColor != null) machineGunAnimation.spineSkeleton.skeleton.setColor(tintColor);
    }

    @Override
    public void drawBehind(PolygonSpriteBatch gl, Point cameraPoint) {
        // Debug mode shows the animation name, collision height and position, and paints the
        // collision shape.
        if (Debug.debugMode) {
            DebugScreenDisplay.addDebugText("anim", PlatformService.getStringByHash(animation.currentAnimation));
            DebugScreenDisplay.addDebugText("collH", collision.getHeight());
            DebugScreenDisplay.addDebugText("pos: ", position);
            collision.paint(gl, cameraPoint);
        }
    }

    @Override
    public void update() {
        // Bone scales follow the entity's scale before any movement.
        updateInput();
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            gunRootBone.setScaleX(getScaleX());
            gunRootBone.setScaleY(getScaleY());
        }

        // Ground probing and camera focus are skipped during RESPAWN, while the aircraft flies in
        // from off screen.
        if (mode != Mode.RESPAWN) {
            alignToGround();
            snapToGround();
            checkGroundAhead();
            if (isControlled()) {
                updateCamera();
            }
        }
        updateState();
        handleExitInput();
        // The gun is positioned after the mode update has moved the body, then both skeletons are
        // flipped, rotated and animated.
        updateGunPosition();
        animation.spineSkeleton.skeleton.setFlipX(facing == 1);
        machineGunAnimation.spineSkeleton.skeleton.setFlipX(facing == 1);
        updateRotation();
        updateCenter();
        updateAnimationSpeed();
        animation.update();
        machineGunAnimation.spineSkeleton.update();

        collision.update();
        updateTimers();
        updateShooting();
        updateEffects();
        if (dieExplosions != null) dieExplosions.update();
        // Stored for next frame's updateGroundCheck probe.
        groundOffset = getGroundDistance();
    }

    public final void updateMovement() {
        // Targets are zeroed first, so directions not held this frame ease back to zero speed.
        resetVelocity();
        updateDirection();
        applyVelocity();
    }
}
