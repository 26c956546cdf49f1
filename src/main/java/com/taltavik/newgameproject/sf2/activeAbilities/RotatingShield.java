/*
 * Runs an ability that cycles a damaging shield on and off; the static instance field points at
 * the most recently constructed shield. Two static timers and the animation end events drive the
 * cycle. disableShield plays the off animation, and its end reaches onEventId, which starts the
 * cooldown timer. When that timer fires, enableShield plays the on animation, and its end starts
 * the active timer, whose firing disables the shield again. Collisions deal damage only while
 * shieldOn is true, and locked input forces the shield off.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingShield extends RotatingAbility {
    public static RotatingShield instance;
    /**
     * Both timers are static, so every instance shares them and they keep their set times after
     * clearInstance; setActiveTime and setCooldownTime therefore affect any later shield too.
     */
    public static Timer activeTimer = new Timer(5.0f);              //  Active time of shield - After that, turn shield off.
    public static Timer cooldownTimer = new Timer(5.0f);             //  Cooldown time - After that, turn shield on again.

    public static final int animOn = PlatformService.getIdFromString("rotatingShield_on");
    public static final int animOff = PlatformService.getIdFromString("rotatingShield_off");

    public static final int animOnIdle = PlatformService.getIdFromString("rotatingShield_onIdle");
    public static final int animOffIdle = PlatformService.getIdFromString("rotatingShield_offIdle");

    public boolean shieldOn;

    public RotatingShield() {
        super(363);
        instance = this;
    }

    public static RotatingShield getInstance() {
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static void clearInstance() {
        instance = null;
    }


    @Override
    public boolean onCollision(GameObject collidedWith) {

        // Only objects whose typeId is 610 are hit, and only while shieldOn is set; enableShield
        // and disableShield toggle that flag.
        if (collidedWith.typeId == 610 && shieldOn) {
            collidedWith.takeDamage(this, 999.0f);
        }
        return false;
    }

    @Override
    public void onEventId(int eventId) {
        // Reached when a one-shot on or off animation finishes. The idle variants that follow are
        // set to loop with -1.
        if (eventId == animOn) {
            activeTimer.activate();
            animation.setAnimation(animOnIdle, false, -1);
        } else if (eventId == animOff) {
            cooldownTimer.activate();
            animation.setAnimation(animOffIdle, false, -1);
        }
    }

    @Override
    public void onActivate() {
        activeTimer.activate();
        animation.setAnimation(animOn, false, 1);

        collision.setLayer("playerLayer");

        setUniformScale(2.0f);

        // Halves the player's current angle and writes it back to the player, so shield and player
        // end with the same angle; for example, 90 becomes 45 for both.
        rotation = ViewGameplay.playerQuery.getPlayer().getAngle() / 2.0f;
        ViewGameplay.playerQuery.getPlayer().setAngle(rotation);
    }

    public final void enableShield() {
        shieldOn = true;
        cooldownTimer.deactivate();
        animation.setAnimation(animOn, false, 1);
    }

    public final void disableShield() {
        shieldOn = false;
        activeTimer.deactivate();
        animation.setAnimation(animOff, false, 1);
    }

    public void setCooldownTime(float time) {
        cooldownTimer.setTime(time);
    }

    public void setActiveTime(float time) {
        activeTimer.setTime(time);
    }

    @Override
    public void updatePhysics() {
        super.updatePhysics();

        // The active timer is checked first, the cooldown second and the input lock last. If the
        // cooldown fires while input is locked, the shield is enabled and then disabled within the
        // same call.
        if (activeTimer.update()) {
            disableShield();
        }

        if (cooldownTimer.update()) {
            enableShield();
        }

        if (ViewGameplay.inputLocked && shieldOn) {
            disableShield();
        }
    }
}
