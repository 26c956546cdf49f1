/*
 * Holds the game's global state in static fields and serves as the single callback object for ads,
 * remote config and push messages. loadGame runs once at startup: it reads bundled JSON configs,
 * builds the booster cost table and the fonts, calls initGame, creates the start view and
 * registers the listeners. initPlayerData loads the player subsystems and decides whether ads stay
 * on. changeView tears down the current view and stores nextViewId, then either builds the next
 * view with createView or shows an interstitial, in which case onAdClosed builds it later.
 * showRewardedVideo parks pendingReward and adEventListener, which onReward consumes, and
 * onRemoteConfigFetched overwrites the tuning fields.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.dynamicConfig.PlayerBagPack;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.ViewBlank;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.pushmessage.PushMessageListener;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from rewardEarned, all state is static; the instance exists to receive AdManager,
 * RemoteConfigManager and PushMessageManager callbacks.
 */
public class Game implements AdManagerEvents, RemoteConfigListener, PushMessageListener {
    public static GameFont defaultFont;
    public static GameFont smallWhiteFont;
    public static boolean debugDraw;
    public static boolean showFps;
    public static int defaultLevelCount = 10;
    /**
     * Overwritten, together with maxRandomLevel, by onRemoteConfigFetched when the remote values
     * parse.
     */
    public static int minRandomLevel = 7;
    public static int maxRandomLevel = 18;
    public static boolean showTutorial = true;
    public static boolean cheatsEnabled;
    public static boolean testMode;
    public static Game instance;
    /**
     * Stays -1 until changeView runs; onAdClosed passes it to ChangeViewOnThread, so it must hold
     * the target view before any ad is shown.
     */
    public static int nextViewId = -1;
    public static String languageCode = "es";
    public static int maxRetryCount = 3;
    public static boolean hintsEnabled = true;
    /**
     * Maps a level number to its booster cost object; filled by loadGame, which also copies costs
     * forward to levels that have no entry of their own.
     */
    public static DictionaryKeyValue<Integer, JSONObject> boosterCosts;
    public static boolean showTabs;
    public static int configVersion = 101;
    /**
     * loadGame resets this to 8 before the remote config can replace it.
     */
    public static int rateMeLevel = 8;
    public static int rateMePrompt = 1;
    /**
     * This field, dynamicDifficultyConfig and saveMeWatchAdConfig start from bundled files in
     * loadGame and are replaced only by non-empty remote strings; hpConfig has no bundled default.
     */
    public static JSONObject levelClearCoinRewards;
    public static JSONObject dynamicDifficultyConfig;
    public static JSONObject saveMeWatchAdConfig;
    public static JSONObject hpConfig;
    /**
     * loadGame resets these JsonValue configs to null and only onRemoteConfigFetched sets them; a
     * missing or malformed remote value leaves null, because parseJson returns null.
     */
    public static JsonValue abilitySetConfig;
    public static JsonValue abilitiesConfig;
    public static JsonValue levelXpConfig;
    public static boolean gameplayStarted;
    public static JsonValue playerSkinConfig;
    public static GameView previousView;
    public static JsonValue dpsConfig;
    public static boolean gamePaused;
    /**
     * changeView builds the next view directly while the last unlocked level is below this cap, so
     * the default of 99 keeps interstitials off for early levels.
     */
    public static int interstitialLevelCap = 99;
    public static int poolSize = 50;
    public static boolean showMultipleCloseSaveMe = true;
    /**
     * Decided in initPlayerData from the remove-ads purchase and forced to true by adsBlocked,
     * isDemoBuild or !adsEnabled; removeAds also sets it.
     */
    public static boolean adsDisabled;
    public static boolean showPlayerId = true;
    /**
     * Set for demo builds in loadGame; showRewardedVideo returns at once while it is true, without
     * notifying the listener.
     */
    public static boolean adsBlocked;
    public static boolean remoteConfigLoaded;
    public static boolean isDemoBuild;
    public static boolean soundMuted;
    public static float speedMultiplier = 1.0f;
    /**
     * The reward string that onReward passes to PlayerProfile.grantReward; onAdFailed clears it.
     */
    public static String pendingReward;
    /**
     * When false, initPlayerData disables ads, loadGame enables Debug, and initGame applies fixed
     * dynamic difficulty values.
     */
    public static boolean adsEnabled = true;
    public static boolean isTablet;
    public static boolean isLowEndDevice;
    /**
     * Receives the outcome of the pending rewarded video; onReward and onAdFailed reset it to
     * null.
     */
    public static AdEventListener adEventListener;
    public static boolean rewardedAdShowing;
    public static boolean interstitialShowing;
    public static float minScale = 0.2f;
    public static float maxDistance = 10000.0f;
    public static float maxPercent = 100.0f;
    public static float defaultScale = 1.0f;
    public static GameFont thinFont;
    public static GameFont font1;
    public static GameFont font2;
    public static GameFont glowFont;
    public static GameFont whiteFont;
    /** Set by LocalizationManager while the English locale is on. */
    public static boolean isEnglishLocale = true;
    /** Draws images without the texts laid over them (Bitmap.paintBitmap). */
    public static boolean drawOriginalBitmaps;
    /** Read by ChangeViewOnThread: 52 opens level clear, 53 the retry screen, 50 neither. */
    public static int level50Threshold = 50;
    /** The music's volume multiplier: 0.3 while the game runs slowed (ViewGameplay.updateMusicVolume). */
    public static float defaultMultiplier = 1.0f;
    /** A build flag that unlocks every skin (PlayerSkin); nothing sets it, so skins are bought. */
    public static boolean isFirstLaunch;
    public static boolean hideBoosterButton;
    /** Reopen the popup the quick shop closed once the shop comes in. */
    public static boolean reopenPopup;
    /** Effects of type 354 end their loop instead of stopping at once (Entity). */
    public static boolean stopParticlesGracefully;
    /** A level cap from the server; -999 is none, and the level's bundle is then not re-checked after a clear. */
    public static int defaultLevelCap = -999;
    /**
     * Set by onReward and reset by onAdClosed; it is the only per-instance state.
     */
    public boolean rewardEarned;

