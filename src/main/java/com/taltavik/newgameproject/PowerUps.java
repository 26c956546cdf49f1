/*
 * Implements a collectible pickup whose settings come from map properties, falling back to a
 * shared CSV config, drawn with a Spine skeleton. It either falls under gravity onto solid ground
 * or bounces inside the camera view. When the player touches an ordinary pickup it is flagged,
 * then pulled toward the player each logic tick until close enough to apply the bullet spawners of
 * its variant. A pickup whose name contains "Ad" instead goes through a rewarded ad (or skips it)
 * and then spawns a new launched pickup of its selected variant. The cycle timer, on expiry,
 * starts the remove timer, and the remove timer's expiry removes the object.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PowerUps extends GameObject implements AdEventListener {
    public static final String[] variantNames;
    public static final String[] chaserGunNames = {"PowerUpChaserGun"};
    public static final int idleAnimationId;
    /**
     * Counts collected pickups across all instances; applyToPlayer increments it only while it is
     * at most 5, so it stops at 6 (5 becomes 6, and 6 is left alone).
     */
    public static int collectedCount = 1;
    /**
     * Shared by every instance and created lazily by the first createTimers call; releaseConfig or
     * clearConfig sets it back to null so the next instance reloads the CSV.
     */
    public static ConfigrationAttributes config = null;
    /**
     * Started by playAnimation only when removeOnTimer is true; on expiry updateTimers stops it
     * and starts removeTimer.
     */
    public Timer cycleTimer;
    /**
     * Set for the duration of release so a nested call returns at once instead of releasing the
     * timers twice.
     */
    public boolean disposing = false;
    public Timer removeTimer;
    /**
     * Captured from BulletSpawnerPowerUpVariants when the pickup is built, so collecting it
     * applies the variant that was current at creation, not at pickup time.
     */
    public String lastVariant = "";
    public boolean randomVariant;
    public boolean removeOnTimer;
    public boolean moveInScreen;
    public float flySpeed;
    public boolean rendered;
    public boolean isAdPowerUp;
    /**
     * Set when the player touches a non-ad pickup; while it is set and the player is alive,
     * updateLogic pulls the pickup toward the player.
     */
    public boolean collectPending;
    /**
     * Lerp fraction used in that pull; it grows by 0.01 each tick, so the pickup closes the gap
     * faster the longer it chases.
     */
    public float pullStrength = 0.3f;
    /**
     * True for pickups made by spawnAt; such pickups run flyUp every logic tick.
     */
    public boolean launched;
    /**
     * Assigned only for ad pickups in loadParameters; spawnSelected passes it to spawnAt as the
     * new pickup's base name.
     */
    public String selectedVariant;
    public PowerUps(EntityMapInfo mapInfo) {
        this(mapInfo, false);
    }

    /**
     * initialize must run before the launch check because jumpHeight is loaded there. Y grows
     * downward here, so a negative velocity.y throws the pickup upward.
     */
    public PowerUps(EntityMapInfo mapInfo, boolean launched) {
        super(112, mapInfo);
        initialize();
        if (launched) {
            velocity.y = -jumpHeight;
        }
        this.launched = launched;
    }

    /**
     * Releases the shared config and drops it, whereas clearConfig only drops the reference
     * without releasing it.
     */
    public static void releaseConfig() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void clearConfig() {
        config = null;
    }

    /**
     * Builds map info for a new launched pickup at the given point and registers it with the
     * current PolygonMap. The name gets "." plus a random number from
     * PlatformService.randomInt(100). The properties put here win over the CSV, because getParam
     * looks at map properties first; this makes the pickup non-random, flying and removed by
     * timer.
     */
    public static void spawnAt(String baseName, Point position) {
        String uniqueName = baseName + "." + PlatformService.randomInt(100);
        float[] zeros = new float[3];
        float[] ones = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        DictionaryKeyValue<String, String> dict = new DictionaryKeyValue<>();
        EntityMapInfo mapInfo = new EntityMapInfo();
        mapInfo.init(uniqueName, new float[]{position.x, position.y, position.z}, zeros, new float[]{1.0f, 1.0f, 1.0f}, ones, dict);
        mapInfo.properties.put("hasBox", "false");
        mapInfo.properties.put("isRandom", "false");
        mapInfo.properties.put("isFlying", "true");
        mapInfo.properties.put("removeOnTimer", "true");
        PowerUps powerUp = new PowerUps(mapInfo, true);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUp, mapInfo.name, dict);
    }

    /**
     * Returns true as soon as Utility.contains finds any of the five variantNames entries in the
     * name; returns false if none is found.
     */
    public static boolean isVariantName(String name) {
        String[] variants = variantNames;
        for (String variant : variants) {
            if (Utility.contains(name, variant)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void release() {
        if (disposing) {
            return;
        }

        disposing = true;

        // Timers are released and nulled before the base release, so updateTimers must not run on
        // this object afterwards.
        if (cycleTimer != null) {
            cycleTimer.release();
        }

        cycleTimer = null;
        if (removeTimer != null) {
            removeTimer.release();
        }

        removeTimer = null;
        super.release();
        // Cleared again so a later release call on the object is not ignored.
        disposing = false;
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Always returns false. Only an object with typeId 100 that playerManager confirms as the
        // player can collect the pickup. An ad pickup starts the reward at once, while any other
        // pickup is only flagged for the pull in updateLogic.
        if (isRemoved()) {
            return false;
        }

        if (other.typeId == 100 && ViewGameplay.playerManager.isPlayer(other)) {
            if (isAdPowerUp) {
                triggerReward();
            } else {
                collectPending = true;
            }
        }

        return false;
    }

    /**
     * When the remove-ads purchase is missing, the build is not a demo and ads are not blocked,
     * gameplay pauses and a rewarded ad is shown with this object as listener. The outcome then
     * arrives through onAdRewarded, onAdClosed or onAdFailed. Otherwise the reward is granted at
     * once.
     */
    public final void triggerReward() {
        if (!InformationCenter.isPurchased("removeAds") && !Game.isDemoBuild && !Game.adsBlocked) {
            ViewGameplay.pauseForAd();
            Game.showRewardedAd(null, this, "PowerUp");
        } else {
            spawnSelected();
            setRemoved(true);
        }
    }

    /**
     * Looks up the spawners registered for lastVariant and hands them to the player; a null lookup
     * leaves the player's spawners unchanged.
     */
    public void applyToPlayer(Player player) {
        ViewGameplay.playerManager.getPlayer();

        System.out.println("Last known activated.." + lastVariant);

        ArrayList<BulletSpawner> variantSpawner =
                BulletSpawnerPowerUpVariants.getSpawners(lastVariant);
        if (variantSpawner != null) {
            player.applyBulletSpawners(variantSpawner);
        }

        if (collectedCount <= 5) {
            ++collectedCount;
        }
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // A removed pickup reports itself visible for any rect; otherwise the base visibility test
        // decides.
        return isRemoved() || super.isVisibleIn(rect);
    }

    @Override
    public void onAdRewarded() {
        Debug.print("//** Giving In Game reward");
        rewardInGame();
    }

    /**
     * Plays sound 153, spawns the selected variant at the current position through spawnAt, and
     * removes this pickup.
     */
    public void rewardInGame() {
        SoundManager.playSound(153, false);
        spawnSelected();
        setRemoved(true);
    }

    public void removeSelf() {
        setRemoved(true);
    }

    /**
     * Needs both timers, which createTimers creates. When the cycle timer fires it hands over to
     * the remove timer, and the remove timer's expiry removes the pickup.
     */
    public final void updateTimers() {
        if (cycleTimer.update(animationTime)) {
            cycleTimer.stop();
            removeTimer.start();
        }
        if (removeTimer.update(animationTime)) {
            setRemoved(true);
        }
    }

    /**
     * The array holds one name, so this always returns "PowerUpChaserGun".
     */
    public final String pickRandomVariant() {
        return chaserGunNames[PlatformService.randomInt(chaserGunNames.length)];
    }

    public final void spawnSelected() {
        spawnAt(selectedVariant, position);
    }

    @Override
    public void notifyWave() {
        // Forwards event 607 only when the pickup belongs to a wave; onChildAdded dereferences
        // wave for that id.
        if (wave != null) {
            onChildAdded(607, this);
        }
    }

    /**
     * Order matters here. createTimers creates the config that loadParameters reads.
     * loadParameters sets flySpeed, moveInScreen, removeOnTimer and randomVariant, which
     * setupAnimation uses. setupAnimation starts cycleTimer, which must already exist.
     */
    public void initialize() {
        BitmapCacher.loadPowerUps();
        SoundManager.loadSounds();
        createTimers();
        loadParameters();
        setupAnimation();
        this.isGrounded = false;
    }

    public final void createTimers() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/powerUps.csv");
        }
        cycleTimer = new Timer(config.cycleTime);
        removeTimer = new Timer(config.removeTime);
    }

    @Override
    public void onChildAdded(int eventId, Entity entity) {
        super.onChildAdded(eventId, entity);
        // Events 606 and 607 are passed on to the owning wave, with the wave itself as the entity,
        // so wave must be non-null for these ids.
        if (eventId == 606) {
            Wave wave = this.wave;
            wave.onChildAdded(606, wave);
        } else if (eventId == 607) {
            Wave wave = this.wave;
            wave.onChildAdded(607, wave);
        }
    }

    /**
     * Keeps the pickup inside the camera with a 5% margin on each side by reflecting velocity and
     * clamping position. With left 0, right 1000 and width 1000, x is held between 50 and 950. Top
     * is the smaller y, so the upper bound comes from getBottom.
     */
    public final void moveAndBounce() {
        position.x += velocity.x * animationTime;
        position.y += velocity.y * animationTime;
        if (position.x > CameraController.getRight() - CameraController.getWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getRight() - CameraController.getWidth() * 0.05f;
        } else if (position.x < CameraController.getLeft() + CameraController.getWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getLeft() + CameraController.getWidth() * 0.05f;
        }
        if (position.y > CameraController.getBottom() - CameraController.getHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getBottom() - CameraController.getHeight() * 0.05f;
        } else if (position.y < CameraController.getTop() + CameraController.getHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getTop() + CameraController.getHeight() * 0.05f;
        }
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraOffset) {
        drawSkeleton(g, cameraOffset);
        drawDebugBox(g, cameraOffset);
        // Marks that the pickup has been drawn at least once; onReset removes pickups that were
        // ever drawn.
        rendered = true;
    }

    public final void drawSkeleton(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.draw(g, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void drawBoundsDebug(PolygonSpriteBatch g, Point cameraOffset) {
        collision.draw(g, cameraOffset);
        drawDebugBox(g, cameraOffset);
    }

    /**
     * Each value comes through getParam, so a map property overrides the CSV. Float.parseFloat
     * throws if a key is missing from both sources, while Boolean.parseBoolean yields false for
     * null.
     */
    public final void loadParameters() {
        maxHealth = Float.parseFloat(getParam("HP"));
        health = maxHealth;
        gravity = Float.parseFloat(getParam("gravity"));
        maxDownwardVelocity = Float.parseFloat(getParam("maxDownwardVelocity"));
        flySpeed = Float.parseFloat(getParam("flySpeed"));
        randomVariant = Boolean.parseBoolean(getParam("isRandom"));
        removeOnTimer = Boolean.parseBoolean(getParam("removeOnTimer"));
        jumpHeight = Float.parseFloat(getParam("jumpHeight"));
        jumpSpeed = Float.parseFloat(getParam("jumpSpeed"));
        moveInScreen = Boolean.parseBoolean(getParam("moveInScreen"));
        // For a name containing "Ad", gravity and maximum fall speed come only from the config,
        // and health comes from HPAdPowerUp. The reward is one entry of a comma-separated
        // powerUpList, chosen at random. For example, "A,B" gives randomInt(2) over two names;
        // without the list, pickRandomVariant decides.
        if (Utility.contains(name, "Ad")) {
            gravity = Float.parseFloat(config.values.get("adGravity"));
            maxDownwardVelocity = Float.parseFloat(config.values.get("adMaxDownwardVelocity"));
            maxHealth = Float.parseFloat(getParam("HPAdPowerUp"));
            health = maxHealth;
            isAdPowerUp = true;
            if (!mapInfo.properties.containsKey("powerUpList")) {
                selectedVariant = pickRandomVariant();
            } else {
                String[] variants = Utility.split(mapInfo.properties.get("powerUpList"), ",");
                selectedVariant = variants[PlatformService.randomInt(variants.length)];
            }
        }
    }

    public String getParam(String key) {
        // The default is evaluated before the lookup, so config must be non-null even when the map
        // property exists.
        return mapInfo.properties.getOrDefault(key, config.values.get(key));
    }

    public void setupAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpResources);
        // Reads randomVariant, loaded just before by loadParameters.
        String animName = randomVariant ? pickRandomVariant() : name;
        int dotIdx = animName.contains(".") ? animName.indexOf(".") : animName.length();
        animName.substring(0, dotIdx);
        // A pickup that moves in screen starts moving diagonally at flySpeed on both axes.
        if (moveInScreen) {
            velocity.set(flySpeed, flySpeed);
        }

        this.lastVariant = BulletSpawnerPowerUpVariants.getCurrentVariant();

        playAnimation(idleAnimationId);
        animation.update();
        collision = new CollisionAABB(this);
        collision.setLayer("layerPowerUp");
    }

    public final void playAnimation(int animId) {
        // The cycle timer starts only when removeOnTimer is set; otherwise neither timer ever runs
        // and updateTimers never removes the pickup.
        animation.setAnimation(animId, false, -1);
        if (removeOnTimer) {
            cycleTimer.start();
        }
    }

    /**
     * While isDirty is false the pickup drifts sideways by jumpSpeed per unit of animationTime.
     * While it rises (negative velocity.y) its collision layer ignores collisions, so the player
     * cannot catch it mid-launch; once it falls it is collectible again.
     */
    public final void flyUp() {
        if (!isDirty) {
            position.x += jumpSpeed * animationTime;
        }
        if (velocity.y < 0.0f) {
            collision.setLayer("ignoreCollisions");
        } else {
            collision.setLayer("layerPowerUp");
        }
    }

    @Override
    public void onStateChanged(int newState) {
    }

    /**
     * Moves the pickup opposite to the active SimpleObject's movement, scaled by animationTime;
     * nothing happens when no instance is active.
     */
    public final void applyPlayerOffset() {
        if (SimpleObject.getActiveInstance() != null) {
            position.x -= SimpleObject.getActiveInstance().movement.x * animationTime;
            position.y -= SimpleObject.getActiveInstance().movement.y * animationTime;
        }
    }

    @Override
    public void handleEvent(int eventId, float duration, String eventName) {
    }

    @Override
    public void onReset() {
        super.onReset();
        // A reset removes the pickup only if it has been drawn.
        setRemoved(rendered);
    }

    public void onFlagChanged() {
    }


    public void onLeaveScreen() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void updateBounds() {
        // Centres the box on the position using the scaled collision size. Example: width 40,
        // scaleX 2, x 100 gives left 60 and right 140.
        if (collision != null) {
            boundLeft = position.x - (collision.getWidth() * getScaleX()) / 2.0f;
            boundRight = position.x + (collision.getWidth() * getScaleX()) / 2.0f;
            boundTop = position.y - (collision.getHeight() * getScaleY()) / 2.0f;
            boundBottom = position.y + (collision.getHeight() * getScaleY()) / 2.0f;
        }
    }

    @Override
    public void onAdClosed() {
        // Closing the ad without a reward resumes gameplay and removes the pickup without spawning
        // anything.
        ScreenPause.resumeGameplay();
        removeSelf();
    }

    @Override
    public void onAdFailed() {
        ScreenPause.resumeGameplay();
        removeSelf();
    }

    @Override
    public void deallocate() {
    }

    static {
        // Five variant names checked by isVariantName.
        variantNames = new String[]{"PowerUpVariant1", "PowerUpVariant2", "PowerUpVariant3",
                "PowerUpVariant4", "PowerUpVariant5"};
        PlatformService.getId("powerup");

        // Animation
        idleAnimationId = PlatformService.getId("powerupIdle");
    }

    @Override
    public void updateLogic() {
        // Draws just behind the player by setting zOrder 0.1 below the player's.
        zOrder = ViewGameplay.playerManager.getPlayer().zOrder - 0.1f;

        // While the camera is frozen only the animation advances; movement, timers and collection
        // wait.
        if (CameraController.isFrozen()) {
            animation.update();
            return;
        }

        // Removal is flagged here, but the rest of this tick still runs.
        if (Game.adsBlocked && isAdPowerUp) {
            setRemoved(true);

        }

        if (moveInScreen) {
            updateTimers();
            moveAndBounce();
        } else {
            // In the gravity branch, collisions with solid and platform polygons are resolved only
            // while falling or resting (velocity.y at least 0), and rising clears isDirty. Once
            // isDirty is set, the pickup detaches from a parent of typeId 111, runs its timers and
            // follows the scroll offset.
            GameObjectUtils.applyGravity(gameObject);
            if (velocity.y >= 0.0f) {
                GameObjectUtils.resolveCollisions(gameObject, CollisionPoly.SOLID | CollisionPoly.PLATFORM);
                if (isDirty) {
                    if (parent.typeId == 111) {
                        detachFromParent();
                    }
                    updateTimers();
                    applyPlayerOffset();
                }
            } else {
                isDirty = false;
            }
        }
        if (launched) {
            flyUp();
        }

        if (collectPending && !ViewGameplay.playerManager.getPlayer().isDead()) {
            // The distance is measured before the lerp, so collection uses the gap from the start
            // of this tick. With pullStrength 0.3 the pickup covers 30% of the gap this tick; the
            // next tick uses 0.31.
            float d = Utility.distance(ViewGameplay.playerManager.getPlayer().position, position);
            position.x = Utility.lerp(position.x, ViewGameplay.playerManager.getPlayer().position.x, pullStrength);
            position.y = Utility.lerp(position.y, ViewGameplay.playerManager.getPlayer().position.y, pullStrength);
            pullStrength += 0.01f;
            // Inside 400 units the pickup plays sound 222, applies its variant, spawns the taken
            // effect attached to the player just behind it (zOrder minus 5) and removes itself.
            if (d < 400.0f) {
                SoundManager.playSoundAtVolume(222, 1.0f, false);
                applyToPlayer(ViewGameplay.playerManager.getPlayer());
                AdditiveVFX.spawn(
                        PlatformService.getId("powerupTaken"),
                        0, 0,
                        true, 1, 0.0f, 1, false,
                        1, 1, 1, 1,
                        1,
                        ViewGameplay.playerManager.getPlayer(), false, null,
                        (int) (ViewGameplay.playerManager.getPlayer().zOrder - 5));
                setRemoved(true);
            }
        }

        // Both depth limits are set to the same value derived from the player's depth; for
        // example, depth 1 gives -4000.
        collision.collisionAABB.minDepth = (int) -(2000f + ViewGameplay.playerManager.getPlayer().depth * 2000f);
        collision.collisionAABB.maxDepth = (int) -(2000f + ViewGameplay.playerManager.getPlayer().depth * 2000f);
        animation.update();
        collision.update();
    }
}
