/*
 * Turns key codes and touches into press and release calls on a shared pressed table, which
 * forwards each change once to the current player and to every other listener. initialize must run
 * before touches are handled, because it builds the buttons, sizes buttonPointers and clears all
 * state. setPlayer, hideControls, disableInput and deallocate release held actions first, so
 * receivers get onActionEnd for each onAction they received. Releases pass even while input is
 * disabled; presses do not. All state is static, so one manager serves the whole game.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The player's controls during play. Mapped keys (the game key codes InputToGameMapper sends) and
 * the touch controls become game actions, passed to the player (onAction and onActionEnd) and
 * to the listening players. The touch controls: a joystick on the left third of the
 * screen (its drag away from where the finger went down presses LEFT, RIGHT, UP or DOWN) and one
 * button per action on the right, drawn only where touches are the input (not on the desktop).
 * Input can be disabled (while a ride is wrecked) and enabled again; prompts tell how to enter or
 * leave a vehicle.
 */
public class ControllerManager {
    public static final float JOYSTICK_DEAD_ZONE = 30;
    public static Player player;
    public static Player controlState;
    public static boolean touchControls;
    public static boolean controlsVisible = true;
    public static boolean inputEnabled = true;
    public static boolean controllerEnabled;
    public static String prompt;
    public static ArrayList<Player> listeners = new ArrayList<>();
    /** The on-screen buttons; a button's objectId is the ordinal of its action. */
    public static ArrayList<GUIObject> buttons = new ArrayList<>();
    /** The pointer on each button, -1 for none, in the order of buttons. */
    public static int[] buttonPointers = new int[0];
    /**
     * Indexed by action ordinal. press fires only on a change from false to true and release only
     * on a change from true to false, so repeated key-downs, or a key and a button for the same
     * action, notify once.
     */
    public static boolean[] pressed = new boolean[AG2Action.values().length];
    /**
     * Holds -1 while no finger drives the joystick; only one finger can drive it at a time.
     */
    public static int joystickPointer = -1;
    /**
     * joystickX and joystickY keep where the finger went down, and drags are measured from there
     * rather than from a fixed screen point.
     */
    public static float joystickX;
    public static float joystickY;

    public static void initialize(boolean touch) {
        touchControls = touch;
        inputEnabled = true;
        controlsVisible = true;
        prompt = null;
        buttons.clear();
        AG2Action[] onScreen = {AG2Action.SHOOT, AG2Action.JUMP, AG2Action.THROW, AG2Action.CYCLE_GUNS, AG2Action.PAUSE};
        int size = 110;
        for (int i = 0; i < onScreen.length; i++) {
            // Buttons fill two columns from the bottom-right corner, with i % 2 choosing the
            // column and i / 2 the row. With size 110, SHOOT sits at screenWidth - 75,
            // screenHeight - 75; JUMP sits 130 to its left and THROW 130 above it.
            int x = GameManager.screenWidth - size / 2 - 20 - (i % 2) * (size + 20);
            int y = GameManager.screenHeight - size / 2 - 20 - (i / 2) * (size + 20);
            // PAUSE is moved to the top-right corner, below screenOffsetY.
            if (onScreen[i] == AG2Action.PAUSE) {
                x = GameManager.screenWidth - size / 2 - 20;
                y = size / 2 + 20 + (int) GameManager.screenOffsetY;
            }
            buttons.add(GUIObject.createText(onScreen[i].ordinal(), onScreen[i].name(), x, y, size, size));
        }
        // A new int array starts at 0, not -1, so the resetInput below is needed; without it,
        // lifting pointer 0 would release every button.
        buttonPointers = new int[buttons.size()];
        resetInput();
    }

    public static void setPlayer(Player newPlayer, Player state) {
        // Lets go of held actions first, so the outgoing player gets onActionEnd for what it held.
        resetInput();
        player = newPlayer;
        controlState = state;
    }

    /** true: touch controls; false: keys and pads only. */
    public static void setControlMode(boolean touch) {
        touchControls = touch;
    }

    public static void addListener(Player listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Player listener) {
        listeners.remove(listener);
    }

    /** The action a game key code stands for, or null. */
    public static AG2Action getAction(int key) {
        if (GameGDX.instance == null || GameGDX.instance.inputMapper == null) {
            return null;
        }
        // Only the mapper with id 1 is consulted. The first action mapped to the code wins, and
        // when nothing matches the result is null, which press and release ignore.
        InputToGameMapper mapper = GameGDX.instance.inputMapper.mappersById.get(1);
        if (mapper == null) {
            return null;
        }
        for (AG2Action action : AG2Action.values()) {
            Integer code = mapper.actionKeyMap.get(action);
            if (code != null && code == key) {
                return action;
            }
        }
        return null;
    }

    public static void press(AG2Action action) {
        if (action == null || !inputEnabled || pressed[action.ordinal()]) {
            return;
        }
        pressed[action.ordinal()] = true;
        if (player != null) {
            player.onAction(action);
        }
        for (int i = 0; i < listeners.size(); i++) {
            // A listener that is also the player is skipped, so the player never receives an
            // action twice.
            if (listeners.get(i) != player) listeners.get(i).onAction(action);
        }
    }

