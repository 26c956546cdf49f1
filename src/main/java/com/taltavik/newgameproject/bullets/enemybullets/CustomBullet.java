/*
 * Pooled, Spine-animated bullet that starts enemy-owned and can later become a player bullet
 * through reflection, conversion or the player's magnet. spawnFromPool takes an instance from the
 * static pool, initBullet resets it from a BulletData, and the bullet is then added to the enemy
 * or player custom-bullet list according to the data's ownership. Each frame, updateBullet picks
 * one movement mode (launched spin, reflected straight line, homing, or bone-following/data
 * motion), updates the skeleton, then handles expiry and magnet capture. Bullets that do not
 * render their own skeleton share one skeleton update per animation at the origin; drawMesh then
 * places each bullet's cached mesh vertices by its own position, rotation and scale.
 * initSpecialBulletIds and the pool must both be set before spawnFromPool runs, because initBullet
 * reads specialBulletIds and spawnFromPool reads bulletPool without null checks.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

public class CustomBullet extends Bullet {
    /**
     * Shared by every instance. releasePool and resetStatics set it to null, so the pool must be
     * rebuilt before spawnFromPool is called again.
     */
    public static ObjectPool bulletPool;
    /**
     * Only the presence of a key matters, since every value stored is 1. initBullet gives a bullet
     * whose current animation is a key a CollisionSpineAABB built from its skeleton, and gives
     * every other bullet a fixed-size CollisionAABB.
     */
    public static DictionaryKeyValue<Integer, Integer> specialBulletIds;

    /**
     * initBullet compares these ids, together with enemyBullet69, to force per-bullet skeleton
     * rendering instead of the shared mesh path.
     */
    public static final int sawLeftId = PlatformService.getId("saw_left");
    public static final int sawRightId = PlatformService.getId("saw_right");
    public static final int enemyBullet11Id = PlatformService.getId("enemyBullet11");

    /**
     * The constructor reads these from the skeletons once. While the bullet is player-owned and
     * one of three damage abilities is active, updateBullet puts them into the matching slots, and
     * it empties those slots otherwise.
     */
    public Attachment glowAttachment1, glowAttachment2, glowAttachment3, glowAttachment4, glowAttachmentBase;
    public Slot glowEffect1, glowEffect2, glowEffect3, glowEffect4, glowEffectBase;

    /**
     * Scratch vertex array shared by all instances and refilled for each slot in drawMesh. It
     * holds 100 floats, which is 20 vertices of 5 floats, so System.arraycopy requires each cached
     * slot array to be no longer than that.
     */
    public static float[] vertexBuffer = new float[100];

    /**
     * Built from customBulletSkeleton. initBullet switches animation between this and the
     * alternate skeletonAnimation based on useAlternateSkeleton.
     */
    public Animation defaultAnimation;
    public BulletData bulletData;

    public boolean isSpinning = false;
    /**
     * The X scale captured at the end of initBullet and again before the shared skeleton update.
     * handleEvent multiplies trail delays by it.
     */
    public float scale;
    /**
     * Guards release against re-entry while super.release runs, and is cleared again afterwards.
     */
    public boolean isRemoving = false;
    /**
     * initBullet compares the animation id to this and sets isEnergyBall, which is passed to every
     * animation.update call.
     */
    public int energyBallId = PlatformService.getId("energyBall3");
    public boolean isEnergyBall;

    /**
     * Holds the real position while updateBullet zeroes position for the shared skeleton update.
     * handleEvent briefly restores it so a trail is obtained at the bullet's real position.
     */
    public Point savedPosition = new Point();
    /**
     * Loaded lazily by the first constructor and shared by all instances. resetStatics does not
     * clear it.
     */
    public static ConfigrationAttributes config;


    //bullet movement variables
    public int defaultRange = 300;
    /**
     * defaultSpeed and defaultRange above are the fallbacks initHoming writes into the data when
     * preHomingSpeed is 0 or homingStartTime is not positive.
     */
    public int defaultSpeed = 10;
    public float initialSpeed;                                          //initial velocity
    public Entity target;                                               //target to follow for homing
    /**
     * Created with 0.5 in convertToPlayerBullet. updateBullet ticks it only in the launched
     * branch, which expects it to be non-null.
     */
    public Timer lifeTimer;                                             //expiry timer
    public Timer targetTimer;                                           //target expiry timer
    /**
     * Created in initBullet only when lifeTime is at least 0. When it fires, updateBullet
     * deactivates it and expires the bullet.
     */
    public Timer expiryTimer;                                           //the bullet will expire after the set duration in this timer
    /**
     * When wanderTimer fires, updateHoming picks a random wanderTarget and hands over to
     * targetTimer. The bullet then chases that point until targetTimer fires and the bullet
     * expires.
     */
    public Timer wanderTimer;
    public Point wanderTarget;
    public float homingSpeed;
    /**
     * updateHoming adds animationTime * 16 to this each frame. With animationTime 1 and
     * homingStartTime 300, frames 1 to 18 reach at most 288 and stay in the pre-homing phase;
     * frame 19 reaches 304 and starts homing.
     */
    public int elapsedTime;
    public boolean isReflected;

    /**
     * Each pool entry is a list of instances. Every non-null instance is released, each list is
     * cleared, and then the pool is cleared and set to null.
     */
    public static void releasePool() {
        if (bulletPool != null) {
            // Works from an array snapshot of the entries. The loop bound uses the live size,
            // which matches the snapshot because nothing is added during the loop.
            Object[] tmp = bulletPool.objects.toArray();
            for (int i = 0; i < bulletPool.objects.size(); i++) {
                ArrayList<CustomBullet> bullets = (ArrayList<CustomBullet>) tmp[i];
                for (int j = 0; j < bullets.size(); j++) {
                    if (bullets.get(j) != null) bullets.get(j).release();
                }
                bullets.clear();
            }
            bulletPool.clear();
        }
        bulletPool = null;
    }

    /**
     * Only drops the references: pooled instances are not released and config is kept.
     */
    public static void resetStatics() {
        bulletPool = null;
        specialBulletIds = null;
    }

    /**
     * Returns null after reporting through onPoolEmpty when no instance is free, so callers must
     * handle null. initBullet copies playerOwned from the data, which decides which list the
     * bullet joins.
     */
    public static CustomBullet spawnFromPool(BulletData bulletData) {
        CustomBullet bullet = (CustomBullet) bulletPool.getObject(CustomBullet.class);
        if (bullet == null) {
            Bullet.onPoolEmpty("CustomBullet");
            return null;
        }
        bullet.initBullet(bulletData);
        if (!bullet.playerOwned)
            EntityCreatorAlphaGuns2.addElementToCustomBulletList(CustomBulletManager.getInstance(), bullet, null);
        else
            EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    /**
     * Builds a new map on every call, replacing the old one.
     */
    public static void initSpecialBulletIds() {
        specialBulletIds = new DictionaryKeyValue<>();
        specialBulletIds.put(PlatformService.getId("playerBullet5"), 1);
        specialBulletIds.put(PlatformService.getId("saw_right"), 1);
        specialBulletIds.put(PlatformService.getId("saw_left"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet8"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet9"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet13"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet21"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet25"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet26"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet27"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet28"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet32"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet35"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet36"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet50"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet51"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet54"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet55"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet56"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet57"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet58"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet60"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet61"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet82"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet86"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet106"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet107"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet_1"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet_2"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet_4"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet_5"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet_6"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet_7"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet_12"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet_16"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet_17"), 1);
        specialBulletIds.put(PlatformService.getId("playerBullet_18"), 1);

    }


    /**
     * Both skeletons are built before loadConfig, and config must be loaded before
     * applyConfigAttributes reads it. loadGlowAttachments reads glow slots from both skeletons.
     */
    public CustomBullet() {
        super(610, 2);
        skeletonAnimation = new SkeletonAnimation(this, BitmapCacher.customBulletSkeletonAlt, true);
        defaultAnimation = animation = new SkeletonAnimation(this, BitmapCacher.customBulletSkeleton, true);
        loadConfig();
        excludedEntities = new ArrayList<>();
        applyConfigAttributes(config);
        loadGlowAttachments();
    }

    /**
     * Parses the CSV only while config is null, so every later instance reuses the first result.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
    }

    /**
     * Deallocates and nulls defaultAnimation, so a released instance must not be spawned again:
     * initBullet would pick the null defaultAnimation whenever useAlternateSkeleton is false.
     */
    @Override
    public void release() {
        if (isRemoving) return;
        isRemoving = true;
        if (defaultAnimation != null) defaultAnimation.deallocate();
        defaultAnimation = null;
        super.release();
        isRemoving = false;
    }

    /**
     * Only drops the collision and marks the bullet for removal. The draw methods still call
     * collision.paint in debug mode.
     */
    @Override
    public void detachCollision() {
        collision = null;
        pendingRemoval = true;
    }

    @Override
    public void onHit(float damage, GameObject other) {
        super.onHit(damage, other);
    }

    /**
     * Integer events are ignored; only handleEvent reacts to string events.
     */
    @Override
    public void onEventId(int event) {
    }

    public boolean trailApplied = false;
    public ArrayList<BitmapTrail> trails = new ArrayList<>();

    /**
     * Acts only on strings containing "trailEffect", and only once until returnToPool clears
     * trailApplied. Fields are comma-separated: [1] bone names joined by "-", [2] bitmap, [3]
     * delay, [4] length, [5] offset. For "trailEffect,a-b,img,40,12,5" at scale 0.5, this gives a
     * delay of 20, a length of 12, and adds 5 to trailOffset.
     */
    @Override
    public void handleEvent(int i, float alpha, String temp) {
        // temp must be non-null. A bullet that already has a trail ignores later trail events.
        if (!(temp.contains("trailEffect")) || trailApplied) return;
        String[] trailData = temp.split(",");
        bulletData.trailBitmap = trailData[2];
        String[] animNames = trailData[1].split("-");
        bulletData.trailBones = new Bone[animNames.length];
        for (int j = 0; j < bulletData.trailBones.length; j++) {
            // Spine's findBone returns null for an unknown name, so a trail bone may be null.
            bulletData.trailBones[j] = animation.spineSkeleton.skeleton.findBone(animNames[j]);
        }

        // Used when the event has fewer than five fields. For an animation width of 80, scale 0.5
        // and X scale 0.5, this gives (80 * 0.5 / 2) * 0.5 = 10.
        int trailGenerationDelay = (int) ((animation.getWidth() * scale / 2) * getScaleX());

        if (trailData.length >= 5) {
            // Integer.parseInt throws NumberFormatException on a non-numeric field. Because that
            // happens before trailApplied is set, a later event can try again.
            trailGenerationDelay = (int) (Integer.parseInt(trailData[3]) * scale);
            bulletData.trailLength = Integer.parseInt(trailData[4]);
        }
        trailApplied = true;
        if (trailData.length > 5) {
            //bullet trails can be added like our cheat trail, we need to add the offset given
            bulletData.trailOffset += Integer.parseInt(trailData[5]);
        }
        // The value passed as the second BulletTrailMetaData argument is 5 for homing bullets and
        // 2 for the rest.
        int trailAlpha = bulletData.isHoming ? 5 : 2;
        if (!bulletData.playerOwned) {
            // Enemy bullets share one metadata object per animation id in the manager. Each event
            // overwrites it with its own values, and initBullet and updateBullet reuse it for
            // other bullets with the same animation.
            BulletTrailMetaData bulletTrailMetaData = CustomBulletManager.getInstance().trailMetaData.get(bulletData.animationId);
            if (bulletTrailMetaData == null) {
                bulletTrailMetaData = new BulletTrailMetaData(bulletData.trailBitmap, trailAlpha, null, trailGenerationDelay, 255);
                CustomBulletManager.getInstance().trailMetaData.put(bulletData.animationId, bulletTrailMetaData);
            } else {
                bulletTrailMetaData.set(bulletData.trailBitmap, trailAlpha, null, trailGenerationDelay, 255);
                CustomBulletManager.getInstance().trailMetaData.put(bulletData.animationId, bulletTrailMetaData);
            }
            // An existing trail is kept even though the shared metadata was just updated.
            if (trail != null) return;
            trailMetaData = CustomBulletManager.getInstance().trailMetaData.get(bulletData.animationId);
            if (trailMetaData != null) {
                // The real position is in place while obtain runs. Position is then set back to
                // zero, which is the state updateBullet keeps during the shared skeleton update.
                position.set(savedPosition);
                trail = BulletTrailPool.obtain(trailMetaData, this);
                position.set(Point.ZERO);
            }
            return;
        }
        // Player bullets get one trail per bone, each with its own metadata that is not shared. A
        // trailLength of 0 falls back to 8.
        int trailGenAlpha = bulletData.trailLength == 0 ? 8 : bulletData.trailLength;
        for (int j = 0; j < bulletData.trailBones.length; j++) {
            BitmapTrail bitmapTrail = BulletTrailPool.obtain(new BulletTrailMetaData(bulletData.trailBitmap, trailGenAlpha, bulletData.trailBones[j], trailGenerationDelay, 255), this);
            if (bitmapTrail != null) {
                // Only appends trails the pool actually handed out.
                if (trails == null) {
                    trails = new ArrayList<>();
                }
                trails.add(bitmapTrail);
            }
        }

    }

    @Override
    public void drawSkeleton(PolygonSpriteBatch h1, Point point) {
        // Renders this bullet's own skeleton at an offset of point.
        SpineSkeleton.render(h1, animation.spineSkeleton.skeleton, point);
        drawDebugBox(h1, point);
        if (Debug.debugMode) collision.paint(h1, point);
    }

    @Override
    public void convertToPlayerBullet() {
        // Changes only happen while health is above 0. The half-second lifeTimer and a width of 1
        // mean that, when moved by velocity * width, the bullet drifts 3.5 units in y per update
        // until the timer expires it.
        super.convertToPlayerBullet();
        if (health > 0) {
            lifeTimer = new Timer(0.5f);
            lifeTimer.activate();
            velocity.x = 0;
            velocity.y = 3.5f;
            this.width = 1;
            CustomBulletManager.convertedBullets.add(this);
            playerOwned = true;
            if (collision != null) {
                collision.setCollisionTag("playerBullet");
            }
        }
    }

    @Override
    public void returnToPool() {
        // The instance goes back to the pool first, then its trails are returned. Clearing
        // trailApplied lets the next use accept a trail event again.
        bulletPool.free(this);
        if (trail != null) {
            BulletTrailPool.release(trail);
            trail = null;
        }
        for (int i = 0; i < trails.size(); i++) {
            BulletTrailPool.release(trails.get(i));
        }
        trails.clear();
        trailApplied = false;
    }

    @Override
    public void updateTransform() {
        // A bullet attached to a parent bone follows the bone's world position. With
        // followParentRotation it takes the bone's rotation negated.
        if (bulletData.parentBone != null) {
            position.x = bulletData.parentBone.getWorldX();
            position.y = bulletData.parentBone.getWorldY();
            if (bulletData.followParentRotation) rotation = -bulletData.parentBone.getRotation();
        } else {
            if (isSpinning) applySpin();
            // Free bullets apply their optional spin, then pass the inherited bullet field to
            // BulletUtils.updateMotion with a factor of 1.0.
            BulletUtils.updateMotion(bullet, 1.0f);
        }
    }

    public void reflect() {
        // Reflecting a bullet that is already player-owned does nothing. Otherwise collision must
        // be non-null for the tag change.
        if (playerOwned) return;
        // isPlayerBullet returns the homing flag, so only non-homing bullets get a width (speed)
        // of 2.
        if (!isPlayerBullet()) width = 2f;
        velocity.y *= -1;
        playerOwned = true;
        collision.setCollisionTag("playerBullet");
        // atan2 gives radians, and -57.295776 converts them to degrees with the sign flipped
        // before 180 is subtracted. For velocity (0, 1), atan2 is pi/2, giving -90 - 180 = -270.
        this.rotation = MathUtils.atan2(velocity.y, velocity.x) * -57.295776F - 180.0F;
        isReflected = true;
        CustomBulletManager.convertedBullets.add(this);
    }

    public void drawBack(PolygonSpriteBatch h1) {
        if (skeletonRender) return;
        SpineSkeleton.renderOnEntity(h1, animation.spineSkeleton.skeleton, this);
    }

    public final void updateHoming() {
        // The two phases switch on elapsedTime against the homingStartTime that initHoming wrote.
        elapsedTime += animationTime * 16;
        if (elapsedTime < bulletData.homingStartTime) {
            width = bulletData.preHomingSpeed;
            // Moves along the current rotation with x negated. At rotation 0 and a preHomingSpeed
            // of 10, x drops by 10 * animationTime.
            position.x += -width * Utility.cos(rotation) * animationTime;
            position.y += width * Utility.sin(rotation) * animationTime;
        } else {
            width = initialSpeed;
            // target must be non-null; InvalidEntity stands in when none is found. Homing needs
            // the target to be alive and to have isGrounded set; otherwise the bullet flies
            // straight along its rotation.
            if (!(target.health <= 0) && target.isGrounded) {
                if (wanderTimer != null && wanderTimer.isEnabled()) {
                    if (wanderTimer.update(animationTime)) {
                        wanderTarget = Utility.getRandomPoint();
                        wanderTimer.deactivate();
                        targetTimer.activate();
                    }
                    // While wanderTimer is still running, the bullet keeps chasing the target.
                    BulletUtils.moveTowardsEntity(this, target, homingSpeed);
                } else {
                    if (targetTimer.isEnabled()) {
                        if (targetTimer.update(animationTime)) {
                            targetTimer.deactivate();
                            // Reaching the end of targetTimer expires the bullet, which still
                            // takes this frame's step toward wanderTarget.
                            expire();
                        }
                        BulletUtils.moveTowardsPoint(this, wanderTarget, homingSpeed);
                    } else {
                        BulletUtils.moveTowardsEntity(this, target, homingSpeed);
                    }
                }
            } else {
                velocity.x = -Utility.cos(rotation);
                velocity.y = Utility.sin(rotation);
                BulletUtils.moveInDirection(this);
            }
        }

    }

    /**
     * Together with updateFacing, this cancels out within a frame. For rotation 30 with velocity.x
     * 5, updateFacing makes it -30, animation.update sees -30, and this call restores 30. When
     * velocity.x is below 0, the skeleton is flipped and neither method negates.
     */
    public final void flipDirection() {
        if (!flipsWithDirection) return;
        if (animation.spineSkeleton.skeleton.getFlipY()) {
            return;
        }
        rotation = -rotation;
    }

    /**
     * Checks if the current target of a player bullet has died
     * Finds new target if it has
     */
    @Override
    public void updateTarget() {
        // Only player-side homing bullets with a dead target search again. entityKind 1 is set by
        // convertToPlayerOwned.
        if (entityKind == 1 && target.health <= 0 && bulletData.isHoming) {
            excludedEntities.clear();
            // The dead target and the player are excluded, and the search covers a radius of 4000
            // around the bullet. If nothing is found, target falls back to InvalidEntity rather
            // than null.
            excludedEntities.add(target.entityId);
            excludedEntities.add(ViewGameplay.playerQuery.getPlayer().entityId);
            target = PolygonMap.getInstance().findNearestEntity(position, 4000, excludedEntities);
            if (target == null) {
                target = InvalidEntity.getInstance();
            }
        }
    }

    /**
     * Allocated once in the constructor and cleared on each search in updateTarget.
     */
    public ArrayList<Integer> excludedEntities;

    /**
     * Copied from the data in initBullet. When it is false, initBullet leaves the skeleton flipped
     * in Y and both facing methods skip their negation.
     */
    public boolean flipsWithDirection = true;

    public final void updateFacing() {
        if (flipsWithDirection) {
            boolean isFacingBackWard;
            if (velocity.x < 0)
                isFacingBackWard = true;
            else
                isFacingBackWard = false;
            // A bullet moving left (negative x) gets a flipped skeleton, and a bullet moving right
            // or standing still gets its rotation negated.
            animation.spineSkeleton.skeleton.setFlipY(isFacingBackWard);
            if (!isFacingBackWard) {
                rotation = -rotation;
            }
        }
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // Set on every query, before and regardless of the inherited visibility test.
        visibleFlag = true;
        return super.isVisibleIn(rect);
    }

    /**
     * Rebuilds every per-use field of a pooled instance. bulletData must be assigned before
     * initHoming, which writes its homing defaults back into the same data object.
     */
    public void initBullet(BulletData bulletData) {
        launched = false;
        this.isReflected = false;
        resetBullet();
        this.bulletData = bulletData;
        flipsWithDirection = bulletData.flipsWithDirection;
        //target and velocity based on bullet type
        if (bulletData.isHoming) {
            initHoming(bulletData);
        }

        // A lifeTime of 0 still creates a timer. A negative lifeTime leaves expiryTimer as it was.
        if (bulletData.lifeTime >= 0) {
            expiryTimer = new Timer(bulletData.lifeTime);
            expiryTimer.activate();
        }
        if (bulletData.useAlternateSkeleton) {
            animation = skeletonAnimation;
            isTrigger = true;
        } else {
            animation = defaultAnimation;
            isTrigger = false;
        }
        if (animation.spineSkeleton != null) {
            bloodBone = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        animation.spineSkeleton.skeleton.setToSetupPose();
        // Sets velocity from the data, which is then multiplied by width. For a direction of (1,
        // 0) and a speed of 8, velocity becomes (8, 0).
        configureFromData(bulletData);
        initialSpeed = this.width = bulletData.speed;
        this.owner = bulletData.owner;
        health = bulletData.health;

        animation.setAnimation(bulletData.animationId, false, -1);
        damage = bulletData.damage;
        maxHealth = health;

        isEnergyBall = bulletData.animationId == energyBallId;
        isSpinning = bulletData.isSpinning;
        // A mode of 0 keeps the current destroyable value, 1 sets it, and any other value clears
        // it.
        if (bulletData.destroyableMode != 0) {
            destroyable = bulletData.destroyableMode == 1;
        }
        zOrder = 10.0f;
        velocity.x *= width;
        velocity.y *= width;

        setRemoved(false);
        pendingRemoval = false;

        stateTimer.activate();
        this.playerOwned = bulletData.playerOwned;

        if (specialBulletIds.get(animation.currentAnimation) != null) {
            collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
        } else {
            // The box side is bulletSizeFactor * 35 + 65, truncated to int. A factor of 1 gives
            // 100, 0 gives 65, and 0.5 gives 82.
            collision = new CollisionAABB(this, (int) ((owner.bulletSizeFactor * 35.0f + 65.0f)), (int) ((owner.bulletSizeFactor * 35.0f + 65.0f)));
        }

        resetState();
        entityKind = 2;
        if (destroyable) {
            collision.setCollisionTag("enemyBulletDestroyable");
        } else {
            // A non-destroyable homing bullet ends with isGrounded false here, after initHoming
            // had set it true.
            isGrounded = false;
            collision.setCollisionTag("enemyBulletNonDestroyable");
        }
        animation.spineSkeleton.skeleton.setFlipY(!flipsWithDirection);
        initBounds(bulletData);
        // Player bullets and the listed ids render and update their own skeleton. All others use
        // the shared skeleton and the mesh cache.
        skeletonRender = playerOwned || bulletData.animationId == sawLeftId || bulletData.animationId == sawRightId || bulletData.animationId == PlatformService.getId("enemyBullet69") || bulletData.animationId == enemyBullet11Id;
        if (playerOwned) {
            if (ViewGameplay.playerQuery.getPlayer().isDamageScalingActive() && !isPlayerBullet()) {
                // Scaling replaces health and maxHealth with playerHealth times the player's
                // multiplier, and only for non-homing bullets.
                health = maxHealth = bulletData.playerHealth * ViewGameplay.playerQuery.getPlayer().getDamageMultiplier();
            }
        } else {
            // Enemy bullets reuse trail metadata registered by an earlier trail event for the same
            // animation id.
            trailMetaData = CustomBulletManager.getInstance().trailMetaData.get(bulletData.animationId);
            if (trailMetaData != null) {
                trail = BulletTrailPool.obtain(trailMetaData, this);
            }
        }
        if (skeletonRender) {
            // Self-rendered bullets bake the bullet's scale into the root bone. Shared-mesh
            // bullets keep a root scale of 1, because drawMesh applies scale per vertex.
            animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());
            animation.applyTransforms();
        } else {
            animation.spineSkeleton.skeleton.getRootBone().setScale(1f, 1f);
            animation.applyTransforms();
        }
        scale = this.getScaleX();
    }


    /**
     sets up speeds, timers and the initial target of a homing bullet
     */
    public final void initHoming(BulletData bData) {
        this.elapsedTime = 0;
        this.isGrounded = true;
        bulletData.preHomingSpeed = bData.preHomingSpeed == 0 ? defaultSpeed : bData.preHomingSpeed;
        bulletData.homingStartTime = bData.homingStartTime > 0 ? bData.homingStartTime : defaultRange;
        this.initialSpeed = bData.speed;
        this.homingSpeed = config.enemyHomingSpeed;
        if (entityKind == 1) this.homingSpeed = config.playerHomingSpeed;
        if (bData.wanderInterval > 0) {
            wanderTimer = new Timer(bData.wanderInterval);
            wanderTimer.activate();
        }
        // The delay used for chasing the wander point. The timer is only activated once
        // wanderTimer fires.
        targetTimer = new Timer(PlatformService.randomInt(1, 12));
        target = ViewGameplay.playerQuery.getPlayer();
    }

    /**
     * Returns the homing flag of the data. isPlayerOwned and reflect both rely on this.
     */
    public boolean isPlayerBullet() {
        return bulletData.isHoming;
    }

    public boolean checkSpawnerFlag() {
        // The owner must be a BulletSpawner, or the cast throws ClassCastException.
        return ((BulletSpawner) bulletData.owner).countsBullets;
    }


    public final void loadGlowAttachments() {
        try {
            // Spine returns null for a missing slot or attachment, so any of these may be null.
            // updateBullet checks the slots before using them.
            glowAttachment1 = defaultAnimation.spineSkeleton.skeleton.getAttachment("glow1", "glow");
            glowAttachment2 = defaultAnimation.spineSkeleton.skeleton.getAttachment("glow2", "glow");
            glowAttachment3 = defaultAnimation.spineSkeleton.skeleton.getAttachment("glow3", "glow");
            glowAttachment4 = defaultAnimation.spineSkeleton.skeleton.getAttachment("glow4", "glow");
            glowEffect1 = defaultAnimation.spineSkeleton.skeleton.findSlot("glow1");
            glowEffect2 = defaultAnimation.spineSkeleton.skeleton.findSlot("glow2");
            glowEffect3 = defaultAnimation.spineSkeleton.skeleton.findSlot("glow3");
            glowEffect4 = defaultAnimation.spineSkeleton.skeleton.findSlot("glow4");
            glowAttachmentBase = skeletonAnimation.spineSkeleton.skeleton.getAttachment("glow", "glow");
            glowEffectBase = skeletonAnimation.spineSkeleton.skeleton.findSlot("glow");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void convertToPlayerOwned() {
        collision.setCollisionTag("playerBullet");
        entityKind = 1;
        if (bulletData.isHoming) {
            // Homing player bullets get an update interval of 30.
            setUpdateInterval(30);
        }
        target = InvalidEntity.getInstance();
        isGrounded = false;
    }

    @Override
    public void updateBullet() {
        // The three ability names checked here decide whether glow is shown on player-owned
        // bullets.
        boolean playerApplyingAbility = AbilityManager.isAbilityActive("increaseMaxHPAndDamage")
                || AbilityManager.isAbilityActive("increaseDamage")
                || AbilityManager.isAbilityActive("lowHPDamageBoost");
        if (playerOwned) {
            if (playerApplyingAbility) {
                if (glowEffect1 != null)
                    glowEffect1.setAttachment(glowAttachment1);
                if (glowEffect2 != null)
                    glowEffect2.setAttachment(glowAttachment2);
                if (glowEffect3 != null)
                    glowEffect3.setAttachment(glowAttachment3);
                if (glowEffect4 != null)
                    glowEffect4.setAttachment(glowAttachment4);
                if (glowEffectBase != null)
                    glowEffectBase.setAttachment(glowAttachmentBase);
            } else {
                if (glowEffect1 != null)
                    glowEffect1.setAttachment(null);
                if (glowEffect2 != null)
                    glowEffect2.setAttachment(null);
                if (glowEffect3 != null)
                    glowEffect3.setAttachment(null);
                if (glowEffect4 != null)
                    glowEffect4.setAttachment(null);
                if (glowEffectBase != null)
                    glowEffectBase.setAttachment(null);
            }
        }
        if (bulletData != null) {
            if (bulletData.isHoming) {
                if (bulletData.playerOwned == false) {
                    // Each update of an enemy homing bullet adds one to this shared counter.
                    PolygonMap.homingBulletCount++;
                }
            }
            if (bulletData.owner instanceof BulletSpawner) {
                if (((BulletSpawner) bulletData.owner).countsBullets == true)
                    PolygonMap.spawnerBulletCount++;
            }
        }

        if (trail != null) {
            trail.update();
        }
        for (int i = 0; i < trails.size(); i++) {
            trails.get(i).update();
        }
        // Launched bullets drop their single trail, advance by velocity * width, spin 3.5 degrees
        // per update, and expire when lifeTimer ticks.
        if (launched) {
            if (trail != null) {
                BulletTrailPool.release(trail);
                trail = null;
            }
            position.x += velocity.x * this.width;
            position.y += velocity.y * this.width;
            rotation += 3.5f;
            if (lifeTimer.tick()) {
                lifeTimer.deactivate();
                expire();
            }
        } else {
            // Reflected bullets move in a straight line, ignoring homing and bone motion.
            if (isReflected) {
                moveLinear();
            } else {
                if (bulletData.isHoming) {
                    updateHoming();
                } else {
                    updateTransform();
                }
            }
        }
        updatePhysicsStep();
        updateFacing();
        CustomBulletManager manager = CustomBulletManager.getInstance();
        if (!skeletonRender) {
            //the skeleton of each animation is updated once per frame at the origin and shared by all bullets using it
            if (!manager.updatedAnimations.containsKey(animation.currentAnimation)) {
                // Position is zeroed, scale set to 1 and rotation to 0 so the shared skeleton
                // holds untransformed local coordinates. All three are restored afterwards, and
                // drawMesh applies each bullet's own transform.
                savedPosition.set(this.position);
                this.position.set(Point.ZERO);
                scale = this.getScaleX();
                float rotation = this.rotation;
                setUniformScale(1);
                this.rotation = 0;
                manager.updatedAnimations.put(animation.currentAnimation, this);
                animation.update(isEnergyBall);
                this.rotation = rotation;
                this.position.set(savedPosition);
                setUniformScale(scale);
            } else {
                if (Debug.debugMode) DebugScreenDisplay.addDebugText("SavedSkeletonUpdates", ++PolygonMap.getInstance().savedSkeletonUpdates);
                // A bullet that skipped the skeleton update picks up a trail once shared metadata
                // exists for its animation.
                if (trail == null) {
                    trailMetaData = CustomBulletManager.getInstance().trailMetaData.get(bulletData.animationId);
                    if (trailMetaData != null) this.trail = BulletTrailPool.obtain(trailMetaData, this);
                }
            }
        } else {
            animation.update(isEnergyBall);
        }
        flipDirection();
        updateSprite();
        postUpdate();

        // Expiry is checked after movement and drawing state are updated for this frame.
        if (expiryTimer != null && expiryTimer.update(animationTime)) {
            expiryTimer.deactivate();
            expire();
        }
        if (!playerOwned && ViewGameplay.playerQuery.getPlayer().isMagnetActive()) {
            Player owner = ViewGameplay.playerQuery.getPlayer();
            //bullets inside the player's magnet radius become player bullets
            float distance = Utility.distanceSquared(position, owner.magnetPosition);
            // Squared distances are compared to avoid a square root. For a radius of 100 and a
            // distance of 80, 6400 < 10000, so the bullet is converted and then given magnetSpeed
            // as its width.
            if (distance < owner.magnetRadius * owner.magnetRadius) {
                convertToPlayerBullet();
                this.velocity = Utility.getDirection(owner.magnetPosition, this.position);
                this.width = owner.magnetSpeed;
            }
        }
    }
    public BitmapTrail trail;
    public BulletTrailMetaData trailMetaData;

    public final void moveLinear() {
        // velocity is scaled by width, matching the launched branch of updateBullet.
        position.x += this.velocity.x * this.width;
        position.y += this.velocity.y * this.width;
    }

    @Override
    public void drawCollision(PolygonSpriteBatch h1, Point point) {
        collision.paint(h1, point);
    }

    @Override
    public void drawMesh(PolygonSpriteBatch h1, Point point) {
        if (!skeletonRender) {
            // The shared skeleton is only read for its slot count. Vertices, triangles and
            // textures come from the manager's cache for the current animation, keyed by slot
            // index.
            Array skeletonData = animation.spineSkeleton.skeleton.getSlots();

            DictionaryKeyValue<Integer, float[]> meshVertices = CustomBulletManager.getInstance().meshVertices.get(animation.currentAnimation);
            DictionaryKeyValue<Integer, short[]> meshTriangles = CustomBulletManager.getInstance().meshTriangles.get(animation.currentAnimation);
            DictionaryKeyValue<Integer, Texture> textureForMesh = CustomBulletManager.getInstance().meshTextures.get(animation.currentAnimation);

            int slotCount = skeletonData.size;
            for (int slotIndex = 0; slotIndex < slotCount; slotIndex++) {
                float[] vertex = meshVertices.get(slotIndex);
                // Slots without cached vertices are skipped.
                if (vertex == null) continue;

                short[] triangles = meshTriangles.get(slotIndex);
                System.arraycopy(vertex, 0, vertexBuffer, 0, vertex.length);

                // libGDX batch vertices are 5 floats (x, y, color, u, v), so only the first two of
                // each group are transformed. Local coordinates are moved by position, rotated and
                // scaled about it, then shifted by -point.
                for (int index = 0; index < vertexBuffer.length; index += 5) {
                    float localX = vertexBuffer[index];
                    float localY = vertexBuffer[index + 1];
                    float actualX = position.x + localX, actualY = position.y + localY;
                    //rotate and scale
                    float rotatedX = Utility.rotatedX(position.x, position.y, actualX, actualY, rotation, getScaleX(), getScaleY());
                    float rotatedY = Utility.rotatedY(position.x, position.y, actualX, actualY, rotation, getScaleX(), getScaleY());

                    vertexBuffer[index] = (actualX = rotatedX) - point.x;
                    vertexBuffer[index + 1] = (actualY = rotatedY) - point.y;
                }
                // Only the first vertex.length floats of the buffer are drawn.
                h1.draw(textureForMesh.get(slotIndex), vertexBuffer, 0, vertex.length, triangles, 0, triangles.length);

            }
        } else {
            SpineSkeleton.render(h1, animation.spineSkeleton.skeleton, point);

        }
        if (Debug.debugMode) {
            drawDebugBox(h1, point);
            collision.paint(h1, point);
        }
    }

    @Override
    public String toString() {
        // owner must be non-null.
        return super.toString() + " owner [" + owner.getClass().getSimpleName() + "]";
    }

    @Override
    public void onObjectEnter(GameObject other) {
    }

    @Override
    public void onObjectExit(GameObject other) {
    }


    @Override
    public boolean isPlayerOwned() {
        // Returns the homing flag, not the playerOwned field.
        return this.isPlayerBullet();
    }

    @Override
    public void drawTrails(PolygonSpriteBatch h1, Point point) {
        // Draws the single enemy trail and then every per-bone trail.
        if (trail != null) {
            trail.draw(h1, point);
        }
        for (int i = 0; i < trails.size(); i++) {
            trails.get(i).draw(h1, point);
        }
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    public boolean isSpawnerBullet() {
        // Inherits checkSpawnerFlag's requirement that the owner is a BulletSpawner.
        return checkSpawnerFlag();
    }

    @Override
    public void expire() {
        super.expire();
        // Stops lifeTimer so the launched branch does not tick it again.
        if (lifeTimer != null) {
            lifeTimer.deactivate();
        }
    }
}