    public static void unlockAchievement(String achievementId) {
        GPGS.unlockAchievement(achievementId);
    }

    public static void vibrate(int durationMs, float intensity) {
        // Does nothing while vibration is off in the profile, and passes the same intensity as
        // both start and end.
        if (!PlayerProfile.vibrationEnabled)
            return;
        PlatformService.vibrate(intensity, intensity, durationMs);
    }

    public static void vibrateWithRange(int durationMs, float startIntensity, float endIntensity) {
        if (!PlayerProfile.vibrationEnabled)
            return;
        PlatformService.vibrate(startIntensity, endIntensity, durationMs);
    }

    // args: duration in seconds, intensity and an optional end intensity
    public static void vibrateFromArgs(String[] args) {
        // Seconds become truncated milliseconds, so "0.25" gives 250 ms and "0.0004" gives 0; with
        // only two arguments the end intensity equals the start, and fewer than two throws.
        float seconds = Float.parseFloat(args[0]);
        float intensity = Float.parseFloat(args[1]);
        vibrateWithRange((int) (seconds * 1000), intensity, args.length == 3 ? Float.parseFloat(args[2]) : intensity);
    }

    public static void switchViewWithStack(int viewId) {
        // The (current id, target id) pair is pushed before switchTo runs, while currentView still
        // refers to the view being left.
        StackOfViewsEntered.push(GameManager.currentView.viewId, viewId);
        GameManager.currentView.switchTo(viewId);
    }