    public static void release(AG2Action action) {
        // There is no inputEnabled check here, so held actions can still end after input is
        // disabled.
        if (action == null || !pressed[action.ordinal()]) {
            return;
        }
        pressed[action.ordinal()] = false;
        if (player != null) {
            player.onActionEnd(action);
        }
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != player) listeners.get(i).onActionEnd(action);
        }
    }

    public static boolean isPressed(AG2Action action) {
        return pressed[action.ordinal()];
    }

    public static void onKeyDown(int key, int character) {
        press(getAction(key));
    }

    public static void onKeyUp(int key, int character) {
        release(getAction(key));
    }

    public static boolean usesTouch() {
        return touchControls && !PlatformService.isDesktop();
    }

    public static void onPointerDown(int pointerId, int x, int y) {
        if (!inputEnabled) {
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            // A touch on a visible button claims that pointer and never starts the joystick.
            if (usesTouch() && controlsVisible && buttons.get(i).containsPoint(x, y)) {
                buttonPointers[i] = pointerId;
                press(AG2Action.values()[buttons.get(i).objectId]);
                return;
            }
        }
        // Only the left third of the screen starts the joystick, and only when no finger owns it:
        // with screenWidth 1200, x must be below 400.
        if (x < GameManager.screenWidth / 3 && joystickPointer == -1) {
            joystickPointer = pointerId;
            joystickX = x;
            joystickY = y;
        }
    }

    public static void onPointerDragged(int pointerId, int x, int y) {
        if (pointerId != joystickPointer) {
            return;
        }
        // Down at 100,300 and dragged to 140,290: dx 40 passes the 30-unit dead zone, so RIGHT is
        // pressed; dy -10 does not, so UP and DOWN are released. Both axes can be held at once.
        steer(AG2Action.RIGHT, AG2Action.LEFT, x - joystickX);
        steer(AG2Action.DOWN, AG2Action.UP, y - joystickY);
    }

    /** Presses positive or negative once the drag leaves the dead zone that way. */
    public static void steer(AG2Action positive, AG2Action negative, float offset) {
        if (offset > JOYSTICK_DEAD_ZONE) {
            // Releasing the opposite direction first keeps both directions of an axis from being
            // held together.
            release(negative);
            press(positive);
        } else if (offset < -JOYSTICK_DEAD_ZONE) {
            release(positive);
            press(negative);
        } else {
            release(positive);
            release(negative);
        }
    }

    public static void onPointerUp(int pointerId, int x, int y) {
        if (pointerId == joystickPointer) {
            resetJoystick();
        }
        // The loop does not stop at the first match, so every button held by this pointer is let
        // go.
        for (int i = 0; i < buttons.size(); i++) {
            if (buttonPointers[i] == pointerId) {
                buttonPointers[i] = -1;
                release(AG2Action.values()[buttons.get(i).objectId]);
            }
        }
    }

    public static void update() {
    }

    public static void paint(PolygonSpriteBatch g) {
        if (usesTouch() && controlsVisible) {
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).render(g);
            }
        }
        if (prompt != null) {
            // The prompt is centred horizontally, 80 pixels above the bottom, in white.
            Bitmap.drawString(g, prompt, GameManager.screenWidth / 2 - Bitmap.getStringWidth(prompt) / 2, GameManager.screenHeight - 80, 255, 255, 255, 255);
        }
    }

    public static void render(PolygonSpriteBatch g) {
        paint(g);
    }

    /** Lets go of every held button. */
    public static void resetButtons() {
        for (int i = 0; i < buttonPointers.length; i++) {
            buttonPointers[i] = -1;
        }
        for (AG2Action action : AG2Action.values()) {
            // Directions are left to resetJoystick, which resetInput also calls.
            if (action != AG2Action.LEFT && action != AG2Action.RIGHT && action != AG2Action.UP && action != AG2Action.DOWN) {
                release(action);
            }
        }
    }

    public static void resetJoystick() {
        joystickPointer = -1;
        release(AG2Action.LEFT);
        release(AG2Action.RIGHT);
        release(AG2Action.UP);
        release(AG2Action.DOWN);
    }

    public static void resetInput() {
        resetButtons();
        resetJoystick();
    }

    public static void clearInput() {
        resetInput();
    }

    public static void enableInput() {
        inputEnabled = true;
    }

    /** Nothing reaches the player until enableInput; what was held is let go. */
    public static void disableInput(Player controller) {
        resetInput();
        inputEnabled = false;
    }

    /** Game pads can drive the player (GameGDX routes them through the input mapping). */
    public static void enableController() {
        controllerEnabled = true;
    }

    public static void enableController(Player controller) {
        enableController();
        enableInput();
    }

    public static void showControls(Player layout) {
        controlsVisible = true;
    }

    public static void hideControls(Player layout) {
        // Held actions are let go as the buttons disappear.
        resetInput();
        controlsVisible = false;
    }

    public static void showPlayerControls() {
        showControls(null);
    }

    public static void showRidePrompt() {
        prompt = "DOWN to ride";
    }

    public static void showExitPrompt() {
        prompt = "DOWN + JUMP to get out";
    }

    public static void hideExitPrompt() {
        prompt = null;
    }

    public static void deallocate() {
        // Actions are released while the player and listeners are still set, so they get
        // onActionEnd before being dropped.
        resetInput();
        player = null;
        controlState = null;
        listeners.clear();
        prompt = null;
    }
}
