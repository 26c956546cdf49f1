/*
 * A shield drawn around the player that turns the player's immunity on and off in a repeating
 * cycle. When shieldOnTimer fires, update saves the current isImmune, sets it to true and plays
 * shield_on; when that animation finishes, onAnimationComplete shows the on idle and starts
 * shieldOffTimer. When the off timer fires, the saved value is restored and shield_off plays, and
 * when that finishes the on timer starts again. The timers are static, so their durations are
 * shared with every instance, and the constructor stores itself as the instance.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class ImmunityShield extends RotatingAbility {
    public static ImmunityShield instance;
    /**
     * Both timers start at 5 and are changed only through addOnTime and addOffTime.
     */
    public static Timer shieldOffTimer = new Timer(5);
    public static Timer shieldOnTimer = new Timer(5);
    public static final int shieldOnId = PlatformService.stringToId("shield_on");
    public static final int shieldOffId = PlatformService.stringToId("shield_off");
    public static final int shieldOnIdleId = PlatformService.stringToId("shield_onIdle");
    public static final int shieldOffIdleId = PlatformService.stringToId("shield_offIdle");
    /**
     * Holds the immunity the player had before the shield came on, so switching the shield off
     * restores it rather than forcing false.
     */
    public boolean previousInvulnerable;

    public static ImmunityShield getInstance() { return instance; }
    public static boolean hasInstance() { return instance != null; }
    public static void clearInstance() { instance = null; }

    public ImmunityShield() {
        super(365);
        instance = this;
    }

    @Override
    public void onInit() {
        animation.setAnimation(shieldOffIdleId, false, -1);
        collision.setLayer("playerLayer");
        setUniformScale(2);
        radius = ViewGameplay.playerQuery.getPlayer().getSize()/2.0f;
        ViewGameplay.playerQuery.getPlayer().setAbilityRadius(radius);
        // The shield starts off, on the off idle, with the countdown to switching on already
        // running.
        shieldOnTimer.activate();
    }

    /**
     * Replaces the duration rather than adding to it, despite the name.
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
        // The off timer is checked before the on timer. Each expiry deactivates its own timer, so
        // it waits for the matching animation to finish before the next one starts.
        if(shieldOffTimer.update()){
            ViewGameplay.playerQuery.getPlayer().isImmune = previousInvulnerable;
            shieldOffTimer.deactivate();
            animation.setAnimation(shieldOffId, false, 1);
        }

        if(shieldOnTimer.update()){
            previousInvulnerable = ViewGameplay.playerQuery.getPlayer().isImmune;
            ViewGameplay.playerQuery.getPlayer().isImmune = true;
            shieldOnTimer.deactivate();
            animation.setAnimation(shieldOnId, false, 1);
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }


}