    public static void createView(int viewId) {
        // Any view other than gameplay resets levelPlayCount to 1, so the count only grows across
        // gameplay-to-gameplay transitions.
        if (viewId != 500) {
            ViewGameplay.levelPlayCount = 1;
        }
        // Both ids are recorded even for ids with no case; 501, 510 to 513 and unknown ids assign
        // no view, so currentView keeps what it held, which is null when called from changeView.
        GameManager.currentViewId = viewId;
        AssetsBundleManager.pendingGameViewId = viewId;
        switch (viewId) {
            case 500:
                GameManager.currentView = new ViewGameplay();
                break;
            case 501:
            case 510:
            case 511:
            case 512:
            case 513:
            default:
                break;
            case 502:
                GameManager.currentView = new ViewCredits();
                break;
            case 504:
                GameManager.currentView = new ViewHelp();
                break;
            case 505:
                // showTabs comes from storage in initGame and is made persistent by enableTabs.
                if (showTabs)
                    GameManager.currentView = new TabbedViewBase();
                else
                    GameManager.currentView = new ViewLevelSelect(null);
                break;
            case 506:
                // Without a current level the story cannot open, so level select is shown instead.
                if (LevelInfo.getCurrentLevel() == null)
                    GameManager.currentView = new ViewLevelSelect(null);
                else
                    GameManager.currentView = ViewStory.create();
                break;
            case 508:
                GameManager.currentView = new ViewMenu();
                break;
            case 509:
                GameManager.currentView = new ViewCharacterSelect();
                break;
            case 514:
                ViewSurvival.isActive = true;
                GameManager.currentView = new ViewSurvival();
                break;
            case 515:
                // Demo builds always get shop 519, whatever shop id was requested; the same holds
                // for 517 and 518.
                if (isDemoBuild)
                    GameManager.currentView = new ViewShop(519);
                else
                    GameManager.currentView = new ViewShop(515);
                break;
            case 516:
                GameManager.currentView = new ViewSplash();
                break;
            case 517:
                if (isDemoBuild)
                    GameManager.currentView = new ViewShop(519);
                else
                    GameManager.currentView = new ViewShop(517);
                break;
            case 518:
                if (isDemoBuild)
                    GameManager.currentView = new ViewShop(519);
                else
                    GameManager.currentView = new ViewShop(518);
                break;
            case 519:
                GameManager.currentView = new ViewShop(519);
                break;
            case 523:
                GameManager.currentView = new ViewControlsMapping();
                break;
            case 524:
                GameManager.currentView = new ViewGunTry();
                break;
            case 525:
                GameManager.currentView = new ViewOpenCrate();
                break;
            case 526:
            case 527:
            case 528:
            case 529:
                // The four crate ids share one view class, which receives the id to tell them
                // apart.
                GameManager.currentView = new ViewCrateSelect(viewId);
                break;
            case 530:
                GameManager.currentView = new HtmlSupportView();
                break;
            case 540:
                GameManager.currentView = new ViewTitle();
                break;
            case 999:
                GameManager.currentView = new ViewDownloader();
                break;
            case 9999:
                GameManager.currentView = new ViewBlank();
                break;
            case 12121:
                GameManager.currentView = new ViewSkinSelect();
                break;
        }
    }

