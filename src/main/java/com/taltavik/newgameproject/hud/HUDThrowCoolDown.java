/*
 * Constructing this loads the cooldown circle, throw icon and throw frame images as Bitmap
 * objects.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.platform.Bitmap;

public class HUDThrowCoolDown {

    public HUDThrowCoolDown(){
        new Bitmap("Images/GUI/GamePlayView/HUD/circle.png");
        new Bitmap("Images/GUI/GamePlayView/HUD/throwIcon.png");
        new Bitmap("Images/GUI/GamePlayView/HUD/throwFrame.png");
    }
}
