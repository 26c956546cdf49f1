/*
 * A player beam, taken from a shared pool by spawn, that runs from the shooter's gun bone to the
 * nearest thing it hits or else to the screen edge. Each updateBullet moves the origin to the gun
 * bone, resets the end to the screen edge and rebuilds the collision quad, then scans the target
 * layers for the nearest living enemy and the nearest polygon not marked pass-through that overlap
 * it, and findBlockingPoint and setTargetPoint settle the end point. updateCollision turns origin
 * and end into a 60-unit-wide quad, and drawMesh tiles animation frames along the same span.
 * targetPoint is shared by reference with the impact effect, and spawn must run before any update
 * or draw because it creates the end point, collider and effect.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class Laser extends Bullet {
    /**
     * Shared by every Laser; spawn creates it on first use, and releaseStatic or releasePool tear
     * it down and null it.
     */
    public static ObjectPool laserPool;
    public static ConfigrationAttributes laserConfig;
    /**
     * Each animation holds two frame sets in the order added: index 0 is the looping beam, which
     * spawn starts, and index 1 the ending, which playEndAnimation switches to.
     */
    public FrameAnimation pulseAnimation;
    public FrameAnimation glowAnimation;
    public FrameAnimation flashAnimation;
    public FrameAnimation sparkAnimation;
    /**
     * Impact effect drawn at the beam end; after updateBullet or onEntityHit its position is the
     * very Point object held in targetPoint, so moving the end moves the effect.
     */
    public AdditiveVFX impactVfx;
    /**
     * Subtracted from the gun bone coordinate across the beam for horizontal and vertical beams
     * fired on foot; updateBullet flips its sign every third update.
     */
    public float swayOffset;
    /**
     * Where the beam leaves the screen along its direction. computeEdgePoint overwrites it,
     * advanceEdgePoint nudges it 12 units outward, and isTargetAtEdge compares the end point with
     * it.
     */
    public Point edgePoint;
    /**
     * This and the next four points are scratch storage for the diagonal case of computeEdgePoint,
     * overwritten on every call rather than allocated.
     */
    public Point originPoint;
    public Point rayEndPoint;
    public Point screenCornerA;
    public Point screenCornerB;
    public Point screenCornerC;
    /**
     * Started by each change of aim in updateBullet; drawMesh returns early while it runs.
     */
    public Timer angleChangeTimer;
    /**
     * Counts updates for the sway flip and wraps to 0 once it passes 1000.
     */
    public int frameCounter;
    /**
     * The gun whose activeLaser refers back to this beam; clearGunRef breaks both directions of
     * the link.
     */
    public Gun ownerGun;
    /**
     * Aim angle at spawn, truncated to an int. drawMesh stops shooting once the shooter's current
     * aim no longer equals it, so a change of aim ends this beam's shooting.
     */
    public int gunId;
    /**
     * Beam end point, created fresh in spawn at the shooter's position and written in place
     * afterwards, so every holder of the same object sees each change.
     */
    public Point targetPoint;
    /**
     * Set in drawMesh from isTargetAtEdge; when true the drawn length gets 200 extra units and the
     * impact effect is hidden.
     */
    public boolean hitsEdge;
    /**
     * Re-entry guard: a nested call to release made while this one is still running returns at
     * once.
     */
    public boolean isReleasing = false;

    /**
     * Scratch copies of the beam's start and end for the intersection query in onEntityHit.
     */
    public Point rayStart = new Point();
    public Point rayEnd = new Point();

    public Laser() {
        super(120, 1);
        // The order of the addAnimation calls fixes the set indices, so in each of the four
        // animations the loop set must stay first and the end set second.
        this.pulseAnimation = new FrameAnimation(this);
        pulseAnimation.addAnimation(BitmapCacher.pulseLaserFrames, 100);
        pulseAnimation.addAnimation(BitmapCacher.pulseLaserEndFrames, 25);
        this.glowAnimation = new FrameAnimation(this);
        glowAnimation.addAnimation(BitmapCacher.glowLaserFrames, 100);
        glowAnimation.addAnimation(BitmapCacher.glowLaserEndFrames, 25);
        this.flashAnimation = new FrameAnimation(this);
        flashAnimation.addAnimation(BitmapCacher.flashLaserFrames, 100);
        flashAnimation.addAnimation(BitmapCacher.flashLaserEndFrames, 25);
        this.sparkAnimation = new FrameAnimation(this);
        sparkAnimation.addAnimation(BitmapCacher.sparkLaserFrames, 100);
        sparkAnimation.addAnimation(BitmapCacher.sparkLaserEndFrames, 25);
        // Allocated once per instance and reused every frame; release deallocates and nulls them.
        this.edgePoint = new Point();
        this.originPoint = new Point();
        this.rayEndPoint = new Point();
        this.screenCornerA = new Point();
        this.screenCornerB = new Point();
        this.screenCornerC = new Point();
        this.angleChangeTimer = new Timer(0.0f);
        this.isBlocking = true;
    }

    /**
     * Deallocates the config, releases every non-null Laser in each pooled group, empties each
     * group, then deallocates the pool. Both statics end up null, so the next spawn builds a new
     * pool.
     */
    public static void releaseStatic() {
        if (laserConfig != null) {
            laserConfig.deallocate();
        }
        laserConfig = null;
        if (laserPool != null) {
            // Each element of the pool's objects collection is cast to an ArrayList of pooled
            // lasers and walked.
            Object[] keys = laserPool.objects.toArray();
            for (int i = 0; i < laserPool.objects.size(); i++) {
                ArrayList group = (ArrayList) keys[i];
                for (int j = 0; j < group.size(); j++) {
                    if (group.get(j) != null) {
                        ((Laser) group.get(j)).release();
                    }
                }
                // Clearing after the loop leaves no released Laser in the group before the pool
                // itself is deallocated.
                group.clear();
            }
            laserPool.deallocate();
        }
        laserPool = null;
    }

    /**
     * Alternative teardown that leaves disposal of pooled lasers to Bullet.disposePool; like
     * releaseStatic it nulls both statics, so spawn rebuilds the pool lazily.
     */
    public static void releasePool() {
        Bullet.disposePool(laserPool, Laser.class);
        laserConfig = null;
        laserPool = null;
    }

    /**
     * Frees the end point, the impact effect and the six scratch points, nulling each so a
     * repeated call finds nothing to free, then runs the inherited release. isReleasing is cleared
     * last so a later release can run again.
     */
    @Override
    public void release() {
        if (this.isReleasing) {
            return;
        }
        this.isReleasing = true;
        if (this.targetPoint != null) {
            this.targetPoint.deallocate();
        }
        this.targetPoint = null;
        if (this.impactVfx != null) {
            this.impactVfx.release();
        }
        this.impactVfx = null;
        if (this.edgePoint != null) {
            this.edgePoint.deallocate();
        }
        this.edgePoint = null;
        if (this.originPoint != null) {
            this.originPoint.deallocate();
        }
        this.originPoint = null;
        if (this.rayEndPoint != null) {
            this.rayEndPoint.deallocate();
        }
        this.rayEndPoint = null;
        if (this.screenCornerA != null) {
            this.screenCornerA.deallocate();
        }
        this.screenCornerA = null;
        if (this.screenCornerB != null) {
            this.screenCornerB.deallocate();
        }
        this.screenCornerB = null;
        if (this.screenCornerC != null) {
            this.screenCornerC.deallocate();
        }
        this.screenCornerC = null;
        super.release();
        this.isReleasing = false;
    }

    /**
     * Removes the beam only once health is zero or below; spawn sets health to 1, so this alone
     * does nothing to a fresh beam.
     */
    @Override
    public void expire() {
        if (this.health <= 0.0f) {
            this.setRemoved(true);
        }
    }

    /**
     * Adds score keyed by bulletType at most once per spawn, whichever enemy is hit; spawn resets
     * scoreAwarded to false and sets canAwardScore to true.
     */
    @Override
    public void awardScoreOnHit(GameObject enemy) {
        if (this.scoreAwarded || !this.canAwardScore) {
            return;
        }
        ScoreManager.instance.addScore(this.bulletType);
        this.scoreAwarded = true;
    }

    /**
     * Only event 1 is handled: the beam is marked removed and stopped, detached from its gun, its
     * effect removed, and every coordinate of origin, end and quad parked at Float.MIN_VALUE. That
     * constant is the smallest positive float, about 1.4e-45, so the quad collapses to a point
     * just above zero, and updateBounds makes the stored bounds match. targetPoint and impactVfx
     * must be non-null here.
     */
    @Override
    public void onEventId(int id) {
        if (id != 1) {
            return;
        }
        this.setRemoved(true);
        this.targetPoint.x = Float.MIN_VALUE;
        this.targetPoint.y = Float.MIN_VALUE;
        this.position.x = Float.MIN_VALUE;
        this.position.y = Float.MIN_VALUE;
        CollisionPoly cp = this.collision.collisionPolygon;
        cp.origin[0] = Float.MIN_VALUE;
        cp.origin[1] = Float.MIN_VALUE;
        Point[] pts = cp.points;
        pts[0].x = Float.MIN_VALUE;
        pts[0].y = Float.MIN_VALUE;
        pts[1].x = Float.MIN_VALUE;
        pts[1].y = Float.MIN_VALUE;
        pts[2].x = Float.MIN_VALUE;
        pts[2].y = Float.MIN_VALUE;
        pts[3].x = Float.MIN_VALUE;
        pts[3].y = Float.MIN_VALUE;
        this.updateBounds(pts);
        this.clearGunRef();
        this.isStopped = true;
        this.impactVfx.setRemoved(true);
    }

    /**
     * While the aim-change timer runs nothing is drawn; a gun switch or an aim different from
     * gunId stops the inventory's shooting and also draws nothing.
     */
    @Override
    public void drawMesh(PolygonSpriteBatch graphics, Point offset) {
        if (this.angleChangeTimer.isRunning()) {
            return;
        }
        // While the shooter moves with firing not blocked, or the view auto-scrolls, the edge
        // point is pushed 12 units outward on each draw and hitsEdge is recomputed. Example firing
        // right with the screen's right bound at 1280: updateBullet leaves edgePoint at 1280 and
        // the end at 1292, because setTargetPoint adds 12; advanceEdgePoint moves the edge to
        // 1292, the two now match, and hitsEdge is true.
        if ((this.shooter.isMoving && !this.shooter.isFiringBlocked()) || this.shooter.isAutoScrolling()) {
            this.advanceEdgePoint();
            this.hitsEdge = this.isTargetAtEdge();
        }
        if (this.shooter.isSwitchingGun() || this.gunId != this.shooter.getAimAngle()) {
            PlayerInventory.getInventory(this.shooter).stopShooting();
            return;
        }
        float segmentLen;
        // Cardinal beams measure along one axis only; other angles use the straight-line distance.
        if (this.rotation == 0.0f || this.rotation == 180.0f) {
            segmentLen = Math.abs(this.position.x - this.targetPoint.x);
        } else if (this.rotation == 90.0f || this.rotation == 270.0f) {
            segmentLen = Math.abs(this.position.y - this.targetPoint.y);
        } else {
            segmentLen = Utility.distance(this.position, this.targetPoint);
        }
        if (this.hitsEdge) {
            // A beam that reaches the screen edge is drawn 200 units longer than its end point.
            segmentLen += 200.0f;
        }
        SpriteFrame frame = this.animation.frames[this.animation.currentAnimation][this.animation.currentFrame];
        // The beam is drawn as repeated frame-wide segments, the last one clipped to the remaining length
        int numSegments = (int) (segmentLen / this.animation.getFrameWidth());
        // Example: a length of 530 with a 128-wide frame gives 4 whole segments and a remainder of
        // 18, so 5 segments are drawn and the last is only 18 pixels wide.
        float lastSegLen = segmentLen % this.animation.getFrameWidth();
        if (lastSegLen != 0.0f) {
            numSegments++;
        }
        float angle = Utility.angleBetween(this.position.x, this.position.y, this.targetPoint.x, this.targetPoint.y);
        for (int seg = 0; seg < numSegments; seg++) {
            // Each segment starts one frame width further along the angle. The y coordinate
            // subtracts the sine term because screen y grows downward, and the half-height shift
            // together with a pivot at half height keeps the beam centred on its axis while it
            // rotates.
            float dx = this.position.x + (this.animation.getFrameWidth() * seg) * Utility.cos(angle);
            float dy = this.position.y - this.animation.getFrameHeight() / 2 - (this.animation.getFrameWidth() * seg) * Utility.sin(angle);
            // Only the last segment is cropped, to the remainder; every other segment uses the
            // bitmap's full width.
            int srcW = (lastSegLen != 0.0f && seg == numSegments - 1) ? (int) lastSegLen : frame.bitmap.getWidth();
            // The value from getWidthScale, chosen by gun type and enhancement, is passed as the
            // second of the two scale arguments.
            float widthScale = this.getWidthScale();
            Bitmap.drawFrameRegion(graphics, frame, dx, dy, 0, 0, srcW, frame.bitmap.getHeight(), 0.0f, this.animation.getFrameHeight() / 2, angle, 1.0f, widthScale, offset);
        }
        // The impact effect is shown and queued for additive drawing only when the beam ends on
        // something other than the screen edge.
        if (this.impactVfx != null && !this.hitsEdge) {
            this.impactVfx.show();
            AdditiveObjectManager.registerAdditive(1, this.impactVfx.animation.spineSkeleton);
        } else if (this.impactVfx != null) {
            this.impactVfx.hide();
        }
    }

    /**
     * The gun link is cleared before the beam goes back to the pool, so the gun no longer refers
     * to a pooled object.
     */
    @Override
    public void returnToPool() {
        this.clearGunRef();
        laserPool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        this.animation.update();
        this.onEnabled();
        this.frameCounter++;
        if (this.frameCounter > 1000) {
            this.frameCounter = 0;
        }
        // Flip the origin offset every third frame to make the beam jitter
        if (this.frameCounter % 3 == 0) {
            this.swayOffset *= -1.0f;
        }
        // The origin is placed before rotation takes the new aim below, so for one update after a
        // turn it uses the previous direction.
        this.updateOriginPosition();
        // Once ending, the beam stops re-aiming and rescanning, and playEndAnimation turns off its
        // collisions; the lines after this branch keep refreshing the effect and the quad from the
        // last end point.
        if (!this.shooter.isFireHeld() || this.shooter.isFiringBlocked()) {
            this.isEnding = true;
            this.playEndAnimation();
        } else {
            this.rotation = this.shooter.getAimAngle();
            // A change of aim starts the timer, and drawMesh draws nothing while it runs. The
            // timer advances by 1 each update.
            if (this.lastAngle != this.rotation) {
                this.angleChangeTimer.start();
            }
            if (this.angleChangeTimer.update(1.0f)) {
                this.angleChangeTimer.stop();
            }
            if (this.impactVfx != null) {
                // The effect is turned at right angles to the beam.
                this.impactVfx.rotation = this.rotation + 90.0f;
            }
            // The end is reset to the full screen edge and the quad rebuilt before scanning, so
            // the overlap tests below see the whole beam length rather than the previous update's
            // shortened one.
            this.updateTargetFromAngle(this.rotation);
            this.updateCollision();
            this.isStopped = false;
            GameObject nearestTarget = null;
            Point nearestPoly = null;
            // Both minima start at Float.MAX_VALUE, so the first hit found always replaces them.
            float nearestLaserDistSq = Float.MAX_VALUE;
            float nearestPolyDistSq = Float.MAX_VALUE;
            for (int i = 0; i < targetTypes.length; ++i) {
                DictionaryKeyValue groups = PolygonMap.getInstance().collisionLayers.get(targetTypes[i]).getGameObjects();
                Iterator it = groups.keys();
                while (it.hasNext()) {
                    GameObject enemy = (GameObject) groups.get(it.next());
                    enemy.onEnabled();
                    if (enemy.collision == null && Debug.debugMode) {
                        DebugScreenDisplay.addDebugText("enemy.collision was null for " + String.valueOf(enemy), 1000);
                    }
                    // Skipped: enemies without a collider, those not overlapping the beam quad,
                    // and those with no health left.
                    if (enemy.collision == null || !enemy.collision.isIntersecting(this.collision) || !(enemy.health > 0.0f)) continue;
                    // Enemy distance is measured from the shooter, not from the beam origin; the
                    // strict comparison keeps the first of equally near enemies.
                    float distSq = Utility.distanceSquared(this.shooter.position, enemy.position);
                    if (!(nearestLaserDistSq > distSq)) continue;
                    nearestTarget = enemy;
                    nearestLaserDistSq = distSq;
                }
            }
            // The screen edge is the fallback end when no polygon blocks the beam.
            Point edge = this.computeEdgePoint(this.rotation);
            for (int i = 0; i < targetTypes.length; ++i) {
                // Layers absent from the map are skipped.
                if (!PolygonMap.getInstance().collisionLayers.containsKey(targetTypes[i])) continue;
                DictionaryKeyValue groups = PolygonMap.getInstance().collisionLayers.get(targetTypes[i]).getCollisionPolys();
                Iterator it = groups.keys();
                while (it.hasNext()) {
                    CollisionPoly polygon = (CollisionPoly) groups.get(it.next());
                    // Polygons that do not overlap the quad, or that are marked pass-through, do
                    // not block.
                    if (!polygon.isIntersecting(this.collision) || polygon.passThrough) continue;
                    Point candidate = new Point();
                    float polyDist;
                    // Horizontal beams take the polygon crossing at the beam's y that lies nearest
                    // the origin; only x is filled, and setTargetPoint reads only x in this
                    // direction. Vertical beams do the same with y.
                    if (this.rotation == 0.0f || this.rotation == 180.0f) {
                        candidate.x = Utility.closestValue(polygon.getXIntersections(this.position.y), this.position.x);
                        polyDist = Math.abs(this.position.x - candidate.x);
                    } else if (this.rotation == 90.0f || this.rotation == 270.0f) {
                        candidate.y = Utility.closestValue(polygon.getYIntersections(this.position.x), this.position.y);
                        polyDist = Math.abs(this.position.y - candidate.y);
                    } else {
                        // Diagonal beams take the crossing with the beam quad nearest the origin.
                        // With no crossings polyDist stays Float.MAX_VALUE, whose square overflows
                        // to infinity and never beats the running minimum, so that polygon is
                        // ignored.
                        Iterator<Point> intersectIt = polygon.getIntersectionPoints(this.collision.collisionPolygon).iterator();
                        Point ip = new Point();
                        polyDist = Float.MAX_VALUE;
                        while (intersectIt.hasNext()) {
                            Point candidate2 = intersectIt.next();
                            float dist = Utility.distance(this.position, candidate2);
                            if (dist < polyDist) {
                                ip.copyFrom(candidate2);
                                polyDist = dist;
                            }
                        }
                        candidate.copyFrom(ip);
                    }
                    float polyDistSq = polyDist * polyDist;
                    if (!(nearestPolyDistSq > polyDistSq)) continue;
                    nearestPoly = candidate;
                    nearestPolyDistSq = polyDistSq;
                }
            }
            // A hit enemy wins only when its contact point is nearer the shooter than the nearest
            // polygon point, or than the screen edge when no polygon blocked.
            this.setTargetPoint(this.findBlockingPoint(nearestTarget, nearestPoly != null ? nearestPoly : edge));
            // The effect's position becomes the targetPoint object itself, not a copy, so later
            // in-place writes to the end move the effect too.
            this.impactVfx.position = this.targetPoint;
        }
        this.impactVfx.updatePhysics();
        this.updateCollision();
    }

    @Override
    public void updateCollision() {
        CollisionPoly cp = this.collision.collisionPolygon;
        cp.origin[0] = this.position.x;
        cp.origin[1] = this.position.y;
        this.collision.collisionPolygon.points[0].x = -30.0f * Utility.sin(this.rotation);
        this.collision.collisionPolygon.points[0].y = -30.0f * Utility.cos(this.rotation);
        this.collision.collisionPolygon.points[1].x = 30.0f * Utility.sin(this.rotation);
        this.collision.collisionPolygon.points[1].y = 30.0f * Utility.cos(this.rotation);
        this.collision.collisionPolygon.points[2].x = this.targetPoint.x - this.position.x + 30.0f * Utility.sin(this.rotation);
        this.collision.collisionPolygon.points[2].y = this.targetPoint.y - this.position.y + 30.0f * Utility.cos(this.rotation);
        this.collision.collisionPolygon.points[3].x = this.targetPoint.x - this.position.x - 30.0f * Utility.sin(this.rotation);
        this.collision.collisionPolygon.points[3].y = this.targetPoint.y - this.position.y - 30.0f * Utility.cos(this.rotation);
        // Bounds follow the new corners, so overlap tests use this update's quad.
        this.updateBounds(this.collision.collisionPolygon.points);
    }

    @Override
    public void onChildAdded(int type, Entity entity) {
        if (type == 12) {
            this.onEntityHit(entity);
        }
    }

    /**
     * Returns the point where the beam meets the enemy when that point is nearer the shooter than
     * bestPoint, otherwise bestPoint; a null enemy gives bestPoint. For horizontal beams only x of
     * the result is set and y keeps its default, which setTargetPoint ignores; vertical beams
     * likewise set only y.
     */
    public Point findBlockingPoint(GameObject enemy, Point bestPoint) {
        if (enemy != null) {
            Point temp = new Point();
            if (this.rotation == 0.0f || this.rotation == 180.0f) {
                // First tries where the enemy collider crosses the beam's centre line.
                float[] xs = enemy.collision.getXIntersections(this.position.y);
                if (xs != null) {
                    temp.x = Utility.closestValue(xs, this.position.x);
                } else {
                    // When the centre line misses, the quad's top and bottom edges are tried, and
                    // if both miss, the nearer of the enemy's left and right sides is used.
                    // Float.MAX_VALUE marks an edge with no crossing.
                    float frontX = Float.MAX_VALUE;
                    xs = enemy.collision.getXIntersections(this.collision.getTop());
                    if (xs != null) {
                        frontX = Utility.closestValue(xs, this.position.x);
                    }
                    float backX = Float.MAX_VALUE;
                    xs = enemy.collision.getXIntersections(this.collision.getBottom());
                    if (xs != null) {
                        backX = Utility.closestValue(xs, this.position.x);
                    }
                    if (frontX == Float.MAX_VALUE && backX == Float.MAX_VALUE) {
                        temp.x = Utility.closestValue(new float[]{enemy.collision.getLeft(), enemy.collision.getRight()}, this.position.x);
                    } else if (frontX != Float.MAX_VALUE && backX != Float.MAX_VALUE) {
                        // With both edges crossing, the crossing farther along the beam is kept:
                        // the larger x when firing right, the smaller when firing left.
                        if (this.rotation == 0.0f) {
                            temp.x = frontX > backX ? frontX : backX;
                        } else {
                            temp.x = frontX < backX ? frontX : backX;
                        }
                    } else {
                        temp.x = frontX != Float.MAX_VALUE ? frontX : backX;
                    }
                }
                // A contact behind the origin is replaced by a point 100 units ahead. Example
                // firing right from x 500 with a contact at 480: the result becomes 600.
                int sign = this.rotation == 0.0f ? 1 : -1;
                if ((temp.x - this.position.x) * (float) sign < 0.0f) {
                    temp.x = this.position.x + 100.0f * (float) sign;
                }
                // Distance here is measured along x from the shooter; a tie keeps bestPoint.
                if (!((Math.abs(temp.x - this.shooter.position.x)) < Math.abs(bestPoint.x - this.shooter.position.x))) {
                    return bestPoint;
                }
            } else if (this.rotation == 90.0f || this.rotation == 270.0f) {
                // The same steps for vertical beams, using the quad's right and left edges as the
                // two rails; at 270 the beam runs toward larger y.
                float[] ys = enemy.collision.getYIntersections(this.position.x);
                if (ys != null) {
                    temp.y = Utility.closestValue(ys, this.position.y);
                } else {
                    float topY = Float.MAX_VALUE;
                    ys = enemy.collision.getYIntersections(this.collision.getRight());
                    if (ys != null) {
                        topY = Utility.closestValue(ys, this.position.y);
                    }
                    float botY = Float.MAX_VALUE;
                    ys = enemy.collision.getYIntersections(this.collision.getLeft());
                    if (ys != null) {
                        botY = Utility.closestValue(ys, this.position.y);
                    }
                    if (topY == Float.MAX_VALUE && botY == Float.MAX_VALUE) {
                        temp.y = Utility.closestValue(new float[]{enemy.collision.getTop(), enemy.collision.getBottom()}, this.position.y);
                    } else if (topY != Float.MAX_VALUE && botY != Float.MAX_VALUE) {
                        // With both rails crossing, the crossing farther along the beam wins: the
                        // smaller y at 90 and the larger y at 270.
                        if (this.rotation == 90.0f) {
                            temp.y = botY < topY ? botY : topY;
                        } else {
                            temp.y = botY > topY ? botY : topY;
                        }
                    } else {
                        temp.y = topY != Float.MAX_VALUE ? topY : botY;
                    }
                }
                int sign = this.rotation == 270.0f ? 1 : -1;
                if ((temp.y - this.position.y) * (float) sign < 0.0f) {
                    temp.y = this.position.y + 100.0f * (float) sign;
                }
                if (!((Math.abs(temp.y - this.shooter.position.y)) < Math.abs(bestPoint.y - this.shooter.position.y))) {
                    return bestPoint;
                }
            } else {
                // Only the four diagonal aim angles are handled; any other angle keeps bestPoint.
                if (this.rotation != Player.getUpRightAngle() && this.rotation != Player.getDownLeftAngle() && this.rotation != Player.getUpLeftAngle() && this.rotation != Player.getDownRightAngle()) {
                    return bestPoint;
                }
                // Finds the crossings of the enemy collider with the segment from the origin to
                // the current end, which updateBullet has just reset to the screen edge; the
                // crossing nearest the origin becomes the contact.
                ArrayList<Point> contactPoints = enemy.collision.getIntersections(this.position, this.targetPoint);
                if (contactPoints.size() > 0) {
                    temp = this.nearestPoint(contactPoints, this.position);
                } else {
                    return bestPoint;
                }
                if (!(Utility.distance(this.shooter.position, temp) < Utility.distance(this.shooter.position, bestPoint))) {
                    return bestPoint;
                }
            }
            return temp;
        }
        return bestPoint;
    }

    /**
     * Falls back to the origin while no end point exists, before spawn sets one or after release
     * clears it.
     */
    @Override
    public Point getEndPosition() {
        if (this.targetPoint == null) {
            return this.position;
        }
        return this.targetPoint;
    }

    /**
     * Gun types 5 and 6 hold the beam in activeLaser, which is cleared through the matching
     * subclass cast; for any other type only this side of the link is dropped.
     */
    public final void clearGunRef() {
        if (this.ownerGun != null) {
            if (this.ownerGun.gunType == 5) {
                ((LaserGun) this.ownerGun).activeLaser = null;
            } else if (this.ownerGun.gunType == 6) {
                ((ThunderGun) this.ownerGun).activeLaser = null;
            }
        }
        this.ownerGun = null;
    }

    /**
     * Compares both coordinates for exact float equality, so it holds only when the end was built
     * from the same edge values by the same steps, as in the trace in drawMesh.
     */
    public final boolean isTargetAtEdge() {
        return this.targetPoint.x == this.edgePoint.x && this.targetPoint.y == this.edgePoint.y;
    }

    /**
     * Example: a type 5 beam gives 0.6, or 1.5 when enhanced; type 6 gives 0.4, or 1.0 when
     * enhanced; any other type gets -1.
     */
    public final float getWidthScale() {
        if (this.bulletType == 6) {
            return this.isEnhanced ? 1.0f : 0.4f;
        }
        if (this.bulletType == 5) {
            return this.isEnhanced ? 1.5f : 0.6f;
        }
        return -1.0f;
    }

    /**
     * Cardinal angles put the edge on the matching screen bound in line with the origin; diagonal
     * angles cast a 2048-unit ray and intersect it with the two screen edges it can leave through.
     * The angle is truncated to an int for these checks, and any other angle is logged and yields
     * null.
     */
    public final Point computeEdgePoint(float angle) {
        int rot = (int) angle;
        if (rot == 0) {
            this.edgePoint.set(PolygonMap.screenBounds.right, this.position.y);
            return this.edgePoint;
        }
        if (rot == 180) {
            this.edgePoint.set(PolygonMap.screenBounds.left, this.position.y);
            return this.edgePoint;
        }
        if (rot == 90) {
            this.edgePoint.set(this.position.x, PolygonMap.screenBounds.top);
            return this.edgePoint;
        }
        if (rot == 270) {
            this.edgePoint.set(this.position.x, PolygonMap.screenBounds.bottom);
            return this.edgePoint;
        }
        // For diagonals the returned point may be a different object from edgePoint, which only
        // receives a copy of it.
        if (rot == Player.getUpRightAngle() || rot == Player.getUpLeftAngle() || rot == Player.getDownLeftAngle() || rot == Player.getDownRightAngle()) {
            this.originPoint.x = this.position.x;
            this.originPoint.y = this.position.y;
            this.rayEndPoint.x = this.originPoint.x + 2048.0f * Utility.cos(angle);
            // The y coordinate subtracts the sine term because screen y grows downward.
            this.rayEndPoint.y = this.originPoint.y - 2048.0f * Utility.sin(angle);
            // The two screen edges the diagonal ray can leave through
            if (angle == Player.getUpRightAngle()) {
                this.screenCornerA.set(PolygonMap.screenBounds.getScreenLeft(), PolygonMap.screenBounds.getScreenTop());
                this.screenCornerB.set(PolygonMap.screenBounds.getScreenRight(), PolygonMap.screenBounds.getScreenTop());
                this.screenCornerC.set(PolygonMap.screenBounds.getScreenRight(), PolygonMap.screenBounds.getScreenBottom());
            } else if (angle == Player.getUpLeftAngle()) {
                this.screenCornerA.set(PolygonMap.screenBounds.getScreenRight(), PolygonMap.screenBounds.getScreenTop());
                this.screenCornerB.set(PolygonMap.screenBounds.getScreenLeft(), PolygonMap.screenBounds.getScreenTop());
                this.screenCornerC.set(PolygonMap.screenBounds.getScreenLeft(), PolygonMap.screenBounds.getScreenBottom());
            } else if (angle == Player.getDownRightAngle()) {
                this.screenCornerA.set(PolygonMap.screenBounds.getScreenRight(), PolygonMap.screenBounds.getScreenTop());
                this.screenCornerB.set(PolygonMap.screenBounds.getScreenRight(), PolygonMap.screenBounds.getScreenBottom());
                this.screenCornerC.set(PolygonMap.screenBounds.getScreenLeft(), PolygonMap.screenBounds.getScreenBottom());
            } else if (angle == Player.getDownLeftAngle()) {
                this.screenCornerA.set(PolygonMap.screenBounds.getScreenLeft(), PolygonMap.screenBounds.getScreenTop());
                this.screenCornerB.set(PolygonMap.screenBounds.getScreenLeft(), PolygonMap.screenBounds.getScreenBottom());
                this.screenCornerC.set(PolygonMap.screenBounds.getScreenRight(), PolygonMap.screenBounds.getScreenBottom());
            }
            // The first edge is tried, then the second, each given by two corner points: for
            // up-right, the top edge and then the right edge.
            Point intersection = Utility.lineIntersection(this.originPoint, this.rayEndPoint, this.screenCornerA, this.screenCornerB);
            if (intersection == null) {
                intersection = Utility.lineIntersection(this.originPoint, this.rayEndPoint, this.screenCornerB, this.screenCornerC);
            }
            // When the ray misses both edges, its 2048-unit end point is used instead.
            if (intersection == null) {
                Debug.log("Laser: Could not find screen edge, failsafe used for rot: " + angle, (short) 2);
                intersection = new Point(this.rayEndPoint);
            }
            this.edgePoint.setFrom(intersection);
            return intersection;
        }
        Debug.log("LASER ROTATION UNEXPECTED: " + angle, (short) 2);
        return null;
    }

    /**
     * Returns a new Point copied from the one nearest origin, leaving the list untouched; an empty
     * list gives a new default Point, so callers check the size first.
     */
    public final Point nearestPoint(ArrayList<Point> pts, Point origin) {
        Iterator<Point> it = pts.iterator();
        Point nearest = new Point();
        float bestDist = Float.MAX_VALUE;
        while (it.hasNext()) {
            Point p = it.next();
            float dist = Utility.distance(origin, p);
            if (dist < bestDist) {
                nearest.copyFrom(p);
                bestDist = dist;
            }
        }
        return nearest;
    }

    // Pushes the screen edge point 12 units further along the beam direction
    public final void advanceEdgePoint() {
        // At 270 the push is toward larger y and at 90 toward smaller y; diagonals step 12 along
        // (cos, -sin), the same step setTargetPoint uses, so both give identical floats from the
        // same edge.
        if (this.rotation == 0.0f || this.rotation == 180.0f) {
            this.edgePoint.x += (this.rotation == 0.0f ? 1 : -1) * 12;
        } else if (this.rotation == 90.0f || this.rotation == 270.0f) {
            this.edgePoint.y += (this.rotation == 270.0f ? 1 : -1) * 12;
        } else if (this.rotation == Player.getUpRightAngle() || this.rotation == Player.getUpLeftAngle() || this.rotation == Player.getDownRightAngle() || this.rotation == Player.getDownLeftAngle()) {
            float px = this.edgePoint.x;
            float py = this.edgePoint.y;
            px += 12.0f * Utility.cos(this.rotation);
            py += -12.0f * Utility.sin(this.rotation);
            this.edgePoint.set(px, py);
        }
    }

    /**
     * Handles a hit reported through onChildAdded: it builds a bounding box for the hit object,
     * puts the end on the box's nearest side in the beam direction, then moves the effect and the
     * quad to match. A null entity, or one without a game object, is ignored.
     */
    public final void onEntityHit(Entity entity) {
        if (entity == null || entity.gameObject == null) {
            return;
        }
        GameObject gameObject = entity.gameObject;
        Point intersection = new Point(this.targetPoint);
        float left;
        float right;
        float top;
        float bottom;
        // Spine-based colliders use the box around the points where they cross the beam segment;
        // other colliders use their own bounds. Integer.MAX_VALUE and MIN_VALUE seed the minimum
        // and maximum.
        if (gameObject.collision instanceof CollisionSpine || gameObject.collision instanceof CollisionSpineAABB) {
            this.rayStart.setFrom(this.position);
            this.rayEnd.setFrom(this.targetPoint);
            ArrayList<Point> pts = gameObject.collision.getLineIntersections(this.rayStart, this.rayEnd);
            left = Integer.MAX_VALUE;
            right = Integer.MIN_VALUE;
            top = Integer.MAX_VALUE;
            bottom = Integer.MIN_VALUE;
            for (int i = 0; i < pts.size(); ++i) {
                Point p = pts.get(i);
                if (p.x < left) {
                    left = p.x;
                }
                if (p.x > right) {
                    right = p.x;
                }
                if (p.y < top) {
                    top = p.y;
                }
                if (!(p.y > bottom)) continue;
                bottom = p.y;
            }
        } else {
            left = gameObject.collision.getLeft();
            right = gameObject.collision.getRight();
            top = gameObject.collision.getTop();
            bottom = gameObject.collision.getBottom();
        }
        // Cardinal beams take the box side nearest the origin on their axis and, as in
        // findBlockingPoint, replace a side behind the origin with a point 100 units ahead.
        if (this.rotation == 0.0f || this.rotation == 180.0f) {
            intersection.x = Utility.closestValue(new float[]{left, right}, this.position.x);
            int sign = this.rotation == 0.0f ? 1 : -1;
            if ((intersection.x - this.position.x) * (float) sign < 0.0f) {
                intersection.x = this.position.x + 100.0f * (float) sign;
            }
        } else if (this.rotation == 90.0f || this.rotation == 270.0f) {
            intersection.y = Utility.closestValue(new float[]{top, bottom}, this.position.y);
            int sign = this.rotation == 270.0f ? 1 : -1;
            if ((intersection.y - this.position.y) * (float) sign < 0.0f) {
                intersection.y = this.position.y + 100.0f * (float) sign;
            }
        } else {
            // Diagonal beams choose x and y separately: signX is +1 for rotations up to 90 or from
            // 270 on, and signY is +1 from 180 on. Example at 45: a box side left of the origin
            // becomes origin x plus 100, and one below the origin becomes origin y minus 100.
            intersection.x = Utility.closestValue(new float[]{left, right}, this.position.x);
            int signX = this.rotation <= 90.0f || this.rotation >= 270.0f ? 1 : -1;
            if ((intersection.x - this.position.x) * (float) signX < 0.0f) {
                intersection.x = this.position.x + 100.0f * (float) signX;
            }
            intersection.y = Utility.closestValue(new float[]{top, bottom}, this.position.y);
            int signY = this.rotation >= 180.0f ? 1 : -1;
            if ((intersection.y - this.position.y) * (float) signY < 0.0f) {
                intersection.y = this.position.y + 100.0f * (float) signY;
            }
        }
        // setTargetPoint then pushes the end 12 units past this box point.
        this.setTargetPoint(intersection);
        // Same shared Point as in updateBullet, so the effect follows the end point.
        this.impactVfx.position = this.targetPoint;
        this.impactVfx.updatePhysics();
        this.updateCollision();
    }

    // Places the beam end 12 units past the hit point along the beam direction
    public final void setTargetPoint(Point hitPoint) {
        // A null hit leaves the end unchanged. Cardinal beams write only their own axis and keep
        // the other coordinate from the edge copy; angles that are neither cardinal nor one of the
        // four diagonals leave the end unchanged. Example firing left at a hit x of 300: the end x
        // becomes 288.
        if (hitPoint == null) {
            return;
        }
        if (this.rotation == 0.0f || this.rotation == 180.0f) {
            this.targetPoint.x = hitPoint.x + (this.rotation == 0.0f ? 1 : -1) * 12;
        } else if (this.rotation == 90.0f || this.rotation == 270.0f) {
            this.targetPoint.y = hitPoint.y + (this.rotation == 270.0f ? 1 : -1) * 12;
        } else if (this.rotation == Player.getUpRightAngle() || this.rotation == Player.getUpLeftAngle() || this.rotation == Player.getDownRightAngle() || this.rotation == Player.getDownLeftAngle()) {
            float px = hitPoint.x;
            float py = hitPoint.y;
            px += 12.0f * Utility.cos(this.rotation);
            py += -12.0f * Utility.sin(this.rotation);
            this.targetPoint.set(px, py);
        }
    }

    /**
     * Copies the edge into the existing targetPoint object rather than replacing it, so the impact
     * effect sharing that object moves with it.
     */
    public final void updateTargetFromAngle(float angle) {
        Point edge = this.computeEdgePoint(angle);
        this.targetPoint.setFrom(edge);
    }

    /**
     * Picks the origin from the shooter's bones by direction. In a vehicle it uses a front, up,
     * down or diagonal bone with no sway; on foot it uses the single gun bone with swayOffset
     * applied across the beam, plus the shooter's vertical velocity for vertical beams. Other
     * angles leave the origin where it was.
     */
    public final void updateOriginPosition() {
        int rot = (int) this.rotation;
        if (this.shooter.isInVehicle()) {
            if (rot == 0 || rot == 180) {
                this.position.x = this.shooter.gunBoneFront.getWorldX();
                this.position.y = this.shooter.gunBoneFront.getWorldY();
            } else if (rot == 90) {
                this.position.x = this.shooter.gunBoneUp.getWorldX();
                this.position.y = this.shooter.gunBoneUp.getWorldY();
            } else if (rot == 270) {
                this.position.x = this.shooter.gunBoneDown.getWorldX();
                this.position.y = this.shooter.gunBoneDown.getWorldY();
            } else if (rot == Player.getUpRightAngle() || rot == Player.getUpLeftAngle() || rot == Player.getDownRightAngle() || rot == Player.getDownLeftAngle()) {
                Bone origin = this.shooter.getDiagonalGunBone();
                this.position.x = origin.getWorldX();
                this.position.y = origin.getWorldY();
            }
        } else if (rot == 0 || rot == 180) {
            this.position.y = this.shooter.getGunBone().getWorldY() - this.swayOffset;
            this.position.x = this.shooter.getGunBone().getWorldX();
        } else if (rot == 90 || rot == 270) {
            this.position.x = this.shooter.getGunBone().getWorldX() - this.swayOffset;
            this.position.y = this.shooter.getGunBone().getWorldY() + this.shooter.velocity.y;
        } else if (rot == Player.getUpRightAngle() || rot == Player.getUpLeftAngle() || rot == Player.getDownRightAngle() || rot == Player.getDownLeftAngle()) {
            this.position.x = this.shooter.getGunBone().getWorldX();
            this.position.y = this.shooter.getGunBone().getWorldY();
        }
        Debug.print("posX: " + String.valueOf(this.position));
    }

    /**
     * Acts only once per ending, since a beam already on set 1 returns at once: it removes the
     * shooter's attached effect, switches to the end frames without looping, and sets the collider
     * to ignore collisions.
     */
    public void playEndAnimation() {
        if (this.animation.currentAnimation == 1) {
            return;
        }
        if (this.shooter.attachedEffect != null) {
            this.shooter.attachedEffect.setRemoved(true);
        }
        this.animation.setAnimation(1, false, 1);
        this.collision.setCollisionType("ignoreCollisions");
    }

    /**
     * Each bound is the origin plus the smallest or largest corner offset, written to both the
     * polygon and this bullet. Example with origin (100,200) and corners (0,-30), (0,30),
     * (500,30), (500,-30): left 100, right 600, top 170, bottom 230.
     */
    public final void updateBounds(Point[] vertices) {
        CollisionPoly cp = this.collision.collisionPolygon;
        this.boundRight = cp.right = cp.origin[0] + Utility.max(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x);
        this.boundLeft = cp.left = cp.origin[0] + Utility.min(vertices[0].x, vertices[1].x, vertices[2].x, vertices[3].x);
        this.boundTop = cp.top = cp.origin[1] + Utility.min(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y);
        this.boundBottom = cp.bottom = cp.origin[1] + Utility.max(vertices[0].y, vertices[1].y, vertices[2].y, vertices[3].y);
    }

    @Override
    public void refreshBounds() {
        this.updateBounds(this.collision.collisionPolygon.points);
    }

    /**
     * The beam ignores enter and exit callbacks; its hits come from the scans in updateBullet and
     * from onChildAdded.
     */
    @Override
    public void onObjectEnter(GameObject other) {
    }

    @Override
    public void onObjectExit(GameObject other) {
    }

    /**
     * Returns true for any rect, as does isVisibleIn below.
     */
    @Override
    public boolean isRenderable(Rect collidedWith) {
        return true;
    }

    @Override
    public void handleEvent(int messageType, float info, String extra) {
    }

    @Override
    public boolean isVisibleIn(Rect collidedWith) {
        return true;
    }

    @Override
    public void onEnabled() {
    }

    @Override
    public void onDisabled() {
    }

    @Override
    public void onStateChanged(int state) {
    }

    public static void initStatic() {
    }

    /**
     * The beam a laser (type 5) or thunder (type 6) gun fires, from the pool. It follows the
     * shooter's aim while fire is held, then plays its end and leaves the map.
     */
    public static Laser spawn(Player shooter, Gun gun) {
        // The pool is created lazily on the first spawn after startup or after a teardown.
        if (laserPool == null)
            laserPool = new ObjectPool();
        Laser laser = (Laser) laserPool.getObject(Laser.class);
        laser.shooter = shooter;
        laser.owner = shooter;
        laser.ownerGun = gun;
        laser.gunId = (int) shooter.getAimAngle();
        laser.rotation = shooter.getAimAngle();
        laser.bulletType = gun.gunType;
        laser.damage = gun.damage * shooter.getDamageMultiplier();
        // Health 1 keeps expire from removing the beam.
        laser.health = 1;
        laser.playerOwned = true;
        laser.canAwardScore = true;
        // These flags are reset because pooled objects keep their values from their last use.
        laser.scoreAwarded = laser.isEnding = laser.isStopped = false;
        // Thunder guns use the spark frames and all others the pulse frames.
        laser.animation = gun.gunType == Gun.GUN_THUNDER ? laser.sparkAnimation : laser.pulseAnimation;
        laser.animation.setAnimation(0, true, -1);
        laser.position.set(shooter.position.x, shooter.position.y);
        // The end starts as a new Point on the shooter, so the beam has zero length until the
        // first update.
        laser.targetPoint = new Point(shooter.position);
        // Each spawn gets a fresh four-corner collider, whose corners stay zero until
        // updateCollision fills them.
        laser.collision = new CollisionPoly("laserCollider", new float[]{laser.position.x, laser.position.y}, new float[4][2], 0, 0, 0, 0, new DictionaryKeyValue<>());
        laser.collision.setCollisionLayer("playerBullet");
        laser.impactVfx = AdditiveVFX.createAdditiveVFX(PlatformService.getKey("impact_red8"), laser.position.x, laser.position.y, false, -1, 0, 1, false, 1, 1, 1, 1, 1, laser, false, null);
        laser.setRemoved(false);
        PolygonMap.getInstance().addEntity(laser);
        return laser;
    }
}
