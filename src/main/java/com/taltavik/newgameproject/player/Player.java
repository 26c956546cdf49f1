/*
 * Player character and base of the rides. The constructor loads the skeleton, collision and
 * config, then registers with ViewGameplay.playerQuery. onAction and onActionEnd only set held
 * flags. Each frame, updatePhysics applies gravity while airborne, then update reads the flags to
 * move, probe walls, land on ground polygons, fire, pick an animation and run timers, in a fixed
 * order. isDirty doubles as the on-ground flag shared by landing, jumping and gravity. Many final
 * methods just forward to one overridable method, so a ride that overrides that method changes all
 * its aliases.
 */
package com.taltavik.newgameproject.player;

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
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.activeAbilities.MarkerMissle;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

/**
 * The player: the character a level starts with (typeId 100), and the base of the rides it can
 * enter (PlayerTank, PlayerAircraft, PlayerSubmarine). The controlled player gets the held actions
 * through onAction and onActionEnd, which set the pressed flags the rides read. PlayerManager hands
 * control between the character and a ride; touching a ride that waits for entry sets rideToEnter,
 * and DOWN then boards it.
 */
public class Player extends GameObject {
    public static final String CONFIG_PATH = "Configs/GameObjects/Player/Player.csv";

    /**
     * Damage of every shot while a damage booster runs.
     */
    public static float damageBoostMultiplier = 2.0f;
    /**
     * Seconds a hurt player blinks and takes no hits. The rides set it from their config files.
     */
    public static float hurtBlinkTime = 1.0f;
    /**
     * Time scale of the character, tweened by ViewGameplay for slow motion.
     */
    public static float timeScale = 1.0f;
    /**
     * Time scale of the rides, which ignore the slow-motion tween.
     */
    public static float defaultSpeedMultiplier = 1.0f;
    /**
     * Fastest fall, in units per frame.
     */
    public static float verticalSpeedLimit = 20.0f;

    public BulletData bulletData;
    /**
     * What ControllerManager drives: the player itself.
     */
    public Player inputController;

    public boolean isLeftPressed;
    public boolean isRightPressed;
    public boolean isUpPressed;
    public boolean isDownPressed;
    public boolean isJumpPressed;
    /**
     * Fire held by the character.
     */
    public boolean isShooting;
    /**
     * null means nothing is locked. Set it through setLockedActions so that held flags are
     * released.
     */
    public AG2Action[] lockedActions;
    /**
     * Set for one frame to stop horizontal movement.
     */
    public boolean stopRequested;
    /**
     * Movement input is ignored while set (tutorials, cinematics).
     */
    public boolean isInputBlocked;
    public boolean isMoving;
    public boolean godMode;
    public boolean damageBoostActive;
    /**
     * 1 faces right, -1 left.
     */
    public int facing = 1;
    /**
     * The last horizontal direction pressed. Unlike velocity it keeps its sign at rest, so tryMove
     * probes the side last moved toward.
     */
    public int moveDirection = 1;

    public Bone rootBone;
    public Bone gunRootBone;
    public Bone bodyBone;
    public Bone playerInBone;
    public Bone gunBoneFront;
    public Bone gunBoneUp;
    public Bone gunBoneDown;
    public Bone gunBoneUpDiagonal;
    public Bone gunBoneDownDiagonal;

    public DieExplosions dieExplosions;
    /**
     * The effect a ride keeps on its playerIn bone (enter prompt, destruct smoke).
     */
    public Entity attachedEffect;
    public TutorialPanel tutorialPanel;
    /**
     * The ride this character touches while it waits for entry; cleared every frame.
     */
    public Player rideToEnter;
    /**
     * The character is inside a ride.
     */
    public boolean isRidingFlag;

    public Timer blinkTimer;
    public Timer gameOverTimer;
    /**
     * Seconds left of the hurt blink; takeHit ignores hits while this is above zero.
     * updateTimers(float) counts it down.
     */
    public float hurtTimeLeft;
    /**
     * Seconds left of immunity, checked by isInvulnerable and counted down in updateTimers(float).
     */
    public float immunityTimeLeft;

    /**
     * Half height below position, where the ground is probed next frame.
     */
    public float groundOffset;
    public float groundAngle;
    public CollisionPoly currentGround;
    /**
     * 0 on the ground, 1 rising, 2 falling.
     */
    public int jumpState;
    /**
     * While set, updateGroundCheck returns before touching isDirty, so the grounded state stays as
     * it was.
     */
    public boolean groundCheckDisabled;
    /**
     * Gravity factor: 1 falls at full gravity.
     */
    public float speedScale = 1.0f;
    public float runSpeed = 6.0f;
    public Point center = new Point();
    /**
     * Position at the end of the last update; updateAttachments moves linked entities by the
     * difference from it.
     */
    public Point savedPosition = new Point();
    public Point dragOffset = new Point();
    public float depth;

    public boolean dead;
    public boolean isSaved;
    public boolean revived;
    /**
     * Runs while a revived player is immune.
     */
    public Timer reviveState = new Timer(3);
    /**
     * Comes from config maxHP (10 by default). Only non-vehicles copy it into maxHealth and
     * health.
     */
    public float baseMaxHP;

    public Gun gun;
    public boolean switchingGun;
    public float aimAngle;
    /**
     * Runs from 0 to 100 and is filled by updateAbility.
     */
    public float chargeValue;
    public float abilityRadius;
    public ArrayList<Entity> linkedEntities = new ArrayList<>();
    public ArrayList<BoosterParent> boosters = new ArrayList<>();
    public ArrayList<BulletSpawner> bulletSpawners = new ArrayList<>();

    public Point killAuraCenter = new Point();
    public float killAuraRadius;
    public Point magnetPosition = new Point();
    public float magnetRadius;
    public float magnetSpeed;

    public ConfigrationAttributes config;

