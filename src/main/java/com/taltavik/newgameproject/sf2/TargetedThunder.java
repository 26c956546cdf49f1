/*
 * Drives a periodic lightning strike for an owner that sets position and calls updatePhysics each
 * tick and drawEntity each frame. Each tick first returns finished bolts to lightningBoltPool.
 * Then, once the cooldown timer fires, it asks EnemyUtils for a target within radius, adds a bolt
 * down to that target, spawns the impact effect and deals damage. The bolts list is the only state
 * that update and draw share.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A spawner's thunder: every cooldown seconds a bolt falls from the top of the view onto an enemy
 * within radius of position (the nearest, or one at random) and deals damage there.
 */
public class TargetedThunder {
    public enum types { nearest, random }

    public Point position = new Point();
    public float damage;
    public int radius;
    public types type;
    public String boltImage, impactName;
    public Timer cooldownTimer;
    public ArrayList<lightningBoltPool.Bolt> bolts = new ArrayList<>();

    public TargetedThunder(int radius, int damage, types type, String boltImage, String impactName, float cooldown) {
        this.radius = radius;
        this.damage = damage;
        this.type = type;
        this.boltImage = boltImage;
        this.impactName = impactName;
        cooldownTimer = new Timer(cooldown);
        cooldownTimer.start();
    }

    public void updatePhysics() {
        // The loop walks backwards so that remove(i) shrinks the list without skipping the next
        // bolt. A bolt whose update returns true goes back to the pool.
        for (int i = bolts.size() - 1; i >= 0; i--) {
            if (bolts.get(i).update())
                lightningBoltPool.free(bolts.remove(i));
        }
        if (!cooldownTimer.update())
            return;
        // The flag asks for a random enemy in range instead of the nearest one; with no enemy in
        // range the tick ends without a bolt or any damage.
        Entity target = EnemyUtils.findEnemy(position, radius, type == types.random);
        if (target == null)
            return;
        // The bolt starts at the target's x on the camera's top edge, so it falls straight down
        // onto the target.
        bolts.add(lightningBoltPool.obtain(boltImage, target.position.x, CameraController.getTop(), target.position.x, target.position.y, 0.3f));
        AdditiveVFX.createAdditiveVFX(PlatformService.getKey(impactName), target.position.x, target.position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, null, false, null);
        // The damage is credited to the controlled player, not to this object.
        target.gameObject.takeDamage(ViewGameplay.playerQuery.getPlayer(), damage);
    }

    public void drawEntity(PolygonSpriteBatch g, Point cameraPoint) {
        for (int i = 0; i < bolts.size(); i++)
            bolts.get(i).paint(g, cameraPoint);
    }
}
