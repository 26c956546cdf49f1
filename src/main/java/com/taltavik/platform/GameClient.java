/*
 * Answers the extension layer's questions about the game and forwards its requests to the game's
 * own systems. Preferences map onto Storage, view changes onto Game.switchViewWithStack, and
 * screen sizes onto GameManager and Gdx.graphics. Bundle lists are parsed once from
 * assets_bundles.txt and then served from the cached map. Most store, device and promo queries
 * return fixed or empty values.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game as the extension layer (ExtensionGDX, AssetsBundleManager) sees it. GameGDX makes it.
 * Preferences are the game's Storage; the asset bundles are listed in assets_bundles.txt
 * ("primary;a,b", "secondary;...", "optional;..."); 508 is the menu view.
 */
public class GameClient implements GameClientInterface {
    /**
     * The same view ViewTitle switches to; restartGame and showMenuView both go to it.
     */
    public static final int MENU_VIEW_ID = 508;
    public GameGDX game;
    public boolean promoForced;
    /**
     * Null until the first getBundles call parses the file.
     */
    public DictionaryKeyValueTyped<String, String> bundles;

    public GameClient(GameGDX game) {
        this.game = game;
    }

    public String[] getBundles(String kind) {
        if (bundles == null)
            // read from the packaged assets: resolving a path through the bundles needs this list
            bundles = LoadResources.parseKeyValues(Gdx.files.internal("assets_bundles.txt").readString("UTF-8"));
        String list = bundles.get(kind);
        // A missing or empty entry gives an empty array; "primary;a,b" gives {"a", "b"}. Names are
        // not trimmed, so "a, b" yields " b".
        return list == null || list.isEmpty() ? new String[0] : list.split(",");
    }

    @Override
    public GameViewInterface getCurrentView() {
        return GameManager.currentView;
    }

    @Override
    public void restartGame() {
        setGameView(MENU_VIEW_ID);
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        // Windowed mode returns to the game's own width and height.
        if (fullscreen) Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
        else Gdx.graphics.setWindowedMode(GameManager.screenWidth, GameManager.screenHeight);
    }

    @Override
    public JSONObject getConfigJson() {
        return new JSONObject();
    }

    @Override
    public float getScaleFactor() {
        // Window pixels per game pixel; for example a 1920-wide window over a 1280-wide game gives
        // 1.5.
        return Gdx.graphics.getWidth() / (float) GameManager.screenWidth;
    }

    @Override
    public String getAppVersionName() {
        return game.application.getVersionCode();
    }

    @Override
    public int getVersionCode() {
        // Parses the platform's version string; on the desktop "1" gives 1, and a non-numeric
        // string would throw NumberFormatException.
        return Integer.parseInt(game.application.getVersionCode());
    }

    @Override
    public String[] getLanguageCodes() {
        return new String[]{"en"};
    }

    @Override
    public int getBatteryLevel() {
        return 100;
    }

    @Override
    public void setOrientation(int orientation) {
    }

    @Override
    public HashMap<String, String> getSettings() {
        return new HashMap<>();
    }

    @Override
    public void setPreference(String key, String value) {
        Storage.save(key, value);
    }

    @Override
    public String getPreference(String key) {
        // Null when the key was never stored.
        return Storage.get(key, null);
    }

    @Override
    public int getScreenWidth() {
        return Gdx.graphics.getWidth();
    }

    @Override
    public String[] getInstalledPackages() {
        return new String[0];
    }

    @Override
    public void onPause() {
        game.pause();
    }

    @Override
    public boolean isNetworkAvailable() {
        return PlatformService.isNetworkAvailable();
    }

    @Override
    public void openUrl(String url) {
        Gdx.net.openURI(url);
    }

    @Override
    public int getSessionId() {
        // The cast keeps only the low 32 bits of the millisecond start time, so the value can be
        // negative.
        return (int) game.startTime;
    }

    @Override
    public String[] getPurchasedItems() {
        return new String[0];
    }

