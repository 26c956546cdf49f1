/*
 * A rotating shield on the player that cycles on and off and, while on, destroys every type-610
 * object it touches with 999 damage, whatever its direction. activate and deactivate set
 * shieldActive, stop the opposite timer and play the transition animation. When the on or off
 * animation completes, it starts the other timer and loops the matching idle. The static timers
 * are shared by every instance, and locked input forces the shield off.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingLaserShield extends RotatingAbility {
    public static RotatingLaserShield instance;
    public static Timer shieldOffTimer = new Timer(5);
    public static Timer shieldOnTimer = new Timer(5);
    public static final int shieldOnId = PlatformService.stringToId("rotatingLaserShield_on");
    public static final int shieldOffId = PlatformService.stringToId("rotatingLaserShield_off");
    public static final int shieldOnIdleId = PlatformService.stringToId("rotatingLaserShield_onIdle");
    public static final int shieldOffIdleId = PlatformService.stringToId("rotatingLaserShield_offIdle");

    public static RotatingLaserShield getInstance() { return instance; }
    public static boolean hasInstance() { return instance != null; }
    public static void clearInstance() { instance = null; }
    /**
     * Starts true, so the shield blocks right away during the first on animation. This initializer
     * runs after onInit, inside the superclass constructor, has finished.
     */
    public boolean shieldActive = true;

    public RotatingLaserShield() {
        super(364);
        instance = this;
    }

    @Override
    public void onInit() {
        // Starts the off countdown while the on animation plays; when that animation completes,
        // the off timer is activated again.
        shieldOffTimer.activate();
        animation.setAnimation(shieldOnId, false, 1);
        collision.setLayer("playerLayer");
        setUniformScale(2);
        radius = ViewGameplay.playerQuery.getPlayer().getSize()/2.0f;
        ViewGameplay.playerQuery.getPlayer().setAbilityRadius(radius);
    }

    public final void activate() {
        shieldActive = true;
        shieldOnTimer.deactivate();
        animation.setAnimation(shieldOnId, false, 1);
    }

    public final void deactivate() {
        shieldActive = false;
        shieldOffTimer.deactivate();
        animation.setAnimation(shieldOffId, false, 1);
    }

    /**
     * Replaces the on duration of the shared timer rather than extending it.
     */
    public void addOnTime(float time) {
        shieldOnTimer.setDuration(time);
    }

    public void addOffTime(float time) {
        shieldOffTimer.setDuration(time);
    }

    @Override
    public void onAnimationComplete(int id) {
        if(id == shieldOnId){
            shieldOffTimer.activate();
            animation.setAnimation(shieldOnIdleId, false, -1);
        }else if(id == shieldOffId){
            shieldOnTimer.activate();
            animation.setAnimation(shieldOffIdleId, false, -1);
        }
    }

    @Override
    public void update() {
        super.update();
        // Off is checked before on, so if both fire in one frame the shield ends up on.
        if(shieldOffTimer.update()){
            deactivate();
        }

        if(shieldOnTimer.update()){
            activate();
        }

        // The check comes after the timers, so locked input switches the shield off even in a
        // frame where the on timer just turned it on.
        if(ViewGameplay.inputLocked && shieldActive){
            deactivate();
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Unlike the bouncy shield, there is no velocity check: any type-610 object is destroyed
        // while the shield is on.
        if(other.typeId == 610 && shieldActive){
            other.takeDamage(this, 999);
        }
        return false;
    }

}
