/*
 * Routes raw controller and keyboard events to one InputToGameMapper per player ID. deviceIds ties
 * each controller to an ID and mappersById holds the mapper for each ID. ID 1 is created up front
 * and receives every settings call, such as bindings, rebinding, and saving or loading. Key events
 * go to the player in activeDevice, or to 1 when none is set. assignDevices rebuilds the
 * controller IDs from a player list, and onButtonPressed gives an unknown controller the next free
 * ID.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.screens.InputDevice;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.controllers.Controller;

public class UserToInputMapper {

    public DictionaryKeyValue<Controller, Integer> deviceIds;
    public DictionaryKeyValue<Integer, InputToGameMapper> mappersById;

    /**
     * ID of the player using the keyboard, or -1 before any assignment. isIdTaken counts it as
     * used, so a new controller never joins the keyboard player once it is set.
     */
    public int activeDevice;
    //assign default input devices
    public UserToInputMapper(GameManager gm) {
        deviceIds = new DictionaryKeyValue<>();
        mappersById = new DictionaryKeyValue<>();
        InputToGameMapper keyboard = new InputToGameMapper();
        keyboard.setGameManager(gm);
        mappersById.put(1, keyboard);
        activeDevice = -1;

    }

    public void onAxisMoved(Controller controller, int axisIndex, float value) {
        // A controller not yet registered is ignored here; only a button press registers one.
        Integer ID = deviceIds.get(controller);
        if(ID != null) {
            InputToGameMapper mapper = mappersById.get(ID);
            mapper.onAxisMoved(controller, axisIndex, value, ID);
        }
    }

    public void onButtonPressed(Controller controller, int buttonIndex) {
        Integer ID = deviceIds.get(controller);
        if(ID != null) {
            InputToGameMapper mapper = mappersById.get(ID);
            mapper.onButtonPressed(controller, buttonIndex, ID);
        } else {
            //new device
            ID = deviceIds.size() + 1;
            while(isIdTaken(ID)) ID++;
            // The new ID starts at the count plus one and skips IDs already in use, so the first
            // unknown controller after startup gets 1 and shares the keyboard's mapper.
            deviceIds.put(controller, ID);
            // The mapper for that ID may already exist, as ID 1 does from the constructor, and is
            // then shared.
            InputToGameMapper mapper = mappersById.get(ID);
            if(mapper == null) {
                mappersById.put(ID, new InputToGameMapper());
                mapper = mappersById.get(ID);
                mapper.setGameManager(GameGDX.instance.gameManager);
            }
            mapper.onButtonPressed(controller, buttonIndex, ID);
        }
    }

    /**
     * For example, with one controller as ID 1 and activeDevice 2, onButtonPressed starts at 2,
     * finds it taken, and picks 3.
     */
    private boolean isIdTaken(int id) {
        if(id == activeDevice) return true;
        Iterator<Controller> iter = deviceIds.keyIterator();
        while(iter.hasNext()) {
            Integer cur = deviceIds.get(iter.next());
            // cur is unboxed for the comparison because id is an int, so the values are compared,
            // not the objects.
            if(cur != null && cur == id) return true;
        }
        return false;
    }

    public void onButtonReleased(Controller controller, int buttonIndex) {
        Integer ID = deviceIds.get(controller);
        if(ID != null) {
            InputToGameMapper mapper = mappersById.get(ID);
            mapper.onButtonReleased(controller, buttonIndex, ID);
        }
    }

    /**
     * This and the other settings calls go to mapper 1 only; other players' mappers keep their own
     * mapping objects.
     */
    public void setXboxActionKeys(DictionaryKeyValue<AG2Action, Integer> newKeys) {
        mappersById.get(1).setXboxActionKeys(newKeys);
    }

    public void setKeyboardActionKeys(DictionaryKeyValue<AG2Action, Integer> keyboardActionKeys) {
        mappersById.get(1).setKeyboardActionKeys(keyboardActionKeys);
    }

    public String getXboxBinding(AG2Action actions) {
        return mappersById.get(1).getXboxBinding(actions);
    }

    public DictionaryKeyValue getXboxActionKeys() {
        return mappersById.get(1).getXboxActionKeys();
    }

    public String getKeyboardBinding(AG2Action actions) {
        return mappersById.get(1).getKeyboardBinding(actions);
    }

    public DictionaryKeyValue getKeyboardActionKeys() {
        return mappersById.get(1).getKeyboardActionKeys();
    }

    public boolean isAnyMappingActive() {
        return mappersById.get(1).isAnyMappingActive();
    }

    public void onKeyDown(int keyCode) {
        // For example, after assignDevices finds the keyboard at index 2, activeDevice is 3, so
        // keys go to mapper 3 with ID 3.
        int ID = activeDevice;
        if(ID == -1) ID = 1;
        InputToGameMapper mapper = mappersById.get(ID);
        mapper.onKeyDown(keyCode, ID);
    }

    public void onKeyUp(int keyCode) {
        int ID = activeDevice;
        if(ID == -1) ID = 1;
        mappersById.get(ID).onKeyUp(keyCode, ID);
    }

    public void loadXboxMappings() {
        mappersById.get(1).loadXboxMappings();
    }

    public void loadKeyboardMappings() {
        mappersById.get(1).loadKeyboardMappings();
    }

    public void saveXboxMappings() {
        mappersById.get(1).saveXboxMappings();
    }

    public void saveKeyboardMappings() {
        mappersById.get(1).saveKeyboardMappings();
    }

    public void assignDevices(InputDevice[] newDeviceAssignments) {
        // Registered controllers are forgotten, while existing mappers are kept and reused.
        deviceIds.clear();
        activeDevice = -1;
        //assign all assigned devices to players; player ids start at 1
        for(int i = 0; i < newDeviceAssignments.length; i++) {
            InputDevice cur = newDeviceAssignments[i];
            if(cur == null) continue;
            // Null slots still take a number, so for [null, controller] the controller gets ID 2.
            int playerId = i+1;
            //controller is present so it is mapped to this player
            if(cur.controller != null) {

                deviceIds.put(cur.controller,playerId);

            }
            //map keyboard to active device if needed
            else {
                // An entry with a controller is never treated as keyboard, and when several
                // entries are keyboard the last one wins.
                if(cur.isKeyboard) {
                    activeDevice = playerId;
                }
            }

            //create a mapper for this player if missing
            if(mappersById.get(playerId) == null) {
                mappersById.put(playerId, new InputToGameMapper());
                mappersById.get(playerId).setGameManager(GameGDX.instance.gameManager);
            }
        }

        // With no keyboard entry, keys go to player 1.
        if(activeDevice == -1) activeDevice = 1;
    }

    public void startRemapping(AG2Action action, GUIButtonToggle button ) {
        mappersById.get(1).startRemapping(action, button);
    }

    public void stopRemapping() {
        mappersById.get(1).stopAllRemapping();
    }
    /**
     * Each mapper keeps its own timer, but updateRepeatTimer acts only while the shared static
     * remapping flag is set.
     */
    public void updateRepeatTimers() {
        Iterator<Integer> iter = mappersById.keyIterator();
        while(iter.hasNext()) {
            Integer curKey = iter.next();
            mappersById.get(curKey).updateRepeatTimer();
        }
    }


}