    public static void changeView(int viewId) {
        GameView gameView = GameManager.currentView;
        // currentView is cleared before the lists are disposed and the old view is deallocated;
        // createView, here or from onAdClosed, assigns the new one.
        GameManager.currentView = null;
        ListsToDisposeLists.disposeAll();
        gameView.deallocate();
        nextViewId = viewId;

        // With the default cap of 99 and last unlocked level 12, 12 < 99, so the view is built at
        // once and no ad is considered; a remote cap of 5 would send level 12 into the ad branch.
        if (LevelInfo.getLastUnlockedLevel() < interstitialLevelCap) {
            createView(viewId);
            return;
        }
        // When an ad is shown, the view is created once it closes (see onAdClosed)
        if (AdManager.adManagerInitialized && adsEnabled) {
            // Leaving gameplay for view 505 prefers the "start" spot and falls back to "middle",
            // recaching "start" in both cases; with no ad the view is built immediately.
            if (gameView instanceof ViewGameplay && viewId == 505) {
                if (!adsDisabled && AdManager.isAdAvailable("start")) {
                    AdManager.showAd("start");
                    AdManager.cacheAd("start");
                } else if (!adsDisabled && AdManager.isAdAvailable("middle")) {
                    AdManager.showAd("middle");
                    AdManager.cacheAd("start");
                } else {
                    createView(viewId);
                }
            } else if (viewId == 500) {
                // Entering gameplay shows "start" and caches "middle" next; otherwise, if "middle"
                // is neither loading nor ready, it starts caching "middle" and goes on without an
                // ad.
                if (!adsDisabled && AdManager.isAdAvailable("start")) {
                    AdManager.showAd("start");
                    AdManager.cacheAd("middle");
                } else if (!adsDisabled && !AdManager.isAdLoading("start") && !AdManager.isAdLoading("middle") && !AdManager.isAdAvailable("middle")) {
                    AdManager.cacheAd("middle");
                    createView(viewId);
                } else {
                    createView(viewId);
                }
            } else {
                createView(viewId);
            }
        } else {
            createView(viewId);
        }
    }

    public static void submitScore(String leaderboardId, int score) {
        GPGS.submitScore(leaderboardId, score);
    }

