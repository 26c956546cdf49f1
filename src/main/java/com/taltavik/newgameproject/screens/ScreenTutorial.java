/*
 * Runs a tutorial step over the level. It updates and paints the static tutorialPanel and
 * tutorialScene, which must both be set before this screen is shown, since update() and render()
 * use them directly. Sounds are paused on show and resumed on hide, with input reset both times. A
 * key press or a touch returns to gameplay only once the scene's currentAnimation is -1. Hiding
 * after the "drone" scene grants one drone when the player has none.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenTutorial extends Screen {

    /**
     * Passes state id 0 and no view.
     */
    protected ScreenTutorial() {
        super(0, null);
    }

    public static TutorialPanel tutorialPanel;
    public static TutorialScene tutorialScene;

    /**
     * Destroys and nulls both tutorials; clearTutorials() only drops the references.
     */
    public static void disposeTutorials()
    {
        if (tutorialPanel != null)    tutorialPanel.destroy();
        tutorialPanel = null;
        if (tutorialScene != null)    tutorialScene.destroy();
        tutorialScene = null;
    }

    public static void  clearTutorials()
    {
        tutorialPanel = null;
        tutorialScene = null;
    }

    @Override
    public void update()
    {
        tutorialPanel.update();
        tutorialScene.update();
    }

    public boolean disposing;

    @Override
    public void dispose()
    {
        // Guards against re-entry while super.dispose() runs.
        if(disposing) return;

        disposing = true;

        super.dispose();

        disposing = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onShow() {
        ControllerManager.resetInput();
        SoundManager.pauseAll();
    }

    @Override
    public void pause() {

    }

    @Override
    public void onHide()
    {
        ControllerManager.resetInput();
        SoundManager.resumeAll();

        // after the drone tutorial, give the drone if the player has none
        if (tutorialScene.nameId == PlatformService.getIdForString("drone")  && PlayerInventory.getItemCount("machineGunDrone", null) == 0)
        {
            PlayerInventory.addDrones(1, true, null);
        }
    }

    @Override
    public void keyPressed(int actionPerformedId)
    {
        // Any key ends the step only when the scene's currentAnimation is -1. Event 12 is sent
        // before leaving, so the scene sees it while this screen is still current.
        TutorialScene tutorialScene = ScreenTutorial.tutorialScene;
        if (tutorialScene.animation.currentAnimation == -1)
        {
            tutorialScene.onEvent(12, null);
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void keyReleased(int eventId) {

    }

    @Override
    public void load() {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y)
    {

    }

    @Override
    public void render(PolygonSpriteBatch dialog) {
        PolygonMap.getInstance().paint(dialog);
        tutorialPanel.paint(dialog, PolygonMap.getInstance().cameraPosition);
        tutorialScene.paint(dialog, PolygonMap.getInstance().cameraPosition);

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch dialog) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y)
    {
        // Same exit as keyPressed(), with input also reset after the switch so the release does
        // not carry over into gameplay.
        if (tutorialScene.animation.currentAnimation == -1)
        {
            tutorialScene.onEvent(12, null);
            ViewGameplay.switchScreen(null);
            ControllerManager.resetInput();
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int requestType, int responseCode, String[] response) {

    }
}
