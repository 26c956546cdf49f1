/*
 * A rotating shield on the player that cycles on and off and, while on, bounces back type-610
 * bullets moving with positive y velocity. activate and deactivate set shieldActive, stop the
 * opposite timer and play the transition animation. When the on or off animation completes, it
 * starts the other timer and loops the matching idle. The timers are static and shared, and locked
 * input forces the shield off.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingBouncyShield extends RotatingAbility {

    public static RotatingBouncyShield instance;
    public static Timer shieldOffTimer = new Timer(5);
    public static Timer shieldOnTimer = new Timer(5);
    public static final int shieldOnId = PlatformService.stringToId("rotatingBouncyShield_on");
    public static final int shieldOffId = PlatformService.stringToId("rotatingBouncyShield_off");
    public static final int shieldOnIdleId = PlatformService.stringToId("rotatingBouncyShield_onIdle");
    public static final int shieldOffIdleId = PlatformService.stringToId("rotatingBouncyShield_offIdle");
    /**
     * False until activate runs, even though onInit plays the on animation.
     */
    public boolean shieldActive;

    public static RotatingBouncyShield getInstance() { return instance; }
    public static boolean hasInstance() { return instance != null; }
    public static void clearInstance() { instance = null; }

    public RotatingBouncyShield() {
        super(364);
        instance = this;
    }

    @Override
    public void onInit() {
        // Starts the off countdown and plays the on animation, whose completion starts the off
        // timer a second time.
        shieldOffTimer.activate();
        animation.setAnimation(shieldOnId, false, 1);
        collision.setLayer("playerLayer");
        setUniformScale(2);
        radius = ViewGameplay.playerQuery.getPlayer().getSize()/2.0f;
        ViewGameplay.playerQuery.getPlayer().setAbilityRadius(radius);
    }

    /**
     * Called when shieldOnTimer expires. Stopping that timer keeps it from firing again until the
     * off animation completes.
     */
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
     * Replaces the duration of the shared timer; it is not added.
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
        // The off timer is checked before the on timer, so both can fire in one frame and the
        // shield then ends up active.
        if(shieldOffTimer.update()){
            deactivate();
        }

        if(shieldOnTimer.update()){
            activate();
        }

        // While input is locked, the shield is switched off; if the on timer fires during the
        // lock, the shield is turned off again in that same frame.
        if(ViewGameplay.inputLocked && shieldActive){
            deactivate();
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Only bullets moving with positive y velocity are reflected. The cast relies on every
        // type-610 object being a CustomBullet, or it throws a ClassCastException.
        if(other.typeId == 610 && shieldActive&& other.velocity.y > 0){
            ((CustomBullet)other).reflect();
        }
        return false;
    }
}