    /**
     * A map entry's player: the character, or the ride the level starts in (the rides pass no map
     * info and set theirs up themselves). Either is added to ViewGameplay.playerQuery.
     */
    public Player(int entityKind, BulletData bulletData, EntityMapInfo entityMapInfo) {
        // Every player, ride or not, gets typeId 100, which isIgnoredAttacker and updateCamera use
        // to recognise players.
        super(100);
        this.entityKind = entityKind;
        this.bulletData = bulletData;
        // Without map info, the name, position, scale and health bar are left for the subclass to
        // set.
        if (entityMapInfo != null) {
            mapInfo = runtimeInfo = entityMapInfo;
            name = entityMapInfo.name;
            setPosition(entityMapInfo.position);
            setScale(entityMapInfo.scale[0], entityMapInfo.scale[1]);
            computeZOrder();
            healthBar = createHealthBar(entityMapInfo);
        }
        inputController = this;
        gravity = 0.8f;
        // Copied once here, so a later change to verticalSpeedLimit only reaches players built
        // afterwards.
        maxDownwardVelocity = verticalSpeedLimit;
        blinkTimer = new Timer(0.05f);
        gameOverTimer = new Timer(2.0f);
        // Order matters: initCollision builds its box from the skeleton initFromMap just loaded,
        // and loadConfig reads the mapInfo set above.
        initFromMap(entityMapInfo);
        initCollision();
        // Java dispatches isVehicle to a ride's override even during this super-constructor call,
        // before the ride's own fields are initialised.
        if (!isVehicle()) {
            loadConfig();
            // Health starts full at the config value, e.g. 10 when neither the map nor the CSV
            // gives maxHP.
            maxHealth = health = baseMaxHP;
        }
        // Registration comes last, once the player is fully set up.
        ViewGameplay.playerQuery.addPlayer(this);
    }

    /**
     * Diagonal angles in degrees, on the same scale as getAimAngle: 45 up-right, 135 up-left, 225
     * down-left, 315 down-right.
     */
    public static float getUpRightAngle() {
        return 45;
    }

    public static float getUpLeftAngle() {
        return 135;
    }

    public static float getDownLeftAngle() {
        return 225;
    }

    public static float getDownRightAngle() {
        return 315;
    }

    /**
     * The aim variants return the same diagonals. The front and back variants below truncate to
     * int, front being the right-facing diagonals and back the left-facing ones.
     */
    public static float getUpRightAimAngle() {
        return getUpRightAngle();
    }

    public static float getUpLeftAimAngle() {
        return getUpLeftAngle();
    }

    public static float getDownRightAimAngle() {
        return getDownRightAngle();
    }

    public static float getDownLeftAimAngle() {
        return getDownLeftAngle();
    }

    public static int getFrontUpAngle() {
        return (int) getUpRightAngle();
    }

    public static int getFrontDownAngle() {
        return (int) getDownRightAngle();
    }

    public static int getBackUpAngle() {
        return (int) getUpLeftAngle();
    }

    public static int getBackDownAngle() {
        return (int) getDownLeftAngle();
    }

    /**
     * Reads the character's values: map attributes override the CSV.
     */
    public void loadConfig() {
        // The CSV is parsed only once and kept; later calls just read values from it again.
        if (config == null) {
            config = new ConfigrationAttributes(CONFIG_PATH);
        }
        runSpeed = getConfigFloat("runSpeed", runSpeed);
        // jumpSpeed and maxHP fall back to fixed values, 16 and 10. runSpeed, gravity and
        // hurtBlinkTime fall back to whatever they already hold.
        jumpSpeed = getConfigFloat("jumpSpeed", 16);
        gravity = getConfigFloat("gravity", gravity);
        baseMaxHP = getConfigFloat("maxHP", 10);
        // hurtBlinkTime is static, so this sets the blink time for every player.
        hurtBlinkTime = getConfigFloat("hurtBlinkTime", hurtBlinkTime);
    }

    /**
     * Looks the key up in the map entry's attributes first, then in the CSV, and otherwise returns
     * fallback. With map runSpeed "8" and CSV "6" it returns 8. A non-numeric value makes
     * Float.parseFloat throw NumberFormatException.
     */
    public final float getConfigFloat(String key, float fallback) {
        String value = null;
        if (mapInfo != null && mapInfo.attributes != null) {
            value = mapInfo.attributes.get(key);
        }
        if (value == null && config != null) {
            value = config.attributes.get(key);
        }
        return value == null ? fallback : Float.parseFloat(value);
    }

    /**
     * Loads the skeleton and finds the bones. The rides load their own.
     */
    public void initFromMap(EntityMapInfo entityMapInfo) {
        BitmapCacher.loadPlayer();
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
        // Looping idle starts here so the character has a pose before its first update.
        animation.setAnimation(PlatformService.getAnimationId("idle"), true, -1);
        com.esotericsoftware.spine.Skeleton skeleton = animation.spineSkeleton.skeleton;
        rootBone = skeleton.getRootBone();
        bodyBone = skeleton.findBone("body");
        // Spine's findBone returns null for a missing bone, and getGunBone then hands that null
        // on.
        gunBoneFront = skeleton.findBone("gunFront");
        gunBoneUp = skeleton.findBone("gunUp");
        gunBoneDown = skeleton.findBone("gunDown");
        gunBoneUpDiagonal = skeleton.findBone("gunUpDiagonal");
        gunBoneDownDiagonal = skeleton.findBone("gunDownDiagonal");
        // The attachment follows the profile's selected character, lower-cased to match the names
        // under "player/".
        skeleton.setAttachment("player", "player/" + PlayerProfile.getSelectedCharacter().toLowerCase());
        // This runs last so that an override sees every bone lookup done.
        onBonesLoaded();
    }

    public void initCollision() {
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setLayer("playerLayer");
    }

