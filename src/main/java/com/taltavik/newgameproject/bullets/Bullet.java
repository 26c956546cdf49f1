/*
 * Base class for pooled projectiles. The statics load the BulletPool CSV into poolSizes, register
 * CustomBullet instances in their pool, and load the default impact effect. The several init,
 * start and finish entry points all lead to loadPools or loadImpactEffects, each of which guards
 * against doing its work twice. Per instance, resetBullet clears a reused bullet and
 * configureFromData copies a BulletData onto it. Each physics step moves the bullet, updates its
 * collision and bounds, and poses its skeleton. Subclasses fill in the empty hooks (targeting,
 * scoring, trails, returning to the pool).
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;

/**
 * Base of every shot. A frame runs updateBullet (move, collision, sprite), and a bullet that has
 * left the removal rect expires. A hit (onCollision -> onHit) damages the other object, shows the
 * impact and expires the bullet; once the map lets go of a removed bullet (onLifecycleEnd) it goes
 * back to its pool. Bullets are pooled, so they are built without map info.
 */
public abstract class Bullet extends GameObject {

    /** Bullets made ahead by loadPools, by class name, from the BulletPool CSV. */
    public static DictionaryKeyValue<String, Integer> poolSizes = new DictionaryKeyValue<>();
    /**
     * Set once by loadImpactEffects. configureFromData falls back to it when the shot's data names
     * no impact.
     */
    public static VFXData defaultImpactVFX;

    public GameObject owner;
    public Player shooter;
    /**
     * playerOwned is what isPlayerOwned reports.
     */
    public boolean playerOwned, isCritical, destroyable, applyGravity;
    public boolean launched, visibleFlag, skeletonRender;
    public boolean canAwardScore, scoreAwarded, isEnhanced, isStopped, isEnding, isBlocking;
    public int bulletType;
    public String[] targetTypes = {"enemyLayer"};
    public SkeletonAnimation skeletonAnimation;
    public Timer stateTimer = new Timer(1);
    public Bone bloodBone;
    public VFXData impactVFX;
    public ArrayList<Integer> impactSoundIds;

    /** entityKind is the side: 1 the player's, 2 the enemies'. */
    public Bullet(int typeId, int entityKind) {
        super(typeId);
        this.entityKind = entityKind;
        bullet = this;
        // bullet points back at this object, so code holding only a GameObject can tell bullets
        // apart through other.bullet, as onCollision does.
        isBullet = true;
    }

    public static void loadConfigs() {
        CustomBullet.loadConfig();
    }

    /** Rows "ClassName,count"; the counts are made ahead by loadPools. */
    public static void loadBulletPool(String path) {
        // The bullet config and the special ids are set up before the CSV is read, on every call.
        loadConfigs();
        CustomBullet.initSpecialBulletIds();
        // The pool is created here but left empty; only loadPools fills it.
        if (CustomBullet.bulletPool == null)
            CustomBullet.bulletPool = new ObjectPool();
        for (String row : Gdx.files.internal(path).readString().split("\n")) {
            String[] cells = row.trim().split(",");
            // Rows with no second cell, or with a count that is not all digits (a header or a
            // blank line, for example), are skipped.
            if (cells.length > 1 && cells[1].trim().matches("\\d+"))
                poolSizes.put(cells[0].trim(), Integer.parseInt(cells[1].trim()));
        }
    }

    /** Makes the pooled custom bullets once the skeletons are loaded. */
    public static void loadPools() {
        // A pool that already holds objects is left alone, so initPools and startLoading can both
        // call this and the bullets are registered only once.
        if (CustomBullet.bulletPool == null || !CustomBullet.bulletPool.objects.isEmpty())
            return;
        // With no CustomBullet row in the CSV, the count is 0.
        CustomBullet.bulletPool.register(CustomBullet.class, poolSizes.getOrDefault("CustomBullet", 0));
    }

    public static void initPools() {
        loadPools();
    }

    public static void startLoading() {
        loadPools();
    }