    @Override
    public String getDeviceId() {
        return GameManager.uuid;
    }

    @Override
    public void applyConfig(HashMap<String, String> config) {
        for (Map.Entry<String, String> entry : config.entrySet())
            Storage.save(entry.getKey(), entry.getValue());
    }

    @Override
    public String[] getProductIds() {
        return new String[0];
    }

    @Override
    public Map<String, String> getAllPreferences() {
        HashMap<String, String> all = new HashMap<>();
        // Values are turned into text with String.valueOf, so numbers and booleans come back as
        // strings and a null as "null".
        for (Map.Entry<String, ?> entry : Storage.getPreferences().get().entrySet())
            all.put(entry.getKey(), String.valueOf(entry.getValue()));
        return all;
    }

    @Override
    public boolean isSoundEnabled() {
        return true;
    }

    /** Shown in the log: the game has no dialog of its own for the extension layer. */
    @Override
    public void showDialog(String title, String description, DialogBoxButtonInfo... buttons) {
        Debug.log(title + ": " + description);
    }

    @Override
    public void dismissDialog() {
    }

    @Override
    public int getRetryCount() {
        return 3;
    }

    @Override
    public String getLocalizedString(String key, String value) {
        return value;
    }

    @Override
    public void saveState() {
        // Flushing persists whatever Storage has buffered.
        Storage.getPreferences().flush();
    }

    @Override
    public void log(String message) {
        Debug.log(message);
    }

    @Override
    public int getCount() {
        // Returns the game's screen width; getIntValue below returns its height.
        return GameManager.screenWidth;
    }

    @Override
    public int getIntValue() {
        return GameManager.screenHeight;
    }

    @Override
    public JSONObject getJson() {
        return getConfigJson();
    }

    @Override
    public Map<String, String> getStrings() {
        return getAllPreferences();
    }

    @Override
    public String getResource(String key, String resource) {
        return resource;
    }

    @Override
    public void onEvent(String key, String value) {
        Debug.log(key + ": " + value);
    }

    @Override
    public float getDisplayScale() {
        return getScaleFactor();
    }

    @Override
    public boolean isReleaseBuild() {
        // Release means the game's debug mode is off.
        return !Debug.debugMode;
    }

    @Override
    public String getAppName() {
        return game.application.getAppName();
    }

    @Override
    public void setPromoForced(boolean forced) {
        promoForced = forced;
    }

    @Override
    public boolean isPromoBlocked() {
        return false;
    }

    @Override
    public Object getCurrentScreen() {
        return GameManager.currentView;
    }

    @Override
    public int getCurrentPromoSpotIndex() {
        return 0;
    }

    @Override
    public HashMap<String, String> getRequestParams() {
        return new HashMap<>();
    }

    @Override
    public String[] getPrimaryBundles() {
        return getBundles("primary");
    }

    @Override
    public String[] getSecondaryBundles() {
        return getBundles("secondary");
    }

    @Override
    public String[] getOptionalBundles() {
        return getBundles("optional");
    }

    @Override
    public String[] getAllBundles() {
        String[] primary = getPrimaryBundles();
        String[] secondary = getSecondaryBundles();
        // Optional bundles are left out; primary ones come first, then secondary.
        String[] all = new String[primary.length + secondary.length];
        System.arraycopy(primary, 0, all, 0, primary.length);
        System.arraycopy(secondary, 0, all, primary.length, secondary.length);
        return all;
    }

    @Override
    public void onGameViewChanging() {
        // Only raises GameManager's flag; the view change itself is left to GameManager.
        GameManager.levelChanged = true;
    }

    @Override
    public void setGameView(int gameViewId) {
        Game.switchViewWithStack(gameViewId);
    }

    @Override
    public int getMenuViewId() {
        return MENU_VIEW_ID;
    }

    @Override
    public void showMenuView() {
        setGameView(MENU_VIEW_ID);
    }

    @Override
    public void clearPendingGameView() {
    }
}
