/*
 * Gun trial screen: openGunTry records the calling view's ID and the currently equipped gun in
 * static fields, then switches to view 524. onEnter loads the HUD, equips the selected gun, adds
 * ammo for renewable guns, binds ControllerManager to the gameplay player and creates the pause
 * button. Each key and pointer event goes to the GUI base class first and then to
 * ControllerManager. App pause, screen activation and pause-button releases all open pause dialog
 * 2022, whose status-1 result pops the view stack and returns to the caller, and deallocate writes
 * the recorded gun back as the equipped gun.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ViewGunTry extends GUIGameView {

    /**
     * Static and created in onEnter; render and onPointerUp use it, so they need onEnter to have
     * run, and releasePauseButton frees it.
     */
    public static GUIObject pauseButton;
    public static String selectedGunId;
    public static int returnViewId;

    public ViewGunTry(){
        super(524);
        ControllerManager.setPlayer(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().inputController);
    }

    public static void releasePauseButton(){
        if(pauseButton!=null) pauseButton.dispose2();
        pauseButton=null;
    }

    public static void openGunTry() {
        // Both values are recorded before switching, because onEnter reads selectedGunId and
        // returnToCaller uses returnViewId.
        returnViewId = GameManager.currentView.viewId;
        selectedGunId = GUIData.getEquippedGun();
        Game.switchViewWithStack(524);
    }

    @Override
    public void onKeyDown(int keyEvent, int keyCode) {
        super.onKeyDown(keyEvent, keyCode);
        ControllerManager.onKeyDown(keyEvent, keyCode);
    }

    @Override
    public void onKeyUp(int keyEvent, int keyCode) {
        super.onKeyUp(keyEvent, keyCode);
        ControllerManager.onKeyUp(keyEvent, keyCode);
    }

    @Override
    public void onAppPause() {
        showPauseDialog();
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        super.render(batch);
        ControllerManager.render(batch);
        pauseButton.render(batch);
    }
    @Override
    public void onScreenActivated(){
        // Activating the screen opens the pause dialog right away.
        showPauseDialog();
    }

    @Override
    public void onPointerDragged(int ID, int x, int y) {
        super.onPointerDragged(ID, x, y);
        ControllerManager.onPointerDragged(ID, x, y);
    }

    @Override
    public void onPointerDown(int ID, int x, int y) {
        super.onPointerDown(ID, x, y);
        ControllerManager.onPointerDown(ID, x, y);
    }

    @Override
    public void onPointerUp(int ID, int x, int y) {
        super.onPointerUp(ID, x, y);
        ControllerManager.onPointerUp(ID, x, y);

        // The pause check runs after the input is forwarded, so the release still reaches
        // ControllerManager.
        if(pauseButton.containsPoint(x,y)) {
            showPauseDialog();
        }
    }
    @Override
    public void onSubViewChanged(GuiSubGameView oldSubGameView) {
        super.onSubViewChanged(oldSubGameView);
        // Resumes music and all sounds after the base class has handled the sub view change.
        MusicManager.resumeMusic();
        SoundManager.resumeAllSounds();
    }

    @Override
    public void onDialogResult(int ID, int status, String[] strings) {
        // Only a status-1 result for the pause dialog leaves: the entry is popped from the view
        // stack before switching back, and any other result keeps the trial running.
        if(ID==2022 && status==1) {
            StackOfViewsEntered.pop();
            returnToCaller();
        }
    }
    public boolean disposing=false;
    @Override
    public void deallocate() {
        super.deallocate();
        // Runs after the base cleanup and restores the gun that openGunTry recorded as the
        // equipped one.
        GUIData.setEquippedGun(selectedGunId);
    }
    @Override
    public void initContent() {
        BitmapCacher.loadScaleConfig("Configs/GameObjects/Scales.csv");
        // The scale config is loaded before GunTryScreen is created; the sub view gets the initial
        // settings stored for this view's ID.
        subView = new GunTryScreen(2012, Constants.GUI_VIEW_INITIAL_SETTINGS.get(viewId), this);
    }
    @Override
    public void disposeResources(){
        // Re-entry guard: a nested call while super.disposeResources runs returns at once, and the
        // flag is cleared afterwards so that a later call works again.
        if(disposing) return;
        disposing=true;
        super.disposeResources();
        disposing=false;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        HUDManager.load();
        Gun gun = GunAndMeleeItems.getGun(selectedGunId);
        GunAndMeleeItems.equip(gun.itemId);
        // Renewable guns also get ammo added, using the gun's ammo and maxAmmo values.
        if(gun.type == Gun.TYPE_RENEWABLE){
            PlayerInventory.addAmmo(gun.ammoId, gun.ammo, gun.maxAmmo);
        }
        // The controller is bound again here, after setControlMode(false), as well as in the
        // constructor.
        ControllerManager.setControlMode(false);
        ControllerManager.setPlayer(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().inputController);
        PlayerInventory.equipGun(gun, ViewGameplay.playerQuery.getPlayer());
        PlayerInventory.applyGunToPlayer(gun, ViewGameplay.playerQuery.getPlayer());
        Bitmap bitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // Centered horizontally, with y at half the pause bitmap's height.
        pauseButton=GUIObject.createButton(111, GameManager.screenWidth /2, bitmap.getHeight()/2, bitmap);
    }

    @Override
    public void releaseInput() {
        ControllerManager.resetInput();
    }
    public void returnToCaller(){
        Game.switchViewWithStack(returnViewId);
    }


    public final void showPauseDialog() {
        // Does nothing while any popup is open, so repeated triggers neither stack dialogs nor
        // pause the audio again.
        if(openPopups.size()>0) return;
        MusicManager.pauseMusic();
        SoundManager.pauseAllSounds();
        PlatformService.showDialog(2022, "PAUSED", "PAUSED GAME",
                new String[]{"Resume", " Exit"}, new String[]{});
    }

}
