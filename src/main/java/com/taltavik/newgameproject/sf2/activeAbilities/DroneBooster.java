/*
 * A drone that follows the player, fires through its own BulletSpawner while the player shoots,
 * and flies away after its life ends. The constructor maps the drone name to an animation prefix,
 * and init builds the animation and collision and reads the offsets and lerp factors from the map
 * attributes, falling back to droneConfig. typeId 505050 uses the left offsets and the exitRight
 * animation, and 606060 uses the right offsets and exitLeft; any other id keeps its start position
 * and plays no exit. launch creates the spawner, and update and activate use it, so launch must
 * run first. Leaving stops lifeTimer, removes the spawner and plays the exit, and the finished
 * exit animation removes the drone.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;

public class DroneBooster extends BoosterParent {

    /**
     * Static and shared by every drone. It is created only once, with the DroneTimer attribute of
     * the first drone, and later drones reactivate it without changing its duration.
     */
    public static Timer droneTimer;

    /**
     * Created in init with a duration of 999999 and activated at once. Once deactivated, by its
     * own expiry or by activate, the else branch in update runs on every later frame.
     */
    public Timer lifeTimer;

    /**
     * Set once the exit has begun, which stops update from moving the drone toward the player.
     */
    public boolean exited = false;
    public ConfigrationAttributes config;
    public float lerpX;
    public float lerpY;

    /**
     * Stays empty if droneName matches no case, so the animation names become "_idle",
     * "_exitRight" and so on.
     */
    public String animPrefix = "";
    public BulletSpawner spawner;
    public DictionaryKeyValue<String, String> spawnerParams;
    /**
     * Latch so that spawner.activate runs once per shooting spell rather than on every frame.
     */
    public boolean spawnTriggered;
    public float leftOffsetX;
    public float rightOffsetX;
    public float leftOffsetY;
    public float rightOffsetY;

    /**
     * Zero means unset, and getScale then returns 0.3.
     */
    public float scale;

    public DroneBooster(int id, EntityMapInfo entityMapInfo, String droneName) {
        super(id, entityMapInfo);
        BitmapCacher.loadBoosterAssets();
        this.mapInfo = entityMapInfo;
        // Left and right names share a prefix; the side is chosen later by typeId.
        switch (droneName) {
            case "targetingDroneRight":
            case "targetingDroneLeft":
                animPrefix = "targettingDrone";
                break;
            case "machineGunDroneRight":
            case "machineGunDroneLeft":
                animPrefix = "machineGunDrone";
                break;
            case "laserDroneLeft":
            case "laserDroneRight":
                animPrefix = "laserDrone";
                break;
            case "chaserDroneRight":
            case "chaserDroneLeft":
                animPrefix = "chaserDrone";
                break;
            default:
                break;
        }
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HUDManager.showMessage("drone");
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraAdd) {
        // The root bone is rotated to -90 just before every draw.
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.drawWithOffset(g, animation.spineSkeleton.skeleton, cameraAdd);
        collision.paint(g, cameraAdd);
    }

    @Override
    public void onAnimationComplete(int id) {
        // Only the two exit animations end the drone; the idle or any other animation finishing
        // does nothing.
        if(PlatformService.idToString(id).equals(animPrefix+"_exitRight")){
            setRemove(true);
        }  else if(PlatformService.idToString(id).equals(animPrefix+"_exitLeft")){
            setRemove(true);
        }
    }

    /**
     * Ends the drone early, with the same steps update takes when lifeTimer expires.
     */
    @Override
    public void activate() {
        lifeTimer.deactivate();
        spawner.setRemove(true);
        playExitAnimation();
        exited = true;
    }

    public void launch() {
        spawnBulletSpawner();
    }

    /**
     * Describes the spawner as string attributes for EntityMapInfo.init. For example, with
     * position (100, 200), typeId 505050 and left offsets (30, -10), the position string is
     * "(130.0, 190.0 , 9.0)".
     */
    public final void spawnBulletSpawner() {

        EntityMapInfo entityMapInfo = new EntityMapInfo();

        float boosterOffsetX = position.x;
        float boosterOffsetY = position.y;

        if (typeId == 505050) {
            boosterOffsetX = position.x + leftOffsetX;
            boosterOffsetY = position.y + leftOffsetY;
        } else {
            if (typeId == 606060) {
                boosterOffsetX = position.x + rightOffsetX;
                boosterOffsetY = position.y + rightOffsetY;
            }
        }

        float scaleX = getScale();
        float scaleY = getScale();
        float scaleZ = getScale();

        DictionaryKeyValue<String, String> gameObjInfo = new DictionaryKeyValue<>();
        // The unique number keeps spawner names distinct when several drones exist.
        gameObjInfo.put("name", "BulletSpawnerDynamicVariant_Drone" + PlatformService.getUniqueNumber());
        gameObjInfo.put("position", "(" + boosterOffsetX + ", " + boosterOffsetY + " , 9.0)");
        gameObjInfo.put("type", "gameObject");
        gameObjInfo.put("mapPath", EntityMapInfo.currentMapPath);
        gameObjInfo.put("attributes", "");
        gameObjInfo.put("scale", "(" + scaleX + ", " + scaleY + ", " + scaleZ + ")");
        gameObjInfo.put("rotation", "(" + 0 + ", " + 0 + ", " + 90 + ")");
        // Gives a square from -12.5 to 12.5 on each axis around the spawner.
        gameObjInfo.put("bounds", "(" +
                (-50 / 4.0f) + ", " +
                (-50 / 4.0f) + ", " +
                (50 / 4.0f) + ", " +
                (50 / 4.0f) + ")");
        entityMapInfo.init(PolygonMap.getCurrentMap(), gameObjInfo);

        // Overwrites the attributes that init set from the empty "attributes" string with the
        // spawner parameters.
        entityMapInfo.attributes = buildSpawnerParams();

        spawner = new BulletSpawner(entityMapInfo);

        // The spawner is added to the map first, then marked as a player bullet, then initialized,
        // and finally attached to this drone's root bone.
        PolygonMap.getCurrentMap().addEntity(spawner);
        spawner.isPlayerBullet = true;

        spawner.initialize();
        spawner.parentBone = animation.spineSkeleton.skeleton.getRootBone();
    }

    /**
     * Negative values are returned as they are; only exactly zero falls back to 0.3.
     */
    public final float getScale() {
        if (scale != 0) {
            return scale;
        }

        return 0.3f;
    }

    /**
     * Parameters given to setParams win. Otherwise the local variable shadows the field, so the
     * defaults are rebuilt on each call and are not kept.
     */
    public DictionaryKeyValue<String, String> buildSpawnerParams() {

        if(spawnerParams != null){
            return spawnerParams;
        }

        DictionaryKeyValue<String, String> spawnerParams = new DictionaryKeyValue<>();
        spawnerParams.put("parent", name);
        spawnerParams.put("activate", "true");
        spawnerParams.put("angleRange", "90");
        spawnerParams.put("animation", "playerBullet11");
        spawnerParams.put("bulletDamage", "2");
        spawnerParams.put("bulletSpeedRange", "35");
        spawnerParams.put("isAdditiveAnim", "false");
        spawnerParams.put("parentBone", "shoot");
        spawnerParams.put("playerBullets", "true");
        spawnerParams.put("spawnInterval", "0.1");
        spawnerParams.put("simultaneousBullets", "2");
        spawnerParams.put("offsetXGap", "50");
        spawnerParams.put("offsetXNoOfBullets", "2");

        return spawnerParams;
    }


    public void init(){

        // The config must be set before readFloatAttribute, which falls back to config.values.
        config = BitmapCacher.droneConfig;
        animation = new SkeletonAnimation(this, BitmapCacher.boosterSkeletonResources);
        animation.spineSkeleton.setAnimationByName(animPrefix +"_idle", true);
        collision = new CollisionAABB( this);
        CollisionAABB c = collision.collisionAABB;
        c.offsetX = 0;
        c.offsetY = 0;
        collision.setLayer("playerLayer");

        leftOffsetX = readFloatAttribute("LeftOffsetX");
        rightOffsetX = readFloatAttribute("RightOffsetX");
        leftOffsetY = readFloatAttribute("LeftOffsetY");
        rightOffsetY  = readFloatAttribute("RightOffsetY");
        lerpX = readFloatAttribute("MovementLerpX");
        lerpY = readFloatAttribute("MovementLerpY");

        lifeTimer = new Timer(999999);
        lifeTimer.activate();
        if(droneTimer == null) {
            droneTimer = new Timer(readFloatAttribute("DroneTimer"));
        }
        droneTimer.activate();
        Player player = ViewGameplay.playerQuery.getPlayer();
        // The drone starts offset from the player by the player's collision width and height, then
        // update pulls it toward its side offset.
        position.x = player.position.x + player.collision.getWidth();
        position.y = player.position.y + player.collision.getHeight();

    }

    /**
     * A map attribute wins over the config value. If neither has the key, Float.parseFloat gets
     * null and throws a NullPointerException, and a non-numeric string throws
     * NumberFormatException.
     */
    public final float readFloatAttribute(String name) {
        return Float.parseFloat(mapInfo.attributes.getOrDefault(name, config.values.get(name)));
    }

    @Override
    public void onAnimationEvent(int eventIndex, float intValue, String stringValue) { }

    /**
     * The parent argument is ignored. The params only take effect if this is called before launch,
     * because buildSpawnerParams reads them there.
     */
    public void setParams(BoosterParent parent, DictionaryKeyValue<String, String> params) {
        this.spawnerParams = params;
    }

    /**
     * Must be called before launch to change the spawner's scale.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void postUpdate() {
    }

    @Override
    public void update() {
        // The animation and collision are updated before the move, so both use last frame's
        // position.
        animation.update();
        collision.update();
        if(!exited) {
            Player player = ViewGameplay.playerQuery.getPlayer();

            if (typeId == 505050) {
                // Each frame moves a fraction lerpX of the remaining distance. For example, with x
                // at 0, a target of 100 and lerpX 0.2, x becomes 20 and then 36.
                position.x = MathUtils.lerp(position.x, player.bodyBone.getWorldX() + leftOffsetX, lerpX);
                position.y = MathUtils.lerp(position.y, player.bodyBone.getWorldY() + leftOffsetY, lerpY);
            } else {
                if (typeId == 606060) {
                    position.x = MathUtils.lerp(position.x, player.bodyBone.getWorldX() + rightOffsetX, lerpX);
                    position.y = MathUtils.lerp(position.y, player.bodyBone.getWorldY() + rightOffsetY, lerpY);
                }
            }
        }
        // When lifeTimer's update reports true, the exit runs and the timer is disabled, so from
        // the next frame on the else branch removes the spawner again and calls resetOverlayState
        // on every frame.
        if(lifeTimer.isEnabled() && lifeTimer.update()){
            lifeTimer.deactivate();
            spawner.setRemove(true);
            playExitAnimation();
            exited = true;
        }
        else if(!lifeTimer.isEnabled()){
            spawner.setRemove(true);
            ViewGameplay.getInstance().resetOverlayState();
        }

        // spawnTriggered is cleared while input is locked, so spawner.activate runs again once
        // input is unlocked and the player shoots.
        if(ViewGameplay.inputLocked){
            spawner.setActive(false);
            spawnTriggered = false;
        }else
        if(ViewGameplay.playerQuery.getPlayer().isShooting() && !spawnTriggered){
            spawnTriggered = true;
            spawner.activate();
        }
    }

    /**
     * Other typeIds get no exit animation, so onAnimationComplete never removes them.
     */
    public final void playExitAnimation() {
        if (typeId == 505050) {
            animation.spineSkeleton.setAnimationByName(animPrefix +"_exitRight", false);

        }  else   if (typeId == 606060) {
            animation.spineSkeleton.setAnimationByName(animPrefix +"_exitLeft", false);
        }
    }

    @Override
    public void onReset() { }

    @Override
    public void updateBounds() {
        // The bounds are centered on position; top is y minus half the height, so y grows toward
        // the bottom.
        boundLeft = position.x - collision.getWidth() / 2.0f;
        boundRight = position.x + collision.getWidth() / 2.0f;
        boundTop = position.y - collision.getHeight() / 2.0f;
        boundBottom = position.y + collision.getHeight() / 2.0f;

    }
    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }
}
