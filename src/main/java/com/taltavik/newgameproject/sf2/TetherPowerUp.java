/*
 * A GameObject that pins itself to a BulletSpawner each tick and alternates between two timed
 * phases. While no target is held, cooldownTimer runs until a search finds an enemy within radius.
 * The object then holds a pooled bolt as the tether and runs attackTimer, dealing damage every
 * tick. The tether is released, and the cooldown restarted, when the attack time runs out or the
 * target's health reaches zero.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A tether from a spawner: every cooldown seconds it latches onto an enemy within radius (the
 * nearest, or the one with the most health) for attackDuration seconds, dealing damage per second
 * while the tether holds.
 */
public class TetherPowerUp extends GameObject {
    public enum types { nearest, strongest }

    public BulletSpawner spawner;
    public int radius;
    public types type;
    public String tetherImage, attackImpact;
    public Timer cooldownTimer, attackTimer;
    public Entity target;
    public lightningBoltPool.Bolt tether;

    public TetherPowerUp(BulletSpawner spawner, int radius, int damagePerSecond, String tetherImage, String attackImpact, types type, float cooldown, float attackDuration) {
        super(369);
        this.spawner = spawner;
        this.radius = radius;
        // damage is the inherited field; here it holds a per-second amount that updatePhysics
        // scales every tick.
        this.damage = damagePerSecond;
        this.tetherImage = tetherImage;
        this.attackImpact = attackImpact;
        this.type = type;
        cooldownTimer = new Timer(cooldown);
        attackTimer = new Timer(attackDuration);
        // Only the cooldown starts here; attackTimer starts when a target is found.
        cooldownTimer.start();
    }

    @Override
    public void updatePhysics() {
        position.set(spawner.position.x, spawner.position.y);
        // The release runs before the search, so a tether that ends on this tick frees its bolt
        // and restarts the cooldown first.
        if (target != null && (target.health <= 0 || attackTimer.update())) {
            target = null;
            attackTimer.stop();
            lightningBoltPool.free(tether);
            tether = null;
            cooldownTimer.start();
        }
        if (target == null && cooldownTimer.update()) {
            target = type == types.strongest ? EnemyUtils.findStrongestEnemy(position, radius) : EnemyUtils.findEnemy(position, radius, false);
            // Returning here skips the damage step. cooldownTimer is not stopped, so its update is
            // asked again on later ticks.
            if (target == null)
                return;
            cooldownTimer.stop();
            attackTimer.start();
            // The tether starts from the object's own position, which updatePhysics copied from
            // the spawner above.
            tether = lightningBoltPool.obtain(tetherImage, position.x, position.y, target.position.x, target.position.y, 0);
            AdditiveVFX.createAdditiveVFX(PlatformService.getKey(attackImpact), target.position.x, target.position.y, true, 1, 0, 1, false, 1, 1, 1, 1, 1, null, false, null);
        }
        if (target != null) {
            // Both ends are refreshed every tick, so the tether stays stretched between the moving
            // spawner and the moving target.
            tether.from.set(position.x, position.y);
            tether.to.set(target.position.x, target.position.y);
            // The damage is credited to the spawner. With damage 120 and animationTime 1, each
            // tick deals 120 / 60 × 1 = 2.
            target.gameObject.takeDamage(spawner, damage / 60 * animationTime);
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPoint) {
        if (tether != null)
            tether.paint(g, cameraPoint);
    }
}