    /**
     * Runs once the bones are found. A ride without a body bone is followed at its root.
     */
    public void onBonesLoaded() {
        if (bodyBone == null) {
            // Falls back to the root bone, so bodyBone is set whenever the skeleton has a root.
            bodyBone = rootBone;
        }
    }

    public final void onAnimationsLoaded() {
        onBonesLoaded();
    }

    public final void updateGunAngleSync() {
        onBonesLoaded();
    }

    /**
     * Builds the death explosions from the config, like BombSite does.
     */
    public void applyConfig(ConfigrationAttributes configAttributes) {
        // A null config leaves dieExplosions as it was, possibly null; update checks for that.
        if (configAttributes == null) {
            return;
        }
        Array<Bone> bones = animation.spineSkeleton.skeleton.getBones();
        // explosionAnimations is a comma-separated list of names, each turned into an id; without
        // it two default blasts are used.
        String[] explosionAnims = configAttributes.explosionAnimations != null
                ? Utility.split(configAttributes.explosionAnimations, ",")
                : new String[]{"smallBlast", "inAirExplosionBIG"};
        int[] explosionAnimIds = new int[explosionAnims.length];
        for (int i = 0; i < explosionAnimIds.length; i++) {
            explosionAnimIds[i] = PlatformService.getId(explosionAnims[i]);
        }
        int vfxType = configAttributes.explosionVFX != null ? PlatformService.getId(configAttributes.explosionVFX) : VFX.DEFAULT_EXPLOSION;
        // An interval of 0 counts as unset and becomes 0.2.
        float interval = configAttributes.explosionInterval != 0 ? configAttributes.explosionInterval : 0.2f;
        dieExplosions = new DieExplosions(this, explosionAnimIds, vfxType, interval, bones);
    }

    public final void alignConfigFrom(ConfigrationAttributes configAttributes) {
        applyConfig(configAttributes);
    }

    public final void setConfig(ConfigrationAttributes configAttributes) {
        applyConfig(configAttributes);
    }

    /**
     * A map entry may place the player, leave its ride empty ("readyForEnter") or trap it in its
     * ride; the rides add their own attributes.
     */
    public void setupFromMap(EntityMapInfo entityMapInfo, boolean takePosition) {
        // Unlike the constructor, takePosition lets a caller keep the current spot while taking on
        // the entry's attributes.
        mapInfo = runtimeInfo = entityMapInfo;
        if (takePosition) {
            setPosition(entityMapInfo.position);
        }
        // attributes must be non-null here. Only the exact string "true" makes the player start
        // empty and waiting for entry.
        if (entityMapInfo.attributes.getOrDefault("readyForEnter", "false").equals("true")) {
            initReadyForEnter();
        }
    }

    /**
     * A ride the map leaves empty waits for a character to board it (its READY_FOR_ENTER).
     */
    public void initReadyForEnter() {
    }

    public void initState() {
    }

    public final void init() {
        initState();
    }

    public boolean isVehicle() {
        return false;
    }

    // Input ---------------------------------------------------------------------------------------

    /**
     * An action held down. Locked actions are dropped; DOWN boards a ride the character touches.
     */
    public void onAction(AG2Action action) {
        // A locked action sets no flag and triggers neither boarding nor gun cycling.
        if (isLocked(action)) {
            return;
        }
        setHeld(action, true);
        // Boarding needs rideToEnter, which is only set in a frame where the character touches a
        // ride. A player that is itself a ride never boards.
        if (action == AG2Action.DOWN && rideToEnter != null && !isVehicle()) {
            ViewGameplay.playerManager.enter(rideToEnter);
        } else if (action == AG2Action.CYCLE_GUNS) {
            // CYCLE_GUNS has no held flag (setHeld ignores it), so it acts once per press.
            PlayerInventory.getInventory(this).cycleGuns(this);
        }
    }

    public void onActionEnd(AG2Action action) {
        // The flag is cleared even for a locked action, which is harmless because locking already
        // cleared it.
        setHeld(action, false);
    }

    public final void setHeld(AG2Action action, boolean held) {
        // Actions without a case, such as CYCLE_GUNS, change nothing. STOP_PLAYER's flag is
        // cleared by updateMovement every frame.
        switch (action) {
            case LEFT:
                isLeftPressed = held;
                break;
            case RIGHT:
                isRightPressed = held;
                break;
            case UP:
                isUpPressed = held;
                break;
            case DOWN:
                isDownPressed = held;
                break;
            case JUMP:
                isJumpPressed = held;
                break;
            case SHOOT:
                isShooting = held;
                break;
            case STOP_PLAYER:
                stopRequested = held;
                break;
            default:
                break;
        }
    }

