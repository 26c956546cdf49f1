/*
 * Fire orbs kept on the player that damage anything that can take damage on contact. onInit loops
 * the flameOrbs animation, puts the orbs on the player layer and tells the player their radius.
 * The damage dealt is the value given by setDamage.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingFireBalls extends RotatingAbility {

    public static RotatingFireBalls instance;

    public static RotatingFireBalls getInstance() { return instance; }
    public static boolean hasInstance() { return instance != null; }
    public static void clearInstance() { instance = null; }

    public RotatingFireBalls() {
        super(363);
        instance = this;
    }

    @Override
    public void onInit() {
        animation.setAnimation(PlatformService.stringToId("flameOrbs"), false, -1);
        collision.setLayer("playerLayer");
        radius = ViewGameplay.playerQuery.getPlayer().getSize()/2.0f;
        ViewGameplay.playerQuery.getPlayer().setAbilityRadius(radius);
        setUniformScale(2);
    }

    /**
     * Sets the damage applied on each collision, which can hit the same object again on every
     * frame it overlaps.
     */
    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    public boolean onCollision(GameObject other) {
        if(other.canTakeDamage){
            other.takeDamage(this, damage);
        }
        return false;
    }
}
