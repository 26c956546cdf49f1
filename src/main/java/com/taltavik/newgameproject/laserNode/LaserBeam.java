/*
 * A beam entity handled as an Enemy. It runs from startPoint to endPoint and is drawn as a
 * stretched, rotated animation frame. It collides through a four-point CollisionPoly whose bounds
 * are recomputed from its points. Player beams join CustomBulletManager's activeBeams on creation
 * and leave it when removed. A collision that crosses at or beyond the current end y moves
 * endPoint there, marks the beam hit, applies damage and keeps a flare VFX at the end point. The
 * next updateBehaviour then raises the static sharedBeamLimit for visible hit beams. Drawing and
 * collision read startPoint and endPoint directly, so setEndpoints must come first.
 */
package com.taltavik.newgameproject.laserNode;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LaserBeam extends Enemy {

    /**
     * Shared by every beam; clearBeamLimit and resetBeamLimit both return it to 0.
     */
    public static float sharedBeamLimit = 0;
    public boolean disabled = false;
    public Point startPoint;
    public Point endPoint;
    public int beamDirection = 0;
    public Bitmap beamBitmap;
    public boolean disposing = false;
    public VFXData flareData;
    public Entity flareVfx = null;
    public boolean beamHit;

    public LaserBeam(int entityID, EntityMapInfo entityMapInfo, float damage, boolean isPlayersBeam, String beamImage, String flareImage, VFXData vfxData) {
        super(entityID, entityMapInfo);
        isGrounded = false;
        // Packing is set to NONE before loadLaserBeamAssets, so those assets load under that
        // setting.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserBeamAssets();
        // A damage of 0 becomes 1.
        if (damage != 0) this.damage = damage;
        else this.damage = 1;
        this.maxVolume = volume;

        // The polygon starts at the entity's position with four zeroed points, which
        // setCollisionShape later fills in.
        collision = new CollisionPoly("laserCollider", new float[]{position.x, position.y, position.z}, new float[4][2], this.boundLeft, this.boundRight, this.boundTop, this.boundBottom, entityMapInfo.properties);
        // Player beams collide as "playerBullet" and all others as "enemyBulletNonDestroyable".
        if (isPlayersBeam) collision.setCollisionType("playerBullet");
        else collision.setCollisionType("enemyBulletNonDestroyable");

        animation = BitmapCacher.laserBeamAnimations.get(beamImage);
        this.flareData = vfxData;
        if (isPlayersBeam) {
            CustomBulletManager.getInstance().activeBeams.add(this);
            // Player beams sit 0.1 below the player's zOrder.
            this.zOrder = (ViewGameplay.playerQuery.get().zOrder - 0.1f);
        }

        this.disabled = false;
    }

    @Override
    public void release() {
        // The disposing flag makes a nested release during super.release return early; it is
        // cleared afterwards so a later release runs in full.
        if (disposing) return;
        disposing = true;
        if (startPoint != null) startPoint.deallocate();
        startPoint = null;
        if (endPoint != null) endPoint.deallocate();
        endPoint = null;
        if (beamBitmap != null) beamBitmap.dispose();
        beamBitmap = null;
        super.release();

        disposing = false;
    }

    public void setPaused(boolean paused) {

    }

    @Override
    public void drawEntity(PolygonSpriteBatch ex, Point camera) {
        if (disabled) return;


        Bitmap b = animation.frames[animation.currentAnimation][animation.currentFrame].bitmap;
        beamDirection = -1;
        // The width is the start-to-end distance divided by scale X, so it covers the full
        // distance once scaled; a distance of 200 at scale 2 draws 100 wide. The pivot at half the
        // image height lets the rotation turn about the start point, with the image centred on it
        // vertically.
        Bitmap.drawBitmapAtPoint(ex, b, startPoint.x, startPoint.y - b.getHeight() / 2, beamDirection, -1, (int) (Utility.distance(startPoint, endPoint) * (1 / getScaleX())), b.getHeight(), 0, b.getHeight() / 2, Utility.angle(startPoint, endPoint), getScaleX(), getScaleY(), camera);
        collision.draw(ex, camera);
    }

    @Override
    public void updateBehaviour() {
        if (disabled) return;
        animation.update();
        // The limit only ever rises, to the volume of a visible beam that was hit. The hit comes
        // from the last frame's collisions, which run after the updates.
        if (beamHit) {
            if (isVisibleIn(PolygonMap.visibleRect)) {
                sharedBeamLimit = volume > sharedBeamLimit ? volume : sharedBeamLimit;
            }
        }
        // Clearing the flag every update means a hit counts only for the one update that follows
        // it.
        beamHit = false;

    }

    public static void initStatics() {
    }

    public static void releaseStatics() {
    }

    /**
     * Creates the flare at the end point on first use and only moves it afterwards; the VFX
     * callbacks null it out so it can be created again.
     */
    public void updateFlare() {
        if (flareVfx == null) {
            flareVfx = VFXData.createVFX(flareData, endPoint.x, endPoint.y, false, 1, 0, getScaleY(), false, this, false, null);
        } else {
            flareVfx.position.x = endPoint.x;
            flareVfx.position.y = endPoint.y;
        }
    }

    public void setBeamY(float y) {
        this.zOrder = y;
    }

    @Override
    public void setRemoved(boolean enable) {
        super.setRemoved(enable);
        if (CustomBulletManager.getInstance().activeBeams != null && enable){
            CustomBulletManager.getInstance().activeBeams.remove(this);
        }
    }

    public static void clearBeamLimit() {
        sharedBeamLimit = 0;
    }

    public static void resetBeamLimit() {
        sharedBeamLimit = 0;
    }

    public void setEndpoints(Point start, Point end) {
        this.startPoint = start;
        this.endPoint = end;

    }

    /**
     * Bounds are the minimum and maximum of the four points, offset by the polygon origin. For
     * example, points (0,-5), (100,-5), (100,5), (0,5) with origin (50,20) give left 50, right
     * 150, top 15 and bottom 25.
     */
    public final void updateCollisionFromPoints(Point[] p) {
        if (disabled) return;
        CollisionPoly bb = collision.collisionPolygon;

        bb.right = boundRight = (bb.origin[0] + Utility.maxOf(p[0].x, p[1].x, p[2].x, p[3].x));
        bb.left = boundLeft = (bb.origin[0] + Utility.minOf(p[0].x, p[1].x, p[2].x, p[3].x));
        bb.top = boundTop = (bb.origin[1] + Utility.minOf(p[0].y, p[1].y, p[2].y, p[3].y));
        bb.bottom = boundBottom = (bb.origin[1] + Utility.maxOf(p[0].y, p[1].y, p[2].y, p[3].y));

    }

    /**
     * Bounds from the collision polygon's points as they are now.
     */
    public void updateCollision() {
        updateCollisionFromPoints(collision.collisionPolygon.points);
    }

    /**
     * Copies the origin and exactly four points, so newShape needs four pairs; the bounds stay as
     * they were until updateCollision runs.
     */
    public void setCollisionShape(float[] position, float[][] newShape) {
        if (disabled) return;
        CollisionPoly cp = this.collision.collisionPolygon;
        cp.origin[0] = position[0];
        cp.origin[1] = position[1];

        cp.points[0].x = newShape[0][0];
        cp.points[0].y = newShape[0][1];

        cp.points[1].x = newShape[1][0];
        cp.points[1].y = newShape[1][1];

        cp.points[2].x = newShape[2][0];
        cp.points[2].y = newShape[2][1];

        cp.points[3].x = newShape[3][0];
        cp.points[3].y = newShape[3][1];
    }

    public void setHit(boolean b) {
        this.beamHit = b;
    }

    public boolean isHit() {
        return beamHit;
    }


    @Override
    public void drawBehind(PolygonSpriteBatch polyBatch, Point camera) {
        if (disabled) return;
        drawDebugBox(polyBatch, camera);


    }

    @Override
    public void onSceneReady() {

        updateCollisionFromPoints(collision.collisionPolygon.points);
    }

    @Override
    public boolean onCollision(GameObject otherCollider) {
        if (disabled) return false;
        if (!otherCollider.collisionDisabled) {
            if (otherCollider.isRemoved()) return false;
            if (otherCollider.health <= 0) return false;

            // Asks the other collider for crossing values at the start point's x; a null result
            // means it does not cross that line.
            float[] p = otherCollider.collision.getIntersections(startPoint.x);
            if (p == null) return false;

            float y = Utility.getClosest(p, startPoint.y);
            boolean hit = true;
            // Only a closest crossing at or beyond the current end y moves the end point and
            // counts as a hit; with an end y of 300 and a closest crossing of 350, the end moves
            // to 350.
            if (y >= endPoint.y) endPoint.y = y;
            else {
                hit = false;
                Debug.print("No Collision");
            }
            if (hit) {
                setHit(true);
                // The bonus is damage times the player's missing health fraction. For example, 10
                // damage at 30/100 health gives 7. The bonus stays 0 without lowHPDamageBoost and
                // is applied separately from the base damage.
                float damage = 0;
                if (AbilityManager.isAbilityActive("lowHPDamageBoost")) {
                    damage = this.damage * (1 - (ViewGameplay.playerQuery.get().health / ViewGameplay.playerQuery.get().maxHealth));
                }
                otherCollider.takeDamage(this, damage);
                otherCollider.takeDamage(this, this.damage);
            }
            // The flare is refreshed whether or not the crossing counted as a hit.
            updateFlare();
        }
        // Always returns false, whatever happened above.
        return false;
    }

    @Override
    public void onHitBy(Entity otherCollider) {
    }

    @Override
    public void onAdditiveVfxAdded(AdditiveVFX additiveVFX, int additiveVFXNameID) {
        super.onAdditiveVfxAdded(additiveVFX, additiveVFXNameID);
        // Forgetting the flare once its VFX is done lets updateFlare create a fresh one.
        if (additiveVFX.equals(flareVfx)) {
            flareVfx = null;
        }
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return super.isVisibleIn(rect);
    }

    @Override
    public void onVfxEvent(VFX inst, int id) {
        super.onVfxEvent(inst, id);
        if (inst.equals(flareVfx)) {
            flareVfx = null;
        }
    }

    @Override
    public void loadTutEntities() {
    }
}