    /** The impact shown when a shot names none: the spawner table's default. */
    public static void loadImpactEffects() {
        BulletSpawner.loadConfigs();
        // Only the first call loads the effect, though BulletSpawner.loadConfigs is called every
        // time.
        if (defaultImpactVFX == null)
            defaultImpactVFX = VFXData.load(BulletSpawner.configAttributes.attributeMap.get("defaultTmpactVFX"));
    }

    public static void initEffects() {
        loadImpactEffects();
    }

    public static void initSounds() {
        loadImpactEffects();
    }

    public static void finishLoading() {
        loadImpactEffects();
    }

    public static VFXData getDefaultImpactVFX() {
        return defaultImpactVFX;
    }

    /** Releases every object of the class the pool made, and empties the pool. */
    public static void disposePool(ObjectPool pool, Class<?> type) {
        if (pool == null)
            return;
        ArrayList<Object> made = pool.objectsByClass.get(type);
        // Each object the pool made for that class is released while the pool still lists it, and
        // only then is the pool cleared.
        for (int i = 0; made != null && i < made.size(); i++)
            ((Entity) made.get(i)).release();
        pool.clear();
    }

    public static void onPoolEmpty(String name) {
        Debug.log("Bullet pool empty: " + name);
    }

    /** The table's fall: gravity and the fall speed cap, used by bullets that fall (applyGravity). */
    public void applyConfigAttributes(ConfigrationAttributes config) {
        gravity = config.gravity;
        maxDownwardVelocity = config.maxDownwardVelocity;
    }

    public void resetBullet() {
        // A pooled bullet keeps the previous shot's values, so health, damage, motion, flags and
        // impact choices are put back before reuse.
        health = maxHealth = 1;
        damage = 0;
        rotation = 0;
        velocity.set(0, 0);
        isCritical = launched = scoreAwarded = isStopped = isEnding = false;
        impactVFX = null;
        impactSoundIds = null;
        setUpdateInterval(1);
    }

    public void configureFromData(BulletData data) {
        // The start is the shooter's point plus the data's offset: start (100, 50) with offset
        // (10, -5) gives (110, 45).
        position.set(data.startX + data.offsetX, data.startY + data.offsetY);
        // The direction becomes the velocity unchanged, and updateMotion adds it times
        // animationTime each step, so dirX and dirY must already carry the speed.
        velocity.set(data.dirX, data.dirY);
        rotation = data.rotation + data.rotationOffset;
        setScale(data.scaleX, data.scaleY);
        zOrder = data.drawOrder;
        owner = data.owner;
        isCritical = data.isCritical;
        applyGravity = data.applyGravity;
        impactVFX = data.impactVFX != null ? data.impactVFX : defaultImpactVFX;
        impactSoundIds = data.impactSoundIds;
    }

    public void initBounds(BulletData data) {
        refreshBounds();
    }

    public void resetState() {
        visibleFlag = false;
        scoreAwarded = false;
    }

    @Override
    public void update() {
        updateTarget();
    }

    @Override
    public void updatePhysics() {
        // A removed bullet skips both movement and the removal-rect test, so expire does not run
        // again.
        if (isRemoved())
            return;
        updateBullet();
        // expire also drops the collision, so a bullet that has left the rect can no longer hit
        // anything.
        if (!isVisibleIn(PolygonMap.removalRect))
            expire();
    }

    public void updateBullet() {
        // The bullet moves first, then the collision and bounds follow the new position, then the
        // skeleton is posed, so hits and drawing both use this frame's position.
        updateTransform();
        updatePhysicsStep();
        updateSprite();
    }

    public void updateTransform() {
        BulletUtils.updateMotion(this, 1);
    }

    public void updateTarget() {
    }

    public void updatePhysicsStep() {
        updateCollision();
    }

    public void updateCollision() {
        if (collision != null)
            collision.update();
        // When collision is null, refreshBounds returns early and the bounds keep their last
        // values.
        refreshBounds();
    }

    public void refreshBounds() {
        if (collision == null)
            return;
        boundLeft = collision.getLeft();
        boundRight = collision.getRight();
        boundTop = collision.getTop();
        boundBottom = collision.getBottom();
    }

