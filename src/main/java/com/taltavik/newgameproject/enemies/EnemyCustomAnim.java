/*
 * Builds and drives an enemy from a Spine skeleton. Its settings are read from the map entity's
 * attributes, and any key the map leaves out falls back to a shared CSV default config. The
 * constructor loads that config, builds the skeleton and collision, applies the settings, then
 * sizes the bounds and the parallax from the map's scale and depth. Each frame, updateBehaviour
 * moves the enemy along a parent bone, within the camera limits or by blended velocity, turns it,
 * aims its target bones and advances the skeleton and trails. drawEntity places the skeleton with
 * a parallax offset and paints either the enemy or an edge warning. On death, updateDeath starts a
 * die animation, and onEventId removes the enemy or plays its explode animation once that die
 * animation reports back.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.HealthOrb;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

public class EnemyCustomAnim extends Enemy {

    /**
     * Loaded once by loadConfig. getConfigString falls back to it for every key the map entity
     * does not set, so it must be loaded before applyConfig runs.
     */
    public static ConfigrationAttributes defaultConfig;
    public SkeletonResources skeletonResources;

    /**
     * Static and shared by every instance. drawEntity uses it for the sniper aim line only when it
     * is non-null, and release on any instance disposes it and clears it.
     */
    public static Bitmap indicatorBitmap;

    public boolean targetPlayer;
    public Bone targetBone;
    public boolean ignoreVelocityRotation, rotateTargetBone;
    /**
     * Filled by collectTargetBones. The rotation, angle and lerp arrays below have the same length
     * and use the same index as this array.
     */
    public Bone targetBones[];
    public float targetBoneRotations[];
    public float targetBoneAngles[];
    public float targetBoneLerps[];
    /**
     * A comma-separated list of entity names. loadTutEntities resolves it into tintEnemies once
     * the map's entities exist.
     */
    public String enemyToTint;
    public Enemy tintEnemies[];
    public boolean rotateWithParentBone;
    public boolean ignoreParentBoneScale;
    public boolean removeSpawnerOnDie;
    public boolean shakeOnHurt, shakeOnHurtBig;

    /**
     * Makes sure the one-time trail setup in updateTrailsAndSkeleton runs only on the first call.
     */
    public boolean initialized = false;
    public boolean ignoreDamageFromParent;

    /**
     * Returns early when the config is already loaded, so every constructor can call it and the
     * CSV is parsed only once.
     */
    public static void loadConfig() {
        if (defaultConfig != null) return;
        defaultConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv"  );
    }

    public boolean isSniper, ignoreBullets, ignoreEnemyBullets, hurtEnemyAndPlayer;
    public float explosiveDamage;

    /**
     * If building the skeleton throws, the exception is printed and swallowed, and animation keeps
     * whatever value it had before.
     */
    public void createSkeleton(SkeletonResources sr) {
        skeletonResources = sr;
        try {
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, sr));
            animation.spineSkeleton.skeletonName = sr.name;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each flag zeroes the parallax shift on its own axis in drawEntity. They are read from the
     * map in initFromMapInfo.
     */
    public boolean lockX, lockY;

    /**
     * Deallocates each owned resource only when it is non-null and then clears the field. This
     * covers both trails and their metadata, the animation, the skeleton resources, drawPosition
     * and collision. The disposed check at the top returns at once when the flag is already set.
     */
    @Override
    public void release() {
        if (disposed) return;
        if(indicatorBitmap != null)
            indicatorBitmap.dispose();
        indicatorBitmap = null;
        if(leftTrail != null)
        {
            leftTrail.deallocate();
        }
        leftTrail = null;
        if(leftTrailMetaData != null)
            leftTrailMetaData.deallocate();
        leftTrailMetaData = null;
        if(rightTrailMetaData  != null)
            rightTrailMetaData.deallocate();
        rightTrailMetaData = null;
        if(rightTrail  != null)
            rightTrail.deallocate();
        rightTrail = null;
        disposed = true;

        if (animation != null) {
            animation.deallocate();
        }
        animation = null;
        if (skeletonResources != null)
            skeletonResources.dispose();
        skeletonResources = null;
        if (drawPosition != null)
            drawPosition.deallocate();
        drawPosition = null;
        if (collision != null)
            collision.deallocate();
        collision = null;

        super.release();
        disposed = false;
    }

    /**
     * The order of these steps matters. loadConfig must run before applyConfig, because
     * getConfigString reads defaultConfig. createSkeleton must run before the bone lookups and
     * CollisionSpine. applyConfig must run before the collision layer is chosen and before the
     * warning skeleton is built, because it sets hurtEnemyAndPlayer and showWarningIndicator.
     */
    public EnemyCustomAnim(SkeletonResources sr, EntityMapInfo eme) {
        super(ScoreManager.ENEMY_TYPE, eme);


        loadConfig();
        BitmapCacher.loadEnemyBitmaps();
        drawPosition = new Point(position);
        createSkeleton(sr);
        // Spine's findBone returns null when the skeleton has no bone named boundingbox.
        boneRef = animation.spineSkeleton.skeleton.findBone("boundingbox");
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        applyConfig(eme.attributes);
        // When the skeleton has an explode animation, onEventId plays it after the die animation
        // instead of removing the enemy.
        hasExplosiveObject = animation.spineSkeleton.skeleton.getData().findAnimation(PlatformService.idToString(Constants.EXPLOSIVE_OBJECT.EXPLODE)) != null;
        if (hurtEnemyAndPlayer)collision.setCollisionLayer("environmentalDamage");

        else collision.setCollisionLayer("enemyLayer");
        initFromMapInfo(sr, eme);
        // With no WarningLoopCount the indicator loops without end. Otherwise it plays that many
        // times, and Integer.parseInt throws if the value is not a whole number.
        if (showWarningIndicator) {
            warningSkeleton = new SpineSkeleton(null, BitmapCacher.warningIndicatorResources);
            if (warningLoopCount == null) {
                warningSkeleton.playAnimation("missileIndicator", true);
            } else {
                warningSkeleton.playAnimationTimes("missileIndicator", Integer.parseInt(warningLoopCount));
            }
        }

        // Advances the skeleton and collision once so that pose and hit shapes are valid before
        // the first frame.
        animation.update();
        collision.update();
        if (eme.attributes.get("hideCondition") != null) {
            String hideCondition = eme.attributes.get("hideCondition");
            Utility.split(hideCondition, "\\|");
        }

        if (eme.attributes.containsKey("mixing")) {
            String mixString = eme.attributes.get("mixing");
            applyMixing(mixString);
        }

        applyAttributes(defaultConfig);

        enabled = true;
        // initFromMapInfo keeps only the size of the scale, so the sign lives here. A map scale of
        // -2 gives scale 2 and flipDirection -1, and updateTrailsAndSkeleton then calls
        // setFlipX(true).
        flipDirection = Utility.sign(eme.scale[0]);
        moveVelocity = new Point();
        // moveVelocity is the target that velocity blends toward in updateVelocityMove. It starts
        // equal to the velocity that applyConfig set.
        moveVelocity.set(velocity);

        if (rotateTargetBone)
            collectTargetBones();

        // updateScreenEntry will not mark reachedScreen until this timer runs out. After that, an
        // enemy only starts to count as leaving the screen once it has been visible.
        screenEntryTimer = new Timer(0.5f);
        screenEntryTimer.start();
        // When the warning is shown and the starting vertical velocity is negative, renderWarning
        // lowers the top clamp to the camera centre plus 20% of the camera height.
        if (velocity.y < 0 && showWarningIndicator)
            warningFromRight = true;
        if(name.toLowerCase().contains("plane") || (sr != null && sr.name.toLowerCase().contains("plane"))) {
        }
        targetBone = animation.spineSkeleton.skeleton.findBone("targetBone");
        // Immune enemies are not counted in ScoreManager.
        if(!isImmune)
            ScoreManager.addEnemy();
    }

    /**
     * Filters run in this order: immunity first, then hits from its own parent when
     * ignoreDamageFromParent is set, then the critical-hit and bullet-kind filters. Only hits that
     * pass all of them reach super.onHit.
     */
    @Override
    public void onHit(Entity collider, float damage) {
        if (isImmune) return;
        if (ignoreDamageFromParent && collider != null && parent != null && collider.entityId == parent.entityId) {
            return;
        }

        if (collider != null && collider.isBullet && collider.bullet != null) {
            if (critDamageOnly) {
                if (!collider.bullet.isCritical) {
                    // A non-critical bullet hitting a crit-only enemy gets notified through
                    // onChildAdded with code 12, and the enemy takes no damage.
                    collider.onChildAdded(12, this);
                    return;
                }
            }
            // ignoreEnemyBullets drops entityKind 2 and ignoreBullets drops entityKind 1.
            // Non-bullet colliders skip both checks.
            if (ignoreEnemyBullets && collider.bullet.entityKind == 2) return;
            if (ignoreBullets && collider.bullet.entityKind == 1) return;
        }

        super.onHit(collider, damage);
    }

    public int[] nextAnimIds;
    public String[] nextAnimNames;

    /**
     * The format is "trigger,next|trigger,next". Each trigger name becomes an animation id, and
     * each next string is later passed to playAnim, so it must have the form name*count. For
     * example, "hurt,idle*1" stores getId("hurt") at index 0 with "idle*1". An entry without a
     * comma throws ArrayIndexOutOfBoundsException. A null input leaves both arrays as they were.
     */
    public final void loadNextAnims(String s) {
        if (s == null)
            return;
        String ss[] = s.split("\\|");
        nextAnimIds = new int[ss.length];
        nextAnimNames = new String[ss.length];
        for (int i = 0; i < ss.length; i++) {
            String sss[] = ss[i].split(",");
            nextAnimIds[i] = PlatformService.getId(sss[0]);
            nextAnimNames[i] = sss[1];
        }
    }

    public Timer screenEntryTimer;
    public int flipDirection;
    public Point moveVelocity;

    /**
     * Filled from animation.getWidth() and getHeight() in initFromMapInfo, before scaling.
     */
    public float animWidth, animHeight;


    /**
     * Position comes from one source per frame, in this order of priority: a parent bone, then
     * bounded in-screen movement, then plain velocity movement while health is above zero.
     * Rotation after that comes either from facing the player or from the velocity.
     * updateScreenEntry can mark the enemy removed, but the rest of this method still runs for the
     * same frame.
     */
    @Override
    public void updateBehaviour() {
        if (path != null) {
            followPath();
        }

        if (targetBones != null) {
            updateTargetBones();
        }

        updateScreenEntry();

        if (smokeTimer != null && smokeTimer.update()) {
            spawnSmokeTrail();
        }
        // While attached to a parent bone, the enemy's world position follows that bone every
        // frame. Rotation and scale also follow it unless rotateWithParentBone is off or
        // ignoreParentBoneScale is on.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone)
                rotation = parentBone.getRotation();
            if (!ignoreParentBoneScale)
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
        } else if (moveInScreen) {
            updateFixedMove();
        } else if (isMoving && health > 0){
            updateVelocityMove();
        }
        if(targetPlayer){
            rotation = EnemyUtils.getAngleToTarget(this, targetEntity);
            // Flipped art faces the other way, so 180 degrees are added when flipDirection is -1.
            rotation = flipDirection == -1 ? rotation + 180 : rotation;
        }
        else if ((velocity.x != 0 || velocity.y != 0) && !moveInScreen) {
            if (dashPlayer) {
                if (dashStarted) {
                    // velocity here is the unit vector fixed in drawEntity, and width serves as
                    // the step length, with 10 used when it is zero. For velocity (0.6, -0.8) and
                    // width 0, the enemy moves (6, -8) per call, and this step is not scaled by
                    // animationTime.
                    position.x += velocity.x * (width == 0 ? 10 : width);
                    position.y += velocity.y * (width == 0 ? 10 : width);
                }
            } else if (!ignoreVelocityRotation) {
                // Multiplying by -57.295776 turns radians into degrees and negates them, and the
                // 90 degrees are then subtracted. Velocity (1, 0) gives 0 - 90 = -90, and (0, 1)
                // gives -90 - 90 = -180. The turn toward that angle uses a blend factor of
                // animationTime * 0.15.
                float velocityAngle = MathUtils.atan2(velocity.y, velocity.x) * -57.295776f - 90;
                rotation = Utility.normalizeAngle(Utility.lerpAngle(rotation, velocityAngle, animationTime * 0.15f));
            }
        }
        if(followPlayerX){
            // Each frame, x moves toward the player's x by the fraction followPlayerXLerp, and y
            // stays the same.
            setPosition(new float[]{ MathUtils.lerp(position.x, ViewGameplay.playerQuery.getPlayer().position.x, followPlayerXLerp), position.y});
        }
        updateTrailsAndSkeleton();
        // Recomputed every frame, so isGrounded is true exactly when the enemy is neither immune
        // nor ignoring bullets.
        isGrounded = !(isImmune || ignoreBullets);
        try {
        // A fixedTargetBoneRotation of zero means no override. A dynamic rotateTargetBone always
        // takes precedence over the fixed value.
        if (fixedTargetBoneRotation != 0 && !rotateTargetBone) {
            if( targetBone != null) targetBone.setRotation(fixedTargetBoneRotation);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(ViewGameplay.playerQuery.getPlayer().isKillAuraActive()){
            Player player = ViewGameplay.playerQuery.getPlayer();
            // Comparing squared distance with the squared radius avoids a square root. Any enemy
            // inside the active kill aura takes 999 damage on every frame it stays there.
            if(Utility.distanceSquared(position, player.killAuraCenter) < player.killAuraRadius * player.killAuraRadius)
                applyDamage(player, 999);
        }

    }

    /**
     * When tracking, each bone aims at aimTarget with its full lerp. Otherwise it aims at the
     * fixed aimAngle with half the lerp, so a lerp of 0.3 becomes 0.15. The current angle is read
     * from the bone's negated world rotation. Only the step is added to the local rotation, so the
     * parent's rotation is kept.
     */
    @Override
    public void updateTargetBones() {
        if (!rotateTargetBone)
            return;
        for (int i = 0; i < targetBones.length; i++) {
            Bone bone = targetBones[i];
            float lerpDivider = 1;
            float angle;
            if (trackTarget) {
                angle = EnemyUtils.getAngleFromBone(aimTarget, bone);
            } else {
                lerpDivider = 2;
                angle = aimAngle;
            }
            targetBoneAngles[i] = angle;
            targetBoneRotations[i] = Utility.normalizeAngle(-bone.getWorldRotationX());
            // step the bone towards its aim angle, mirrored when the skeleton is flipped
            float delta = Utility.normalizeAngle(Utility.lerpAngle(targetBoneRotations[i], targetBoneAngles[i], targetBoneLerps[i] / lerpDivider) - targetBoneRotations[i])
                    * (animation.spineSkeleton.skeleton.getFlipX() ? -1 : 1);
            bone.setRotation(bone.getRotation() + delta);
        }
    }

    /**
     * Moves by velocity first and then bounces off the inset camera limits. It is used when
     * moveInScreen is set.
     */
    public final void updateFixedMove() {
        updateVelocityMove();
        clampToCamera();
    }

    /**
     * Set at spawn for moveInScreen enemies. While it is set, an edge only reverses the velocity
     * if the enemy is moving further outward, so an enemy entering from off screen is not pushed
     * back before it arrives. The first bounce clears it.
     */
    public boolean screenClampPending;
    @Override
    public void update() {

    }

    public float screenLimitLeft, screenLimitRight, screenLimitTop, screenLimitBottom;

    /**
     * Each limit is a fraction of the camera size, inset from that edge. With minX 0, width 1000
     * and screenLimitLeft 0.1, the left edge is 100. Y grows downward here, so "bottom" is the
     * larger y value.
     */
    public final void clampToCamera() {
        float right = CameraController.getRight() - CameraController.getWidth() * screenLimitRight;
        float left = CameraController.getMinX() + CameraController.getWidth() * screenLimitLeft;
        float top = CameraController.getMinY() + CameraController.getHeight() * screenLimitTop;
        float bottom = CameraController.getBottom() - CameraController.getHeight() * screenLimitBottom;
        // The y position is snapped onto the edge only when the vertical target speed is below the
        // player's vertical speed limit.
        boolean gravityTest = Math.abs(moveVelocity.y) < Math.abs(Player.verticalSpeedLimit);
        if (position.x > right && (!screenClampPending || moveVelocity.x > 0)) { //Touching right
            moveVelocity.x = -Math.abs(moveVelocity.x);
            screenClampPending = false;
        } else if (position.x < left && (!screenClampPending || moveVelocity.x < 0)) { //Touching left
            moveVelocity.x = Math.abs(moveVelocity.x);
            screenClampPending = false;
        }
        if (position.y > bottom && (!screenClampPending || moveVelocity.y > 0)) { //Touching bottom
            moveVelocity.y = -Math.abs(moveVelocity.y);
            if (gravityTest) position.y = bottom;
            screenClampPending = false;
        } else if (position.y < top && (!screenClampPending || moveVelocity.y < 0)) { //Touching top
            moveVelocity.y = Math.abs(moveVelocity.y);
            if (gravityTest) position.y = top;
            screenClampPending = false;
        }
    }

    /**
     * The position moves by the current velocity scaled by animationTime, and the velocity then
     * blends toward moveVelocity by velocityLerp. A lerp of 1 jumps there at once, and a lerp of 0
     * never changes it.
     */
    public final void updateVelocityMove() {
        position.x += velocity.x * animationTime;
        position.y += velocity.y * animationTime;
        velocity.x = Utility.lerp(velocity.x, moveVelocity.x, velocityLerp);
        velocity.y = Utility.lerp(velocity.y, moveVelocity.y, velocityLerp);

        // velocitySets is non-null only when velocityX was a comma list. When the segment timer
        // fires, the next segment's target, lerp and duration are loaded. With three segments, the
        // index reaches 3 once the third duration ends, the timer stops, and the last target stays
        // in force.
        if (velocitySets != null && velocityTimer.update()) {
            velocitySetIndex++;
            if (velocitySets.size() == velocitySetIndex) {
                velocityTimer.stop();
                return;
            }
            moveVelocity.x = velocitySets.get(velocitySetIndex).x;
            moveVelocity.y = velocitySets.get(velocitySetIndex).y;
            velocityLerp = velocitySets.get(velocitySetIndex).lerp;
            float timer = velocitySets.get(velocitySetIndex).duration;
            velocityTimer.setDuration(timer);
            velocityTimer.start();
        }

    }

    /**
     * Runs once the map's entities exist, so names can be looked up in PolygonMap.entityMap. A
     * name that is not found leaves a null in tintEnemies.
     */
    @Override
    public void loadTutEntities() {
        super.loadTutEntities();
        if (enemyToTint != null) {
            String names[] = enemyToTint.split(",");
            tintEnemies = new Enemy[names.length];
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                Entity entity = PolygonMap.entityMap.get(name);
                tintEnemies[i] = (Enemy) entity;
            }
        }
        String dieBulletSpawnerToActivate = getConfigString(DIE_BULLET_SPAWNER_TO_ACTIVATE);
        // The literal text "null" in the attribute means no die spawner is linked.
        if (!dieBulletSpawnerToActivate.equals("null")) {
            dieBulletSpawner = (BulletSpawner) PolygonMap.entityMap.get(dieBulletSpawnerToActivate);
        }
        // Bosses add 5000 to the maximum points and other non-immune enemies add 1300.
        if (!isImmune) {
            PlayerDataManager.incrementTotalEnemies();
            if (isBoss)
                PlayerDataManager.addMaxPoints(5000);
            else
                PlayerDataManager.addMaxPoints(1300);
        }

        // A health bar is added for bosses, mini-bosses and children of either, but only on levels
        // that show the boss HUD.
        if (LevelInfo.getCurrentLevel().showBossHud) {
            if(isBoss || (parent != null && parent instanceof Enemy && ((Enemy)parent).isBoss) || isMiniBoss || (parent != null && parent instanceof Enemy && ((Enemy)parent).isMiniBoss))
            HUDManager.addBossHealthBar(this);
        }


    }

    /**
     * Death runs in this order: the area kill, the die spawner, boss cleanup, then off-camera
     * removal. Only an enemy still on camera goes on to the ability procs, the die animation,
     * coins and power-ups.
     */
    @Override
    public void updateDeath() {
        // Every non-boss EnemyCustomAnim within enemyDestroyRadius of this enemy takes a
        // 999-damage hit, with this enemy given as the collider.
        if(killAllEnemiesOnDie){
            ArrayList<GameObject> gameObjects = PolygonMap.getInstance().getGameObjects();

            for (int i = 0; i < gameObjects.size(); i++) {

                if(! (gameObjects.get(i) instanceof EnemyCustomAnim))
                    continue;

                EnemyCustomAnim enemyCustomAnim = (EnemyCustomAnim) gameObjects.get(i);
                if(enemyCustomAnim.isBoss)
                    continue;

                if(Utility.distance(position, enemyCustomAnim.position) <= enemyDestroyRadius)
                    enemyCustomAnim.onHit( this, 999);

            }
        }

        // The die spawner is moved to the death position before it fires.
        if (dieBulletSpawner != null) {
            dieBulletSpawner.position.copyFrom(position);
            dieBulletSpawner.onSpawnRequested(name);
        }
        // A boss's death stops all music and sounds and moves its collision to a layer that
        // ignores hits.
        if(isBoss) {
            MusicManager.stopMusic();
            SoundManager.stopAllSounds();
            collision.setCollisionLayer("ignoreCollisions");
        }

        trailsActive = false;
        // An enemy that dies off camera is removed at once, with no die animation, coins or
        // power-up.
        if(!Utility.isEntityInRect(this, PolygonMap.cameraRect)){
            trailsActive = false;
            setRemoved(true);
            return;
        }
        // The death nova fires on every Nth kill. With an interval of 5 it fires at kill counts 5,
        // 10, 15 and so on, and never at zero.
        if(AbilityManager.isAbilityActive("deathNova") && ScoreManager.getKillCount() > 0 && ScoreManager.getKillCount()% ViewGameplay.playerQuery.getPlayer().getDeathNovaInterval() == 0)
            triggerDeathNova();

        if(AbilityManager.isAbilityActive("lifeSteal") && ScoreManager.getKillCount() > 0 && ScoreManager.getKillCount()% ViewGameplay.playerQuery.getPlayer().getLifeStealInterval() == 0)
            HealthOrb.spawn(position, ViewGameplay.playerQuery.getPlayer().position, 5, 0);
        // A random die animation plays, and removal waits for it (see onEventId).
        if (dieAnimationIds != null) {
            if(resetRotationOnDie)
                rotation = 0;
            int randAnim = dieAnimationIds[PlatformService.randomInt(dieAnimationIds.length)];
            animation.setAnimation(randAnim, false, 1);
            spawnCoins();
            healthBar = null;
            if(givesPowerUp)
                applyPowerUp();
            // Children with typeId 353 are cast to BulletSpawner, then deactivated and removed
            // along with the enemy.
            if (children != null && removeSpawnerOnDie) {
                Iterator<Entity> it = children.iterator();
                while (it.hasNext()) {
                    Entity entity = it.next();
                    if (entity.typeId == 353) {
                        BulletSpawner spawner = (BulletSpawner) entity;
                        spawner.setActive(false);
                        trailsActive = false;
                        spawner.setRemoved(true);
                    }
                }
            }
        }
        else
        {
            // Without die animations, the enemy is removed on the same call and no coins are
            // dropped.
            trailsActive = false;
            setRemoved(true);
        }
    }

    /**
     * While the warning indicator is active, the enemy reports itself visible to the camera rect,
     * so it keeps being drawn and renderWarning can paint the indicator off screen.
     */
    @Override
    public boolean isVisibleIn(Rect rect) {
        if (showWarningIndicator) {
            if (rect.id == PolygonMap.cameraRect.id)
                return true;
        }
        return super.isVisibleIn(rect);
    }

    @Override
    public void updateBlend() {
        // When the fade-out finishes, the tint goes back to the map's colour, or to white if there
        // is none, and the fade-in starts again.
        if (fadeInTimer.advance(animationTime)) {
            fadeInTimer.stop();
        }
        updateIndicator();
        if (fadeOutTimer.advance(animationTime)) {
            fadeOutTimer.stop();
            if (mapInfo != null && mapInfo.color != null)
                tintColor.set(mapInfo.color[0], mapInfo.color[1], mapInfo.color[2], mapInfo.color[3]);
            else
                tintColor.set(1, 1, 1, 1);

            fadeInTimer.start();
        }
    }

    @Override
    public void onStateChanged(int flipCode) {
        // The new flip code is applied to the skeleton through setFlipX on the next skeleton
        // update.
        flipDirection = flipCode;
    }

    public void playAnimation(String s) {
        playAnim(s);
    }

    /**
     * Events 56 and 57 switch immunity on and off, and run before anything else. Events whose name
     * contains trailEffect stop here without reaching super. For event 6969, the event name is
     * played as a name*count animation after super has handled it.
     */
    @Override
    public void handleEvent(int eventId, float numberData, String eventName) {

        if (eventId == 56) isImmune = true;
        else if (eventId == 57) isImmune = false;

        if(eventName.contains("trailEffect"))
            return;

        super.handleEvent(eventId, numberData, eventName);
        if(eventId == 6969)
            playAnimation(eventName);

    }

    @Override
    public void drawEntity(PolygonSpriteBatch canvas, Point public_relative) {
        if(!hidden) {
            // The dash direction is locked once, on the first visible draw, as a unit vector
            // toward the target. The flipped art's 180 degrees turn only the drawing.
            if (dashPlayer && !dashStarted) {
                rotation = EnemyUtils.getAngleToTarget(this, targetEntity);

                velocity.x = Utility.cos(rotation);
                velocity.y = -Utility.sin(rotation);
                rotation = flipDirection == -1 ? rotation + 180 : rotation;
                dashStarted = true;
            }
            // The stretched indicator starts at the first target bone and points at the player.
            // Its length is the distance from the enemy to the player.
            if (isSniper && indicatorBitmap != null && !hidden) {
                if(targetBones != null && targetBones[0] != null)
                Bitmap.drawStretched(canvas, indicatorBitmap, targetBones[0].getWorldX(), targetBones[0].getWorldY() - indicatorBitmap.getHeight()/2, -1, -1,(int) Utility.distance(position, ViewGameplay.playerQuery.getPlayer().position), 25, 0, indicatorBitmap.getHeight()/2, Utility.angleBetween(position, ViewGameplay.playerQuery.getPlayer().position), 1, 1, public_relative);
            }
            if(groundTrails != null) {
                for (int i = 0; i < groundTrails.size(); i++) {
                    groundTrails.get(i).paint(canvas, public_relative);
                }
            }

            // Each visible draw adds this enemy and its health to the static PolygonMap totals.
            PolygonMap.enemyCount++;
            PolygonMap.enemyHealthTotal += health;
            drawPosition.x = position.x;
            drawPosition.y = position.y;
            // parallax shift towards the camera centre
            float cp = (CameraController.getCameraX() - drawPosition.x) * (lockX ? 0 : parallaxFactor);
            float cp2 = (CameraController.getCameraY() - drawPosition.y) * (!lockY ? parallaxFactor : 0);
            // Only the skeleton is offset, never position. With camera x 500, enemy x 400 and
            // parallaxFactor 0.2, cp is 20 and the skeleton is drawn at 420.
            animation.spineSkeleton.skeleton.setX(drawPosition.x + cp);
            animation.spineSkeleton.skeleton.setY(drawPosition.y + cp2);

            renderWarning(canvas, public_relative);
            drawDebugBox(canvas, public_relative);

            if (path != null) {
                path.paint(canvas, public_relative);
            }
        }
        // Trail owners are registered with the bullet manager on every draw, including while the
        // enemy is hidden.
        if (leftTrail != null || rightTrail != null) {
            CustomBulletManager.getInstance().addTrailOwner(this);
        }


        if (Debug.debugMode && killAllEnemiesOnDie) {
            Bitmap.drawCircle(canvas, new Vector2(position.x, position.y), enemyDestroyRadius, 5, 200,255, 255, 255, 255);
        }
        if (Debug.showEntityInfo) {
            debugLines.add("hurtEnemiesAndPlayer: " + hurtEnemyAndPlayer);
        }
    }

    @Override
    public void drawBehind(PolygonSpriteBatch canvas, Point point) {

    }


    @Override
    public void resetSpecific() {
    }

    /**
     * Drops three coins at the enemy's position, each with a zOrder five above the enemy's.
     */
    public final void spawnCoins() {
        for (int i = 0; i < 3; i++) {
            PlatformService.randomIntRange(-100, 100);
            PlatformService.randomIntRange(-100, 100);
            Entity coin = Coin.spawn(position.x, position.y);
            if(coin != null)
            coin.zOrder = zOrder + 5;
        }
    }

    /**
     * Moves every deathNova spawner to the death point and fires it. A null list does nothing.
     */
    public final void triggerDeathNova() {
        ArrayList<BulletSpawner> spawners = BulletSpawnerPowerUpVariants.getSpawners("deathNova");
        if (spawners != null) {
            for (int i = 0; i < spawners.size(); i++) {
                spawners.get(i).position.x = position.x;
                spawners.get(i).position.y = position.y;
                spawners.get(i).onSpawnRequested(name);
            }
        }
    }

    /**
     * Non-critical hits on a crit-only enemy cause no shake. Immune enemies never shake, and
     * shakeOnHurtBig picks the stronger BIG_SHAKE.
     */
    @Override
    public void onHurt(Entity attacker) {
        if (critDamageOnly && !isCriticalHit(attacker))
            return;
        if (shakeOnHurt && !isImmune) {
            if (shakeOnHurtBig)
                shakeStrong(attacker, Constants.BIG_SHAKE);
            else
                shake(attacker);
        }
    }

    public final boolean isCriticalHit(Entity entity) {
        return entity != null && entity.bullet != null && entity.bullet.isCritical;
    }

    /**
     * Solid colliders are told about the contact with code 10, and the method always returns
     * false.
     */
    @Override
    public boolean onCollision(GameObject collider) {
        if (collider.isSolid) {
                collider.onChildAdded(10, this);
        }
        return false;
    }

    /**
     * Prefers the collision shape's edges, padded by 20 on every side, so a collision left of 100
     * gives boundLeft 80. Without collision, it uses the animation size centred on position with
     * the same padding.
     */
    @Override
    public void onSceneReady() {
        if (collision != null) {
            this.boundLeft = collision.getLeft() - 20;
            this.boundRight = collision.getRight() + 20;
            this.boundTop = collision.getTop() - 20;
            this.boundBottom = collision.getBottom() + 20;
        } else if (animation != null) {
            this.boundLeft = position.x - animation.getWidth() / 2 -  20;
            this.boundRight = position.x + animation.getWidth() / 2 + 20;
            this.boundTop = position.y - animation.getHeight() / 2 - 20;
            this.boundBottom = position.y + animation.getHeight() / 2 + 20;
        }
    }

    /**
     * Holds the raw text from WarningLoopCount. A null value makes the warning loop without end.
     */
    public String warningLoopCount;

    public SpineSkeleton warningSkeleton;
    public boolean showWarningIndicator;

    @Override
    public void onParticleAttached(ParticleFX particle) {
        if (particle != null)
            particle.boundsMultiplier = vfxBoundsMultiplier;
    }

    public float vfxBoundsMultiplier;
    public boolean disposed = false;
    public boolean moveInScreen;

    /**
     * Sets the mix for every ordered pair, including each animation paired with itself, so n
     * animations need n*n setMix calls. The duration string must parse as a float.
     */
    public final void applyMixAll(String duration) {
        float mixTime = Float.parseFloat(duration);
        Array<com.esotericsoftware.spine.Animation> allAnimations = animation.spineSkeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < allAnimations.size; i++) {
            com.esotericsoftware.spine.Animation to = allAnimations.get(i);
            for (int j = 0; j < allAnimations.size; j++) {
                com.esotericsoftware.spine.Animation from = allAnimations.get(j);
                animation.spineSkeleton.setMix(to, from, mixTime);
            }
        }
    }

    /**
     * The format is "from,to,seconds|..." or "all,seconds". An "all" entry applies to every pair
     * and skips any entries after it. Any other shape shows an error naming this enemy and then
     * goes on to the next entry.
     */
    public final void applyMixing(String mixString) {
        String[] mixingArray = mixString.split("\\|");
        for (int i = 0; i < mixingArray.length; i++) {
            String[] mixArray = mixingArray[i].split(",");
            if (mixArray.length == 3) {
                animation.spineSkeleton.setMixByName(mixArray[0], mixArray[1], Float.parseFloat(mixArray[2]));
            } else if (mixArray.length == 2 && mixArray[0].equals("all")) {
                applyMixAll(mixArray[1]);
                return;
            } else {
                GameError.showError("Error in Mixing: " + name);
            }
        }
    }

    /**
     * The two bone trails built by loadTrailEffect. They are painted in drawForeground only while
     * trailsActive is true.
     */
    public BitmapTrail leftTrail;
    public BitmapTrail rightTrail;
    public BulletTrailMetaData leftTrailMetaData;
    public BulletTrailMetaData rightTrailMetaData;
    public String trailName;
    public boolean trailsActive;
    public int trailDistance;
    public int trailWidth;

    /**
     * spawnSmokeTrail picks one of these ids at random each time smokeTimer fires and spawns it at
     * smokeTrailBone.
     */
    public int[] smokeTrailIds;
    public Bone smokeTrailBone;
    public Timer smokeTimer;

    public boolean hasExplosiveObject;

    public final void spawnSmokeTrail() {
        int id = smokeTrailIds[PlatformService.randomInt(smokeTrailIds.length)];

        SmokeTrailVFX.spawn(id, smokeTrailBone, false, 1, this);

    }

    public ArrayList<BitmapTrail> groundTrails;

    /**
     * Creates one trail for each bone named groundTrail1, groundTrail2 and so on, stopping at the
     * first missing number. All of them share the string "name,width,length,offset", with defaults
     * of 8, 6 and 20. "dust,10" with two such bones gives two trails of width 10. Any parse error
     * is printed, and trails already added are kept.
     */
    public final void loadGroundTrails(String groundTrailString) {
        if (groundTrailString == null)
            return;
        try {
            int index = 1;
            while (true) {
                Bone boneRote = animation.spineSkeleton.skeleton.findBone("groundTrail" + index);
                if (boneRote == null)
                    break;
                String groundTrailStrings[] = groundTrailString.split(",");
                String name = groundTrailStrings[0];
                int trailWidth = 8;
                if (groundTrailStrings.length > 1) {
                    trailWidth = Integer.parseInt(groundTrailStrings[1]);
                }
                int trailLength = 6;
                if (groundTrailStrings.length > 2) {
                    trailLength = Integer.parseInt(groundTrailStrings[2]);
                }
                int trailOffset = 20;
                if (groundTrailStrings.length > 3) {
                    trailOffset = Integer.parseInt(groundTrailStrings[3]);
                }
                BitmapTrail bitmapTrail = new BitmapTrail();
                // The length passed on is the configured length times boneRote.getScaleX(), truncated to
                // an int.
                bitmapTrail.init(new BulletTrailMetaData(name, trailWidth, boneRote, (int) (boneRote.getScaleX() * trailLength), trailOffset, 255), this);
                if (groundTrails == null)
                    groundTrails = new ArrayList<>();
                groundTrails.add(bitmapTrail);
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The format is "boneA-boneB,name,distance,width[,useParams[,length]]", for example
     * "wingL-wingR,smoke,4,10,true,30". trailsActive is set even when the method returns early. A
     * fireTrail, or anything other than exactly two bone names, creates no bitmap trails. Without
     * useParams, the fixed values 3, 6 and 150 are used.
     */
    public final void loadTrailEffect(String trailEffectString) {
        if (trailEffectString == null) return;
        trailsActive = true;
        String[] trailString = trailEffectString.split(",");
        String boneNames[] = trailString[0].split("-");
        trailName = trailString[1];

        trailDistance = Integer.parseInt(trailString[2]);
        trailWidth = Integer.parseInt(trailString[3]);
        boolean setTrailEffectParams = false;
        int trailLength = 20;
        if (trailString.length > 4)
            setTrailEffectParams = Boolean.parseBoolean(trailString[4]);

        if (trailString.length > 5)
            trailLength = Integer.parseInt(trailString[5]);


        if (trailName.equals("fireTrail") || (boneNames.length != 2)) {
            return;
        }
        leftTrail = new BitmapTrail();
        rightTrail = new BitmapTrail();
        if (setTrailEffectParams) {
            leftTrailMetaData = new BulletTrailMetaData(trailName, trailDistance, animation.spineSkeleton.skeleton.findBone(boneNames[0]), trailWidth, trailLength, 255);
            rightTrailMetaData = new BulletTrailMetaData(trailName, trailDistance, animation.spineSkeleton.skeleton.findBone(boneNames[1]), trailWidth, trailLength, 255);
        } else {
            leftTrailMetaData = new BulletTrailMetaData(trailName, 3, animation.spineSkeleton.skeleton.findBone(boneNames[0]), 6, 150);
            rightTrailMetaData = new BulletTrailMetaData(trailName, 3, animation.spineSkeleton.skeleton.findBone(boneNames[1]), 6, 150);
        }
        leftTrail.init(leftTrailMetaData, this);
        rightTrail.init(rightTrailMetaData, this);
    }


    /**
     * Paints the bone trails in the foreground pass. The removal and death paths clear
     * trailsActive, which stops this painting.
     */
    @Override
    public void drawForeground(PolygonSpriteBatch canvas, Point public_relative) {
        if (trailsActive) {
            if (leftTrail != null) {
                leftTrail.paint(canvas, public_relative);
            }
            if (rightTrail != null) {
                rightTrail.paint(canvas, public_relative);
            }
        }
    }

    public Point drawPosition;
    public float parallaxFactor;

    /**
     * Pushes the entity's scale and flip into the root bone before the animation advances, so the
     * new pose uses them. The warning skeleton advances only while the enemy is off camera. On the
     * first call, the trails are initialised again with a lerpSpeed of 0.15 and a fadeRate of
     * 0.009.
     */
    public void updateTrailsAndSkeleton() {
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.setFlipX(flipDirection == -1);
        animation.update();
        if (collision != null) {
            collision.update();
        }

        if (showWarningIndicator && !super.isVisibleIn(PolygonMap.cameraRect))
            warningSkeleton.updateFrame();

        if (!initialized) {
            initialized = true;
            if (leftTrail != null) {
                leftTrail.init(leftTrailMetaData, this);
                leftTrail.lerpSpeed = 0.15f;
                leftTrail.fadeRate = 0.009f;
            }
            if (rightTrail != null) {
                rightTrail.init(rightTrailMetaData, this);
                rightTrail.lerpSpeed = 0.15f;
                rightTrail.fadeRate = 0.009f;
            }
        }
        if (leftTrail != null)
            leftTrail.update();
        if (rightTrail != null)
            rightTrail.update();

        if (groundTrails != null) {
            for (int i = 0; i < groundTrails.size(); i++) {
                groundTrails.get(i).update();
            }
        }

    }

    /**
     * Applies the same scale and flip again without advancing the animation, refreshes collision,
     * and then runs the fade timers.
     */
    @Override
    public void onPostFrame() {
        super.onPostFrame();
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.setFlipX(flipDirection == -1);
        if (collision != null) {
            collision.update();
        }
        updateBlend();
    }

    /**
     * Adds the parent's translation and then moves by the offset that Utility.getRotatedX and
     * getRotatedY give around the parent's position, using px and py. It adds the parent's
     * rotation, refreshes the collision grid and passes the transform on to its own children. It
     * needs a non-null parent.
     */
    @Override
    public void moveWithParent(float x, float y, float rotation, float px, float py) {
        saveLastPosition();
        position.x += x;
        position.y += y;
        float rotatedX = (Utility.getRotatedX(parent.position.x, parent.position.y, position.x, position.y, px, py));
        float rotatedY = (Utility.getRotatedY(parent.position.x, parent.position.y, position.x, position.y, px, py));

        float deltaX = rotatedX - position.x;
        float deltaY = rotatedY - position.y;

        position.x += deltaX;
        position.y += deltaY;

        this.rotation += rotation;
        if (PolygonMap.getInstance() != null && gameObject != null)
            PolygonMap.getInstance().collisionGrid.update(this);

        updateChildrenTransform();

    }

    /**
     * Each linked tint enemy also receives every hit this enemy receives, through onHitBy.
     */
    @Override
    public void onHitBy(Entity entity) {
        super.onHitBy(entity);
        if(tintEnemies != null) {
            for (int i = 0; i < tintEnemies.length; i++) {
                tintEnemies[i].onHitBy(entity);
            }
        }
    }

    public boolean isMoving;

    public float fixedTargetBoneRotation;

    public boolean killAllEnemiesOnDie;
    public float enemyDestroyRadius;
    public boolean dashStarted;

    public boolean warningFromRight;
    public BulletSpawner dieBulletSpawner;

    /**
     * Receives an animation id. If the id is a nextAnim trigger, the mapped animation is played.
     * If it is a die animation, the enemy either plays its explode animation with collision
     * cleared, or detaches and is removed. Clearing targetBones stops any further bone aiming.
     */
    @Override
    public void onEventId(int damageTakenAnimID) {
        int index = indexOfDieAnim(damageTakenAnimID);
        if (index != -1) {
            String nextAnim = nextAnimNames[index];
            playAnim(nextAnim);
        }

        if (isDieAnim(damageTakenAnimID)) {
            if (hasExplosiveObject && !moveInScreen) {
                collision = null;
                animation.setAnimation(Constants.EXPLOSIVE_OBJECT.EXPLODE, false, -1);
            } else {
                detachFromParent();
                trailsActive = false;
                setRemoved(true);
            }
            targetBones = null;
        }
    }

    public final boolean isDieAnim(int id) {
        if (dieAnimationIds == null)
            return false;
        for (int i = 0; i < dieAnimationIds.length; i++) {
            if (id == dieAnimationIds[i]) {
                return true;
            }
        }
        return false;
    }

    public int[] dieAnimationIds;

    /**
     * Searches nextAnimIds and returns the matching index, or -1 when the id is absent or the
     * array is null.
     */
    public final int indexOfDieAnim(int id) {
        for (int i = 0; nextAnimIds != null && i < nextAnimIds.length; i++) {
            if (nextAnimIds[i] == id) return i;
        }
        return -1;

    }

    /**
     * Once the enemy has reached the screen, it is removed when it leaves removalRect. A child is
     * removed only when its parent is outside removalRect too.
     */
    public final void updateScreenEntry() {

        if (screenEntryTimer.update()) {
            screenEntryTimer.stop();
        }

        if (!reachedScreen && super.isVisibleIn(PolygonMap.cameraRect) && !screenEntryTimer.isActive())
            reachedScreen = true;
        if (reachedScreen && !Utility.isEntityInRect(this, PolygonMap.removalRect)) {
            if (parent != null) {
                if (!Utility.isEntityInRect(parent, PolygonMap.removalRect)) {
                    trailsActive = false;
                    setRemoved(true);
                }
            } else {
                trailsActive = false;
                setRemoved(true);
            }
        }
    }

    public boolean reachedScreen;

    /**
     * The input must look like name*count. "attack*2" plays the looping animation for
     * getId("attack") with a count of 2. A missing "*" throws an exception. Names containing
     * "entry" are advanced two extra steps at once.
     */
    public final void playAnim(String eventName) {
        String animEN[] = eventName.split("\\*");
        animation.setAnimation(PlatformService.getId(animEN[0]), true, Integer.parseInt(animEN[1]));
        if (eventName.contains("entry")) {
            animation.update();
            animation.update();
        }

    }


    /**
     * Every bound is the map position plus or minus half the animation size times the size of the
     * scale. For animWidth 200, scale -1.5 and x 1000, boundLeft is 850 and boundRight is 1150.
     */
    public final void initFromMapInfo(SkeletonResources sr, EntityMapInfo eme) {
        setScale(Math.abs(eme.scale[0]), Math.abs(eme.scale[1]));
        lockX = eme.attributes.getOrDefault(LOCK_X, "false").equals("true");
        lockY = eme.attributes.getOrDefault(LOCK_Y, "false").equals("true");

        setInitialAnim(sr, eme);
        Array<Slot> slots = animation.spineSkeleton.skeleton.getSlots();

        for (int i = 0; i < slots.size; i++) {
            // Any slot using additive blending marks the whole enemy as a trigger.
            if (slots.get(i).getData().getBlendMode() == BlendMode.additive) {
                this.isTrigger = true;
                break;
            }
        }

        animWidth = animation.getWidth();
        animHeight = animation.getHeight();

        boundLeft = eme.position[0] - animWidth /2 * Math.abs(eme.scale[0]);
        boundRight = eme.position[0] + animWidth /2 * Math.abs(eme.scale[0]);
        boundTop = eme.position[1] - animHeight /2* Math.abs(eme.scale[1]);
        boundBottom = eme.position[1] + animHeight /2* Math.abs(eme.scale[1]);

        // When moveWithPlayer is set, it replaces the map depth in both eme.position and
        // position.z.
        if (eme.attributes.containsKey(MOVE_WITH_PLAYER)) {
            eme.position[2] = Float.parseFloat(eme.attributes.get(MOVE_WITH_PLAYER));
            position.z = eme.position[2];
        }
        // Depths up to 1000 in size widen every bound by z/(1000-z) times half of the screen size
        // times SCREEN_TO_BOUNDARY_RATIO plus the scaled animation size. At z 500 the multiplier
        // is 1.
        if (Math.abs(eme.position[2]) <= 1000) {


            float boundLeftMulti = Math.abs(eme.position[2]) / (1000 - Math.abs(eme.position[2]));
            boundLeft -= boundLeftMulti * (GameManager.screenWidth * SCREEN_TO_BOUNDARY_RATIO + animation.getWidth() * getScaleX()) / 2;
            float boundRightMulti = Math.abs(eme.position[2]) / (1000 - Math.abs(eme.position[2]));
            boundRight += boundRightMulti * (GameManager.screenWidth * SCREEN_TO_BOUNDARY_RATIO + animation.getWidth() * getScaleX()) / 2;

            float boundTopMulti = Math.abs(eme.position[2]) / (1000 - Math.abs(eme.position[2]));
            boundTop -= boundTopMulti * (GameManager.screenHeight * SCREEN_TO_BOUNDARY_RATIO + animation.getHeight() * getScaleY()) / 2;

            float boundBottomMulti = Math.abs(eme.position[2]) / (1000 - Math.abs(eme.position[2]));
            boundBottom += boundBottomMulti * (GameManager.screenHeight * SCREEN_TO_BOUNDARY_RATIO + animation.getHeight() * getScaleY()) / 2;
        }
        // Depths larger than 20 give a parallaxFactor of -z/1000, so z 200 gives -0.2. Smaller
        // depths give none.
        if (Math.abs(eme.position[2]) > 20f)
            parallaxFactor = -eme.position[2] / 1000f;
        else
            parallaxFactor = 0;
    }

    /**
     * Multiplies the screen size when the bounds are widened for depth in initFromMapInfo.
     */
    private static final float SCREEN_TO_BOUNDARY_RATIO = 2.8875f;

    /**
     * Uses the animToSet attribute, defaulting to "default". Names containing "plane" pass 1 as
     * the third argument and all others pass -1. An IllegalArgumentException falls back to
     * "default", and a second failure is ignored.
     */
    public void setInitialAnim(SkeletonResources sr, EntityMapInfo eme) {
        String anim = eme.attributes.getOrDefault(animToSet, "default");

        int flip = anim.contains("plane") ? 1 : -1;
        try {
            animation.setAnimation(PlatformService.getId(anim), false, flip);
        } catch (IllegalArgumentException e) {
            try {
                animation.setAnimation(PlatformService.getId("default"), false, flip);
            } catch (IllegalArgumentException e1) {
            }
            }
    }

    /**
     * While the enemy is off camera, the indicator is clamped into the camera inset by 10% on each
     * side. With left 0 and width 1000, x is kept between 100 and 900. Once the enemy is on
     * camera, showWarningIndicator is switched off for good and the enemy is painted normally.
     */
    public final void renderWarning(PolygonSpriteBatch canvas, Point public_relative) {
        if (showWarningIndicator && !super.isVisibleIn(PolygonMap.cameraRect)) {

            float warningX = position.x;
            float warningY = position.y;
            float warningLeftBoundary = CameraController.getLeft() + CameraController.getWidth() * 0.1f;
            float warningRightBoundary = CameraController.getRight() - CameraController.getWidth() * 0.1f;
            float warningTopBoundary = CameraController.getTop() + CameraController.getHeight() * 0.1f;
            if (warningFromRight) {
                warningTopBoundary = CameraController.getCameraY() + CameraController.getHeight() * 0.2f;
            }
            float warningBottomBoundary = CameraController.getBottom() - CameraController.getHeight() * 0.1f;

            float newWarningX = Utility.clamp(warningLeftBoundary, warningRightBoundary, warningX);
            float newWarningY = Utility.clamp(warningTopBoundary, warningBottomBoundary, warningY);
            warningSkeleton.skeleton.setPosition(newWarningX, newWarningY);
            SpineSkeleton.paint(canvas, warningSkeleton.skeleton, public_relative);

        } else {
            showWarningIndicator = false;
            EnemyUtils.paintEnemy(this, canvas, public_relative);
        }
    }

    /**
     * Keys are matched without regard to case. Setting velocityX or velocityY also sets isMoving,
     * so updateVelocityMove runs even for enemies that spawned still. explode spawns a damaging
     * explosion only when hurtEnemyAndPlayer is set, and always deals 999 to this enemy.
     */
    @Override
    public void onSwitchNumber(Switch_v2 switchV2, String key, float value) {
        if (key.equalsIgnoreCase("visible"))
            hidden = value != 1;
        else if (key.equalsIgnoreCase("speed"))
            width = value;
        else if (key.equalsIgnoreCase("velocityX")) {
            moveVelocity.x = value;
            isMoving = true;
        } else if (key.equalsIgnoreCase("velocityY")) {
            moveVelocity.y = value;
            isMoving = true;
        } else if (key.equalsIgnoreCase("isImmune"))
            isImmune = value == 1;
        else if (key.equalsIgnoreCase("takeDamage"))
            applyDamage(this, value);
        else if(key.equalsIgnoreCase("explode")) {
            if(hurtEnemyAndPlayer)
                new ExplosionFrame().spawn(position,  animation.getWidth(), animation.getHeight(),"playerExplosion", explosiveDamage, dieVfxType, 1.0f);
            applyDamage(this, 999);
        }
    }

    @Override
    public void onSwitchString(Switch_v2 switchV2, String key, String value) {
        // Checked on its own and case-sensitively, so the else-if chain below still runs. Turning
        // it on only has an effect if collectTargetBones filled targetBones in the constructor.
        if(key.equals("rotateTargetBone"))
            rotateTargetBone = Boolean.parseBoolean(value);
        if (key.equalsIgnoreCase("visible"))
            hidden = !value.equalsIgnoreCase("true");
        else if (key.equalsIgnoreCase("defaultAnim"))
            mapInfo.attributes.put("animToSet", value);
        else if (key.equals("animToSet")) {
            // Switches cannot replace an animation while a die animation is playing.
            if(isDieAnim(animation.currentAnimation))
                return;
            playAnim(value);
        }
        else if (key.equalsIgnoreCase("isImmune"))
            isImmune = Boolean.parseBoolean(value);
        else if (key.equalsIgnoreCase("ignoreBullets"))
            ignoreBullets = Boolean.parseBoolean(value);
        else if(key.equalsIgnoreCase("explode")) {
            applyDamage(this, 999);
        }

    }

    private static final String DIE_BULLET_SPAWNER_TO_ACTIVATE = "dieBulletSpawnerToActivate";
    private static final String MOVE_WITH_PLAYER = "moveWithPlayer";
    private static final String animToSet = "animToSet";
    private static final String LOCK_Y = "lockY";

    private static final String LOCK_X = "lockX";

    public float velocityLerp;

    public ArrayList<VelocitySet> velocitySets;
    public int velocitySetIndex;
    public Timer velocityTimer;


    /**
     * HP comes from the editor config or the CSV and is raised by the difficulty multiplier. Hp
     * 100 with a multiplier of 0.5 gives 150, and the result never goes below 5.
     */
    public final void applyConfig(DictionaryKeyValue<String, String> editorConfig) {
        maxHealth = health = editorConfig.containsKey(HP) ? Float.parseFloat(editorConfig.get(HP)) : defaultConfig.hp;
        maxHealth = health = health + DynamicDifficulty.getHealthMultiplier() * health;
        if(maxHealth < 5)
            maxHealth = health = 5;
        // A non-zero acidic body damage becomes the contact damage and sets isOnGround.
        if((damage =  getConfigFloat(ACIDIC_BODY_DAMAGE)) != 0)
            isOnGround = true;
        showWarningLine = Boolean.parseBoolean(getConfigString("showWarningLine"));
        isSolidBody = Boolean.parseBoolean(getConfigString("isSolidBody"));
        width = editorConfig.containsKey(SPEED) ? Float.parseFloat(editorConfig.get(SPEED)) : defaultConfig.speed;
        String velocityXString = getConfigString(VELOCITYX);
        // A comma list in velocityX switches on timed segments. velocityY, velocityTimer and
        // velocityLerp must each have at least as many entries. With "100,0", "0,50", "2,3" and
        // "0.1,0.05", the enemy starts at (100,0) with lerp 0.1 for 2, then targets (0,50) with
        // lerp 0.05 for 3.
        if(velocityXString.contains(",")) {
            String velocityXStrings[] = velocityXString.split(",");
            String velocityYStrings[] = getConfigString(VELOCITYY).split(",");
            String durationStrings[] = getConfigString(VELOCITY_TIMER).split(",");
            String velocityLerpStrings[] = getConfigString(VELOCITY_LERP).split(",");
            velocitySets = new ArrayList<>(velocityXStrings.length);
            for (int i = 0; i < velocityXStrings.length; i++) {
                VelocitySet velocitySet = new VelocitySet();
                velocitySet.x = Float.parseFloat(velocityXStrings[i]);
                velocitySet.y = Float.parseFloat(velocityYStrings[i]);
                velocitySet.duration = Float.parseFloat(durationStrings[i]);
                velocitySet.lerp = Float.parseFloat(velocityLerpStrings[i]);
                velocitySets.add(velocitySet);
            }
            velocitySetIndex = 0;

            velocity.x = velocitySets.get(0).x;
            velocity.y = velocitySets.get(velocitySetIndex).y;
            velocityLerp = velocitySets.get(velocitySetIndex).lerp;
            float timer = velocitySets.get(velocitySetIndex).duration;
            velocityTimer = new Timer(timer);
            velocityTimer.start();
        }
        else {
            velocity.x = Float.parseFloat(getConfigString(VELOCITYX));
            velocity.y = Float.parseFloat(getConfigString(VELOCITYY));
           velocityLerp = Float.parseFloat(getConfigString(VELOCITY_LERP));
        }

        isImmune = Boolean.parseBoolean(getConfigString(IS_IMMUNE));
        ignoreVelocityRotation = Boolean.parseBoolean(getConfigString(IGNORE_VELOCITY_ROTATION));
        isSniper = Boolean.parseBoolean(getConfigString(IS_SNIPER));
        rotateWithParentBone = !Boolean.parseBoolean(getConfigString(DONT_ROTATE_WITH_PARENT));
        // Either spelling of the key turns ignoreBullets on.
        ignoreBullets = Boolean.parseBoolean(getConfigString(IGNORE_BULLET)) || Boolean.parseBoolean(getConfigString(IGNORE_BULLETS));
        ignoreEnemyBullets = Boolean.parseBoolean(getConfigString(IGNORE_ENEMY_BULLETS));
        hurtEnemyAndPlayer = Boolean.parseBoolean(getConfigString(HURT_ENEMY_AND_PLAYER));
        explosiveDamage = Float.parseFloat(getConfigString(EXPLOSIVE_DAMAGE));

        targetPlayer = Boolean.parseBoolean(getConfigString("targetPlayer"));
        dashPlayer = Boolean.parseBoolean(getConfigString("dashPlayer"));
        ignoreParentBoneScale = Boolean.parseBoolean(getConfigString("ignoreParentBoneScale"));
        removeSpawnerOnDie = Boolean.parseBoolean(getConfigString(REMOVE_BULLET_SPAWNER_ON_DIE));
        shakeOnHurt = Boolean.parseBoolean(getConfigString(SHAKE_ON_HURT));
        shakeOnHurtBig = Boolean.parseBoolean(getConfigString(SHAKE_ON_HURT_BIG));
        ignoreDamageFromParent = Boolean.parseBoolean(getConfigString(IGNORE_DAMAGE_FROM_PARENT));
        resetRotationOnDie = Boolean.parseBoolean(getConfigString(RESET_ROTATION_ON_DIE));
        showWarningIndicator = Boolean.parseBoolean(getConfigString("showWarningIndicator"));
        isBoss = Boolean.parseBoolean(getConfigString("isBoss"));
        warningLoopCount = getConfigString(WARNING_LOOP_COUNT);
        vfxBoundsMultiplier = Float.parseFloat(getConfigString(VFX_BOUNDS_MULTIPLIER));

        moveInScreen = Boolean.parseBoolean(getConfigString(MOVE_IN_SCREEN));
        rotateTargetBone = Boolean.parseBoolean(getConfigString("rotateTargetBone"));
        // Worked out after the velocities are set. Dashing enemies never count as moving, because
        // they travel by the dash step in updateBehaviour.
        isMoving = (velocity.x != 0 || velocity.y != 0 ) && !dashPlayer;
        killAllEnemiesOnDie = Boolean.parseBoolean(getConfigString("killAllEnemiesOnDie"));
        enemyDestroyRadius = Float.parseFloat(getConfigString("enemyDestroyRadius"));
        // Bosses always get a contact damage of 12 and isOnGround, whatever the acidic setting
        // was.
        if(isBoss) {
            damage = 12;
            isOnGround = true;
        }
        try {
            fixedTargetBoneRotation = getConfigFloat(FIXED_TARGET_BONE_ROTATION);
        } catch (Exception e)
        {
            if(Debug.debugMode)
                e.printStackTrace();
        }
        if(moveInScreen){
            screenClampPending = true;
            screenLimitLeft = getConfigFloat(MOVE_IN_SCREEN_LEFT_LIMIT);
            screenLimitRight = getConfigFloat(MOVE_IN_SCREEN_RIGHT_LIMIT);
            screenLimitTop = getConfigFloat(MOVE_IN_SCREEN_TOP_LIMIT);
            screenLimitBottom = getConfigFloat(MOVE_IN_SCREEN_BOTTOM_LIMIT);
        }
        dieAnimationIds = null;
        critDamageOnly = Boolean.parseBoolean(getConfigString(CRIT_DMG_ONLY));
        String dieAnim = getConfigString(DIE_ANIM);
        // "-1" means no die animation, which leaves dieAnimationIds null. updateDeath then removes
        // the enemy at once.
        if (!dieAnim.equals("-1")) {
            String dieAnimStrings[] = dieAnim.split(",");
            dieAnimationIds = new int[dieAnimStrings.length];
            for (int i = 0; i < dieAnimationIds.length; i++) {
                dieAnimationIds[i] = PlatformService.getId(dieAnimStrings[i]);
            }
        }

       hidden = !Boolean.parseBoolean(getConfigString(VISIBLE));

        dieVfxType = VFXData.parse(getConfigString(DIE_VFX_TYPE));

        // nextAnim is read only from the map's attributes and never from the CSV defaults.
        loadNextAnims(mapInfo.attributes.get("nextAnim"));
        if (mapInfo.attributes.containsKey("enemyToTint")) {

            enemyToTint = getConfigString("enemyToTint");

        }
        // Trails are loaded last because they look up skeleton bones, and createSkeleton has
        // already run by this point.
        loadGroundTrails(getConfigString("groundTrailEffect"));
        loadTrailEffect(getConfigString("trailEffect"));
    }

    private static final String IGNORE_DAMAGE_FROM_PARENT = "ignoreDamageFromParent";
    public boolean resetRotationOnDie;
    public VFXData dieVfxType;
    public boolean dashPlayer;
    public boolean critDamageOnly;

    /**
     * One timed velocity segment, holding a target velocity, the blend rate toward it and how long
     * it lasts.
     */
    public class VelocitySet
    {
        public float x;
        public float y;
        public float lerp;
        public float duration;
    }

    /**
     * Returns the map's value if it has one, and otherwise the CSV default. Callers parse the
     * result directly, so the key must exist in one of the two.
     */
    public final String getConfigString(String name) {
        return mapInfo.attributes.getOrDefault(name, defaultConfig.attributes.get(name));
    }

    /**
     * Float.parseFloat throws NumberFormatException for text that is not a number, and
     * NullPointerException when the key is missing from both sources.
     */
    public final float getConfigFloat(String name) {
        return Float.parseFloat(mapInfo.attributes.getOrDefault(name, defaultConfig.attributes.get(name)));
    }

    /**
     * Collects every bone whose name contains targetBone. rotateTargetBoneLerp is either a single
     * number for all of them, such as "0.1", or per-bone pairs such as
     * "targetBone1-0.2,targetBone2-0.05". The first bare number ends parsing and applies to all
     * bones, and -999 marks that no such number was found. With no matching bones the arrays stay
     * null.
     */
    public final void collectTargetBones() {
        ArrayList<Bone> targetBonesTemp = new ArrayList<Bone>();
        for (Bone bone : animation.spineSkeleton.skeleton.getBones()) {
            if (bone.getData().getName().contains("targetBone"))
                targetBonesTemp.add(bone);
        }
        if (targetBonesTemp.size() < 1) return;
        String rotate_target_bone_lerp_value = getConfigString("rotateTargetBoneLerp");
        float rotateTargetBoneDefaultLerp = -999;
        DictionaryKeyValue<String, Float> dictionary = new DictionaryKeyValue<>();
        String tokens[] = rotate_target_bone_lerp_value.split(",");
        for (int i = 0; i < tokens.length; i++) {
            String subTokens[] = tokens[i].split("-");
            if (subTokens.length == 1) {
                rotateTargetBoneDefaultLerp = Float.parseFloat(subTokens[0]);
                break;
            }
            dictionary.put(subTokens[0], Float.parseFloat(subTokens[1]));
        }


        targetBones = new Bone[targetBonesTemp.size()];
        targetBoneRotations = new float[targetBones.length];
        targetBoneAngles = new float[targetBones.length];
        targetBoneLerps = new float[targetBones.length];
        for (int i = 0; i < targetBones.length; i++) {
            targetBones[i] = targetBonesTemp.get(i);
            if (rotateTargetBoneDefaultLerp == -999) {
                targetBoneLerps[i] = dictionary.get(targetBones[i].getData().getName());
            } else
                targetBoneLerps[i] = rotateTargetBoneDefaultLerp;
        }
    }

    private static final String VFX_BOUNDS_MULTIPLIER = "vfxBoundsMultiplier";
    private static final String DIE_VFX_TYPE = "dieVFXType";
    /**
     * Attribute keys are case-sensitive, and this one starts with a capital W.
     */
    private static final String WARNING_LOOP_COUNT = "WarningLoopCount";
    private static final String EXPLOSIVE_DAMAGE = "explosiveDamage";
    private static final String ACIDIC_BODY_DAMAGE = "acidicBodyDamage";
    private static final String VELOCITYX = "velocityX";
    private static final String VISIBLE = "visible";
    private static final String VELOCITYY = "velocityY";
    private static final String VELOCITY_LERP = "velocityLerp";
    private static final String IS_IMMUNE = "isImmune";
    private static final String IGNORE_VELOCITY_ROTATION = "ignoreVelocityBasedRotation";
    private static final String DONT_ROTATE_WITH_PARENT = "dontRotateWithParentBone";
    private static final String IGNORE_BULLETS = "ignoreBullets";
    private static final String IGNORE_BULLET = "ignoreBullet";
    private static final String HURT_ENEMY_AND_PLAYER = "hurtEnemyAndPlayer";
    private static final String IGNORE_ENEMY_BULLETS = "ignoreEnemyBullet";
    private static final String IS_SNIPER =  "isSniper";
    private static final String SPEED =  "speed";
    private static final String VELOCITY_TIMER =  "velocityTimer";
    private static final String SHAKE_ON_HURT = "shakeOnHurt";
    private static final String SHAKE_ON_HURT_BIG = "shakeOnHurtBig";
    private static final String REMOVE_BULLET_SPAWNER_ON_DIE = "removeBulletSpawnerOnDie";
    private static final String DIE_ANIM = "dieAnimation";
    private static final String CRIT_DMG_ONLY =  "critDmgOnly";
    private static final String HP =  "HP";
    private static final String MOVE_IN_SCREEN =  "moveInScreen";
    private static final String MOVE_IN_SCREEN_LEFT_LIMIT =  "moveInScreenLeftLimit";
    private static final String MOVE_IN_SCREEN_RIGHT_LIMIT =  "moveInScreenRightLimit";
    private static final String MOVE_IN_SCREEN_TOP_LIMIT =  "moveInScreenTopLimit";
    private static final String MOVE_IN_SCREEN_BOTTOM_LIMIT =  "moveInScreenBottomLimit";
    private static final String RESET_ROTATION_ON_DIE = "resetRotationOnDie";
    private static final String FIXED_TARGET_BONE_ROTATION = "fixedTargetBoneRotation";
}
