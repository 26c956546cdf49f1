/*
 * Keeps one player's keyboard bindings as a map from key code to action and fills it from
 * defaults. A menu can rebind one action by capturing the next key up, and the bindings are saved
 * and loaded through Storage. Key events arrive from InputToGameMapper through onMappedKeyDown and
 * onMappedKeyUp, and decoded actions go back through the listener. startRemapping sets the pending
 * action and toggle that onMappedKeyUp and stopRemapping then use, so stopRemapping needs a prior
 * startRemapping to have a toggle to deselect. Many keys can map to one action, so lookups by
 * action scan every entry.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;

public class KeyboardMapping extends InputDeviceMappingAbstract {
    /**
     * Storage keys are this prefix plus the action's string form, with one entry per action.
     */
    public static String storagePrefix = "keyboardMap_";
    //map keycode to action
    public DictionaryKeyValue<Integer, AG2Action> keyToAction;
    /**
     * True between startRemapping and stopRemapping. While true, key down fires nothing and the
     * next key up is bound to pendingAction.
     */
    public boolean waitingForKey;
    public AG2Action pendingAction;
    public GUIButtonToggle pendingToggle;
    /**
     * Built once by setDefaultKeys and read by resetMappings and loadDefaultMappings. It is a
     * separate map from keyToAction, so rebinding leaves the defaults intact.
     */
    public final DictionaryKeyValue<Integer, AG2Action> defaultKeyToAction;
    public KeyboardMapping() {
        keyToAction = new DictionaryKeyValue<>();
        defaultKeyToAction = new DictionaryKeyValue<>();
        // setDefaultKeys must run first, because loadDefaultMappings copies from
        // defaultKeyToAction, which would otherwise be empty.
        setDefaultKeys();
        loadDefaultMappings();
    }

    @Override
    public void onAxisMoved(Controller controller, int axisIndex, float value, Integer ID) {

    }

    @Override
    public void onButtonPressed(Controller controller, int buttonIndex, Integer ID) {
        // A controller button cancels a pending keyboard rebind without binding anything.
        if(waitingForKey) {
            stopRemapping();
        }
    }

    @Override
    public void onButtonReleased(Controller controller, int buttonIndex, Integer ID) {
        if(waitingForKey) {
            stopRemapping();
        }
    }

    @Override
    public String getBindingText(AG2Action action) {
        // returns the keys for this action separated by comma
        if(!containsAction(keyToAction, action)) return "";
        // For example, an action bound to Input.Keys.A and to -999 shows both entries
        // comma-joined, with -999 shown as NONE.
        ArrayList<Integer> keys = getKeysForAction(keyToAction, action);
        String klid = "";
        for(int i = 0; i < keys.size(); i++) {
            if(i > 0) klid += ",";
            // -999 holds an action whose key another action took (bindKey): it has none to show
            klid += keys.get(i) < 0 ? "NONE" : Input.Keys.toString((keys.get(i)));
        }
        return klid;
    }

    @Override
    public DictionaryKeyValue<Integer, AG2Action> getKeyToAction() {
        return keyToAction;
    }

    @Override
    public boolean isWaitingForKey() {
        return waitingForKey;
    }

    @Override
    public void onMappedKeyDown(int keyCode, int ID) {
        if(waitingForKey) return;
        if (keyToAction.containsKey(keyCode)) {
            AG2Action action = keyToAction.get(keyCode);
            listener.onActionPressed(action, ID);
        }
    }

    @Override
    public void onMappedKeyUp(int keyCode, int ID) {
        if (waitingForKey) {
            // escape and enter only end remapping
            if (keyCode != Input.Keys.ESCAPE && keyCode != Input.Keys.ENTER) {
                bindKey(keyCode, pendingAction);
            }
            // Ends the rebind whether or not a key was bound.
            stopRemapping();
        } else {
            if (keyToAction.containsKey(keyCode)) {
                AG2Action action = keyToAction.get(keyCode);
                listener.onActionReleased(action, ID);
            }
        }
    }

    @Override
    public void resetMappings() {
        // Clears first, unlike loadDefaultMappings, so keys added by rebinding or loading are
        // dropped and only default entries remain.
        keyToAction.clear();
        AG2Action[] allActions = AG2Action.values();
        for(int i = 0; i < allActions.length; i++) {
            AG2Action curAction = allActions[i];
            if(containsAction(defaultKeyToAction, curAction)) {
                ArrayList<Integer> keys = getKeysForAction(defaultKeyToAction, curAction);
                for(int j = 0; j < keys.size(); j++) {
                    Integer curKey = keys.get(j);
                    keyToAction.put(curKey, curAction);
                }
            }
        }
    }

    @Override
    public void saveMappings() {
        saveKeyMappings();
    }

    /**
     * Reads back what saveKeyMappings wrote: each action's keys, or "null" for none. An action
     * never saved keeps its default keys.
     */
    @Override
    public void loadMappings() {
        // Starts from the defaults, then removes each saved action's default keys before adding
        // the saved ones, so saved keys replace the defaults rather than add to them. For example,
        // saved "29,62" for JUMP maps 29 and 62 to JUMP and drops its default key. A non-numeric
        // entry makes Integer.parseInt throw.
        resetMappings();
        AG2Action[] allActions = AG2Action.values();
        for (int i = 0; i < allActions.length; i++) {
            String saved = Storage.get(storagePrefix + allActions[i], null);
            if (saved == null) continue;
            ArrayList<Integer> keys = getKeysForAction(keyToAction, allActions[i]);
            for (int j = 0; j < keys.size(); j++) keyToAction.remove(keys.get(j));
            if (saved.equals("null")) continue;
            String[] savedKeys = saved.split(",");
            for (int j = 0; j < savedKeys.length; j++) keyToAction.put(Integer.parseInt(savedKeys[j]), allActions[i]);
        }
    }

    @Override
    public void startRemapping(AG2Action action, GUIButtonToggle t) {
        waitingForKey = true;
        pendingAction = action;
        pendingToggle = t;
    }

    @Override
    public void stopRemapping() {
        // Clears the pending action but keeps pendingToggle, which it deselects. It then refreshes
        // the controls view and turns on InputToGameMapper's static remapping flag, putting
        // controller input into menu mode.
        waitingForKey = false;
        pendingAction = null;
        ViewControlsMapping.refreshControls();
        InputToGameMapper.setRemapping(true);
        pendingToggle.deselect();

    }

    /**
     * Linear scan of every entry, comparing actions by identity; an empty map gives false.
     */
    public final boolean containsAction(DictionaryKeyValue<Integer, AG2Action> map, AG2Action action) {
        Object[] keys = map.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            AG2Action curVal = map.get((Integer) keys[i]);
            if (curVal == action) return true;
        }
        return false;
    }

    /**
     * Same scan as containsAction, collecting every key for the action; an unbound action gives an
     * empty list.
     */
    public final ArrayList<Integer> getKeysForAction(DictionaryKeyValue<Integer, AG2Action> map, AG2Action action) {
        ArrayList<Integer> keys = new ArrayList<>();
        Object[] allKeys = map.getAllKeys();
        for (int i = 0; i < allKeys.length; i++) {
            Integer curKey = (Integer) allKeys[i];
            AG2Action curVal = map.get(curKey);

            if (curVal == action) {
                keys.add(curKey);
            }
        }
        return keys;
    }

    /**
     * The displaced action is kept under -999, which getBindingText shows as NONE. There is only
     * one -999 entry, so a second conflict replaces the first. The action's old keys stay bound,
     * so it gains a key rather than moving to the new one.
     */
    public void bindKey(int keyCode, AG2Action action) {
        Debug.print("Mapping " + action + " to " + keyCode);
        //key already mapped to another action
        AG2Action conflictingAction = keyToAction.get(keyCode);
        if (conflictingAction != null) {
            keyToAction.put(-999, conflictingAction);
        }
        keyToAction.put(keyCode, action);
    }

    public static void noOp() {

    }

    /**
     * Adds the default entries without clearing; the constructor calls it while keyToAction is
     * still empty.
     */
    public final void loadDefaultMappings() {
        AG2Action[] allActions = AG2Action.values();
        for(int i = 0; i < allActions.length; i++) {
            AG2Action curAction = allActions[i];
            if(containsAction(defaultKeyToAction,curAction)) {
                ArrayList<Integer> keys = getKeysForAction(defaultKeyToAction, curAction);
                for(int j = 0; j < keys.size(); j++) {
                    Integer curKey = keys.get(j);
                    keyToAction.put(curKey, curAction);
                }
            }
        }
    }

    /**
     * PAUSE has no entry here, so unless it is rebound, keyboard input sends PAUSE's code through
     * InputToGameMapper's fixed key table rather than through this mapping.
     */
    public void setDefaultKeys() {
        defaultKeyToAction.put(Input.Keys.DOWN,AG2Action.DOWN);
        defaultKeyToAction.put(Input.Keys.UP,AG2Action.UP);
        defaultKeyToAction.put(Input.Keys.LEFT,AG2Action.LEFT);
        defaultKeyToAction.put(Input.Keys.RIGHT,AG2Action.RIGHT);

        defaultKeyToAction.put(Input.Keys.A,AG2Action.SHOOT);
        defaultKeyToAction.put(Input.Keys.SPACE,AG2Action.JUMP);
        defaultKeyToAction.put(Input.Keys.F,AG2Action.THROW);
        defaultKeyToAction.put(Input.Keys.SHIFT_LEFT,AG2Action.STOP_PLAYER);
        defaultKeyToAction.put(Input.Keys.CONTROL_LEFT,AG2Action.CHARGE_GUN);
        defaultKeyToAction.put(Input.Keys.Z,AG2Action.CYCLE_GUNS);


    }

    /**
     * Writes every action, so a later loadMappings sees each one. Bound actions are saved as
     * comma-joined codes, for example "29,62", and unbound ones as the text "null", which
     * loadMappings reads as no keys. A -999 entry is saved as well.
     */
    public final void saveKeyMappings() {
        AG2Action[] allActions = AG2Action.values();
        for(int i = 0; i < allActions.length; i++) {
            AG2Action action = allActions[i];
            if(containsAction(keyToAction, action)){
                ArrayList<Integer> keys = getKeysForAction(keyToAction, action);
                String keysMapped = "";
                for(int j = 0; j < keys.size(); j++) {
                    if(j > 0) keysMapped += ",";
                    keysMapped += keys.get(j);
                }
                Storage.save(storagePrefix + allActions[i], keysMapped);
            } else {
                Storage.save(storagePrefix + allActions[i], "null");
            }
        }

    }
}
