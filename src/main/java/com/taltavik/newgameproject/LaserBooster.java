/*
 * A booster that replaces the player's bullet spawners with one laser beam for a timed period. The
 * constructor makes itself the static instance, disables any earlier beam, adds a new paused beam
 * to the map, then calls activate2 to start the timer and turn off running spawners. Each update
 * moves the beam to the player and rebuilds its collision quad. When the timer expires, or
 * activate is called, stopped spawners are restarted, the beam is disabled, the booster is removed
 * and the overlay is reset. All state is static, so a newer booster takes over and the older one
 * removes itself on its next update.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LaserBooster extends BoosterParent {
    /**
     * True from activate2 until the timer expires or activate runs.
     */
    public static boolean laserActive = false;

    /**
     * The most recently constructed booster; update removes any other booster.
     */
    public static LaserBooster instance;
    public static LaserBeam laserBeam;
    public static Timer laserTimer;
    /**
     * Set to 1200 in the constructor; the unrotated beam end lies this far along x from the
     * player.
     */
    public static int beamLength;
    public static VFXData muzzleEffect;



    public LaserBooster(int entityID, EntityMapInfo mapInfo) {
        super(entityID, mapInfo);
        instance = this;
        BitmapCacher.loadLaserAssets();
        muzzleEffect = VFXData.load("laserMuzzle");

        // The beam from an earlier booster is disabled so that only the new beam can hit.
        if(laserBeam!=null){
            laserBeam.setHit(false);
            laserBeam.disabled =true;
        }
        laserBeam = new LaserBeam(77,mapInfo,damage,true,"laser5","ray.png",muzzleEffect);
        // Both ends start at the booster's position until the first updateBeam call moves them.
        laserBeam.startPoint =new Point(position.x,position.y);
        laserBeam.endPoint =new Point(position.x,position.y);
        PolygonMap.getInstance().addEntity(laserBeam);
        laserBeam.setPaused(true);
        beamLength = 1200;

        // Must run after the beam is created, because activate2 turns the beam's hit on.
        activate2();
    }

    @Override
    public void activate() {
        if (instance == null) return;
        // Stopping the timer keeps update's expiry branch from running this teardown a second
        // time.
        laserTimer.deactivate();
        ArrayList<Entity> spawners = ViewGameplay.playerQuery.getPlayer().linkedEntities;
        if(spawners!=null){
            Iterator<Entity> spawnerIterator = spawners.iterator();
            while (spawnerIterator.hasNext()){
                Entity e = spawnerIterator.next();
                // Only linked entities with typeId 353 are cast to BulletSpawner; other types are
                // skipped.
                if(e!=null && e.typeId == 353){
                    BulletSpawner bulletSpawner =(BulletSpawner) e;
                    // Only spawners whose timer is stopped and which have bounds are restarted.
                    if(!bulletSpawner.spawnTimer.isEnabled() && bulletSpawner.boundsRect!=null){
                        bulletSpawner.activate();
                    }
                }
            }
        }
        laserBeam.setHit(false);
        laserBeam.disabled =true;
        setRemoved(true);
        laserActive = false;
        ViewGameplay.getInstance().resetOverlayState();
    }

    public void activate2(){ConfigrationAttributes config = BitmapCacher.laserBoosterConfig;
        // The "LaserTimer" attribute falls back to the config default; Float.parseFloat throws on
        // a non-numeric value and on null.
        String coolDownTime = mapInfo.attributes.getOrDefault("LaserTimer",config.defaultValues.get("LaserTimer"));
        laserTimer = new Timer(Float.parseFloat(coolDownTime));
        laserTimer.activate();
        ArrayList<Entity> spawners = ViewGameplay.playerQuery.getPlayer().linkedEntities;
        if(spawners!=null){

            Iterator<Entity> spawnerIterator = spawners.iterator();
            while (spawnerIterator.hasNext()){
                Entity e = spawnerIterator.next();
                if(e!=null && e.typeId == 353){
                    BulletSpawner bulletSpawner =(BulletSpawner) e;
                    // Only spawners with a running timer are turned off; the teardown later
                    // restarts those whose timer is stopped.
                    if(bulletSpawner.spawnTimer.isEnabled()){
                        bulletSpawner.setActive(false);
                    }
                }
            }
        }

        laserActive = true;
        laserBeam.setHit(true);
        laserBeam.disabled =false;
    }

    // Follows the player and rebuilds the beam's collision quad along its direction.
    public final void updateBeam() {
        position.x = ViewGameplay.playerQuery.getPlayer().position.x;
        position.y = ViewGameplay.playerQuery.getPlayer().position.y;

        // The end point is (x + beamLength, y) rotated about the player by rotation.
        float x2 = Utility.getRotatedPointX(position.x,position.y,position.x+beamLength,position.y,rotation);
        float y2 = Utility.getRotatedPointY(position.x,position.y,position.x+beamLength,position.y,rotation);
        // For this parent type the end's y is replaced by the camera's y.
        if(parent.typeId==100){
            y2 = CameraController.getPositionY();
        }
        laserBeam.startPoint.x = position.x;
        // The start point is drawn 10 above the player, but the collision origin below uses the
        // unshifted position.
        laserBeam.startPoint.y = position.y + 10;

        laserBeam.endPoint.x = x2;
        laserBeam.endPoint.y = y2;

        // This is the half-width of the hit quad. For example, a 64-pixel frame at scale 1 gives
        // 64 / 4 = 16.
        int thickness = (int) (laserBeam.animation.getFrameHeight() * mapInfo.scale[1])/4;
        float angle = Utility.atan((position.y-y2)/(position.x-x2));
        // (shiftX, shiftY) is the beam's normal scaled by thickness. For a horizontal beam the
        // angle is 0, so shiftX = 0 and shiftY = thickness.
        float shiftX = thickness*Utility.sin(angle);
        float shiftY = thickness*Utility.cos(angle);
        float a = x2 - position.x;
        float b = y2 - position.y;
        // The corners are relative to the origin: 0 and 1 sit at the player, 2 and 3 at the end
        // offset (a, b), and the quad is 2 * thickness wide.
        CollisionPoly poly = laserBeam.collision.collisionPolygon;
        poly.points[0].x = 0 - shiftX;
        poly.points[0].y = 0 + shiftY;

        poly.points[1].x = 0 + shiftX;
        poly.points[1].y = 0 - shiftY;

        poly.points[2].x = a + shiftX;
        poly.points[2].y = b - shiftY;

        poly.points[3].x = a - shiftX;
        poly.points[3].y = b + shiftY;

        poly.origin[0] = position.x;
        poly.origin[1] = position.y;
        // Called only after all four points and the origin are set.
        laserBeam.updateCollision();

    }

    @Override
    public void onLifecycleEnd() {
        super.onLifecycleEnd();
        HUDManager.showMessage("laser");
    }

    @Override
    public void drawEntity(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {

    }


    @Override
    public void update() {
        // A booster that has been replaced by a newer one removes itself without touching the
        // shared beam.
        if(instance != this){
            setRemoved(true);
            return;
        }
        updateBeam();
        if(laserTimer.isEnabled() && laserTimer.update()){
            laserTimer.deactivate();
            ArrayList<Entity> spawners = ViewGameplay.playerQuery.getPlayer().linkedEntities;
            if(spawners!=null){
                Iterator<Entity> spawnerIterator = spawners.iterator();
                while (spawnerIterator.hasNext()){
                    Entity e = spawnerIterator.next();
                    if(e!=null && e.typeId == 353){
                        BulletSpawner bulletSpawner =(BulletSpawner) e;
                        if(!bulletSpawner.spawnTimer.isEnabled() && bulletSpawner.boundsRect!=null){
                            bulletSpawner.activate();
                        }
                    }
                }
            }

            // The same teardown as activate.
            setRemoved(true);
            laserActive = false;
            laserBeam.setHit(false);
            laserBeam.disabled =true;
            ViewGameplay.getInstance().resetOverlayState();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void handleEvent(int eventId, float eventTime, String eventName) {

    }

    @Override
    public void onEventId(int ID) {

    }

    @Override
    public void updateBounds() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }
}
