/*
 * Runs the gameplay view: it passes input, per-frame updates and drawing either to the current
 * overlay screen or, when no screen is current, to the running level. Screen changes are deferred:
 * switchScreen only records a pending screen, and update applies it once per frame unless the app
 * is paused; a pending null returns to plain gameplay and resets GameManager. Most state is static
 * (screen slots, player query, time-scale tween), so clearStatics, disposeScreens and deallocate
 * must release it between sessions. End of level runs through handleLevelEndAds or
 * handleLevelCompleteAds, which show an interstitial when allowed and otherwise open the
 * level-complete or retry screen.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.TweenFunctions;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.Boosters;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenRedEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.ChaserDroneUnlimited;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDroneUnlimited;
import com.taltavik.newgameproject.screens.ScreenFadeIn;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * A class that allows user to play games. Gives access to all
 * screens and components that lead to actual game play
 *
 */
public class ViewGameplay extends GameView implements EntityLifecycleListener
{
    /**
     * Unlike switchScreen, this swaps the screen at once instead of waiting for
     * applyPendingScreen. It deactivates the old screen, then builds, loads and activates a
     * loading screen bound to instance, so instance must already be set. The analytics call sits
     * in a try so a logging failure cannot stop the screen from opening.
     */
    public static synchronized void openLoadingScreen(){
        Screen screen = currentScreen;
        if (screen != null)
        {
            screen.deactivate();
        }
        ScreenLoading.isFinished = true;
        currentScreen = new ScreenLoading(400, instance);
        currentScreen.load();
        currentScreen.activate();
        try {
            DictionaryKeyValue<String, String> param = new DictionaryKeyValue<>();
            param.put("ScreenName", currentScreen.name);
            AnalyticsManager.logEvent("game_view_screen", param,false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Acts only during plain gameplay (no current screen); a change that is pending but not yet
     * applied is not checked.
     */
    public static void openFallbackScreen() { if (currentScreen==null) { switchScreen(fallbackScreen); } }
	
	public static void openPauseMenu() { switchScreen(pauseMenuScreen); }

    public static void openGameOverScreen() { switchScreen(gameOverScreen); }


    /**
     * Records the request only; nothing is shown until applyPendingScreen runs. Each later call
     * before that overwrites pendingScreen, so the last request wins. Any exception from the
     * onScreenChanged notification, including one from a null screen, is printed, and the recorded
     * change still stands.
     */
    public static void switchScreen(Screen screen) {
        if(screen == null)
        {
            Selector.enabled = false;
        }
        screenChangePending = true;
        pendingScreen = screen;

        try {
            instance.onScreenChanged(instance.viewId, screen.name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from update each frame that the app is not paused, and once directly by the
     * constructor. The old screen is deactivated before the new one is activated, so the two are
     * never active together.
     */
    public static void applyPendingScreen()
    {
        if (!screenChangePending) { return; }

        if (currentScreen!=null) { currentScreen.deactivate(); }

        if(pendingScreen != null) {
            pendingScreen.activate();
            try {
                DictionaryKeyValue<String, String> param = new DictionaryKeyValue<>();
                param.put("ScreenName", pendingScreen.name);
                AnalyticsManager.logEvent("game_view_screen", param,false);
            } catch (Exception e) {
                Debug.log("Error While Creating Analytics View gamePlay Event");
            }
        } else {
            // A null pending screen means a return to plain gameplay: GameManager is reset and the
            // event is logged under a fixed gameplay screen name.
            ViewGameplay.resetGameManager();
            try {
                DictionaryKeyValue<String, String> param = new DictionaryKeyValue<>();
                param.put("ScreenName", "gameplayScreen");
                AnalyticsManager.logEvent("game_view_screen", param,false);
            } catch (Exception e) {
                Debug.log("Error While Creating Analytics View gamePlay Event");
            }
        }

		
        // currentScreen changes only after activation, so input and rendering keep using the old
        // value while the new screen activates.
        currentScreen = pendingScreen;
        pendingScreen = null;
        screenChangePending = false;
    }

    public static void openNextLevelScreen(){
        // Only the level with id 1005 gets the bonus screen; every other level gets the normal
        // next-level screen.
        if(LevelInfo.selectedLevel.id == 1005)
            switchScreen(bonusLevelScreen);
        else
            switchScreen(nextLevelScreen);
    }

    public static void setActiveScreen(Screen screen) { switchScreen(screen); }

    /** Set once a view change away from this view is posted; the first one asked for wins. */
    public boolean leaving;

    /**
     * Leaving gameplay (home, retry, the next level). ChangeViewOnThread keeps gameplay, as an ad
     * that closes over it returns to its screens, so the change is posted here.
     */
    @Override
    public void switchTo(int viewId) {
        // The first request wins; later calls return here, so a second view change cannot
        // overwrite nextViewId. onViewChange is posted to the libGDX app thread and runs after the
        // current frame's work.
        if (leaving) { return; }
        leaving = true;
        nextViewId = viewId;
        Gdx.app.postRunnable(this::onViewChange);
    }

    /** A screen was asked for over the view; logged for the debug trail. */
    public void onScreenChanged(int viewId, String screenName) {
        Debug.log("View " + viewId + " shows screen " + screenName);
    }

    /**
     * Both pauseGame and refreshPlayer go down the end-of-level ad path, so an ad or the
     * level-complete screen follows.
     */
    public void pauseGame() { handleLevelEndAds(); }

    public void refreshPlayer() { handleLevelEndAds(); }

    /** Clears the popups of the game manager (GameManager.popups), then opens popup when one is given. */
    public static void setPopup(Object popup) {
        // Every existing popup is dropped first, so at most the one given popup stays afterwards;
        // null only clears.
        GameManager.instance.getPopups().clear();
        if (popup != null) {
            GameManager.instance.getPopups().add(popup);
        }
    }

    /** Before a rewarded ad in play: the pause screen opens and the music stops; ScreenPause.resume goes on. */
    public static void pauseForAd() {
        // openFallbackScreen does nothing when a screen is already current, but the music is
        // paused in either case.
        openFallbackScreen();
        MusicManager.pause();
    }

    /** A bomb went off: the level is lost, and the retry screen follows (after an ad). */
    public void onBombExploded() {
        // handleLevelCompleteAds ends in the retry screen, directly or after an interstitial.
        handleLevelCompleteAds();
    }

    public Player getPlayer() {
        return playerQuery.getPlayer();
    }

    /** Opens the dynamic pack shop over gameplay, for the place that asked for it. */
    @Override
    public void openShop(String place) {
        // The place name is set before the switch, so the shop already has it when
        // applyPendingScreen activates it on the next frame.
        dynamicPackScreen.setPlaceName(place);
        switchScreen(dynamicPackScreen);
    }

    @Override
    public void showInsufficientCoins(String place) {
        openShop(place);
    }

	public static void resetGameManager(){
		GameManager.reset();
	}
	
	public void openRetryScreen(){ switchScreen(restartScreen); }

    public static ViewGameplay getInstance() { return instance; }

    /**
     * Each object is disposed or released before its field is nulled, so a second call finds nulls
     * and skips them. instance goes last because disposeScreens is an instance method and also
     * disposes the remaining screen slots.
     */
    public static void clearStatics(){
        if (playerQuery != null) { playerQuery.dispose(); }
        playerQuery=null;
		
		if (playerManager != null) { playerManager.dispose(); }
		playerManager = null;

        if (playerHealthBar != null) { playerHealthBar.dispose(); }
        playerHealthBar=null;

        if (enemyHealthBar != null) { enemyHealthBar.dispose(); }
        enemyHealthBar=null;

        if (trackedEntity != null) { trackedEntity.release(); }
        trackedEntity = null;
		
        if (nextLevelScreen != null) { nextLevelScreen.dispose(); }
        nextLevelScreen = null;

        if (bonusLevelScreen != null) { bonusLevelScreen.dispose(); }
        bonusLevelScreen = null;


        if (pendingScreen != null) { pendingScreen.dispose(); }
        pendingScreen = null;

        if (instance != null) { instance.disposeScreens(); }
        instance = null;
    }

    /**
     * Returns null whenever the current screen is not a loading screen, including during plain
     * gameplay.
     */
    public static ScreenLoading getLoadingScreen(){
        if (currentScreen instanceof ScreenLoading)
            return ((ScreenLoading)currentScreen);
        else
            return null;
    }

    /**
     * Screen slots shared by the whole class; null means the screen has not been built.
     * disposeScreens disposes and nulls most of them, and clearStatics handles the next-level and
     * bonus screens.
     */
    public static Screen currentScreen;
	public static Screen fallbackScreen;
	public static Screen restartScreen;
    public static Screen levelCompleteScreen;
	public static Screen pauseScreen;
	public static Screen resultScreen;
	public static Screen fadeInScreen;
	public static Screen fadeOutScreen;
	public static Screen tutorialScreen;
	public static Screen auxiliaryScreen;
	public static Screen cinematicScreen;
	public static Screen reviveScreen;
	public static Screen shopScreen;
	public static Screen inventoryScreen;
	public static Screen settingsScreen;
	public static Screen upgradeScreen;
	public static Screen storeScreen;
	public static Screen confirmScreen;
	public static Screen lastScreen;
	public static Screen pauseMenuScreen;
	public static Screen gameOverScreen;

    /**
     * Player lookup used by input, drag handling, boosters and restarts; it is created in the
     * constructor and nulled by disposeScreens and clearStatics.
     */
    public static PlayerQuery playerQuery;
    public static PlayerManager playerManager;
	public static HealthBar playerHealthBar;
    public static HealthBar enemyHealthBar;
    public static Entity trackedEntity;
    public static Screen nextLevelScreen;
    public static Screen bonusLevelScreen;
    /**
     * Started by pauseAdTimer; when update sees it fire, it is stopped and the end-of-level ad
     * path runs unless screen 404 is current.
     */
    public static Timer adTimer = new Timer(4.8f);
    /**
     * Paces drawDebugInfo: when it fires and the camera is not shaking, the debug label is
     * cleared.
     */
    public static Timer debugTimer = new Timer(1);
    public static CameraObject cameraTarget;
    public static CheckpointInfo checkpointInfo;
    /**
     * Debug label, value and title drawn by drawDebugInfo; a null label hides all three.
     */
    public static String debugLabel;
    public static float debugValue;
    public static String debugTitle;
    /**
     * Written by switchScreen and read by applyPendingScreen; both are cleared by deallocate so
     * nothing is applied after teardown.
     */
    public static Screen pendingScreen;
    public static boolean screenChangePending;
    /**
     * Tween state for startTimeScaleTween and updateTimeScaleTween: targets and duration in
     * seconds, the start values saved at tween start, elapsed milliseconds in fadeTicks, and
     * whether a tween is running.
     */
    public static float tweenTargetPlayerTimeScale;
    public static float tweenTargetTimeScale;
    public static float tweenDuration;

    public static int fadeTicks;
    public static float savedPlayerTimeScale;
    public static float savedTimeScale;
    public static boolean slowMotionActive;
    /**
     * World time scale; 1 is normal speed. applyTimeScale also derives the particle frame rate
     * from it.
     */
    public static float timeScale = 1f;
    /**
     * When set, pointer events no longer reach gameplay controls and boosters cannot be used.
     */
    public static boolean inputLocked;
    public static ViewGameplay instance = null;
    /**
     * Starts at 1 and is raised by one on each restartLevel.
     */
    public static int levelPlayCount = 1;

    /**
     * Per-level copies of the GameData booster counts. They are spent by useBoosterAt, reloaded by
     * loadBoosterCounts and written back only by saveBoosterCounts.
     */
    public int droneBoosterCount;
    public int laserBoosterCount;
    public int shieldBoosterCount;
    public int magnetBoosterCount;
    public int airStrikeBoosterCount;

    public GUIObject hudButton;
    public TutorialPanel tutorialPanel;
    public Timer hintTimer = new Timer(2);
    /**
     * Re-entry guard for disposeScreens, so a nested call made while screens are being disposed
     * returns early.
     */
    public boolean isDeallocating = false;
    /**
     * Fraction of the overlay bitmap's height drawn over the booster button. While a booster is
     * active it rises 0.0015 per drawOverlays call, so going from 0 to 1 takes about 667 calls.
     */
    public float overlayProgress = 0f;

    /**
     * Pointer id that owns the gameplay touch; -999 from the constructor matches no pointer until
     * the first pointer-down claims it.
     */
    public int touchId;
    public Point touchPoint;
    public boolean touchDown;

    public ScreenRedEffect redEffectFront;
    public ScreenRedEffect redEffectBack;

    public Bitmap overlayBitmap;

    public PlayerStoppingDetector playerStoppingDetector;

    public GUIObject boosterButton;
    public boolean boosterActivated;

    public GUIObject clearLevelButton;
    /** The screen shown before the last pushScreen. */
    public Screen previousScreen;
    /** The most entities the level holds at once. */
    public int maxEntities;
    /** The dynamic pack shop, opened over gameplay by openShop. */
    public DynamicPackScreen dynamicPackScreen;
	
	/**
	 * Order matters here: instance is set before the first screen opens, because openLoadingScreen
	 * and switchScreen both use it. Booster counts are loaded before getBoosterImagePath is asked,
	 * since the image depends on them. viewId 500 is the same view id that restartLevel switches
	 * back to.
	 */
	public ViewGameplay(){
		super("ViewGameplay");
        viewId = 500;
        ListsToDisposeLists.setEnabled(true);
		
        touchId = -999;
		
        playerQuery = new PlayerQuery();
        SpriteVFX.loadPools();
        GUIGameView.instance = null;
		PlatformService.clearPendingEvents();

		Sound.lastPlayTime = 0;


		maxEntities = 500;
        instance = this;
        redEffectFront = new ScreenRedEffect(102);
        redEffectBack = new ScreenRedEffect(101);


        overlayBitmap = new Bitmap("Images/GUI/overlay.png");

        if (PlayerProfile.loadOnStart == true) {
            openLoadingScreen();
        }
        else {
            fadeInScreen = new ScreenFadeIn(415, this);
            switchScreen(fadeInScreen);
            // Applied at once instead of waiting for update, so the fade-in screen is current from
            // the first frame.
            applyPendingScreen();
        }

        playerStoppingDetector = new PlayerStoppingDetector();
        loadBoosterCounts();

        // The booster button exists only when some booster is both selected or granted and has a
        // count above zero, and the game does not hide it.
        if(getBoosterImagePath() != null && !Game.hideBoosterButton){
            boosterButton = GUIObject.createFromBitmap( 111, 50,  GameManager.screenHeight - 100, new Bitmap(getBoosterImagePath()));
        }
        PowerUps.collectedCount = 1;
        ScoreManager.setScore(0);
        GameData.reset();
        inputLocked = false;
        GameGDX.instance.resetInput();
        dynamicPackScreen = new DynamicPackScreen(this);

        // The clear-level button is created only when ads are disabled; a tap on it in
        // onPointerDown goes down the end-of-level ad path.
        if(!Game.adsEnabled) {
            clearLevelButton = GUIObject.createText(44, "Clear Level", (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.99f), 100, 50 );
        }

	}

    /**
     * Time advances a fixed 16 ms per call, whatever the real frame time. For example, with a
     * duration of 0.5 s the limit is 500 ms; the 32nd call reaches 512, which is clamped to 500.
     * The eased values then equal the targets and the tween stops. The equality test below relies
     * on this clamp.
     */
    public final void updateTimeScaleTween()
    {
        if (!slowMotionActive)
        {
            return;
        }
        int ms = (int)(tweenDuration * 1000f);
        int tick = 16;
        fadeTicks += tick;
        if (fadeTicks > ms)
        {
            fadeTicks = ms;
        }
        // Both scales ease with a cubic curve from their values at tween start to their targets,
        // using elapsed over total milliseconds.
        float playerScale = TweenFunctions.Cubic.ease(savedPlayerTimeScale, tweenTargetPlayerTimeScale, (float)fadeTicks, ms);
        float altScale = TweenFunctions.Cubic.ease(savedTimeScale, tweenTargetTimeScale, (float)fadeTicks, ms);
        applyTimeScale(playerScale, altScale);

        if (fadeTicks == ms)
        {
            slowMotionActive = false;
        }

    }

    // Starts a tween of the time scales when a duration is given, otherwise applies them at once
    public static void startTimeScaleTween(float playerScale, float scale, float duration) {
        if (duration > 0f) {
            fadeTicks = 0;
            slowMotionActive = true;
            tweenTargetPlayerTimeScale = playerScale;
            tweenTargetTimeScale = scale;
            tweenDuration = duration;
            savedPlayerTimeScale = Player.timeScale;
            savedTimeScale = timeScale;
            updateMusicVolume(playerScale, scale);
        } else {
            updateMusicVolume(playerScale, scale);
            applyTimeScale(playerScale, scale);
        }
    }

    /**
     * The particle frame rate is scaled inversely with the world scale: a scale of 0.5 gives 60 /
     * 0.5 = 120.
     */
    public static void applyTimeScale(float playerScale, float scale) {
        Player.timeScale = playerScale;
        timeScale = scale;
        ParticleEffect.setFps(60.0f / scale);
    }
	
	public static float getTimeScale(){
		return timeScale;
	}

    public static float getAnimationTimeScale() { return getTimeScale(); }

    public static void retryLevel(boolean shouldCallSetActive) { restartLevel(shouldCallSetActive); }

    public static void triggerCheckpointEvents() { applyCheckpoint(); }
	
	/**
	 * The map path is set on EntityMapInfo before load, and entities are built by
	 * EntityCreatorAlphaGuns2 during load. After init, the camera follows the player found by
	 * playerQuery. Always returns true.
	 */
	public static boolean loadLevelMap(){
		
		PolygonMap map  = PolygonMap.createInstance();
		EntityMapInfo.setMapPath(LevelInfo.getMapPath(LevelInfo.getCurrentLevel()));
		map.load(101, new String[]{LevelInfo.getMapPath(LevelInfo.getCurrentLevel())},
                null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
		
		map.init();
        CameraController.setTarget(playerQuery.getPlayer());

		return true;
		
	}
	
	/**
	 * Sprite scales and the bullet pool are read from CSV files under Configs, then each drone
	 * type loads its own configuration.
	 */
	public static void loadConfigs(){
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");

        Bullet.loadBulletPool("Configs/GameObjects/Bullets/BulletPool.csv");

        HeavyDrone.loadConfig();
        MachineGunDrone.loadConfig();
        ChaserDrone.loadConfig();
        MachineGunDroneUnlimited.loadConfig();
        ChaserDroneUnlimited.loadConfig();
	}

	/**
	 * The arguments are the new player scale and the new world scale. The first test returns when
	 * the world is already slowed and stays slowed. Otherwise any scale other than 1 sets the
	 * music multiplier to 0.3, and two scales of 1 restore it to 1.0. For example, at timeScale 1
	 * a call with (1, 0.5) gives 0.3; later, at 0.5, a call with (1, 1) passes the first test and
	 * gives 1.0.
	 */
	public static void updateMusicVolume(float altScale, float altScale2) {
        if (timeScale != 1f && altScale2 != 1f) {
            return;
        }
        if (altScale != 1f || altScale2 != 1f) {
            if (PlayerProfile.isMusicEnabled()  && MusicManager.currentMusic!= null) {
                float currentVolume = MusicManager.currentMusic.getVolume();
                Game.defaultMultiplier = 0.3f;
                // The current volume is set again after the multiplier changes; this is skipped
                // when music is off or nothing is playing.
                MusicManager.setVolume(currentVolume);
            }
        } else {
            if (PlayerProfile.isMusicEnabled() && MusicManager.currentMusic != null) {
               float currentVolume = MusicManager.currentMusic.getVolume();
                Game.defaultMultiplier = 1.0f;
                MusicManager.setVolume(currentVolume);
            }
        }
    }

    /**
     * Each player's loadout is restored, and the booster counts are reloaded from GameData, so
     * boosters spent but not saved with saveBoosterCounts are available again. The level then
     * restarts either through GameManager state 1 or by re-entering view 500 on the view stack.
     */
    public static void restartLevel(boolean shouldCallSetActive){
        levelPlayCount++;
        Laser.initStatic();
        Respawner.reset();
        Iterator<Player> itr = playerQuery.getPlayerList().iterator();
        while(itr.hasNext()){
            Player p = itr.next();
            PlayerInventory.restoreLoadout(p);
        }
        instance.loadBoosterCounts();
        SoundManager.reset();

        if(shouldCallSetActive) {
            GameManager.setState(1);
        } else
            Game.switchViewWithStack(500);
    }

    /**
     * Without checkpoint info nothing happens. Otherwise the checkpoint's music node is played and
     * each named switch is activated, both looked up by name in the map's entity table.
     */
    public static void applyCheckpoint() {
        if (checkpointInfo != null) {
            String musicNodeName = checkpointInfo.getMusicNodeName();
            if (musicNodeName != null) {
                ((MusicNode) PolygonMap.entityMap.get(musicNodeName)).play();
            }
            String[] switchNames = checkpointInfo.getSwitchNames();
            for (int i = 0; switchNames != null && i < switchNames.length; i++) {
                ((Switch_v2) PolygonMap.entityMap.get(switchNames[i])).activate();
            }
        }
    }

    public static void initializeStatics() {}

	//************************************************************************
	// Ads and Monetization code
    //************************************************************************
	/*******************************************************************
	 * Shows an interstitial ad if one is loaded, otherwise opens the
	 * level complete screen.
	 */
	public void handleLevelEndAds(){

		adTimer.stop();
        if (LevelInfo.getLevelsPlayed() < Game.interstitialLevelCap) {
            openLevelCompleteScreen();
			return;
        } else {
			if (!Game.adsDisabled && AdManager.isAdLoaded("start")) {
                Game.level50Threshold = 53;
				AdManager.showAdForSpot("start");
                AdManager.requestAd("middle");
			} else if (!Game.adsDisabled && AdManager.isAdLoaded("middle")) {
                Game.level50Threshold = 53;
				AdManager.showAdForSpot("middle");
			} else { 
				openLevelCompleteScreen();
			}
		}
	
	}
	
	/**
	 * Same ad choice as handleLevelEndAds, but it falls back to the retry screen and sets
	 * level50Threshold to 52, which does not stop onScreenActivated from opening the fallback
	 * screen.
	 */
	public void handleLevelCompleteAds(){
        if (LevelInfo.getLevelsPlayed() < Game.interstitialLevelCap) {
            openRetryScreen();
            return;
        } else {

			if (!Game.adsDisabled && AdManager.isAdLoaded("start")) {
                Game.level50Threshold = 52;
				AdManager.showAdForSpot("start");
                AdManager.requestAd("middle");
			} else if (!Game.adsDisabled && AdManager.isAdLoaded("middle")) {
                Game.level50Threshold = 52;
				AdManager.showAdForSpot("middle");
			} else {
                openRetryScreen();
            }
		}
	
	}
	
	
	public void openLevelCompleteScreen() {
        // Returns if level complete is already current; a request that is only pending is not
        // caught by this test.
        if (currentScreen==levelCompleteScreen) {
            return;
        }

        // Prefetches the "middle" ad only when it is neither downloading nor loaded, so requests
        // are not duplicated.
        if(!Game.adsDisabled && !AdManager.isAdDownloading("middle") && !AdManager.isAdLoaded("middle")) {
            AdManager.requestAd("middle");
        }
        switchScreen(levelCompleteScreen);
        PowerUps.collectedCount = 1;
	}
	
	/**
	 * Starts the ad timer that update polls; when it fires, the end-of-level ad path runs.
	 */
	public void pauseAdTimer(){
		adTimer.start();
	}
	
	@Override
	public void onKeyDown(int key, int character) {

        // Debug keys work only when ads are disabled; each code below triggers one shortcut: exit
        // the level, commit score and retry, pause, spawn a power-up under the player, game over,
        // add currency, or a player debug action.
        if(!Game.adsEnabled){
            if(key== 159){
                playerQuery.getPlayer().velocity.y = 0;
                playerQuery.getPlayer().animation.spineSkeleton.setAnimation(PlatformService.getAnimationId("exit"), false);
                handleLevelEndAds();
            }
			if(key== 157){
                ScoreManager.commitScore();
                PlayerProfile.save();
                handleLevelCompleteAds();
			}
			
			if(key== 165){
				openPauseMenu();
			}

            if(key== 158){
                PowerUps.spawnAt("", new Point(playerQuery.getPlayer().position.x, playerQuery.getPlayer().position.y-5));
            }

            if(key== 150){
                openGameOverScreen();
            }

            if(key== 166){
                PlayerWallet.addCurrency(100000, 1);
            }

            if(key== 168){
                playerQuery.getPlayer().triggerDebugAction();
            }
    
		}
		
		if (Debug.debugMode) {
			CinematicManager.onKeyDown(key);
		}

        // State 2 is set on GameManager only while the camera controller is enabled.
        if (key == 109) {
            if (CameraController.isEnabled()) {
                GameManager.setState(2);

            }
        }

        // Controller input is cut off while the debug free scroller is active. Key-down, unlike
        // key-up, is not passed to the current screen here.
        if (DebugFreeScroller.isActive == false) {
            ControllerManager.onKeyDown(key, character);
        }


    }
	
	
	@Override
	public void onKeyIgnored(int key, int state){
	}
	
	@Override
	public void onKeyUp(int key, int character) {
		if (currentScreen!=null) { currentScreen.onKeyUp(key); }

        if (DebugFreeScroller.isActive == false) {
            ControllerManager.onKeyUp(key, character);
        }
	}

    @Override
    public void onTouchDrag(int x, int y) {
        if (currentScreen!=null) { currentScreen.onTouchDrag(x, y); }
    }

    /**
     * With no screen current, an app pause opens the fallback screen and pauses the music;
     * otherwise the screen decides.
     */
    @Override
	public void onAppPause() {
		if (currentScreen!=null) { currentScreen.onAppPause(); }
		else { openFallbackScreen(); MusicManager.pause(); }
	}
	
	@Override
	public void resume() {}

	/**
	 * While a screen is current, the map is not drawn here; only the screen's render runs.
	 */
	@Override
	public void renderWorld(PolygonSpriteBatch g, float compositeAlpha) {
        if (playerQuery!=null) {
            if (playerQuery.getPlayer() != null) {
                DebugScreenDisplay.addDebugText("drawOrder", playerQuery.getPlayer().zOrder);
            }
        }

		if (currentScreen!=null) { currentScreen.render(g); }
		else { drawMap(g); }

	}
	
	@Override
	public void drawOverlays(PolygonSpriteBatch g)
	{
		// The blend function is set once before any overlay, so every overlay below is drawn with
		// it.
		g.setBlendFunction(770, 771);

		if (currentScreen!=null) {
			currentScreen.drawOverlays(g);
		} else {
			// A camera target replaces the HUD, health bars and controller overlay with its own
			// overlay; the map overlay, red effects and buttons below are drawn either way.
			if (cameraTarget!=null) {
				cameraTarget.paintOverlay(g);
			} else {

				if (Debug.debugMode) {
					ScoreManager.paintDebug(g);
				}
				
				if (playerHealthBar!=null) { playerHealthBar.paint(g); }
				
				if (enemyHealthBar!=null) {  enemyHealthBar.paint(g); }

				ControllerManager.paint(g);
				HUDManager.render(g);

			}

			PolygonMap.getInstance().drawOverlay(g);

			redEffectFront.paint(g);
			redEffectBack.paint(g);

			if(clearLevelButton != null){
				clearLevelButton.render(g);
			}

			if (boosterButton != null) {
				boosterButton.render(g);
				// The overlay is centred on the booster button, and its height is cut by
				// overlayProgress. With an overlay 100 px high and a progress of 0.3, 30 px are
				// drawn.
				float x = boosterButton.getCenterX() - overlayBitmap.getWidth() / 2.0f;
				float y = boosterButton.getCenterY() - overlayBitmap.getHeight() / 2.0f;

				Bitmap.drawBitmapInternal(g, overlayBitmap, x, y, 0.0f, 0.0f, overlayBitmap.getWidth(),
						overlayBitmap.getHeight() * overlayProgress, 255, 255, 255, 255,
						overlayBitmap.getWidth() / 2, overlayBitmap.getHeight() / 2, 0.0f, 1.0f, 1.0f);

				// Progress rises only here, so its speed follows the draw rate rather than game
				// time.
				if(boosterActivated){
					overlayProgress += 0.0015f;
				}
			}
		}

        CameraController.paintDebug(g);

		drawDebugInfo(g);
    }

    /**
     * With no usable booster, the overlay is set to full (1); otherwise it restarts from empty.
     * The booster flag is cleared so the button works again.
     */
    public void resetOverlayState() {
        getInstance().boosterActivated = false;
        // Reset overlay progress to appropriate value based on booster image availability
        if(getBoosterImagePath() != null) {
            overlayProgress = 0;
        } else {
            overlayProgress = 1;
        }

    }

	public void drawMap(PolygonSpriteBatch g) {

        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().draw(g);
            // Custom bullets are painted after the map, using the map's camera position.
            CustomBulletManager.getInstance().paint(g, PolygonMap.getInstance().cameraPosition);
        }

	}
	/**
	 * Order matters: the beam limit is cleared before any update and released after collisions.
	 * Players update before controls and the map, the map's post-update runs after the stopping
	 * detector, and the camera updates after bullets and before collisions. A missing camera is
	 * reported to the platform's exception log, wrapped so reporting itself cannot break the
	 * frame.
	 */
	public void updateGameplay(){
		LaserBeam.clearBeamLimit();
		if(playerManager!=null){
            playerManager.update();
        }
		ControllerManager.update();
        
        if(PolygonMap.getInstance() != null)
        	PolygonMap.getInstance().update();

        playerStoppingDetector.update();

		PolygonMap.getInstance().postUpdate();
        CustomBulletManager.getInstance().update();
      	CameraController.update();
        
        try {
            if (CameraController.camera == null) {
                String debugInfo = (CameraController.polygonMap != null) ? "polygon_NOT_null" : "polygon_null";
                if (!CameraController.isInitialized()) {
                    debugInfo += "_notInit";
                }
                PlatformService.logException("CamNull_gamplay " + debugInfo, new NullPointerException());
            }
        } catch (Throwable ignored) {}
        CollisionManager.update();
        DynamicDifficulty.printDebug();
		
		LaserBeam.releaseStatics();
        ScoreManager.update();
        HUDManager.update();
	}

    @Override
    public void onControllerDisconnected() {
		// Only during plain gameplay: the player sees a toast, the fallback screen opens and the
		// music pauses.
		if (currentScreen==null) { PlatformService.showToast("Controller","Controller Disconnected"); openFallbackScreen(); MusicManager.pause(); }
	}

    @Override
    public void onScreenActivated() {

		// A threshold of 53 is set by handleLevelEndAds when it shows an ad, and it keeps the
		// fallback screen from opening here.
		if(Game.level50Threshold == 53)
			return;

		if(currentScreen == null){
			openFallbackScreen();
		}
	}

    /**
     * Keeps the last pointer position for updateDragOffset, creating the point the first time.
     */
    public final void storeTouchPoint(int x, int y){
        if(touchPoint == null){
            touchPoint = new Point();
        }
        touchPoint.x = x;
        touchPoint.y = y;
    }

    /**
     * The movement since the last stored point is doubled and added to the player's drag offset.
     * For example, going from (100, 200) to (110, 195) adds (20, -10). The caller must store the
     * new point afterwards, or the same movement is counted again on the next drag.
     */
    public final void updateDragOffset(int x, int y){
        if(touchPoint == null){
            touchPoint = new Point();
        }

        float offsetX = x - touchPoint.x;
        float offsetY = y - touchPoint.y;
        float multiplier = 2.0f;

        playerQuery.getPlayer().dragOffset.x += offsetX * multiplier;
        playerQuery.getPlayer().dragOffset.y += offsetY * multiplier;
    }

	@Override
	public void onEntityCreated(Entity entity)
    {
        Debug.log("Entity Create Event " + entity.getEntityId());
	}

	@Override
	public void onEntityDestroyed(Entity entity)
    {
        Debug.log("Entity Destroy Event " + entity.getEntityId());
	}

    @Override
    public int getNavigationCode(){
        // Both codes are returned only while no popup is open: screens 404 and 405 give 5, screen
        // 401 gives 4, and anything else gives -1.
        if(GameManager.instance.getPopups().size() <= 0){
            if((currentScreen != null && (currentScreen.id == 404 || currentScreen.id == 405))){
                return 5;
            }
        }
        if(GameManager.instance.getPopups().size() <= 0){
            if((currentScreen != null && (currentScreen.id == 401))){
                return 4;
            }
        }
        return -1;
    }

	@Override
	public int getScreenType()
    {
		// Plain gameplay and any screen id not listed give -1.
		if (currentScreen==null) { return -1; }
		
		switch (currentScreen.id)
        {
			case 400:
                return 3;
			
			case 401:
                return 4;
			
			case 404:
                return 5;
			
			case 405:
                return 6;
			
			default:
                return -1;

		}
		
	}

    @Override
    public void onUpdateMap(ModelBatch mapRef){
		// The map is updated here only during plain gameplay.
		if (currentScreen==null) {
            PolygonMap.getInstance().updateMap(mapRef);
        }
	}

    @Override
    public void pushScreen(Screen s){
        // Records the screen current at the time of the request, not any change still pending.
        previousScreen = currentScreen;
        switchScreen(s);
    }

	@Override
	public void onPointerDragged(int pointerId, int x, int y) {
		// The screen gets the drag first. Gameplay handles it only with no screen or with screen
		// 421, and only for the pointer that began the touch while input is not locked.
		if (currentScreen!=null) { currentScreen.onPointerDragged(pointerId, x, y); }
		
		if (currentScreen==null || currentScreen.id==421) {
			if(touchId != pointerId || inputLocked){
				return;
			}
            ControllerManager.onPointerDragged(pointerId, x, y);
            // The offset uses the previous point, so the new point is stored only after it.
            updateDragOffset(x, y);
            storeTouchPoint(x, y);
        }
	}
	
	@Override
	public void onPointerDown(int pointerId, int x, int y) {
		if (Debug.debugMode && currentScreen==null) {
            CinematicManager.onPointerDown(pointerId, x, y);
        }

		// A new touch is claimed only when no other gameplay touch is held; its pointer id becomes
		// touchId and the booster button is tested with the raw coordinates.
		if ((currentScreen==null || currentScreen.id == 421) && !touchDown && !inputLocked)
        {
            touchId = pointerId;
            touchDown = true;
            ControllerManager.onPointerDown(pointerId, x, y);
            storeTouchPoint(x, y);
            useBoosterAt(x, y);
        }

		// When a screen is current, it receives the event and the tutorial and clear-level checks
		// below are skipped.
		if (currentScreen!=null)
        {
			currentScreen.onPointerDown(pointerId, x, y);
			return;
		}

		if (tutorialPanel!=null) {
			// The tutorial's close button is tested in game coordinates, so the screen position is
			// converted first.
			float mx = Utility.screenToGameX(x), my = Utility.screenToGameY(y);

			if (tutorialPanel.closeButton!=null && tutorialPanel.closeButton.contains(mx, my)) {
                tutorialPanel.close();
            }

		}

        if(clearLevelButton != null && clearLevelButton.containsPoint(x,y)){
            handleLevelEndAds();
        }
	}

	/**
	 * Every booster type that is selected or granted and has a count left fires on the same tap,
	 * since the checks are independent. Magnet, shield and laser are also attached to the player;
	 * air strike and drone are only added to the map. The drone adds two entities for one count.
	 * Each firing sets boosterActivated, which blocks further taps until resetOverlayState clears
	 * it.
	 */
	public final void useBoosterAt(int x, int y) {
        // Only when the booster button is hit, a booster is available and none is active yet
        if(boosterButton == null || !boosterButton.containsPoint(x, y) || getBoosterImagePath() == null || boosterActivated || inputLocked)
            return;

        if((GameData.airStrikeSelected || GameData.airStrikeGranted) && airStrikeBoosterCount > 0){ // Activate air strike booster
            BoosterParent booster = Boosters.createBooster("AirStrike");
            PolygonMap.getInstance().addEntity(booster);
            airStrikeBoosterCount--;
            playBoosterSound();
        }

        if((GameData.magnetSelected || GameData.magnetGranted) && magnetBoosterCount > 0){ // Activate magnet booster
            BoosterParent booster = Boosters.createBooster("Magnet");
            PolygonMap.getInstance().addEntity(booster);
            playerQuery.getPlayer().addBooster(booster);
            magnetBoosterCount--;
            playBoosterSound();
        }

        if((GameData.shieldSelected || GameData.shieldGranted) && shieldBoosterCount > 0) { // Activate shield booster
            BoosterParent booster = Boosters.createBooster("Shield");
            PolygonMap.getInstance().addEntity(booster);
            playerQuery.getPlayer().addBooster(booster);
            shieldBoosterCount--;
            playBoosterSound();
        }

        if((GameData.laserSelected || GameData.laserGranted) && laserBoosterCount > 0){ // Activate laser booster
            BoosterParent booster = Boosters.createBooster("Laser");
            PolygonMap.getInstance().addEntity(booster);
            playerQuery.getPlayer().addBooster(booster);
            laserBoosterCount--;
            playBoosterSound();
        }

        if((GameData.droneSelected || GameData.droneGranted) && droneBoosterCount > 0){ // Activate drone booster
            BoosterParent booster1 = Boosters.createBooster("Drone1");
            PolygonMap.getInstance().addEntity(booster1);
            BoosterParent booster2 = Boosters.createBooster("Drone2");
            PolygonMap.getInstance().addEntity(booster2);
            droneBoosterCount--;
            playBoosterSound();
        }
    }

    /**
     * Besides playing sound 222, this sets the flag that starts the overlay fill and blocks more
     * booster taps.
     */
    public final void playBoosterSound() {
        SoundManager.play(222, 1.0f, false);
        boosterActivated = true;
    }

    @Override
	public void onPointerUp(int pointerId, int x, int y) {

		// Only the pointer that claimed the touch releases it, and only while no screen other than
		// 421 is current and input is not locked.
		if ((currentScreen==null || currentScreen.id==421) && touchId == pointerId && !inputLocked) {
            touchDown = false;

            if (DebugFreeScroller.isActive == false) {
                ControllerManager.onPointerUp(pointerId, x, y);
            }
            HUDManager.onPauseReleased(pointerId, x, y);

            // A release over the HUD pause control logs the pause, plays the select sound, opens
            // the fallback screen and pauses the music.
            if(HUDManager.isPauseTouched(x, y)){
                logLevelPause();
                Game.playSelectSound();
                openFallbackScreen();
                MusicManager.pause();
            }

		}
		// The screen receives the release after the gameplay handling, including a screen just
		// requested by the pause above.
		if (currentScreen!=null)
			currentScreen.onPointerUp(pointerId, x, y);
	}

    /**
     * Sends the level number and the three selected upgrades to analytics and shows them as a
     * timed debug message; any exception is printed and ignored.
     */
    public final void logLevelPause(){
        try {
            DictionaryKeyValue<String,String> data = new DictionaryKeyValue<>();
            data.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
            data.put("selectedUpgrade1", LevelInfo.getSelectedUpgrade(1));
            data.put("selectedUpgrade2", LevelInfo.getSelectedUpgrade(2));
            data.put("selectedUpgrade3", LevelInfo.getSelectedUpgrade(3));
            AnalyticsManager.logEvent("levelPause", data, false);
            DebugScreenDisplay.showTimedMessage("levelPause|" + LevelInfo.getCurrentLevel().getLevelNumber() + "|" + LevelInfo.getSelectedUpgrade(1) + "|" + LevelInfo.getSelectedUpgrade(2) + "|" + LevelInfo.getSelectedUpgrade(3), 8000);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

	@Override
	public void update() {

        // The time-scale tween advances before anything else, so this frame's updates already use
        // the new scales.
        updateTimeScaleTween();

        if(!GameGDX.instance.isPaused){
            // Pending screens wait while the app is paused.
            applyPendingScreen();
        }

		if (currentScreen!=null) {
			currentScreen.update();
		}else {
			updateGameplay();
		}
        redEffectFront.update();

        // The cinematic screen is updated every frame, whether or not it is the current screen.
        if(cinematicScreen != null) {
            cinematicScreen.update();
        }

        redEffectBack.update();

		// When the ad timer fires, it is stopped so it fires once, and the end-of-level ad path
		// runs unless screen 404 is current.
		if (adTimer.update()) {
			adTimer.stop();

            if (currentScreen == null || currentScreen.id != 404){
				handleLevelEndAds();
            }
		}

        // Confetti is updated only while a screen other than the loading screen is current.
        if(!(currentScreen instanceof ScreenLoading || currentScreen == null) ){
            if(!ConfettiGenerator.isDestroyed())
                ConfettiGenerator.getInstance().update();
        }
	}


	@Override
	public void deallocate() {
		
		if (adTimer != null) {
			adTimer.stop();
		}
		
		// These three share one try, so a failure is printed and the rest of teardown still runs.
		try {
			ControllerManager.deallocate();
			CameraController.deallocate();
            Boosters.activateCurrent();
		} catch (Exception e) {
			e.printStackTrace();
		}
        Game.gameplayStarted = false;
        // The pending change is dropped so nothing is activated after teardown.
        pendingScreen = null;
        screenChangePending = false;

        ListsToDisposeLists.dispose();
        Bitmap.disposeAllAtlases();
        Bitmap.clearAtlases();
        disposeScreens();

        DeallocateStatic.deallocateAll();
        SoundManager.disposeAll();
        ParticleEffectManager.instance = null;
        MusicManager.deallocate();


        PlayerInventory.clear();
        ExplosiveObject.clearStatics();
        FormationAttack.clearStatics();
        StackOfViewsEntered.clear();
        Respawner.reset();
        CollisionManager.deallocate();
        PlayerProfile.reset();
        GunAndMeleeItems.reset();
        StaticInitializer.reset();
        InformationCenter.reset();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CustomBullet.resetStatics();
        // The bullet manager is disposed before its static is nulled, and the bullet pool is
        // released last.
        CustomBulletManager manager = CustomBulletManager.instance;
        if(manager != null){
            manager.dispose();
        }
        CustomBulletManager.instance = null;
        CustomBullet.releasePool();
	}

    @Override
    public void disposeScreens() {

        // The player query and player supplies are freed before the re-entry guard, so this part
        // runs on every call, nested ones included.
        if(playerQuery!=null) { playerQuery.deallocate(); }
        playerQuery = null;
        PlayerSupplies.deallocate();
        if (isDeallocating) return;
        isDeallocating = true;

		// Each screen slot is disposed and then nulled, so a later call or clearStatics skips it.
		if (currentScreen!=null) { currentScreen.dispose(); }
		currentScreen = null;
		
		if (fallbackScreen!=null) { fallbackScreen.dispose(); }
		fallbackScreen=null;
		
		if (restartScreen!=null) { restartScreen.dispose(); }
		restartScreen=null;
		
        if (levelCompleteScreen!=null) { levelCompleteScreen.dispose(); }
        levelCompleteScreen = null;

		if (pauseScreen!=null) { pauseScreen.dispose(); }
		pauseScreen=null;
		
		if (resultScreen!=null) { resultScreen.dispose(); }
		resultScreen=null;
		
		if (fadeInScreen!=null) { fadeInScreen.dispose(); }
		fadeInScreen=null;
		
		if (fadeOutScreen!=null) { fadeOutScreen.dispose(); }
		fadeOutScreen=null;
		
		if (auxiliaryScreen!=null) { auxiliaryScreen.dispose(); }
		auxiliaryScreen=null;
		
		if (tutorialScreen!=null) { tutorialScreen.dispose(); }
		tutorialScreen=null;
		
		if (cinematicScreen!=null) { cinematicScreen.dispose(); }
		cinematicScreen=null;
		
		if (reviveScreen!=null) { reviveScreen.dispose(); }
		reviveScreen=null;
		
		if (shopScreen!=null) { shopScreen.dispose(); }
		shopScreen=null;
		
		if (inventoryScreen!=null) { inventoryScreen.dispose(); }
		inventoryScreen=null;
		
		if (settingsScreen!=null) { settingsScreen.dispose(); }
		settingsScreen=null;
		
		if (upgradeScreen!=null) { upgradeScreen.dispose(); }
		upgradeScreen=null;
		
		if (storeScreen!=null) { storeScreen.dispose(); }
		storeScreen=null;
		
		if (confirmScreen!=null) { confirmScreen.dispose(); }
		confirmScreen=null;

		if (lastScreen!=null) { lastScreen.dispose(); }
		lastScreen = null;

        if(hudButton != null) hudButton.dispose2();
        hudButton = null;
        tutorialPanel = null;
        if(hintTimer != null) hintTimer.dispose();

        if(dynamicPackScreen != null) dynamicPackScreen.deallocate();
        dynamicPackScreen = null;
        hintTimer = null;

        isDeallocating = false;
    }

    @Override
    public void onDialogResult(int questionId, int answerId, String[] entryText) {
        // For dialogs 2007 and 2008, answer 1 cancels; otherwise the first entry text is posted
        // with 100 and mode 1 or 0. Dialogs 2012 and 2013 always post with mode 2, so entryText
        // must hold at least one element.
        if(questionId == 2007){
            if(answerId == 1){
                return;
            }
            ShopManagerV2.postScore(entryText[0], 100, 1);
        }
        else if(questionId == 2008){
            if(answerId == 1){
                return;
            }
            ShopManagerV2.postScore(entryText[0], 100, 0);
        }
        else if(questionId == 2012){
            ShopManagerV2.postScore(entryText[0], 100, 2);
        }
        else if(questionId == 2013){
            ShopManagerV2.postScore(entryText[0], 100, 2);
        }else if (currentScreen==null && questionId==2006) {
            PlatformService.showDialogBox(Constants.QUIT_DIALOG_ID,"Quit?","All your unsaved progress will be lost. Do you wish to quit?",new String[]{"Yes", "No"});
        } else if (questionId==Constants.QUIT_DIALOG_ID && answerId==0) {
            Game.switchViewWithStack(517);
            StackOfViewsEntered.clear();
        }

        // The current screen sees every dialog result, including those handled above.
        if (currentScreen!=null) { currentScreen.onDialogResult(questionId, answerId, entryText); }
    }

	//************************************************************************
	
	@Override
	public void focusEntityByName(int selectedOption, String type){

        // Entities are looked up by the given name in the map's entity table. A missing one raises
        // a visible error only when ads are disabled; a found one becomes the camera target. The
        // current screen is told about the name in both cases.
        com.taltavik.platform.DictionaryKeyValue<String,Entity> entities = PolygonMap.entityMap;
		if (entities==null) { return; }
	
		Entity e = entities.get(type);

		if(e==null){
			if (!Game.adsEnabled)
                GameError.showError("Entity Not Found: " + type );
        }else  CameraController.setTarget(e);


		if (currentScreen!=null) { currentScreen.focusEntity(type); }
		
	}

    public final void drawDebugInfo(PolygonSpriteBatch g){
        // The label stays on screen until debugTimer fires while the camera is not shaking;
        // clearing it hides the title too.
        if (debugLabel!=null && Debug.debugMode) {
            Bitmap.drawText(g, ""+debugTitle, GameManager.screenWidth*0.1f, GameManager.screenHeight*0.05f);
            Bitmap.drawText(g, debugLabel+": "+debugValue, GameManager.screenWidth*0.1f, GameManager.screenHeight*0.1f);

            if (debugTimer.updateWithSpeed(1) && !CamShakeSpine.isShaking) {
                debugLabel = null;
            }

        }
    }

    /**
     * Overwrites any unsaved spending in this view with the GameData counts.
     */
    public final void loadBoosterCounts(){
        airStrikeBoosterCount = GameData.airStrikeCount;
        magnetBoosterCount = GameData.magnetCount;
        laserBoosterCount = GameData.laserCount;
        droneBoosterCount = GameData.droneCount;
        shieldBoosterCount = GameData.shieldCount;
    }

    public void saveBoosterCounts(){
        GameData.airStrikeCount = airStrikeBoosterCount;
        GameData.magnetCount = magnetBoosterCount;
        GameData.laserCount = laserBoosterCount;
        GameData.droneCount = droneBoosterCount;
        GameData.shieldCount = shieldBoosterCount;
    }

    /**
     * The first available booster in the order air strike, magnet, shield, laser, drone picks the
     * image. A null result means no booster can be used, which keeps useBoosterAt from acting and
     * makes resetOverlayState fill the overlay.
     */
    public final String getBoosterImagePath(){
        if((GameData.airStrikeSelected || GameData.airStrikeGranted) && airStrikeBoosterCount > 0) return "Images/GUI/SkinSelect/booster1.png";
        if((GameData.magnetSelected || GameData.magnetGranted) && magnetBoosterCount > 0) return "Images/GUI/SkinSelect/booster2.png";
        if((GameData.shieldSelected || GameData.shieldGranted) && shieldBoosterCount > 0) return "Images/GUI/SkinSelect/booster3.png";
        if((GameData.laserSelected || GameData.laserGranted) && laserBoosterCount > 0) return "Images/GUI/SkinSelect/booster4.png";
        if((GameData.droneSelected || GameData.droneGranted) && droneBoosterCount > 0) return "Images/GUI/SkinSelect/booster5.png";
        return null;
    }
}
