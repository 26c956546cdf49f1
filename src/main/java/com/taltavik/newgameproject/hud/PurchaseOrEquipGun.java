/*
 * Constructing this creates a GUI object from the current level's gun bitmap, passing 1000 and a
 * position at 10% of screen width and half of screen height.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;

public class PurchaseOrEquipGun {


    public PurchaseOrEquipGun(){
        GUIObject.createFromBitmap(1000,GameManager.screenWidth*0.1f,GameManager.screenHeight*0.5f, GUIData.getGunBitmap(LevelInfo.getCurrentLevel().gun));

    }
}
