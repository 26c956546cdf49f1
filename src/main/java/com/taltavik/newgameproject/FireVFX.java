/*
 * Passes this effect's end and its animation events on to the owner, tagged with vfxType so one
 * owner can tell its effects apart; the ended animation's id is not passed on.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;

/**
 * A VFX whose owner hears the end of the play through onFireVfxEvent and each animation event
 * through onFireVfxTrigger.
 */
public class FireVFX extends VFX {

    public FireVFX() {
        super(357);
    }

    @Override
    public void notifyEnd(Entity owner, int animationId) {
        owner.onFireVfxEvent(this, vfxType);
    }

    @Override
    public void notifyEvent(Entity owner, float time, String eventName) {
        owner.onFireVfxTrigger(this, vfxType, time, eventName);
    }
}