    /** A bullet with its own skeleton carries it along; shared skeletons stay at the origin. */
    public void updateSprite() {
        if (!skeletonRender || animation == null || animation.spineSkeleton == null)
            return;
        Skeleton skeleton = animation.spineSkeleton.skeleton;
        skeleton.setPosition(position.x, position.y);
        skeleton.getRootBone().setRotation(rotation);
        skeleton.updateWorldTransform();
    }

    public void applySpin() {
        // The spin is 10 degrees per unit of animationTime, wrapped at 360: 355 + 10 gives 5.
        rotation = (rotation + 10 * animationTime) % 360;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // The overlap test has y growing downward, so a rect's top is its smaller y.
        return boundRight >= rect.getLeft() && boundLeft <= rect.getRight() && boundBottom >= rect.getTop() && boundTop <= rect.getBottom();
    }

    /** A contact is a hit, unless it is the shooter or a bullet of the same side. */
    @Override
    public boolean onCollision(GameObject other) {
        // The shooter is ignored, and a bullet of the same side (entityKind 1 or 2) passes
        // through, while a bullet of the other side is hit. Contacts after removal count for
        // nothing.
        if (isRemoved() || other == owner || (other.bullet != null && other.bullet.entityKind == entityKind))
            return false;
        onObjectEnter(other);
        onHit(damage, other);
        onObjectExit(other);
        return true;
    }

    public void onObjectEnter(GameObject other) {
    }

    /** The bullet is spent on the hit, so it leaves the object at once. */
    public void onObjectExit(GameObject other) {
    }

    public void onHit(float damage, GameObject other) {
        // damage is the bullet's own field, passed in by onCollision.
        other.takeDamage(this, damage);
        awardScoreOnHit(other);
        Point at = getEndPosition();
        if (impactVFX != null)
            VFXData.createVFX(impactVFX, at, false, 1, rotation, 1, false, null, false, null);
        if (impactSoundIds != null && impactSoundIds.size() > 0)
            SoundManager.playSound(impactSoundIds.get(PlatformService.randomInt(impactSoundIds.size())), volume, false);
        // Expiry comes last, so the effect and sound use the position and rotation at the moment
        // of the hit.
        expire();
    }

    /** An enemy bullet shot by the player loses health and goes when it has none. */
    @Override
    public void onHit(Entity attacker, float damage) {
        super.onHit(attacker, damage);
        if (health <= 0)
            expire();
    }

    public void awardScoreOnHit(GameObject enemy) {
    }

    public void expire() {
        // Without a collision, updateCollision and drawCollision do nothing for the frames the
        // bullet stays on the map.
        detachCollision();
        setRemoved(true);
    }

    public void detachCollision() {
        collision = null;
    }

    @Override
    public void onLifecycleEnd() {
        super.onLifecycleEnd();
        // The superclass finishes first. returnToPool is empty here; pooled subclasses override it
        // to give the bullet back.
        returnToPool();
    }

    public void returnToPool() {
    }

    public void convertToPlayerBullet() {
    }

    public boolean isPlayerOwned() {
        return playerOwned;
    }

    public boolean isSpawnerBullet() {
        return false;
    }

    public Point getEndPosition() {
        return position;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPoint) {
        // Trails are drawn before the bullet, so they sit under it.
        drawTrails(g, cameraPoint);
        if (skeletonRender)
            drawSkeleton(g, cameraPoint);
        else
            drawMesh(g, cameraPoint);
        // The collision shape is drawn only in debug mode, and only while the bullet still has
        // one.
        if (Debug.debugMode && collision != null)
            drawCollision(g, cameraPoint);
    }

    public void drawTrails(PolygonSpriteBatch g, Point cameraPoint) {
    }

    public void drawSkeleton(PolygonSpriteBatch g, Point cameraPoint) {
        drawMesh(g, cameraPoint);
    }

    public void drawMesh(PolygonSpriteBatch g, Point cameraPoint) {
        if (animation != null && animation.spineSkeleton != null)
            SpineSkeleton.render(g, animation.spineSkeleton.skeleton, cameraPoint);
    }

    public void drawCollision(PolygonSpriteBatch g, Point cameraPoint) {
        collision.paint(g, cameraPoint);
    }
}
