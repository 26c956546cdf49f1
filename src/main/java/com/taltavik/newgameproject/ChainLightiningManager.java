/*
 * Runs one chain of lightning hits at a time. startChain strikes the first target from the player.
 * Each strike adds a pooled bolt, plays an impact effect, records the target's id and restarts the
 * hop timer. update retires finished bolts and, when the timer fires, strikes the nearest enemy
 * not yet hit, until there is none or the hop count reaches maxBounces. stop ends the chain but
 * leaves visible bolts to finish.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A spawner's chain lightning: a bolt from the player to the first target, then every
 * nextBoltTime a bolt on to the nearest enemy not yet struck, up to maxBounces jumps. Each bolt
 * shows for boltTime and puts the impact effect on the enemy it reaches.
 */
public class ChainLightiningManager {
    public String boltImage, impactName;
    public float boltTime;
    public int maxBounces;
    public Timer nextBoltTimer;
    public ArrayList<lightningBoltPool.Bolt> bolts = new ArrayList<>();
    /**
     * The entityIds already hit, passed to the nearest enemy search so that no enemy is struck
     * twice in one chain.
     */
    public ArrayList<Integer> struck = new ArrayList<>();
    /**
     * Non-null while a chain runs; startChain and update both check it.
     */
    public Entity current;
    public int bounces;

    public ChainLightiningManager(String boltImage, String impactName, float boltTime, float nextBoltTime, int maxBounces) {
        this.boltImage = boltImage;
        this.impactName = impactName;
        this.boltTime = boltTime;
        this.maxBounces = maxBounces;
        nextBoltTimer = new Timer(nextBoltTime);
    }

    /** A chain already running is left to finish. */
    public void startChain(GameObject target) {
        // While current is set, a new start is ignored.
        if (current != null)
            return;
        // The struck list and the hop count are reset only here, so each chain starts fresh.
        struck.clear();
        bounces = 0;
        strike(ViewGameplay.playerQuery.getPlayer().position, target);
    }

    public final void strike(Point from, Entity target) {
        bolts.add(lightningBoltPool.obtain(boltImage, from.x, from.y, target.position.x, target.position.y, boltTime));
        AdditiveVFX.createAdditiveVFX(PlatformService.getKey(impactName), target.position.x, target.position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, null, false, null);
        struck.add(target.entityId);
        current = target;
        // Each strike restarts the timer, so the next hop waits a full nextBoltTime after this
        // one.
        nextBoltTimer.start();
    }

    public void update() {
        // Walking backwards lets bolts be removed without skipping the next one.
        for (int i = bolts.size() - 1; i >= 0; i--) {
            if (bolts.get(i).update())
                lightningBoltPool.free(bolts.remove(i));
        }
        if (current == null || !nextBoltTimer.update())
            return;
        // The search covers a radius of 2500 around the last target. With maxBounces 3 the first
        // strike plus three hops hits at most four enemies.
        Entity next = bounces < maxBounces ? PolygonMap.getInstance().getNearestEnemyInRange(current.position, 2500, struck) : null;
        if (next == null) {
            stop();
            return;
        }
        bounces++;
        strike(current.position, next);
    }

    public void paint(PolygonSpriteBatch g, Point cameraPoint) {
        for (int i = 0; i < bolts.size(); i++)
            bolts.get(i).paint(g, cameraPoint);
    }

    public void stop() {
        // Clearing current lets startChain run again; bolts already on screen keep updating until
        // they end.
        current = null;
        nextBoltTimer.stop();
    }
}
