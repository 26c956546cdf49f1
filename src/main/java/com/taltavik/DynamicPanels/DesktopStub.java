/*
 * Serves the editor the game's stored variables by passing reads and writes straight to Storage,
 * the same store Panel falls back to for variables. It also reports the game's screen size and
 * clock. start wires it in: it becomes GameBridge's source, PanelManager.instance becomes the
 * listener, and whatever initImpl returns becomes PanelManager.context, replacing any earlier
 * context. appConfig is null until init runs.
 */
package com.taltavik.DynamicPanels;

import java.util.ArrayList;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Storage;

import app.extensions.GameBridge;
import e.g.c.api.VariableStore;

/**
 * The desktop game's hook to the pack editor: it hands the editor the game's stored variables
 * (this VariableStore) and pack runtime (PanelManager) and opens it. It also names the app on
 * desktop, where there is no Android package to ask.
 */
public class DesktopStub implements VariableStore {
    public static AppConfig appConfig;

    /**
     * The app as its Android manifest names it.
     */
    public static class AppConfig {
        public String packageName = "com.taltavik.newgameproject";
        public String appName = "New Game Project";
        public String appVersion = "106";
    }

    public static void init() {
        appConfig = new AppConfig();
    }

    /**
     * Runs on the game's thread after PanelManager.init(): the editor is built there and becomes
     * the context the panels ask for ticked variables and simulated purchases.
     */
    public static void start() {
        GameBridge.setSource(new DesktopStub());
        GameBridge.setListener(PanelManager.instance);
        PanelManager.context = GameBridge.initImpl();
    }

    @Override
    public long getTimestamp() {
        // Panel.now, so a dateMillis variable set in the editor moves this timestamp too.
        return Panel.now();
    }

    /**
     * The game's height; getScreenWidth() is its width.
     */
    @Override
    public int getScreenHeight() {
        return GameManager.screenHeight;
    }

    /**
     * Keeps the value under name; the flag and lists have no place in the stored variables.
     */
    @Override
    public void put(String name, float value, boolean inventory, ArrayList<String> keys, ArrayList<String> values, ArrayList<String> tags) {
        set(name, Panel.format(value));
    }

    @Override
    public int getScreenWidth() {
        return GameManager.screenWidth;
    }

    @Override
    public void set(String key, String value) {
        // Each write goes to the game's Storage, where Panel.value finds it as its last fallback.
        Storage.save(key, value);
    }

    @Override
    public String get(String key, String fallback) {
        return Storage.get(key, fallback);
    }
}
