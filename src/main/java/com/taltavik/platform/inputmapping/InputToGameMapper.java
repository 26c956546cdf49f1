/*
 * Turns one player's keyboard and controller events into integer codes for GameManager.keyPressed
 * and keyReleased. Controller events go to xboxMapping and key events go to keyboardMapping, which
 * report actions back through onActionPressed and onActionReleased, where actionKeyMap gives each
 * action its code. Keys that keyboardMapping does not bind use the fixed tables in pressMappedKey
 * and releaseMappedKey. The static flags enabled and remapping are shared by every instance: with
 * remapping set, controller events skip xboxMapping, only A and BACK act, and stick positions are
 * stored for updateRepeatTimer to replay as direction taps. While either mapping waits for a
 * rebind, events feed or cancel it instead.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;

public class InputToGameMapper implements MappingListener {
    /**
     * Code sent to GameManager for each action a mapping reports. The direction codes here match
     * the ones updateDirectionKeys and pressMappedKey produce, so a stick, a bound key and a table
     * key all reach the game as the same number.
     */
    public DictionaryKeyValue<AG2Action, Integer> actionKeyMap;
    public InputDeviceMappingAbstract xboxMapping;
    public InputDeviceMappingAbstract keyboardMapping;
    public GameManager gameManager;
    /**
     * Shared by all instances. While set, controller buttons skip xboxMapping (only A, sent as
     * 118, and BACK act), stick axes are stored instead of mapped, and updateRepeatTimer does its
     * work. KeyboardMapping.stopRemapping sets it back to true.
     */
    public static boolean remapping;
    /**
     * Static like remapping. While cleared (a screen blocks input), no key, button or axis event
     * reaches the game.
     */
    public static boolean enabled = true;
    /**
     * Direction codes from the last updateDirectionKeys, with -999 for none. The last* pair holds
     * the previous result so that a change of direction can be spotted.
     */
    public int verticalKey;
    public int horizontalKey;
    public int lastVerticalKey;
    public int lastHorizontalKey;
    /**
     * Counts updateRepeatTimer calls since the last direction tap. Starting at 30 means the first
     * call raises it to 31 and taps at once.
     */
    public int repeatTimer = 30;
    public float verticalAxis;
    public float horizontalAxis;
    /**
     * Device ID from the latest stored axis event, passed on with the taps that repeatDirection
     * sends.
     */
    public Integer deviceId;

    public InputToGameMapper() {
        actionKeyMap = new DictionaryKeyValue<>();
        //player movement
        actionKeyMap.put(AG2Action.DOWN, 115);
        actionKeyMap.put(AG2Action.UP, 114);
        actionKeyMap.put(AG2Action.LEFT, 116);
        actionKeyMap.put(AG2Action.RIGHT, 117);
        actionKeyMap.put(AG2Action.SHOOT, 150);
        actionKeyMap.put(AG2Action.JUMP, 176);
        actionKeyMap.put(AG2Action.THROW, 155);
        actionKeyMap.put(AG2Action.STOP_PLAYER, 179);
        actionKeyMap.put(AG2Action.CHARGE_GUN, 125);
        actionKeyMap.put(AG2Action.CYCLE_GUNS, 175);
        //pause
        actionKeyMap.put(AG2Action.PAUSE, 111);

        // Both mappings get this object as their listener, so the actions they decode come back
        // through onActionPressed and onActionReleased.
        xboxMapping = new XboxMapping();
        xboxMapping.setListener(this);
        keyboardMapping = new KeyboardMapping();
        keyboardMapping.setListener(this);

    }

    public static void setRemapping(boolean remapping) {
        InputToGameMapper.remapping = remapping;
    }

    /** Menus set it: only A and BACK reach the game, as while remapping. */
    public static void setUIMode(boolean uiMode) {
        setRemapping(uiMode);
    }

    public static void setEnabled(boolean enabled) {
        InputToGameMapper.enabled = enabled;
    }

    /**
     * Same as setEnabled(false) when disabled is true; setInputBlocked below does the same.
     */
    public static void setInputDisabled(boolean disabled) {
        setEnabled(!disabled);
    }

    public static void setInputBlocked(boolean blocked) {
        setEnabled(!blocked);
    }

    public void onAxisMoved(Controller controller, int axis, float value, Integer ID) {
        // Checked before remapping, so while input is disabled even the stored menu axes stay
        // unchanged.
        if (!enabled) return;
        if (remapping) {
            storeAxisInput(axis, value, ID);
            return;
        }
        // A stick move during a keyboard rebind is dropped, so it neither reaches the game nor
        // disturbs the rebind.
        if(keyboardMapping.isWaitingForKey()) return;

        xboxMapping.onAxisMoved(controller, axis, value, ID);
    }

    /**
     * Turns the stored axes into one code per axis, with -999 meaning none. The 0.5 threshold is a
     * dead zone: -0.4 gives -999 and -0.6 gives 114, the code actionKeyMap uses for UP (a stick
     * pushed up reports a negative value).
     */
    public final void updateDirectionKeys() {
        verticalKey = -999;
        horizontalKey = -999;
        if ( verticalAxis < -0.5f) {
            verticalKey = 114;
        } else if ( verticalAxis > 0.5f) {
            verticalKey = 115;

        }
        if ( horizontalAxis > 0.5f) {
            horizontalKey = 117;
        } else if ( horizontalAxis < -0.5f) {
            horizontalKey = 116;
        }
        // A new non-neutral direction sets the timer to 31, one above the threshold in
        // updateRepeatTimer, so it taps on this same call instead of waiting. Centring the stick
        // stores -999 as the last key, so pushing it again also counts as a change and taps at
        // once.
        if( horizontalKey != -999 && horizontalKey != lastHorizontalKey)
        {
            repeatTimer = 31;
        }
        if(verticalKey != -999 && verticalKey != lastVerticalKey)
        {
            repeatTimer = 31;
        }
        lastHorizontalKey = horizontalKey;
        lastVerticalKey = verticalKey;
    }


    /**
     * Sends one tap, a press followed at once by a release, for the stored direction. Vertical
     * wins on a diagonal: when both keys are set, only verticalKey is sent.
     */
    public final void repeatDirection() {
        // axis keys.
        if ( verticalKey != -999) {
            gameManager.keyPressed(verticalKey, deviceId);
            gameManager.keyReleased(verticalKey, deviceId);

        } else  if (horizontalKey != -999) {
            gameManager.keyPressed(horizontalKey, deviceId);
            gameManager.keyReleased(horizontalKey, deviceId);

        }
    }

    public final void storeAxisInput(int axis, float value, Integer ID) {
        // Axis 1 is vertical and axis 0 is horizontal. Other axes change neither value but still
        // update deviceId.
        if (axis == 1) {
            verticalAxis = value;
        }
        if (axis == 0) {
            horizontalAxis = value;
        }

        this.deviceId = ID;
    }

    public void onButtonPressed(Controller controller, int button, Integer ID) {
        if (!enabled) return;
        if (remapping) {
            // 118 is also the code pressMappedKey sends for key 66, so in menu mode A and that key
            // act alike.
            if (button == XboxConstants.BUTTON_A) {
                gameManager.keyPressed(118, ID);
            }
            return;
        }
        // Buttons are dropped while a keyboard rebind waits; the release, in onButtonReleased,
        // ends it.
        if(keyboardMapping.isWaitingForKey()) return;

        xboxMapping.onButtonPressed(controller, button, ID);
    }

    /** button released on Declared player device */
    public void onButtonReleased(Controller controller, int button, Integer ID) {
        if (!enabled) return;
        // Checked before remapping, so an Xbox rebind started from a menu, where remapping is set,
        // still receives the release.
        if (xboxMapping.isWaitingForKey()) {
            xboxMapping.onButtonReleased(controller, button, ID);
            return;
        }
        if (remapping) {
            if (button == XboxConstants.BUTTON_A) {
                gameManager.keyReleased(118, ID);
            }
            // BACK acts on release and never on press, in both modes.
            if (button == XboxConstants.BUTTON_BACK) {
                gameManager.onBackPressed();
            }
            return;
        }

        if (button == XboxConstants.BUTTON_BACK) {
            gameManager.onBackPressed();
            return;
        }
        // Any other button release outside menu mode cancels a pending keyboard rebind without
        // binding anything.
        if (keyboardMapping.isWaitingForKey()) {
            keyboardMapping.stopRemapping();
        } else {
            xboxMapping.onButtonReleased(controller, button, ID);

        }
    }

    @Override
    public void onActionReleased(AG2Action action, int ID) {
        // The mappings report actions, not codes, and this lookup supplies the code; for example,
        // JUMP becomes 176.
        gameManager.keyReleased(actionKeyMap.get(action), ID);
    }

    @Override
    public void onActionPressed(AG2Action action, int ID) {
        gameManager.keyPressed(actionKeyMap.get(action), ID);
    }

    public String getXboxBinding(AG2Action actions) {
        return xboxMapping.getBindingText(actions);
    }

    public String getKeyboardBinding(AG2Action actions) {
        return keyboardMapping.getBindingText(actions);
    }

    public boolean isAnyMappingActive() {
        return xboxMapping.isWaitingForKey() || keyboardMapping.isWaitingForKey();
    }

    /**
     * Keys bound in the keyboard mapping go through it, and any other key uses the fixed table in
     * pressMappedKey. Key down is ignored while an Xbox rebind waits.
     */
    public void onKeyDown(int keyCode, int ID) {
        if (!enabled) return;
        // escape or enter ends keyboard remapping
        if (keyboardMapping.isWaitingForKey() && (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.ENTER)) {
            keyboardMapping.stopRemapping();
            return;
        }
        // The matching key up then cancels the Xbox rebind in onKeyUp.
        if (xboxMapping.isWaitingForKey()) {
            return;
        }
        // While a keyboard rebind waits, every key goes to the keyboard mapping, which binds it.
        if (keyboardMapping.getKeyToAction().get(keyCode) == null && !keyboardMapping.isWaitingForKey()) {
            pressMappedKey(keyCode, ID);
        } else {
            // onMappedKeyDown does nothing while a rebind waits, so the key being bound fires no
            // action; it is bound on key up.
            keyboardMapping.onMappedKeyDown(keyCode, ID);
        }
    }


    /**
     * Any key up cancels a pending Xbox rebind. Escape goes to onBackPressed before the keyboard
     * table is checked, so it never reaches the keyboard mapping on key up.
     */
    public void onKeyUp(int keyCode, int ID) {
        if (!enabled) return;
        // escape or enter ends keyboard remapping
        if (keyboardMapping.isWaitingForKey() && (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.ENTER)) {
            keyboardMapping.stopRemapping();
            return;
        }
        if (xboxMapping.isWaitingForKey()) {
            xboxMapping.stopRemapping();
            return;
        }
        if (keyCode == Input.Keys.ESCAPE) {
            gameManager.onBackPressed();
            return;
        }
        // Uses the same test as onKeyDown, so a key is released through the same path it was
        // pressed on, unless its binding changed in between.
        if (keyboardMapping.getKeyToAction().get(keyCode) == null && !keyboardMapping.isWaitingForKey()) {
            releaseMappedKey(keyCode, ID);
        } else {
            // During a keyboard rebind, this is where the released key gets bound.
            keyboardMapping.onMappedKeyUp(keyCode, ID);
        }
    }


    /**
     * Fallback for keys that keyboardMapping does not bind, sending fixed codes. Several cases
     * match actionKeyMap: 19 to 22 give the UP, DOWN, LEFT and RIGHT codes, 29 gives SHOOT's 150,
     * 59 gives STOP_PLAYER's 179 and 15 gives PAUSE's 111. For example, key 62 with no entry in
     * keyToAction sends 176, JUMP's code. Unlisted codes send nothing.
     */
    public final void pressMappedKey(int keyCode, int ID) {
        switch (keyCode) {
            case 59:
                gameManager.keyPressed(179, ID);
                break;
            case 112:
                gameManager.keyPressed(177, ID);
                break;
            case 129:
                gameManager.keyPressed(125, ID);
                break;
            case 61:
                gameManager.keyPressed(178, ID);
                break;
            case 62:
                gameManager.keyPressed(176, ID);
                break;
            case 66:
                gameManager.keyPressed(118, ID);
                break;
            case 67:
                gameManager.keyPressed(122, ID);
                break;
            case 92:
                gameManager.keyPressed(123, ID);
                break;
            case 93:
                gameManager.keyPressed(124, ID);
                break;
            case 7:
                gameManager.keyPressed(113, ID);
                break;
            case 8:
                gameManager.keyPressed(104, ID);
                break;
            case 9:
                gameManager.keyPressed(105, ID);
                break;
            case 10:
                gameManager.keyPressed(106, ID);
                break;
            case 11:
                gameManager.keyPressed(107, ID);
                break;
            case 12:
                gameManager.keyPressed(108, ID);
                break;
            case 13:
                gameManager.keyPressed(109, ID);
                break;
            case 14:
                gameManager.keyPressed(110, ID);
                break;
            case 15:
                gameManager.keyPressed(111, ID);
                break;
            case 16:
                gameManager.keyPressed(112, ID);
                break;
            case 19:
                gameManager.keyPressed(114, ID);
                break;
            case 20:
                gameManager.keyPressed(115, ID);
                break;
            case 21:
                gameManager.keyPressed(116, ID);
                break;
            case 22:
                gameManager.keyPressed(117, ID);
                break;
            case 29:
                gameManager.keyPressed(150, ID);
                break;
            case 30:
                gameManager.keyPressed(151, ID);
                break;
            case 31:
                gameManager.keyPressed(152, ID);
                break;
            case 32:
                gameManager.keyPressed(153, ID);
                break;
            case 33:
                gameManager.keyPressed(154, ID);
                break;
            case 34:
                gameManager.keyPressed(155, ID);
                break;
            case 35:
                gameManager.keyPressed(156, ID);
                break;
            case 36:
                gameManager.keyPressed(157, ID);
                break;
            case 37:
                gameManager.keyPressed(158, ID);
                break;
            case 38:
                gameManager.keyPressed(159, ID);
                break;
            case 39:
                gameManager.keyPressed(160, ID);
                break;
            case 40:
                gameManager.keyPressed(161, ID);
                break;
            case 41:
                gameManager.keyPressed(162, ID);
                break;
            case 42:
                gameManager.keyPressed(163, ID);
                break;
            case 44:
                gameManager.keyPressed(165, ID);
                break;
            case 45:
                gameManager.keyPressed(166, ID);
                break;
            case 46:
                gameManager.keyPressed(167, ID);
                break;
            case 47:
                gameManager.keyPressed(168, ID);
                break;
            case 48:
                gameManager.keyPressed(169, ID);
                break;
            case 49:
                gameManager.keyPressed(170, ID);
                break;
            case 51:
                gameManager.keyPressed(172, ID);
                break;
            case 52:
                gameManager.keyPressed(173, ID);
                break;
            case 53:
                gameManager.keyPressed(174, ID);
                break;
            case 54:
                gameManager.keyPressed(175, ID);
                break;
        }
    }

    /**
     * Called from onKeyUp. Each listed case sends keyReleased with the code pressMappedKey
     * pressed for it, and key codes not listed do nothing.
     */
    public final void releaseMappedKey(int keyCode, int ID) {
        // Keep this case list equal to pressMappedKey's, since a key with a press case but no
        // release case would send keyPressed with no matching keyReleased.
        switch (keyCode) {
            case 29:
                gameManager.keyReleased(150, ID);
                break;
            case 30:
                gameManager.keyReleased(151, ID);
                break;
            case 31:
                gameManager.keyReleased(152, ID);
                break;
            case 52:
                gameManager.keyReleased(173, ID);
                break;
            case 51:
                gameManager.keyReleased(172, ID);
                break;
            case 59:
                gameManager.keyReleased(179, ID);
                break;
            case 112:
                gameManager.keyReleased(177, ID);
                break;
            case 129:
                gameManager.keyReleased(125, ID);
                break;
            case 53:
                gameManager.keyReleased(174, ID);
                break;
            case 54:
                gameManager.keyReleased(175, ID);
                break;
            case 61:
                gameManager.keyReleased(178, ID);
                break;
            case 62:
                gameManager.keyReleased(176, ID);
                break;
            case 66:
                gameManager.keyReleased(118, ID);
                break;
            case 67:
                gameManager.keyReleased(122, ID);
                break;
            case 92:
                gameManager.keyReleased(123, ID);
                break;
            case 93:
                gameManager.keyReleased(124, ID);
                break;
            case 7:
                gameManager.keyReleased(113, ID);
                break;
            case 8:
                gameManager.keyReleased(104, ID);
                break;
            case 9:
                gameManager.keyReleased(105, ID);
                break;
            case 10:
                gameManager.keyReleased(106, ID);
                break;
            case 11:
                gameManager.keyReleased(107, ID);
                break;
            case 12:
                gameManager.keyReleased(108, ID);
                break;
            case 13:
                gameManager.keyReleased(109, ID);
                break;
            case 14:
                gameManager.keyReleased(110, ID);
                break;
            case 15:
                gameManager.keyReleased(111, ID);
                break;
            case 16:
                gameManager.keyReleased(112, ID);
                break;
            case 19:
                gameManager.keyReleased(114, ID);
                break;
            case 20:
                gameManager.keyReleased(115, ID);
                break;
            case 21:
                gameManager.keyReleased(116, ID);
                break;
            case 22:
                gameManager.keyReleased(117, ID);
                break;
            case 32:
                gameManager.keyReleased(153, ID);
                break;
            case 33:
                gameManager.keyReleased(154, ID);
                break;
            case 34:
                gameManager.keyReleased(155, ID);
                break;
            case 35:
                gameManager.keyReleased(156, ID);
                break;
            case 36:
                gameManager.keyReleased(157, ID);
                break;
            case 37:
                gameManager.keyReleased(158, ID);
                break;
            case 38:
                gameManager.keyReleased(159, ID);
                break;
            case 39:
                gameManager.keyReleased(160, ID);
                break;
            case 40:
                gameManager.keyReleased(161, ID);
                break;
            case 41:
                gameManager.keyReleased(162, ID);
                break;
            case 42:
                gameManager.keyReleased(163, ID);
                break;
            case 44:
                gameManager.keyReleased(165, ID);
                break;
            case 45:
                gameManager.keyReleased(166, ID);
                break;
            case 46:
                gameManager.keyReleased(167, ID);
                break;
            case 47:
                gameManager.keyReleased(168, ID);
                break;
            case 48:
                gameManager.keyReleased(169, ID);
                break;
            case 49:
                gameManager.keyReleased(170, ID);
                break;

        }
    }

    /**
     * Every path that reaches the game uses gameManager, so this must run before events arrive;
     * UserToInputMapper calls it right after creating each mapper.
     */
    public void setGameManager(GameManager gm) {
        this.gameManager = gm;

    }



    public void loadXboxMappings() {
        xboxMapping.resetMappings();
    }

    public void loadKeyboardMappings() {
        keyboardMapping.loadMappings();
    }

    public void saveXboxMappings() {
        xboxMapping.saveMappings();
    }

    public void saveKeyboardMappings() {
        keyboardMapping.saveMappings();
    }

    public void setXboxActionKeys(DictionaryKeyValue<AG2Action, Integer> newMappings) {
    }

    public void setKeyboardActionKeys(DictionaryKeyValue<AG2Action, Integer> newMappings) {
    }

    public DictionaryKeyValue<AG2Action, Integer> getXboxActionKeys() {
        return null;
    }

    public DictionaryKeyValue<AG2Action, Integer> getKeyboardActionKeys() {
        return null;
    }

    /**
     * Only the keyboard mapping starts a rebind here. KeyboardMapping then waits for the next key
     * up, and its stopRemapping deselects the given toggle.
     */
    public void startRemapping(AG2Action action, GUIButtonToggle button) {
        keyboardMapping.startRemapping(action, button);
    }

    /**
     * Stops both rebinds. KeyboardMapping.stopRemapping also refreshes the controls view and sets
     * remapping back on.
     */
    public void stopAllRemapping() {
        xboxMapping.stopRemapping();
        keyboardMapping.stopRemapping();
    }

    /**
     * Does nothing unless remapping is set. Each call adds one, refreshes the direction codes and
     * taps once the count passes 30, then restarts from 0, so a held direction repeats every 31
     * calls. For example, after a tap the timer is 0, and the 31st call lifts it to 31 and taps
     * again.
     */
    public void updateRepeatTimer() {
        if(remapping) {
            repeatTimer++;
            updateDirectionKeys();
            if (repeatTimer > 30 ) {
                repeatDirection();
                repeatTimer = 0;
            }
        }
    }


}
