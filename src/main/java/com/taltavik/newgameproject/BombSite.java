/*
 * A bomb that falls under gravity and arms when the player touches it while it is idle. Arming
 * plays blink for blinkLoopCount loops, then trigger, then explode, with onEventId starting each
 * step when the previous animation ends. When explode ends, the bomb removes itself and notifies
 * the player query and the gameplay view. A disarm (child type 614) plays defuse and then returns
 * to idle. The static isBombActive, activeEntity and configAttributes are shared by all bombs.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

public class BombSite extends GameObject{
    /**
     * Set by armBomb and cleared by disarmBomb, explode and each new BombSite constructor, so
     * creating another bomb resets it for every instance.
     */
    public static boolean isBombActive =false;
    public static Entity activeEntity;

    public boolean isDisposing = false;
    /**
     * Loaded once for all bombs by loadConfig; releaseSharedResources disposes it, while
     * resetStatics only drops the reference.
     */
    public static ConfigrationAttributes configAttributes = null;
    public DieExplosions explosions;

    /**
     * Loop count for the blink animation, read from the blinkLoop key and truncated to int, e.g.
     * "3.7" gives 3.
     */
    public int blinkLoopCount;

    public BombSite(EntityMapInfo mapInfo) {
        super(350, mapInfo);
        BitmapCacher.loadBombSiteAssets();

        // The config must load before applyMapOverrides, which falls back to it. The skeleton must
        // exist before createExplosions reads its bones.
        loadConfig();
        applyMapOverrides(mapInfo);

        animation = new SkeletonAnimation(this, BitmapCacher.bombSiteSkeleton);
        isBombActive = false;
        animation.setAnimation(Constants.BOMB.IDLE, false, -1);
        collision = new CollisionAABB(this);
        collision.setCollisionLayer("layerPowerUp");

        createExplosions(configAttributes);

    }


        // ---- Static cleanup ----
        public static void releaseSharedResources() {
            if (activeEntity != null) activeEntity.release();
            activeEntity = null;
            if (configAttributes != null) configAttributes.dispose();
            configAttributes = null;
        }
        public static void resetStatics() {
            configAttributes = null;
            activeEntity = null;
            isBombActive = false;
        }

 public static void loadConfig() {
        if (configAttributes != null)
            return;
     configAttributes = new ConfigrationAttributes("Configs/GameObjects/BombSite.csv");
    }

    @Override
    public void release() {
        // Guards against re-entry while disposing, for example if super.release calls back into
        // release; the flag is cleared again at the end.
        if (isDisposing) return;
        isDisposing = true;

        if (explosions != null) explosions.dispose();
        explosions = null;

        super.release();

        isDisposing = false;
    }

    @Override
    public void handleEvent(int ID, float value, String str) {
        // Event 60 starts the explosion effects; event 70 stops and resets them, so a later 60
        // starts them fresh.
        if(ID == 60){
            explosions.start();
        }

        else if(ID==70){
            explosions.stop();
            explosions.reset();
        }

    }

    // animation chain: blink -> trigger -> explode -> removed
    @Override
    public void onEventId( int animID) {

        // Each animation's end starts the next step: blink leads to trigger, and the end of
        // trigger calls explode.
        if(animID ==Constants.BOMB.BLINK){
            animation.setAnimation(Constants.BOMB.TRIGGER, false, 1);
        }

        else if(animID == Constants.BOMB.TRIGGER) {
            explode();
        }
        else if(animID ==Constants.BOMB.EXPLODE){
            setRemoved(true);

            // Message 617 goes to the player query before the gameplay view is told about the
            // explosion.
            ViewGameplay.playerQuery.sendMessage(617,this);
            ViewGameplay.getInstance().onBombExploded();
        }

        else if(animID==Constants.BOMB.DEFUSE){
            // A finished defuse returns to looping idle, so touching the bomb can arm it again.
            animation.setAnimation(Constants.BOMB.IDLE, false, -1);
        }
    }
public final void armBomb(){
    isBombActive = true;
    activeEntity = null; 
    animation.setAnimation(Constants.BOMB.BLINK, false, blinkLoopCount);
}

    public final void disarmBomb(){
        isBombActive = false;

        animation.setAnimation(Constants.BOMB.DEFUSE, false, 1);
    }

    public final void explode() {
        animation.setAnimation(Constants.BOMB.EXPLODE, false, 1);
        isBombActive = false;

    }

    @Override
    public boolean onCollision(GameObject other) {
        // The player touching an idle bomb arms it.
        if (other.typeId == 100 && animation.currentAnimation == Constants.BOMB.IDLE) onChildAdded(616, other);
        return false;
    }

    public final float getConfigFloat(String key) {
        // Map entity data overrides the CSV; a key missing from both passes null to parseFloat,
        // which throws.
        return Float.parseFloat(mapInfo.entityData.getOrDefault(key, configAttributes.properties.get(key)));
    }

   public void createExplosions(ConfigrationAttributes configAttributes) {
        Array<Bone> bones = animation.spineSkeleton.skeleton.getBones();

        // Without a config no DieExplosions is made, which is why update and release check
        // explosions for null.
        if (configAttributes != null) {
            // A comma list such as "a,b,c" becomes three animation ids. With no list, smallBlast
            // and inAirExplosionBIG are used.
            String[] explosionAnims = configAttributes.explosionAnimations != null
                    ? Utility.split(configAttributes.explosionAnimations, ",")
                    : new String[]{"smallBlast", "inAirExplosionBIG"};

            int[] explosionAnimIds = new int[explosionAnims.length];
            for (int i = 0; i < explosionAnimIds.length; i++) {
                explosionAnimIds[i] = PlatformService.getId(explosionAnims[i]);
            }

            int vfxType = configAttributes.explosionVFX != null ? PlatformService.getId(configAttributes.explosionVFX) : VFX.DEFAULT_EXPLOSION;
            // A config interval of 0 counts as unset and becomes 0.2.
            float explosionIntervalMin = configAttributes.explosionInterval != 0 ? configAttributes.explosionInterval : 0.2f;

            explosions = new DieExplosions(this,explosionAnimIds,vfxType,explosionIntervalMin, bones);
        }
    }

    public final void applyMapOverrides(EntityMapInfo mapInfo) {
        // containsKey is used here because the fallbacks are already typed floats on the config,
        // not strings.
        gravity = mapInfo.entityData.containsKey("gravity")
                ? Float.parseFloat(mapInfo.entityData.get("gravity"))
                : configAttributes.gravity;

        maxDownwardVelocity = mapInfo.entityData.containsKey("maxDownwardVelocity")
                ? Float.parseFloat(mapInfo.entityData.get("maxDownwardVelocity"))
                : configAttributes.maxDownwardVelocity;
        blinkLoopCount = (int) getConfigFloat("blinkLoop");
    }

 @Override
    public void onChildAdded(int type, Entity child) {
        super.onChildAdded(type, child);
        // 614 disarms and 616 arms; other types reach only the superclass handler, which runs
        // first for every type.
        switch (type) {
            case 614:
                disarmBomb();
                break;
            case 616:
                armBomb();
                break;
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void drawEntity(PolygonSpriteBatch gl, Point cameraPoint) {
        SpineSkeleton.drawSkeleton(gl, animation.spineSkeleton.skeleton, cameraPoint);
        collision.draw(gl, cameraPoint);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void update() {
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.updatePosition(this);

        if(explosions != null)explosions.update();
        animation.update();
        collision.update();
    }
}