    public final boolean isLocked(AG2Action action) {
        // A null or empty array locks nothing.
        if (lockedActions != null) {
            for (AG2Action locked : lockedActions) {
                if (locked == action) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tutorials lock actions; held ones are released at once.
     */
    public void setLockedActions(AG2Action[] actions) {
        // Passing null unlocks everything. The array is stored as given, not copied.
        lockedActions = actions;
        if (actions != null) {
            for (AG2Action action : actions) {
                // Locking LEFT while it is held, for example, stops the walk at once instead of at
                // release.
                setHeld(action, false);
            }
        }
    }

    /**
     * Input that is blocked or paused holds nothing.
     */
    public void updateInput() {
        if (isInputBlocked || ViewGameplay.inputLocked) {
            // Only the five movement flags are cleared; isShooting and stopRequested are left as
            // they are.
            isLeftPressed = isRightPressed = isUpPressed = isDownPressed = isJumpPressed = false;
        }
    }

    public void updateControls() {
        updateInput();
    }

    public final void updateRideInput() {
        updateInput();
    }

    // Control -------------------------------------------------------------------------------------

    /**
     * For the character: inside a ride. A ride overrides it: a player drives it.
     */
    public boolean isRiding() {
        return isRidingFlag;
    }

    public final boolean isPlayerControlled() {
        return isRiding();
    }

    public final boolean isControlled() {
        return isRiding();
    }

    public boolean isInVehicle() {
        // True only for a character sitting in a ride; isVehicle excludes the ride itself. update,
        // takeHit and onCollision all return early on it.
        return isRiding() && !isVehicle();
    }

    public boolean canRide() {
        return !dead;
    }

    public final boolean canBeRidden() {
        return canRide();
    }

    public boolean canControl() {
        return !dead;
    }

    public boolean canSwim() {
        return false;
    }

    /**
     * A ride hands the player over; the ride marks itself as a vehicle the character can board.
     */
    public void onTransfer(PlayerManager.TransferInfo info) {
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void onEnterVehicle() {
    }

    public void onExitVehicle() {
    }

    public void enableHurt() {
    }

    public void onFixedUpdate() {
    }

    /**
     * Control comes back to this player after its ride ended; the rides restore their controls.
     */
    public void releaseControl() {
        // Shows the controls for inputController, which the constructor sets to this player.
        ControllerManager.showControls(inputController);
    }

    public void onGunChanged(Gun gun) {
        this.gun = gun;
    }

    /**
     * The HUD shows this player's health and ability.
     */
    @Override
    public void showHud() {
        HUDManager.showHud();
    }

    public void deactivate() {
        setActive(false);
    }

    // Damage --------------------------------------------------------------------------------------

    /**
     * A hit that got past GameObject.takeDamage.
     */
    @Override
    public void onHit(Entity attacker, float damage) {
        // Hit type 1 is the plain hit.
        takeHit(attacker, damage, 1);
    }

    /**
     * A hit of the given type (1 plain, 2 fire). Ignored hits tell a platform through onHitIgnored.
     */
    public void takeHit(Entity entity, float damage, int hitType) {
        // Any one of these skips the hit: invulnerability, a friendly source, death, an active
        // hurt blink or sitting in a ride. hurtTimeLeft gives a grace period: with hurtBlinkTime
        // 1, a second hit within a second is ignored.
        if (isInvulnerable() || isIgnoredAttacker(entity) || dead || hurtTimeLeft > 0 || isInVehicle()) {
            onHitIgnored(entity);
            return;
        }
        // Fatal damage is checked before it is applied: health 3 and damage 3 go straight to
        // destroyPlayer, with no blink or hurt sound.
        if (willDie(damage)) {
            destroyPlayer(entity, hitType, false, false);
        } else {
            applyDamage(damage);
            if (entity != null) {
                // The attacker is told of the hit through event 11 with this player. A null
                // attacker, such as a ground hazard, is skipped.
                entity.onChildAdded(11, this);
            }
            startHurtBlink();
            playHurtSound();
        }
    }

    public final void onWallHit(Entity entity, float damage, int hitType) {
        takeHit(entity, damage, hitType);
    }

    /**
     * Kills the player; instantDestroy skips whatever dying a ride plays first.
     */
    public void destroyPlayer(Entity source, int hitType, boolean armorDestroyed, boolean instantDestroy) {
        // Repeated kills do nothing, so the die animation and the game over wait start only once.
        if (isInvulnerable() || dead) {
            return;
        }
        health = 0;
        dead = true;
        velocity.x = 0;
        // Plays die once without looping; the die event later hides the character in onEventId.
        animation.setAnimation(PlatformService.getAnimationId("die"), false, 1);
        // Starts the wait that the no-argument updateTimers turns into the save-me screen.
        gameOverTimer.activate();
    }

    public final void destroy(Entity source, int hitType, boolean armorDestroyed, boolean instantDestroy) {
        destroyPlayer(source, hitType, armorDestroyed, instantDestroy);
    }

    public boolean isDead() {
        // A player whose health reached 0 through applyDamage counts as dead even before dead is
        // set.
        return dead || health <= 0;
    }

    public final boolean willDie(float damage) {
        // A result of exactly 0 counts as death, so damage equal to health kills.
        return health - damage <= 0;
    }

    public final boolean isFatalDamage(float damage) {
        return willDie(damage);
    }

    public final void applyDamage(float damage) {
        // Clamped, so this never takes health below 0.
        health = Math.max(0, health - damage);
    }

    public final void takeDamage(float damage) {
        applyDamage(damage);
    }

    /**
     * Hits from the player itself, another player or the player's own bullets count for nothing.
     */
    public boolean isIgnoredAttacker(Entity entity) {
        // A null attacker counts as hostile. typeId 100 covers every Player, rides included.
        return entity != null && (entity == this || entity.typeId == 100 || (entity.bullet != null && entity.bullet.isPlayerOwned()));
    }

    public final boolean isFriendly(Entity entity) {
        return isIgnoredAttacker(entity);
    }

    public final boolean isImmune(Entity entity) {
        return isIgnoredAttacker(entity);
    }

    public boolean isInvulnerable() {
        // isImmune is the inherited flag. reviveState keeps a revived player untouchable until
        // updateTimers(float) finds it has run out.
        return isImmune || godMode || immunityTimeLeft > 0 || reviveState.isActive();
    }

    /**
     * A platform that hit the player is told so (event 12).
     */
    public void onHitIgnored(Entity entity) {
        // Only platforms are told, through event 12; other ignored attackers hear nothing.
        if (entity != null && entity.isPlatform) {
            entity.onChildAdded(12, this);
        }
    }

    public void startHurtBlink() {
        // Resets the grace period to the full static hurtBlinkTime, even if one was already
        // running.
        hurtTimeLeft = hurtBlinkTime;
        blinkTimer.activate();
    }

    public final void resetHurtState() {
        startHurtBlink();
    }

    public void playHurtSound() {
        SoundManager.playSound(PlatformService.getId("playerHurt"), false);
    }

    public final void onHurtStart() {
        playHurtSound();
    }

    public final void applyHurtImpulse() {
        playHurtSound();
    }

    /**
     * Immune for the given seconds, blinking like a hurt player.
     */
    public void startImmunity(float seconds) {
        // Overwrites rather than extends: startImmunity(2) with 5 seconds left leaves 2.
        immunityTimeLeft = seconds;
        blinkTimer.activate();
    }

    /**
     * The save-me offer revives every player: the character stands again, a ride keeps its mode's
     * animation.
     */
    public void revive() {
        dead = false;
        revived = true;
        // Health is refilled from maxHealth, and the game over wait is stopped so the save-me
        // screen does not open again.
        health = maxHealth;
        gameOverTimer.deactivate();
        // Undoes the hiding that the die event caused.
        hidden = false;
        if (!isVehicle()) {
            animation.setAnimation(PlatformService.getAnimationId("idle"), true, -1);
        }
        // Without auto-reset the window runs once; updateTimers(float) deactivates it when it
        // ends.
        reviveState.setAutoReset(false);
        reviveState.activate();
    }

    public void onHealthOrbCollected() {
        // Heals a quarter of maxHealth, capped: with max 10 and health 9 the result is 10, not
        // 11.5.
        health = Math.min(maxHealth, health + maxHealth * 0.25f);
    }

    public void onMissileHit(MarkerMissle missile) {
        // Missile damage goes through takeHit, so the grace period and friendly checks still
        // apply.
        takeHit(missile, missile.damage, 1);
    }

    public void onVehicleDestroyed() {
        // Losing a ride gives the character the hurt grace period without taking any damage.
        startHurtBlink();
    }

    // Update --------------------------------------------------------------------------------------

    @Override
    public void setAnimationTime(float animationTime) {
        // Scales by the static timeScale, so the slow-motion tween slows every player that does
        // not override this.
        super.setAnimationTime(animationTime * timeScale);
    }

    /**
     * The character's frame; while it sits in a ride it waits there.
     */
    @Override
    public void update() {
        // A character in a ride skips the whole frame, timers included, so its blink and immunity
        // do not count down meanwhile.
        if (isInVehicle()) {
            return;
        }
        updateInput();
        if (rootBone != null) {
            // The entity's scale is copied to the root bone so the skeleton draws at that scale.
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
        }
        // Order: land first, then stop rising into ceilings, then move and shoot from the fresh
        // state, then animate and record positions.
        updateGroundCheck();
        updateGroundPosition();
        updateMovement();
        updateShooting();
        updateAnimationState();
        // Facing left mirrors the skeleton instead of giving it a negative scale.
        animation.spineSkeleton.skeleton.setFlipX(facing == -1);
        updateCenter();
        updateLastPosition();
        animation.update();
        collision.update();
        // The float version counts down hurt, immunity and revive; the no-argument version handles
        // the game over wait.
        updateTimers(animationTime);
        updateEffects();
        updateTimers();
        if (dieExplosions != null) {
            dieExplosions.update();
        }
        // Stored for the next frame's ground probe, so the probe always uses the previous frame's
        // half height (0 before the first update).
        groundOffset = getHalfHeight();
        // rideToEnter must be set again every frame: a frame without it hides the prompt, and the
        // field is always cleared here.
        if (rideToEnter == null) {
            ControllerManager.hideExitPrompt();
        }
        rideToEnter = null;
    }

    /**
     * The physics step the engine runs before update(): a player off the ground falls. A flying ride
     * opts out by overriding checkEntityCollision, the submarine by its own updatePhysics.
     */
    @Override
    public void updatePhysics() {
        checkEntityCollision();
    }

    /**
     * Runs and jumps; updatePhysics makes it fall. Velocity.x holds the signed speed.
     */
    public void updateMovement() {
        if (dead) {
            return;
        }
        // With both directions held, RIGHT is checked second and wins, giving targetX = runSpeed
        // and facing 1.
        float targetX = 0;
        if (isLeftPressed) {
            facing = moveDirection = -1;
            targetX = -runSpeed;
        }
        if (isRightPressed) {
            facing = moveDirection = 1;
            targetX = runSpeed;
        }
        // A stop request or blocked input brakes toward 0, but facing still changes.
        if (isInputBlocked || stopRequested) {
            targetX = 0;
        }
        // Cleared every frame, so a STOP_PLAYER press stops movement for one frame only, even
        // while still held.
        stopRequested = false;
        // Utility.lerp with factor 0.5 blends velocity.x toward targetX, so speed changes over
        // several frames.
        velocity.x = Utility.lerp(velocity.x, targetX, 0.5f);
        isMoving = Math.abs(velocity.x) > 0.1f;
        // tryMove may push the player back against a wall; speed is then zeroed before the move
        // below.
        if (!tryMove(moveDirection)) {
            stopHorizontalMovement();
        }
        // Scaled by animationTime, so slow motion also slows the run.
        position.x += velocity.x * animationTime;
        // A jump needs the ground flag isDirty. Clearing it at once stops a held jump from
        // repeating before the next landing. Negative y is upward.
        if (isJumpPressed && isDirty && !isInputBlocked) {
            velocity.y = -jumpSpeed;
            isDirty = false;
            jumpState = 1;
        }
    }

    public final void applyGravity(float time) {
        // The fall speeds up each step until maxDownwardVelocity: with gravity 0.8, speedScale 1
        // and time 1, 19.5 becomes 20 (the cap), not 20.3.
        velocity.y = Math.min(velocity.y + gravity * speedScale * time, maxDownwardVelocity);
        position.y += velocity.y * time;
        // Once velocity turns downward, a rising player switches to falling.
        if (velocity.y > 0 && jumpState == 1) {
            jumpState = 2;
        }
    }

    public final void advance(float time) {
        applyGravity(time);
    }

    /**
     * Probes the wall ahead; false when the player was pushed back onto it.
     */
    public boolean tryMove(float dirX) {
        float w = getCollisionWidth() / 2;
        // The probe point is the front edge plus this frame's horizontal velocity.
        float probeX = position.x + w * dirX + velocity.x;
        CollisionPoly poly = PolygonMap.getInstance().getPolyAtMasked(probeX, position.y, CollisionPoly.groundMask);
        // Open air, or a passable or disabled polygon, lets the move through.
        if (poly == null || poly.isPassable || poly.isDisabled) {
            return true;
        }
        float wallX = Utility.closestValue(poly.getXsAt(position.y), position.x);
        // Compares along the direction of movement. With w 20, dir 1, x 100 and wallX 115, the
        // front edge at 120 is past the wall, so x becomes 95.
        if ((position.x + w * dirX) * dirX > wallX * dirX) {
            position.x = wallX - w * dirX;
            return false;
        }
        return true;
    }

    public void stopHorizontalMovement() {
        velocity.x = 0;
    }

    public final void stopHorizontal() {
        stopHorizontalMovement();
    }

    public void beforeGroundCheck() {
    }

    /**
     * Lands the player on the ground under its feet while it falls.
     */
    public void updateGroundCheck() {
        beforeGroundCheck();
        if (groundCheckDisabled) {
            return;
        }
        // Probes below the feet by the fall speed, at least 2, so a slowly falling player still
        // finds ground.
        float lastY = position.y + groundOffset + Math.max(velocity.y, 2);
        CollisionPoly poly = PolygonMap.getInstance().getPolyAtMasked(position.x, lastY, CollisionPoly.groundMask);
        // With nothing below, or while still rising, the player stays airborne (isDirty false) and
        // gravity keeps acting.
        if (poly == null || velocity.y < 0) {
            isDirty = false;
            return;
        }
        if (poly.isDeathZone) {
            // A death zone kills at once, without landing.
            destroyPlayer(null, 1, false, true);
            return;
        } else if (poly.isHazard || poly.isDamaging) {
            // Hazards hurt, subject to takeHit's checks, and the player still lands on them.
            takeHit(null, poly.damage, 1);
        }
        alignToSlope(poly, lastY);
        onLanded();
    }

    /**
     * Stands the player on poly at the slope's height.
     */
    public void alignToSlope(CollisionPoly poly, float botY) {
        // With no surface heights at this x there is nothing to stand on, so position and flags
        // stay as they were.
        float[] ys = poly.getYsAt(position.x);
        if (ys == null || ys.length == 0) {
            return;
        }
        // The polygon records the player among its standing entities.
        poly.standingEntities.add(this);
        currentGround = poly;
        // Of the surface heights at x, the one nearest the probe point is taken, so on stacked
        // edges the player stands on the one it fell onto.
        position.y = Utility.closestValue(ys, botY) - groundOffset;
        velocity.y = 0;
        // isDirty true means grounded: it allows a jump and stops gravity in checkEntityCollision.
        isDirty = true;
    }

    public final void alignToGround() {
        updateGroundCheck();
    }

    public final void snapToGround() {
        updateGroundPosition();
    }

    public void onLanded() {
        jumpState = 0;
    }

    /**
     * Keeps the head out of ceilings.
     */
    public void updateGroundPosition() {
        float headY = position.y - getFeetY() + velocity.y;
        CollisionPoly poly = PolygonMap.getInstance().getPolyAt(position.x, headY);
        // Only a rising player (velocity.y below 0) is stopped, and only by a solid, enabled
        // polygon; its position is not changed.
        if (poly == null || poly.isPassable || poly.isDisabled || velocity.y >= 0) {
            return;
        }
        velocity.y = 0;
    }

    public float getFeetY() {
        return position.y - collision.getTop();
    }

    public final float getBottomY() {
        return getFeetY();
    }

    public float getHalfHeight() {
        return collision.getHeight() / 2;
    }

    public final float getGroundDistance() {
        return getHalfHeight();
    }

    public final float getFloorDistanceBelow() {
        return getHalfHeight();
    }

    public float getCollisionWidth() {
        return collision.getWidth();
    }

    public void resetPhysics() {
        // The current ground is dropped so the next landing sets it again; isDirty is left alone.
        velocity.x = velocity.y = 0;
        jumpState = 0;
        currentGround = null;
    }

    /**
     * Fires the gun while fire is held.
     */
    public void updateShooting() {
        // Firing also needs no block from input, a ride or a gun switch. Otherwise the gun is told
        // to stop on every frame it isn't firing.
        if (gun != null && !dead && isFireHeld() && !isFiringBlocked()) {
            gun.update(this);
        } else if (gun != null) {
            gun.stopShooting();
        }
    }

    public final void updateAnimationState() {
        String name;
        // A dead player keeps its die animation.
        if (dead) {
            return;
        } else if (jumpState != 0) {
            name = "jump";
        } else if (isMoving) {
            name = "run";
        } else {
            name = "idle";
        }
        // Shooting picks the "Shoot" variant, e.g. "runShoot" while running and firing. The
        // animation is only set when the id changes, so loops are not restarted every frame.
        int id = PlatformService.getAnimationId(isShooting ? name + "Shoot" : name);
        if (animation.currentAnimation != id) {
            animation.setAnimation(id, true, -1);
        }
    }

    public void updateAnimationSpeed() {
        animation.spineSkeleton.timeScale = animationTime;
    }

    public void updateCenter() {
        center.x = position.x;
        center.y = position.y;
    }

    public final void syncAnchor() {
        updateCenter();
    }

    public void updateLastPosition() {
        savedPosition.x = position.x;
        savedPosition.y = position.y;
    }

    /**
     * The character's own timers: hurt blink, immunity and the game over wait.
     */
    public void updateTimers(float time) {
        // time is counted in frames at 60 per second: at animationTime 1, each update takes 1/60 s
        // off.
        float seconds = time / 60f;
        hurtTimeLeft = Math.max(0, hurtTimeLeft - seconds);
        immunityTimeLeft = Math.max(0, immunityTimeLeft - seconds);
        // When the revive window ends it is switched off, which ends the immunity that
        // isInvulnerable reads.
        if (reviveState.update(time)) {
            reviveState.deactivate();
        }
    }

    public final void updateTimer() {
        updateTimers(animationTime);
    }

    /**
     * After the character's death the save-me offer (ViewGameplay.pauseScreen) opens once the game
     * over wait has run; declining it leads to the restart screen (an aircraft that is the level's
     * player waits in its own updateDie).
     */
    public void updateTimers() {
        // Rides never open the save-me screen here.
        if (!isVehicle() && gameOverTimer.update(animationTime)) {
            gameOverTimer.deactivate();
            ViewGameplay.switchScreen(ViewGameplay.pauseScreen);
        }
    }

    public void updateEffects() {
        updateHurtBlink();
        updateImmunity();
        updatePowerUps();
        updateAbility();
    }

    /**
     * Blinks while hurt or immune; hidden alternates with blinkTimer.
     */
    public void updateHurtBlink() {
        if (hurtTimeLeft > 0 || immunityTimeLeft > 0) {
            // While either timer runs, hidden flips each time blinkTimer fires, which makes the
            // blink.
            if (blinkTimer.update(animationTime)) {
                hidden = !hidden;
            }
        } else if (blinkTimer.isActive()) {
            // Once both timers run out, the blink stops and the player is shown, so a blink never
            // leaves it hidden.
            blinkTimer.deactivate();
            hidden = false;
        }
    }

    public final void updateTint() {
        updateHurtBlink();
    }

    public final void updateBlink() {
        updateHurtBlink();
    }

    public final void updateFlashing() {
        updateHurtBlink();
    }

    public final void updateBlinkEffects() {
        updateHurtBlink();
    }

    public void updateImmunity() {
        // Any remaining immunity is cancelled while the camera is panning.
        if (immunityTimeLeft > 0 && isAutoScrolling()) {
            immunityTimeLeft = 0;
        }
    }

    public final void updateInvincibility() {
        updateImmunity();
    }

    /**
     * Boosters follow the player and drop off once removed.
     */
    public void updatePowerUps() {
        // Walking backwards keeps remove(i) from shifting entries not yet checked.
        for (int i = boosters.size() - 1; i >= 0; i--) {
            BoosterParent booster = boosters.get(i);
            if (booster.isRemoved()) {
                boosters.remove(i);
            }
        }
        // While the killAura ability runs, the aura is centred on the player with abilityRadius.
        if (AbilityManager.isAbilityActive("killAura")) {
            killAuraCenter.x = position.x;
            killAuraCenter.y = position.y;
            killAuraRadius = abilityRadius;
        }
        // magnetPosition follows the player only while the magnet is on, either through the
        // ability or a positive magnetRadius.
        if (isMagnetActive()) {
            magnetPosition.x = position.x;
            magnetPosition.y = position.y;
        }
    }

    public final void updateBuffs() {
        updatePowerUps();
    }

    /**
     * The charge bar fills with time and empties when the ability fires.
     */
    public void updateAbility() {
        // Fills by animationTime / 6 per update, capped at 100: from 0 at animationTime 1 it takes
        // 600 updates.
        chargeValue = Math.min(100, chargeValue + animationTime / 6f);
    }

    public final void updateStatus() {
        updateAbility();
    }

    /**
     * Linked entities follow the player's moves.
     */
    public void updateAttachments() {
        for (int i = 0; i < linkedEntities.size(); i++) {
            Entity entity = linkedEntities.get(i);
            // Each entity moves by the player's motion since savedPosition, so this must run
            // before updateLastPosition overwrites it.
            entity.position.x += position.x - savedPosition.x;
            entity.position.y += position.y - savedPosition.y;
        }
    }

    public final void updateCollisions() {
        updateAttachments();
    }

    public void updateSounds() {
    }

    public final void updateIdleSound() {
        updateSounds();
    }

    /**
     * Below the map's limits the player dies.
     */
    public void updateOutOfBounds() {
        Rect limits = PolygonMap.getInstance().limits;
        // y grows downward, so passing the bottom edge kills at once.
        if (limits != null && position.y > limits.getBottom()) {
            destroyPlayer(null, 1, false, true);
        }
    }

    public final void updateMovementState() {
        isMoving = Math.abs(velocity.x) > 0.1f;
    }

    /**
     * The camera follows the controlled player.
     */
    public void updateCamera() {
        // Only takes over a focus that is already a player, so a camera aimed at another object is
        // left alone.
        if (CameraController.getFocusObject().typeId == 100) {
            CameraController.setFocusObject(this);
        }
    }

    @Override
    public void updateCameraFollow() {
        super.updateCameraFollow();
        // Only a ride that playerQuery reports as the current player pulls the camera.
        if (isVehicle() && ViewGameplay.playerQuery.getPlayer() == this) {
            updateCamera();
        }
    }

    // Collisions ----------------------------------------------------------------------------------

    /**
     * Switches hear the player (event 603).
     */
    @Override
    public boolean onCollision(GameObject other) {
        // A character in a ride ignores all contact, and every branch returns false.
        if (isInVehicle()) {
            return false;
        } else if (other.typeId == Switch_v2.SWITCH_TYPE) {
            onSwitchTouched(other);
        } else {
            handleOverlap(other);
        }
        return false;
    }

    public void onSwitchTouched(GameObject other) {
        // A dead player cannot trigger switches.
        if (canRide()) {
            ((Switch_v2) other).onChildAdded(Switch_v2.TOUCHED, this);
        }
    }

    public final void onSwitchTouch(GameObject other) {
        onSwitchTouched(other);
    }

    public final void onSwitchCollide(GameObject other) {
        onSwitchTouched(other);
    }

    /**
     * Touching a solid enemy hurts the character.
     */
    public void handleOverlap(GameObject other) {
        // Rides take no contact damage here. The enemy must still be alive, and it deals its own
        // damage value.
        if (!isVehicle() && other.enemy != null && other.health > 0) {
            takeHit(other, other.damage, 1);
        }
    }

    public final void handleDefaultCollision(GameObject other) {
        handleOverlap(other);
    }

    public final void updateCollisionsWith(GameObject other) {
        handleOverlap(other);
    }

    public void checkEntityCollision() {
        // Gravity applies only off the ground (isDirty false) and never while seated in a ride.
        if (!isDirty && !isInVehicle()) {
            applyGravity(animationTime);
        }
    }

    // Drawing -------------------------------------------------------------------------------------

    @Override
    public void drawEntity(PolygonSpriteBatch batch, Point cameraPos) {
        // Nothing is drawn while hidden (the blink or after dying) or while riding.
        if (hidden || isRiding()) {
            return;
        }
        SpineSkeleton.draw(batch, animation.spineSkeleton.skeleton, cameraPos);
    }

    @Override
    public void drawBehind(PolygonSpriteBatch batch, Point cameraPos) {
        drawDebugBox(batch, cameraPos);
    }

    @Override
    public void handleEvent(int id, float time, String name) {
    }

    @Override
    public void onEventId(int id) {
        // When the die event fires the character is hidden; revive shows it again.
        if (id == PlatformService.getAnimationId("die")) {
            hidden = true;
        }
    }

    @Override
    public void onReset() {
        // Clears motion and restores life, but leaves timers and hidden as they are.
        resetPhysics();
        dead = false;
        health = maxHealth;
    }

    @Override
    public void deallocate() {
    }

    // Guns and abilities --------------------------------------------------------------------------

    public boolean isFireHeld() {
        return isShooting;
    }

    public boolean isShooting() {
        return isShooting;
    }

    public boolean isFiringBlocked() {
        // Firing is refused while input is blocked, while riding or while switching guns.
        return isInputBlocked || isRiding() || switchingGun;
    }

    public boolean isAutoScrolling() {
        return CameraController.isPanning();
    }

    public boolean isSwitchingGun() {
        return switchingGun;
    }

    /**
     * The aim from the held directions: 0 right, 90 up, 180 left, 270 down.
     */
    public float getAimAngle() {
        boolean horizontal = isLeftPressed || isRightPressed;
        if (isUpPressed) {
            // Up wins over down. Up with a direction held while facing right gives 45; up alone
            // gives 90.
            aimAngle = !horizontal ? 90 : facing == 1 ? getUpRightAngle() : getUpLeftAngle();
        } else if (isDownPressed && jumpState != 0) {
            aimAngle = !horizontal ? 270 : facing == 1 ? getDownRightAngle() : getDownLeftAngle();
        } else {
            // The result is also stored in aimAngle, which getDiagonalGunBone reads, so
            // getAimAngle must run first.
            aimAngle = facing == 1 ? 0 : 180;
        }
        return aimAngle;
    }

    /**
     * The bone a shot at the current aim leaves from.
     */
    public Bone getGunBone() {
        float angle = getAimAngle();
        if (angle == 90) {
            return gunBoneUp;
        } else if (angle == 270) {
            return gunBoneDown;
        } else if (angle == 0 || angle == 180) {
            return gunBoneFront;
        }
        return getDiagonalGunBone();
    }

    public Bone getDiagonalGunBone() {
        // Relies on aimAngle having just been set by the getAimAngle call in getGunBone.
        return aimAngle == getUpRightAngle() || aimAngle == getUpLeftAngle() ? gunBoneUpDiagonal : gunBoneDownDiagonal;
    }

    public float getAngle() {
        return rotation;
    }

    public void setAngle(float angle) {
        rotation = angle;
    }

    /**
     * Width of the character, for shields drawn around it.
     */
    public float getSize() {
        return collision.getWidth();
    }

    public void setAbilityRadius(float radius) {
        abilityRadius = radius;
    }

    public float getChargeValue() {
        return chargeValue;
    }

    public void addBooster(BoosterParent booster) {
        boosters.add(booster);
        // The booster points back at the player, and updatePowerUps drops it once it is removed.
        booster.parent = this;
    }

    /**
     * A power-up's spawners fire from the player.
     */
    public void applyBulletSpawners(java.util.ArrayList<BulletSpawner> spawners) {
        // Each spawner both fires from the player and is dragged along with it through
        // linkedEntities.
        for (int i = 0; i < spawners.size(); i++) {
            BulletSpawner spawner = spawners.get(i);
            bulletSpawners.add(spawner);
            linkedEntities.add(spawner);
            spawner.parent = this;
        }
    }

    /**
     * Spawners fire faster by the fireRate ability's share.
     */
    public float getFireRateBoost(BulletSpawner spawner) {
        // The boost scales with animationTime: 0.25 at normal speed.
        return AbilityManager.isAbilityActive("fireRate") ? animationTime * 0.25f : 0;
    }

    public int getDeathNovaInterval() {
        return 10;
    }

    public int getLifeStealInterval() {
        return 5;
    }

    public boolean isKillAuraActive() {
        return AbilityManager.isAbilityActive("killAura");
    }

    public boolean isMagnetActive() {
        return AbilityManager.isAbilityActive("magnet") || magnetRadius > 0;
    }

    public boolean isDamageScalingActive() {
        return damageBoostActive;
    }

    public float getDamageMultiplier() {
        // 2 by default while damageBoostActive is set, 1 otherwise.
        return damageBoostActive ? damageBoostMultiplier : 1;
    }

    public void triggerDebugAction() {
        // Gives ten seconds of immunity, with blinking.
        startImmunity(10);
    }

    public void logState() {
        System.out.println("player " + entityKind + " at " + position.x + ", " + position.y + " hp " + health + "/" + maxHealth + (dead ? " dead" : ""));
    }
}