    public static void initGame() {
        // Any stored value other than "true" (case-insensitive) parses as false, and an absent key
        // defaults to false.
        showTabs = Boolean.parseBoolean(Storage.getValue("showTabs", "false"));
        // Replaces the instance made in loadGame; this newer instance is the one loadGame later
        // registers with AdManager and PushMessageManager.
        instance = new Game();
        InputToGameMapper.setEnabled(true);
        ItemBuilder.loadDefinitions();
        GuiViewAssetCacher.load();
        speedMultiplier = 1.0f;
        adEventListener = null;
        // Desktop and ad-free builds get fixed dynamic difficulty values; a later successful
        // remote fetch overwrites them.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop || !adsEnabled) {
            DynamicDifficulty.playerHpMultiplier = 0.1f;
            DynamicDifficulty.enemyHpMultiplier = 0.05f;
            DynamicDifficulty.winStreakN = 2;
            DynamicDifficulty.loseStreakN = 1;
        }
    }

    public static void initPlayerData() {
        PlatformService.initialize();
        AchievementsStorageClass.load();
        PlayerRankInfo.load();
        IAPManager.initialize();
        InformationCenter.initialize();
        PlayerProfile.load();
        InformationCenter.loadProgress();
        PlayerProfile.initialize();
        StoreConstants.initialize();
        PlayerWallet.load();
        PlayerInventory.load();
        StackOfViewsEntered.initialize();
        GunSlotAndEquip.load();
        StaminaRecharger.initialize();
        SkillsTracker.initialize();
        CommonLootCrateBuilder.initialize();
        RareLootCrateBuilder.initialize();
        CollisionManager.initialize();
        LevelInfo.initialize(1);
        ItemBuilder.buildItems();
        PlayerBagPack.initialize();
        // The purchase state is read only after IAPManager.initialize has run above; the forced
        // cases below override it, so a demo build stays ad-free even without a purchase.
        Game.adsDisabled = IAPManager.isRemoveAdsPurchased();
        if (adsBlocked || isDemoBuild || !adsEnabled) {
            Game.adsDisabled = true;
        }
        if (Game.adsDisabled)
            AdManager.disableAds();
        else
            AdManager.enableAds();
        Debug.log("disable Ads:" + Game.adsDisabled, (short) 1);
        // Ad spots are pre-cached only when ads remain enabled after the checks above.
        if (!adsDisabled) {
            AdManager.cacheAd("start");
            AdManager.cacheAd("nativeAd1");
        }
        GameConfigManager.initialize();
        PlayerDataManager.initialize();
        AbilityManager.initialize();
    }

    public static boolean isInternetAvailable() {
        // Desktop always counts as offline, so a rewarded video there always ends in the
        // no-internet path of showRewardedVideo.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            return false;
        return Utility.isNetworkConnected();
    }

    public static boolean isRewardedVideoAvailable() {
        return AdManager.isAdAvailable("video1") || AdManager.isAdAvailable("video2") || AdManager.isAdAvailable("video3");
    }

    public static void playSelectSound() {
        SoundManager.play(157, false);
    }

    public static void playBackSound() {
        SoundManager.play(159, false);
    }

    public static void playCoinSound() {
        SoundManager.play(160, false);
    }

    public static JsonValue parseJson(JsonReader jsonReader, String json) {
        try {
            // Any parse failure yields null rather than an exception, which is why the remote
            // configs can end up null.
            return jsonReader.parse(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static void removeAds() {
        // Persists the flag, stops AdManager and sets adsDisabled, so interstitials in changeView
        // and new rewarded caching stop for this session.
        Storage.setValue("REMOVE_ADS", "true");
        AdManager.disableAds();
        adsDisabled = true;
    }

    public static void showRewardedVideo(String reward, AdEventListener listener, String place) {
        if (adsBlocked) {
            return;
        }
        // The listener is stored before the internet check so onNoInternet can reach it;
        // pendingReward is set only once the device is online.
        Game.adEventListener = listener;

        if (!isInternetAvailable()) {
            if (Game.adEventListener != null) {
                Game.adEventListener.onNoInternet();
            }
            Debug.print("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showMessage("No Internet.", "Please Connect to Internet");
            return;
        }
        pendingReward = reward;
        // Test mode skips the ad: onReward grants the reward at once, and onAdClosed then changes
        // to nextViewId as if an ad had closed.
        if (PlatformService.isTestMode()) {
            instance.onReward();
            instance.onAdClosed();
        } else {
            try {
                // Analytics sits in its own try so a failure here, such as a null current level,
                // cannot stop the ad from showing; "level" is added only on view 500.
                com.taltavik.riextensions.utilities.DictionaryKeyValue eventParams = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
                eventParams.put("place", "" + place);
                GameView gameView = GameManager.currentView;
                if (gameView != null && gameView.viewId == 500)
                    eventParams.put("level", "" + LevelInfo.getCurrentLevel().getId());
                AnalyticsManager.logEvent("rewarded_ad", eventParams, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // video1 is tried first, then video2, each time caching the other spot for next time;
            // with neither ready, video1 starts caching and the listener and pendingReward stay
            // set.
            if (AdManager.isAdAvailable("video1")) {
                Debug.print("//**  Showing video1 for reward = " + reward);
                AdManager.showAd("video1");
                AdManager.cacheAd("video2");
            } else if (AdManager.isAdAvailable("video2")) {
                Debug.print("//** Showing video2");
                AdManager.showAd("video2");
                AdManager.cacheAd("video1");
            } else {
                Debug.print("NO VIDEO DOWNLOAD");
                AdManager.cacheAd("video1");
                PlatformService.showMessage("No Video", "Sorry No Video Available try after sometime.");
                if (Game.adEventListener != null) {
                    Game.adEventListener.onVideoUnavailable();
                }
            }
        }
    }

    public static void showRewardedAd(String reward, AdEventListener listener, String place) { showRewardedVideo(reward, listener, place); }

    /** A rewarded video failed: its reward and listener are dropped. */
    public static void onAdFailed() {
        pendingReward = null;
        adEventListener = null;
    }

    public static void showRewardedVideoWithoutListener(String reward, String place) {
        showRewardedVideo(reward, null, place);
    }

    public static void enableTabs() {
        // Writes the same "showTabs" key that initGame reads, so tabs stay on after a restart.
        showTabs = true;
        Storage.setValue("showTabs", "true");
    }

    public static void loadGame() {
        remoteConfigLoaded = false;
        LowEndDeviceConfigManager.initialize();
        LocalizationManager.setLocale(LocalizationManager.locale.english);
        JSONObject lastCost = null;
        // These configs only come from the remote fetch, so they are cleared here before it can
        // arrive.
        abilitySetConfig = null;
        abilitiesConfig = null;
        levelXpConfig = null;
        playerSkinConfig = null;
        dpsConfig = null;
        // Each bundled file is loaded in its own try, so one bad file leaves only its field at its
        // previous value, null on first run.
        try {
            saveMeWatchAdConfig = new JSONObject(Gdx.files.internal("jsonFiles/saveMe_watchAd.json").readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            dynamicDifficultyConfig = new JSONObject(Gdx.files.internal("jsonFiles/sf2/dynamicDifficulty.json").readString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            levelClearCoinRewards = new JSONObject(Gdx.files.internal("jsonFiles/sf2/levelClearCoinRewards.json").readString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A key such as "3-7" is split on "-" and each part is parsed, so only levels 3 and 7 get
        // that cost, not 4 to 6; a non-numeric part throws and skips the rest of the table and the
        // fill loop.
        try {
            boosterCosts = new DictionaryKeyValue<>();
            JSONObject costs = new JSONObject(Gdx.files.internal("Configs/BoosterCost.json").readString());
            Iterator<String> keys = costs.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String[] levels = key.split("-");
                for (int i = 0; i < levels.length; i++) {
                    int level = Integer.parseInt(levels[i]);
                    JSONObject cost = costs.getJSONObject(key);
                    boosterCosts.put(level, cost);
                }
            }
            // levels without an entry reuse the cost of the closest level below
            for (int i = 0; i < ViewLevelSelect.levelCount; i++) {
                JSONObject cost = boosterCosts.get(i);
                if (cost != null) {
                    lastCost = cost;
                } else if (lastCost != null) {
                    boosterCosts.put(i, lastCost);
                }
            }
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                new JSONObject(Gdx.files.internal("Configs/BoosterValues.json").readString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rateMeLevel = 8;
        // This instance becomes the remote config listener; initGame below replaces instance
        // again.
        RemoteConfigManager.setListener(instance = new Game());
        if (isDemoBuild) {
            // Demo builds drop the text prefix and block ads before anything can show one.
            GameFont.textPrefix = "";
            adsBlocked = true;
        }
        ListsToDisposeLists.setActive(false);
        Selector.initialize();
        if (!adsEnabled) {
            Debug.enable();
        }
        try {
            // One IOException skips the remaining fonts of the block, so a failure on the thin
            // font leaves every later font field null.
            thinFont = new GameFont("fonts/thin/fonts");
            font1 = new GameFont("fonts/1/fonts");
            font2 = new GameFont("fonts/2/fonts");
            whiteFont = new GameFont("fonts/new_white/fonts");
            new GameFont("fonts/yellow/fonts");
            glowFont = new GameFont("fonts/glow/fonts");
            smallWhiteFont = new GameFont("fonts/white_small/fonts");
            defaultFont = new GameFont("fonts/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Debug.logLevel = 231;
        // initGame must precede the start view and listener registration, since it sets up the
        // instance, items and GUI assets those rely on.
        initGame();
        GameManager.currentView = GameStart.createStartView();
        AdManager.setEventListener(instance);
        PushMessageManager.setListener(instance);
        // Cached regardless of adsDisabled, which initPlayerData decides later.
        AdManager.cacheAd("video1");
        GameData.initialize();
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            // On devices, a stored ANR time is reported once and removed, so the next launch does
            // not report it again.
            String crashTime = Utility.getSavedString("anrCrashed", "na");
            if (!crashTime.equals("na")) {
                Utility.removeSavedString("anrCrashed");
                com.taltavik.riextensions.utilities.DictionaryKeyValue eventParams = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
                eventParams.put("crash_time", crashTime);
                AnalyticsManager.logEvent("anrCrashConfirmedFromStorage", eventParams, false);
            }
        }
    }

    public static void incrementAchievement(String achievementId, int steps) {
        GPGS.incrementAchievement(achievementId, steps);
    }

    @Override // com.taltavik.riextensions.admanager.AdManagerEvents
    public void onReward() {
        // The listener callback and the reward sound run only when a listener is set; the sound is
        // in its own try so a failure cannot block granting.
        AdEventListener listener = Game.adEventListener;
        if (listener != null) {
            listener.onRewardGranted();
            try {
                SoundManager.playAtVolume(222, 1.0f, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.rewardEarned = true;
        String reward = Game.pendingReward;
        // The reward is granted whenever pendingReward is set, with or without a listener.
        if (reward != null) {
            PlayerProfile.grantReward(reward);
        }
        Game.adEventListener = null;
    }

    @Override // com.taltavik.riextensions.admanager.AdManagerEvents
    public void onAdClicked() {
    }

    @Override // com.taltavik.riextensions.admanager.AdManagerEvents
    public void onVideoSkipped() {
        Debug.print("//** User Skipped Video");
    }

    @Override // com.taltavik.riextensions.admanager.AdManagerEvents
    public void onAdClosed() {
        // Runs after every ad that closes, interstitial or rewarded, so it also builds the view
        // that changeView deferred for an interstitial.
        if (this.rewardEarned) {
            this.rewardEarned = false;
        }
        ChangeViewOnThread.changeView(nextViewId);
    }

    @Override // com.taltavik.riextensions.admanager.AdManagerEvents
    public void onAdShown() {
        Debug.log("onadshown", (short) 1);
    }

    @Override // com.taltavik.riextensions.remoteConfig.RemoteConfigListener
    public void onRemoteConfigFetched() {
        // Each setting group sits in its own try, so a bad key leaves only that group's fields
        // unchanged; within a group, the first failure skips the assignments after it.
        try {
            PostNotificationRuntimePermissionManager.checkAndRequest(RemoteConfigManager.getValue("postNotificationPermissionCondition", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An empty or failing value keeps the player id shown.
            if (RemoteConfigManager.getString("showPlayerID") != "")
                showPlayerId = Boolean.parseBoolean(RemoteConfigManager.getString("showPlayerID"));
            else
                showPlayerId = true;
        } catch (Exception e) {
            e.printStackTrace();
            showPlayerId = true;
        }
        try {
            // If the cap is missing, parsing throws, so minRandomLevel and maxRandomLevel are not
            // updated either.
            interstitialLevelCap = Integer.parseInt(RemoteConfigManager.getString("interstitalLevelCap"));
            minRandomLevel = Integer.parseInt(RemoteConfigManager.getString("minRandomLevel"));
            maxRandomLevel = Integer.parseInt(RemoteConfigManager.getString("maxRandomLevel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rateMeLevel = Integer.parseInt(RemoteConfigManager.getString("rateMeLevel"));
            // The value passes through Utility.clamp with bounds 1 and 3.
            rateMePrompt = (int) com.taltavik.gamemanager.Utility.clamp(1.0f, 3.0f,
                    Integer.parseInt(RemoteConfigManager.getString("rateMePrompt")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Failures here are ignored silently and overwrite, when they parse, the presets
            // initGame set for desktop and ad-free builds.
            DynamicDifficulty.playerHpMultiplier = Float.parseFloat(RemoteConfigManager.getString("playerHpMultiplier"));
            DynamicDifficulty.enemyHpMultiplier = Float.parseFloat(RemoteConfigManager.getString("enemyHpMultiplier"));
            DynamicDifficulty.winStreakN = Integer.parseInt(RemoteConfigManager.getString("winStreakN"));
            DynamicDifficulty.loseStreakN = Integer.parseInt(RemoteConfigManager.getString("loseStreakN"));
            Integer.parseInt(RemoteConfigManager.getString("startDynamicDifficultyLevel"));
        } catch (Exception e) {
        }
        JsonReader jsonReader = new JsonReader();
        try {
            // parseJson returns null for a missing or malformed string, so any of these configs
            // can become null after a fetch.
            abilitySetConfig = parseJson(jsonReader, RemoteConfigManager.getString("abilitySetJSON"));
            abilitiesConfig = parseJson(jsonReader, RemoteConfigManager.getString("abilitiesJSON"));
            dpsConfig = parseJson(jsonReader, RemoteConfigManager.getString("dpsJSON"));
            playerSkinConfig = parseJson(jsonReader, RemoteConfigManager.getString("playerSkinJSON"));
            levelXpConfig = parseJson(jsonReader, RemoteConfigManager.getString("levelXPJSON"));
        } catch (Exception e) {
        }
        try {
            // Without a valid remote value hpConfig keeps its previous value, which is null on the
            // first fetch.
            hpConfig = new JSONObject(RemoteConfigManager.getString("hpJson"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An empty remote string keeps the bundled value loaded in loadGame; the next two
            // blocks follow the same rule.
            if (!RemoteConfigManager.getString("levelClearCoinRewards").equals(""))
                levelClearCoinRewards = new JSONObject(RemoteConfigManager.getString("levelClearCoinRewards"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!RemoteConfigManager.getString("saveMe_watchAd").equals(""))
                saveMeWatchAdConfig = new JSONObject(RemoteConfigManager.getString("saveMe_watchAd"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!RemoteConfigManager.getString("dynamicDifficulty").equals(""))
                dynamicDifficultyConfig = new JSONObject(RemoteConfigManager.getString("dynamicDifficulty"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            showMultipleCloseSaveMe = Boolean.parseBoolean(RemoteConfigManager.getString("showMultipleCloseSaveMe"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when some groups above failed, so it marks that a fetch arrived, not that every
        // value parsed.
        remoteConfigLoaded = true;
    }

    @Override // com.taltavik.riextensions.admanager.AdManagerEvents
    public void onAdDownloadEvent(String adSpot) {
        Debug.print("onAdDownloadEvent(" + adSpot + ")");
        // currentView is null between changeView and createView, so the event is dropped then.
        GameView gameView = GameManager.currentView;
        if (gameView != null) {
            gameView.onAdDownloaded(adSpot);
        }
    }

    @Override // com.taltavik.riextensions.admanager.AdManagerEvents
    public void onAdDownloadFailed(String adSpot) {
        GameView gameView = GameManager.currentView;
        if (gameView != null) {
            gameView.onAdDownloadFailed(adSpot);
        }
        Debug.print("onAdDownloadFailed(" + adSpot + ")");
    }

    /**
     * A push payload, or the extras of the notification that opened the game: the rewards its
     * payload_data names ("item|amount", the output_ids of notificationConfig) are granted.
     */
    @Override // com.taltavik.riextensions.pushmessage.PushMessageListener
    public void onMessageReceived(final com.taltavik.riextensions.utilities.DictionaryKeyValue payload) {
        // The work is posted to the libGDX render thread so rewards are granted on the same thread
        // as the rest of the game.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing payload_data becomes the string "null", which fails to parse and
                    // ends in the log line below; a reward "coins|100" is granted as "coins:100".
                    JSONArray rewards = new JSONObject("" + payload.get("payload_data")).getJSONArray("rewards");
                    for (int i = 0; i < rewards.length(); i++)
                        PlayerProfile.grantReward(rewards.getString(i).replace('|', ':'));
                } catch (JSONException e) {
                    Debug.print("A push payload without rewards: " + payload);
                }
            }
        });
    }
}
