/*
 * Tracks the character on foot and moves control between it and the rides it boards. enter hides
 * the controlled player inside a ride and gives control to the ride; transfer, called directly or
 * from update when a ride is removed, puts the character back at an exit point. transferInfo is
 * shared state: a ride fills it before transfer reads it, and getTransferInfo and update replace
 * it with a fresh one. setControlled is the single place where the player query, input, camera and
 * HUD are pointed at the new player.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

/**
 * Hands control between the level's character and the rides it boards. The controlled player is
 * the one ViewGameplay.playerQuery returns; the camera and the controls follow it. A level that
 * starts in a ride has no character until the ride is left: one is made then from the map entry.
 */
public class PlayerManager {
    /**
     * What a ride leaving control tells the manager: where the character steps out, and whether the
     * ride was wrecked (the character comes out hurt).
     */
    public static class TransferInfo {
        public Player vehicle;
        public int vehicleKind;
        /**
         * When null, transfer puts the character at the ride's own position.
         */
        public Point exitPosition;
        /**
         * When true, transfer calls onVehicleDestroyed on the character after it steps out.
         */
        public boolean isEjected;
        public boolean skipTransition;
        /**
         * Set when no character exists yet: one is made from this map entry.
         */
        public EntityMapInfo mapInfo;
    }

    /**
     * Read by enter and transfer; null after dispose.
     */
    public TransferInfo transferInfo = new TransferInfo();
    /**
     * The character on foot, while it sits in a ride too.
     */
    public Player character;

    public PlayerManager() {
        ArrayList<Player> players = ViewGameplay.playerQuery.getPlayerList();
        // Takes the first player that is not a vehicle; stays null when the level starts in a
        // ride.
        for (int i = 0; i < players.size() && character == null; i++) {
            if (!players.get(i).isVehicle()) {
                character = players.get(i);
            }
        }
    }

    public Player getPlayer() {
        return ViewGameplay.playerQuery.getPlayer();
    }

    public ArrayList<Player> getPlayers() {
        return ViewGameplay.playerQuery.getPlayerList();
    }

    public boolean isPlayer(GameObject gameObject) {
        // Compares by identity, so only the exact object currently controlled matches.
        return gameObject != null && gameObject == getPlayer();
    }

    /**
     * A fresh info for the ride that hands control back.
     */
    public TransferInfo getTransferInfo() {
        // A new object clears fields left from an earlier handover, so an old exit position or
        // ejection does not carry over.
        transferInfo = new TransferInfo();
        return transferInfo;
    }

    public final TransferInfo createTransferInfo() {
        return getTransferInfo();
    }

    /**
     * The character boards the ride: it hides inside, and the ride plays its enter animation.
     */
    public void enter(Player ride) {
        // Read before setControlled changes the controlled player, so this is the one leaving
        // control.
        Player rider = getPlayer();
        ride.onTransfer(transferInfo);
        rider.isRidingFlag = true;
        // The rider is reset and detached before the ride is attached, so only one of the two is
        // attached when control moves.
        rider.resetPhysics();
        rider.onDetach();
        rider.onEnterVehicle();
        rider.rideToEnter = null;
        ride.initState();
        ride.onAttach();
        // Control moves last, after the ride has run initState and onAttach.
        setControlled(ride);
    }

    /**
     * The ride hands control back through transferInfo: the character steps out at the exit
     * position, hurt if the ride was wrecked.
     */
    public void transfer(Player ride) {
        TransferInfo info = transferInfo;
        ride.onDetach();
        if (character == null) {
            // Built from a copy of the given map entry, or of the ride's own entry when none is
            // given, and added to the map so it takes part in play.
            character = new Player(0, new BulletData(), new EntityMapInfo(info.mapInfo != null ? info.mapInfo : ride.mapInfo));
            PolygonMap.getInstance().addEntity(character);
        }
        Point exit = info.exitPosition != null ? info.exitPosition : ride.position;
        character.position.x = exit.x;
        character.position.y = exit.y;
        // Velocity is zeroed so the character does not keep the motion it had before it boarded.
        character.velocity.x = character.velocity.y = 0;
        character.isRidingFlag = false;
        character.hidden = false;
        character.onExitVehicle();
        if (info.isEjected) {
            character.onVehicleDestroyed();
        }
        character.onAttach();
        setControlled(character);
    }

    public final void applyTransfer(Player ride) {
        transfer(ride);
    }

    public final void setControlled(Player player) {
        ViewGameplay.playerQuery.setPlayer(player);
        // Buttons held for the previous player are released before input is turned back on.
        ControllerManager.resetButtons();
        ControllerManager.enableInput();
        ControllerManager.showControls(player.inputController);
        ControllerManager.setPlayer(player, player.inputController);
        CameraController.setFocusObject(player);
        player.showHud();
    }

    /**
     * A ride that left play gives control back to the character.
     */
    public void update() {
        Player player = getPlayer();
        // Runs only while a ride other than the character is in control, a character exists and
        // the ride has been removed; a level that began in a ride with no character yet is not
        // handled here.
        if (player != null && player != character && character != null && player.isRemoved()) {
            // The fresh info has no exit position and no ejection, so the character appears unhurt
            // where the removed ride was.
            transferInfo = new TransferInfo();
            transfer(player);
        }
    }

    public void dispose() {
        character = null;
        transferInfo = null;
    }
}
