/*
 * Shows tutorial messages in a popup Spine skeleton. setMessages() installs two unit lists and
 * locks player actions. renderOverlay() draws the pending units when a controller is connected and
 * the message units otherwise, every unit at anchorBone's world position. update() advances the
 * units and the skeleton only while messageUnits is set. popUpX, popUpY and anchorBone must be
 * assigned before setMessages() is called.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.TutorialMessage;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class ScreenTutorialMessage extends Screen {

    protected ScreenTutorialMessage() {
        super(0, null);
    }

    /**
     * Updated every frame and drawn without a controller.
     */
    public ArrayList<TutorialMessage.ITutorialMessageUnit> messageUnits;
    /**
     * Drawn only with a controller connected; never updated here.
     */
    public ArrayList<TutorialMessage.ITutorialMessageUnit> pendingUnits;
    /**
     * The last installed id; a repeat of it is ignored by setMessages().
     */
    public int messageId;
    public SpineSkeleton skeleton;
    /**
     * Where showPopUp() places the skeleton.
     */
    public float popUpX;
    public float popUpY;


    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void keyPressed(int actionPerformedId) {

    }

    @Override
    public void keyReleased(int eventId) {

    }

    @Override
    public void load() {
    }

    @Override
    public void render(PolygonSpriteBatch dialog) {
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch dialog) {
        // Drawing runs when either unit set is present, while update() is gated on messageUnits.
        // anchorBone must be assigned before the units are set.
        if (messageUnits != null || pendingUnits != null) {
            SpineSkeleton.render(dialog, skeleton.skeleton);
            float x = anchorBone.getWorldX();
            float y = anchorBone.getWorldY();
            if (GameGDX.controllerConnected) {
                drawUnits(dialog, x, y, pendingUnits);
            } else {
                drawUnits(dialog, x, y, messageUnits);
            }
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int requestType, int responseCode, String[] response) {

    }

    @Override
    public void update() {
        if (messageUnits != null) {
            updateUnits(messageUnits);
            skeleton.update();
        }
    }

    /**
     * Moves the skeleton to popUpX/popUpY, plays "popUp" once and poses it at once so the first
     * draw is placed correctly.
     */
    public final void showPopUp() {
        skeleton.skeleton.setPosition(popUpX, popUpY);
        skeleton.playAnimation("popUp", false);
        skeleton.update();
    }


    public final void updateUnits(ArrayList<TutorialMessage.ITutorialMessageUnit> units) {
        Iterator<TutorialMessage.ITutorialMessageUnit> each = units.iterator();
        while (each.hasNext()) each.next().update();
    }

    public Bone anchorBone;

    /**
     * Tolerates a null list; every unit is painted at the same anchor coordinates.
     */
    public final void drawUnits(PolygonSpriteBatch dialog, float x, float y, ArrayList<TutorialMessage.ITutorialMessageUnit> units) {
        if (units != null) {
            Iterator<TutorialMessage.ITutorialMessageUnit> each = units.iterator();
            while (each.hasNext()) each.next().paint(dialog, x, y);
        }
    }


    public void setMessages(ArrayList<TutorialMessage.ITutorialMessageUnit> _messageUnits, ArrayList<TutorialMessage.ITutorialMessageUnit> _pendingUnits, int _messageId, AG2Action[] _locks) {
        // Calls are dropped while the camera is moving, so the same id can still be installed
        // later. The player's action locks change only when the id is new.
        if (_messageId == this.messageId || CameraController.isTransitioning()) return;

        ViewGameplay.playerQuery.getMainPlayer().setLockedActions(_locks);
        messageUnits = _messageUnits;
        pendingUnits = _pendingUnits;
        this.messageId = _messageId;
        // Only non-null messageUnits replay the popup; pendingUnits alone do not reposition it.
        if (messageUnits != null) {
            showPopUp();
        }
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }
}
