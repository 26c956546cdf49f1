/*
 * Flies one airstrike up across the screen. initialize places it 550 units below the camera
 * centre, and updateBounds moves it up by velocity.y each frame. onCollision deals 50 damage once
 * to each live, non-immune enemy it touches, and update spawns a random blast every 0.25 s. Once
 * the box is fully past the camera top, update removes the airstrike and clears the hit flags it
 * set. The static affectedObjects list is shared by every airstrike instance.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class AirstrikeBooster extends BoosterParent{

    /**
     * Enemies this booster has flagged with hitByBooster; update walks it to clear those flags
     * when the airstrike leaves the screen.
     */
    public static ArrayList<GameObject> affectedObjects=new ArrayList<>();

    public Timer blastTimer;
    /**
     * Frame folders for the blast effects; update picks one at random on each timer tick, so
     * initialize loads all of them first.
     */
    public String blastAnimPaths[];
    public AirstrikeBooster(int type, EntityMapInfo mapInfo) {
        super(type, mapInfo);
        initialize();
    }

    @Override
    public void activate() {
        // Shows the airstrike message, then marks this object removed and resets the gameplay
        // overlay state.
        HUDManager.showMessage("airstrike");
        setRemoved(true);
        ViewGameplay.getInstance().resetOverlayState();

    }

    @Override
    public boolean onCollision(GameObject other) {
            // Types 100, 610 and the switch type are ignored; every other type is printed, and
            // only ENEMY_TYPE takes damage. The method always returns false.
            switch (other.typeId){
                case 100:
                case 610:
                case Switch_v2.SWITCH_TYPE:
                    break;
                default:
                    System.out.println(other.typeId+"\t"+other.name);

                    // each enemy is hit only once per airstrike
                    if(other.typeId == ScoreManager.ENEMY_TYPE){
                        if(other.health > 0 && !other.isImmune && !other.hitByBooster) {
                            ((EnemyCustomAnim) other).takeDamage(other, 50);
                            affectedObjects.add(other);
                            other.hitByBooster = true;
                        }

                }
                    break;

            }
        return false;
    }

    public void initialize() {
        ConfigrationAttributes configrationAttributes = BitmapCacher.airstrikeConfig;

        animation = new SkeletonAnimation(this, BitmapCacher.airstrikeSkeleton);
        animation.spineSkeleton.setAnimation(PlatformService.getId("idle"), true);
        collision = new CollisionAABB(this);
        collision.collisionAABB.offsetX = 0;
        collision.collisionAABB.offsetY = 0;
        collision.setCollisionLayer("playerLayer");


        animation.update();
        animation.update();

        // Map entity data wins over the config value. When the booster is made through
        // Boosters.createBooster, the entity data holds only enableButton, so the config value is
        // used. If neither has the key, parseFloat receives null and throws.
        velocity.y= Float.parseFloat(mapInfo.entityData.getOrDefault("AirStrikeVelocityY",configrationAttributes.properties.get("AirStrikeVelocityY")));

        // starts below the camera and flies upward
        position.x = CameraController.getCenterX();
        position.y = CameraController.getCenterY()+550;

      // Five above the player's zOrder so the plane draws over the player; the blasts use zOrder-1
      // so they sit just beneath the plane.
      zOrder = ViewGameplay.playerQuery.getPlayer().zOrder+5;

      // Fires every 0.25 s, and each firing spawns one blast in update.
      blastTimer = new Timer(0.25f);
      blastTimer.activate();
        blastAnimPaths = new String[]{"/Images/Sprites/smallBlast/smallBlast1/","/Images/Sprites/smallBlast/smallBlast2/","/Images/Sprites/medium/medium1/","/Images/Sprites/medium/medium2/"};

        for (int i = 0; i < blastAnimPaths.length; i++) {
                SpriteVFX.loadFrames(blastAnimPaths[i]);
        }

    }

    @Override
    public void showHud(){
        super.showHud();
        HUDManager.showMessage("airstrike");
    }

    @Override
    public void drawEntity(PolygonSpriteBatch gl, Point cameraPoint) {
        // Only queues this object; drawAfter draws the skeleton later, after the map's regular
        // objects.
        PolygonMap.getInstance().drawAfterObjects.add(this);
    }
@Override
    public void update() {
        animation.update();
        collision.update();

        // With y growing downward, this holds once the bottom edge of the collision box is above
        // the camera top, so the plane is fully off screen.
        if(position.y + collision.getHeight() / 2 < CameraController.getTop()) {
            setRemoved(true);
            ViewGameplay.getInstance().resetOverlayState();

            for (int i = 0; i < affectedObjects.size(); i++) {
                GameObject go = affectedObjects.get(i);
                go.hitByBooster = false;
            }
        }

        if(blastTimer.update()){
            // Picks one of the four frame sets at random and places it up to 500 to either side.
            // Subtracting the negative range puts it 200 to 400 below the plane, so the blasts
            // trail behind it.
            SpriteVFX.spawnWithRotation(PlatformService.getId(blastAnimPaths[PlatformService.randomInt(blastAnimPaths.length)]), position.x + PlatformService.randomIntRange(-500,500), position.y - PlatformService.randomIntRange(-400,-200),false, 2, 0,PlatformService.randomFloat(1,2),false, 1, 1, 1, 1,null,this, 500, zOrder-1);

        }


    }

    @Override
    public void drawAfter(PolygonSpriteBatch gl, Point cameraPoint) {
        SpineSkeleton.drawSkeleton(gl, animation.spineSkeleton.skeleton, cameraPoint);
        if (Debug.debugMode)
            collision.draw(gl, cameraPoint);
    }

    @Override
    public void updateBounds() {
        animation.update();

        // For a positive velocity.y, subtracting moves the plane up. The bounds are then rebuilt
        // around the new position from the collision box size.
        position.y-= velocity.y;

        boundLeft = position.x -collision.getWidth()/2;
        boundRight = position.x +collision.getWidth()/2;
        boundTop = position.y -collision.getHeight()/2;
        boundBottom = position.y +collision.getHeight()/2;
    }

    @Override
    public void handleEvent(int ID, float value, String str) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onEventId(int animID) {

    }
    @Override
    public void onDestroy() {

    }
}
