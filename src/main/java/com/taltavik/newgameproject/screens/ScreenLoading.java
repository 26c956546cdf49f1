/*
 * Shows a Spine-animated loading screen while the game's systems and level are brought up over
 * several frames, then hands control to gameplay. load() builds the skeleton and picks the normal
 * or challenge animation from the static challenge fields, so setChallenge must run before load.
 * update() starts the loading thread on its first call and runs every initialization step on its
 * second, raising the static progress to 110. Any later frame that sees 110 switches screens.
 * render() draws the skeleton, the percentage capped at 100, the player attachments and, in
 * challenge mode, the opponent and "You" labels.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.RemoteConfigReader;
import com.taltavik.newgameproject.sf2.ScreenAbilitySelection;
import com.taltavik.newgameproject.sf2.ScreenPowerUpSelection;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

public class ScreenLoading extends Screen {
	public static boolean loadingFlag;
	/** Set when a loading screen is opened (ViewGameplay.openLoadingScreen). */
	public static boolean isFinished;
	/**
	 * Static and set through setProgress, it runs 0, 25, 35, 40, 50, 90, 100, 105, 110 during
	 * initialization. render shows it capped at 100, and update switches screens once it reaches
	 * 110.
	 */
	public static float progress;
	public static boolean challengeMode;
	/**
	 * An empty string means no challenge labels are drawn in render; setChallenge sets it and
	 * reset or clearChallenge empty it again.
	 */
	public static String opponentName = "";
	public static int challengeId = -1;

	/**
	 * Animation ids are resolved once when the class loads and are shared by every instance.
	 */
	public static final int idleAnimId = PlatformService.getAnimationId("idle");
	public static final int idleChallengeAnimId = PlatformService.getAnimationId("idle_challenge");
	public SpineSkeleton skeleton;
	/**
	 * These two instance flags gate the phases of update, so a newly constructed screen starts the
	 * sequence over from the thread start.
	 */
	public boolean threadStarted, initialized;

	public Bone bgBone;
	public Bone numberBone;
	public Bone opponentBone;
	public Bone youBone;
	public Slot playerBone;
	public Slot player2Bone;
	public String playerVariant;
	/**
	 * Guards disposeResources against being re-entered while it is already disposing.
	 */
	public boolean disposing=false;
	public ButtonSelector buttonSelector;

	public ScreenLoading(int id, GameView view) {
		super(id, view, "screenLoading");
	}

	@Override
	public void load() {
		Bitmap.setPacking(Bitmap.Packing.NONE);
		try {
			progress = 0;

			skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\LoadingScreen",0.95f));
			bgBone=skeleton.skeleton.findBone("bg");
			numberBone=skeleton.skeleton.findBone("number");

			// challengeMode is read here, so a challenge must be set before load runs for the
			// challenge animation and slots to be used.
			if(challengeMode){
				skeleton.setAnimation(idleChallengeAnimId, true);
				playerBone=skeleton.skeleton.findSlot("player");
				player2Bone=skeleton.skeleton.findSlot("player2");

				opponentBone=skeleton.skeleton.findBone("opponent");
				youBone=skeleton.skeleton.findBone("you");
				// The random number becomes the suffix of the "player/p" attachment that render
				// puts in the second player slot.
				playerVariant = PlatformService.randomIntRange(1, 8)+"";
			}
			else
			{
				playerBone=skeleton.skeleton.findSlot("player");
				skeleton.setAnimation(idleAnimId, true);
			}

			// Centres the skeleton on the screen; an exception anywhere above is only printed,
			// which can leave skeleton or the bones null.
			skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initStatic() {
	}

	/**
	 * Has the same effect as clearChallenge: it clears all three challenge fields.
	 */
	public static void reset() {
		challengeMode = false;
		opponentName = "";
		challengeId = -1;
	}

	public static void clearChallenge() {
		opponentName = "";
		challengeMode = false;
		challengeId = -1;
	}

	public static void setChallenge(String opponentName, int challengeId) {
		ScreenLoading.opponentName = opponentName;
		challengeMode = true;
		ScreenLoading.challengeId = challengeId;
	}

	public static int getChallengeId() {
		return challengeId;
	}

	public static boolean isChallengeMode() {
		return challengeMode;
	}

	/**
	 * Recreates the trail, bolt and VFX pools and reloads the side confetti frames; update calls
	 * it right after the general bitmaps are loaded.
	 */
	public static void clearVfxPools() {
		BulletTrailPool.createPool();
		lightningBoltPool.createPool();
		VFX.loadPools();
		SpriteVFX.loadPools();
		AdditiveVFX.loadPools();
		SpriteVFX.loadFrames(Utility.loadFrameArray("Images/Sprites/sideConfetti/1"));
	}

	@Override
	public void disposeResources() {
		if(disposing)
			return;
		disposing=true;
		if (skeleton != null) {
			skeleton.dispose();
		}
		if(buttonSelector!=null)
			buttonSelector.dispose();
		buttonSelector = null;
		// Cleared again at the end so a later disposeResources call is not skipped.
		disposing=false;
	}

	@Override
	public void onCommand(int commandId, int type, String[] messages) {
	}

	@Override
	public void onMessage(String msg) {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	// First call starts the loading thread, the next one loads everything,
	// afterwards the screen waits until loading has reached 110 and switches to gameplay.
	@Override
	public void update() {
		try {
			// The first call only starts the loading thread and returns, so initialization begins
			// on the following frame.
			if (!threadStarted) {
				Debug.print("loading screen startLoadingThread");
				PlatformService.startLoadingThread();
				threadStarted = true;
				return;
			} else if (!initialized) {
				LowEndDeviceConfigManager.applyConfig();
				RemoteConfigReader.readConfig();
				TabbedViewBase.init();
				ConfettiGenerator.getInstance().setStopped(false);
				Bitmap.setPacking(Bitmap.Packing.NONE);
				PlayerDataManager.loadPlayerData();
				CustomBulletManager custom = CustomBulletManager.instance;
				if (custom != null) {
					custom.load();
				}
				GameManager.instance.setValue(0);
				PlatformService.initServices();
				setProgress(0);
				Debug.print("Init Controller");
				ControllerManager.initialize(true);
				Debug.print("Loading loadConfigFiles");
				PlayerSupplies.loadSupplies();
				//load Data for View Gameplay
				ViewGameplay.startTimeScaleTween(1, 1, 0);
				ViewGameplay.loadConfigs(); //View Gameplay Config
				BulletSpawnerPowerUpVariants.loadVariants();

				setProgress(25);
				Debug.print("Loading loadGeneralBitmaps");
				BitmapCacher.loadGeneralBitmaps();
				clearVfxPools();
				Debug.print("Loading loadViewGamePlayScreens");
				createViewScreens();


				setProgress(35);
				SoundManager.initialize();
				SoundManager.loadSounds();
				SoundManager.loadMusic();

				setProgress(40);

				Debug.print("Loading initializePolygonMap");
				HUDManager.load();
				setProgress(50);
				ScoreManager.loadConfig();
				ViewGameplay.loadLevelMap();
				setProgress(90);

				// Applies the loaded supplies and inventory to each player in the gameplay player
				// list.
				Iterator<Player> it = ViewGameplay.playerQuery.getPlayerList().iterator();
				while (it.hasNext()) {
					Player player = it.next();
					PlayerSupplies.applyToPlayer(player);
					PlayerInventory.applyToPlayer(player);
				}
				ViewGameplay.triggerCheckpointEvents();
				setProgress(100);
				// The camera is told whether a checkpoint is present, after the checkpoint events
				// have fired.
				CameraController.init(ViewGameplay.checkpointInfo != null);

				ControllerManager.setPlayer(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().inputController);
				ViewGameplay.playerManager = new PlayerManager();

				ScoreManager.reset();
				Respawner.reset();
				InputToGameMapper.setRemapping(false);
				// initialized is set before the last steps, so this block is not entered again
				// once it gets here.
				setProgress(105);
				initialized = true;
				if (GameGDX.controllerSupported)
					ControllerManager.enableController();
				AbilityManager.loadAbilities();
				HUDManager.playActiveAbilityIdle();
				DynamicDifficulty.loadConfig();
				PlatformService.stopLoadingThread();
				// Reaching 110 is what lets a later update call switch to gameplay.
				setProgress(110);
				return;
			}
		} catch (Exception ex) {
			// On an exception the flags stay as they were. While initialized is still false, the
			// next frame runs the whole initialization block again.
			System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
			ex.printStackTrace();
			if (GameGDX.instance.loadingThread != null) {
				// The loading thread is stopped only when this code runs on that thread, or when
				// no loading thread is recorded.
				if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
					PlatformService.stopLoadingThread();
				}
			} else {
				PlatformService.stopLoadingThread();
			}
			return;
		}
		// This is reached only after both phases are done and the value has reached 110.
		// sendLevelStartEvent runs before the switch.
		if (progress >= 110) {
			Bitmap.setPacking(Bitmap.Packing.NONE);

			sendLevelStartEvent();

			ViewGameplay.switchScreen(null);
		}
	}

	public final void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, Bone bone, GameFont font, float maxWidth, int r, int g, int b){
		// maxWidth acts as a scale on the offsets. For example, a text 40 wide at scale 0.5 starts
		// 10 left of the bone.
		font.drawString(text, spriteBatch, bone.getWorldX() - font.stringWidth(text) / 2.0f * maxWidth, bone.getWorldY() - font.lineHeight() / 2.0f * maxWidth, r, g, b, 255, maxWidth);
	}

	@Override
	public void render(PolygonSpriteBatch spriteBatch) {
		if (skeleton != null) {
			// It squeezes the background vertically by the side offsets; with screenOffsetX 40 the
			// scale is (1280 - 80) / 1280 = 0.9375.
			bgBone.setScaleY((1280-(GameManager.screenOffsetX*2))/1280f); //1280 is original width
			skeleton.updateFrame();
			SpineSkeleton.draw(spriteBatch,skeleton.skeleton);
		}

		// Capping at 100 makes progress values of 105 and 110 both display as "100%".
		drawCenteredText(spriteBatch, ((int)Math.min(progress, 100))+"%", numberBone, Game.glowFont, numberBone.getScaleX(), 255, 242, 133);

		// player2Bone is looked up only in the challenge branch of load, so this two-player case
		// applies only to challenge mode.
		if(playerBone!=null && player2Bone!=null){
			showAttachment(player2Bone,"player/p"+playerVariant);
			showAttachment(playerBone,"player/"+(PlayerProfile.getSelectedCharacter()).toLowerCase());
		}else if (playerBone!=null){
			showAttachment(playerBone,"player/"+(PlayerProfile.getSelectedCharacter()).toLowerCase());
		}

		// opponentBone and youBone are found only in challenge mode, and setChallenge is the only
		// shown setter that gives opponentName a value.
		if(!opponentName.equals("")) {
			String name = "" + opponentName;
			drawCenteredText(spriteBatch, name, opponentBone, Game.thinFont, opponentBone.getScaleX(), 255, 255, 255);
			drawCenteredText(spriteBatch, "You", youBone, Game.thinFont, youBone.getScaleX(), 255, 255, 255);
		}
	}

	/**
	 * Sets the attachment only when the slot shows another: Spine 3.5's skins share one lookup key,
	 * and the loading thread makes the level's skeletons while this screen draws.
	 */
	public final void showAttachment(Slot slot, String name) {
		// Comparing the current attachment's name first avoids calling setAttachment again on
		// every frame.
		if (slot.getAttachment() == null || !slot.getAttachment().getName().equals(name)) {
			skeleton.skeleton.setAttachment(slot.getData().getName(), name);
		}
	}

	/**
	 * Logs a "Level_Start" event with the wallet balance, level numbers, upgrades, challenge flag
	 * and play count. Any exception is swallowed with a debug print, so the screen switch still
	 * happens.
	 */
	public final void sendLevelStartEvent() {
		try{
			DictionaryKeyValue details = new DictionaryKeyValue();
			details.put("lives", "NA");
			details.put("currency", "" + PlayerWallet.getBalance(1));
			details.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
			// The unlocked level is sent plus one; for example, a value of 4 is logged as 5.
			details.put("unlockedLevel", LevelInfo.getUnlockedLevel() + 1);
			details.put("selectedUpgrade1", LevelInfo.getSelectedUpgrade(1));
			details.put("selectedUpgrade2", LevelInfo.getSelectedUpgrade(2));
			details.put("selectedUpgrade3", LevelInfo.getSelectedUpgrade(3));
			details.put("isChallengeMode", isChallengeMode());
			details.put("attempt", ViewGameplay.levelPlayCount);
			AnalyticsManager.logEvent("Level_Start", details, false);
		}catch(Exception e){
			Debug.print("Error While Creating Analytics View gamePlay Event");
		}

	}

	/**
	 * The int is stored in the static float progress that render and update read.
	 */
	public void setProgress(int percentage) {
		progress = percentage;
	}

	@Override
	public void release() {
		// Release does the same work as disposeResources, including its re-entry guard.
		disposeResources();
	}

	@Override
	public void deallocate() {
	}

	@Override
	public void pointerDragged(int x, int y, int pointer) {
	}

	@Override
	public void pointerPressed(int x, int y, int pointer) {
	}

	@Override
	public void pointerReleased(int x, int y, int pointer) {
	}

	@Override
	public void renderOverlay(PolygonSpriteBatch spriteBatch) {
	}

	/**
	 * Creates the gameplay overlay screens with fixed ids. When the remote experiment flag is on,
	 * the experiment variants take the 418 and 405 slots.
	 */
	public final void createViewScreens() {
		ViewGameplay.fallbackScreen = new ScreenPause(401, gameView);
		ViewGameplay.levelCompleteScreen = new ScreenLevelClear(404, gameView);
		if(RemoteConfigReader.experimentEnabled) {
			ViewGameplay.pauseScreen = new ScreenSaveMeExperiment(418, gameView);
			ViewGameplay.restartScreen = new ScreenGameOverExperiment(405, gameView);
		}
		else {
			ViewGameplay.pauseScreen = new ScreenSaveME(418, gameView);
			ViewGameplay.restartScreen = new ScreenGameOver(405, gameView);
		}
		ViewGameplay.lastScreen = new ScreenWarning(421, gameView);
		ViewGameplay.pauseMenuScreen = new ScreenPowerUpSelection(423, gameView);
		ViewGameplay.gameOverScreen = new ScreenAbilitySelection(434, gameView);
	}
}
