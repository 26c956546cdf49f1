/*
 * Declares what the game manager needs from the hosting client: the current game view and view
 * switching, configuration and preferences, device and build facts, dialogs, promo state,
 * asset-bundle lists and logging. The manager only calls these methods and holds no implementation
 * of them, so each client supplies its own behaviour.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
Client side functionality required by the game manager code
 */
public interface GameClientInterface {
	GameViewInterface getCurrentView();
	void restartGame();
	void setFullscreen(boolean fullscreen);

	JSONObject getConfigJson();


	float getScaleFactor();
	String getAppVersionName();

	int getVersionCode();

	String[] getLanguageCodes();

	int getBatteryLevel();

	void setOrientation(int orientation);

	HashMap<String, String> getSettings();

	void setPreference(String key, String value);

	String getPreference(String key);

	int getScreenWidth();

	String[] getInstalledPackages();

	void onPause();

	boolean isNetworkAvailable();

	void openUrl(String url);

	int getSessionId();

	String[] getPurchasedItems();

	String getDeviceId();

	void applyConfig(HashMap<String, String> config);

	String[] getProductIds();

	Map<String, String> getAllPreferences();

	boolean isSoundEnabled();

	/**
	 * The buttons are varargs, so a dialog may also be shown with none.
	 */
	void showDialog(String title, String description, DialogBoxButtonInfo... buttons);
	void dismissDialog();

	int getRetryCount();

	String getLocalizedString(String key, String value);

	void saveState();


	void log(String message);

	/** The game's width in pixels. */
	int getCount();

	/** The game's height in pixels. */
	int getIntValue();

	JSONObject getJson();

	Map<String, String> getStrings();

	String getResource(String key, String resource);

	void onEvent(String key, String value);

	float getDisplayScale();

	boolean isReleaseBuild();

	String getAppName();

	void setPromoForced(boolean forced);

	boolean isPromoBlocked();

	/** The screen shown over the current view, or null. */
	Object getCurrentScreen();

	int getCurrentPromoSpotIndex();

	/** Extra query parameters sent with every asset-bundle request. */
	HashMap<String, String> getRequestParams();

	String[] getPrimaryBundles();

	String[] getSecondaryBundles();

	String[] getAllBundles();

	String[] getOptionalBundles();

	void onGameViewChanging();

	void setGameView(int gameViewId);

	/**
	 * Defaults to getCurrentView, so an implementer only has to supply that one method and both
	 * names return the same view.
	 */
	default GameViewInterface getCurrentGameView() {
		return getCurrentView();
	}

	int getMenuViewId();

	void showMenuView();

	void clearPendingGameView();
}
