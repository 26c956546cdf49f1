/*
 * Keeps the game's shared art in static fields and hands it out through small loaders that reuse
 * what a field holds and build anew only when the field is empty or its art was disposed. Most
 * loaders pass the current field to loadSkeleton, loadBitmap, loadConfig or loadFrames and store
 * the result back, so calling a loader again costs only a check. A skeleton's scale is read from
 * the scales map when it is built, so loadScales must run before a folder's skeleton is first
 * loaded; one already built keeps its scale. The texture pack and sprite packer are read later on
 * the render thread by posted runnables, which report completion through texturePackLoaded and
 * loadedStatus.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.LongMap;

import java.io.IOException;

/**
 * Loads and caches the game's shared art: skeletons, bitmaps, frame sets and configs, each once,
 * by the loader its users call first. A skeleton's scale comes from Scales.csv (loadScales) under
 * the name of its folder, 1 when not listed.
 */
public class BitmapCacher 
{
    /**
     * Burst confetti sets filled by loadConfetti, where confettiFrames1 alone decides whether all
     * confetti is loaded again.
     */
    public static SpriteFrame[] confettiFrames1;
    public static SpriteFrame[] confettiFrames2;
    public static SpriteFrame[] confettiFrames3;

    public static SpriteFrame[] confetti1, confetti2, confetti3, confetti4, confetti5, confetti6, confetti7, confetti8, confetti10;
    /**
     * Filled by loadGeneralBitmaps; each set is loaded again on the next call once its sheet is
     * disposed, and holds null after a failed load.
     */
    public static SpriteFrame[] pulseLaserFrames, pulseLaserEndFrames, glowLaserFrames, glowLaserEndFrames;
    public static SpriteFrame[] flashLaserFrames, flashLaserEndFrames, sparkLaserFrames, sparkLaserEndFrames;
    /**
     * Null until loadLaserBeamAssets builds it; entries are then added on demand by its get.
     */
    public static DictionaryKeyValue<String, FrameAnimation> laserBeamAnimations;
    /**
     * Starts empty and is filled by loadScales; getScale reads it each time a skeleton is built,
     * so later entries affect only skeletons built afterwards.
     */
    public static DictionaryKeyValue<String, Float> scales = new DictionaryKeyValue<>();

    public static SkeletonResources hudWaveInfoSkeleton, patternResources, highlightSkeletonResources;
    public static SkeletonResources infoPanelResources, infoPanelSkeletonResources, notificationResources, abilityButtonResources;
    public static SkeletonResources tutorialSkeletonResources, markerMissileSkeletonResources, boosterSkeletonResources, airstrikeSkeleton;
    public static SkeletonResources quickShopResources, customBulletSkeleton, customBulletSkeletonAlt, warningIndicatorResources;
    public static SkeletonResources powerUpResources, bombSiteSkeleton, bulletSpawnerSkeleton, machineGunSkeleton;
    public static SkeletonResources tankSkeleton, missileTankSkeleton, bouncyTankSkeleton, motherBotSkeleton, helicopterSkeleton;
    public static SkeletonResources submarineAtlas, submarine2Atlas, submarine3Atlas, playerSkeleton;
    public static SkeletonResources levelClearSkeleton, victorySkeleton, victoryStarSkeletonResources, defeatStarResources;

    public static Bitmap healthOrb, infoButton, infoButtonPressed;
    public static Bitmap rateDialogBg, rateStarFilled, rateStarEmpty, rateCloseButton, rateCloseButtonPressed;

    /**
     * Built by loadConfig, which never checks for disposal, so a config once set is kept for as
     * long as the field holds it.
     */
    public static ConfigrationAttributes guiConfig, droneConfig, airstrikeConfig, laserBoosterConfig;

    /**
     * One shared reader that the posted texture-pack runnable uses to parse the file.
     */
    public static JsonReader texturePackLoader = new JsonReader();
    public static JsonValue texturePack;
    /**
     * Stays false until the posted runnable has parsed and stored texturePack, and stays false if
     * that parse throws.
     */
    public static boolean texturePackLoaded;
    public static ParticleEffect spritePacker;
    /**
     * Keyed by the key given to loadSpritePacker; a key is present only after its packer has
     * loaded, and LongMap.get gives null for a key not yet added.
     */
    public static LongMap<Boolean> loadedStatus = new LongMap<>();

    /**
     * Loads once, and again after a level's end freed them. Only confettiFrames1 decides whether
     * the sets load. An IOException is printed and not rethrown.
     */
    public  static void loadConfetti()
    {
        // The null test must come first because isDisposed reads the array's length and first
        // frame.
        if(confettiFrames1==null || isDisposed(confettiFrames1))
        {
            try {
                // If a load throws part-way, the sets already assigned keep their new frames and
                // the rest keep their old values; once confettiFrames1 is live, later calls do not
                // try again.
                confettiFrames1 = SpriteFrame.loadFrames("Images\\Sprites\\burstConfetti\\1");
                confettiFrames2 = SpriteFrame.loadFrames("Images\\Sprites\\burstConfetti\\2");
                confettiFrames3 = SpriteFrame.loadFrames("Images\\Sprites\\burstConfetti\\3");

                // The falling confetti of ConfettiGenerator.
                confetti1 = SpriteFrame.loadFrames("Images/Sprites/confetti/1");
                confetti2 = SpriteFrame.loadFrames("Images/Sprites/confetti/2");
                confetti3 = SpriteFrame.loadFrames("Images/Sprites/confetti/3");
                confetti4 = SpriteFrame.loadFrames("Images/Sprites/confetti/4");
                confetti5 = SpriteFrame.loadFrames("Images/Sprites/confetti/5");
                confetti6 = SpriteFrame.loadFrames("Images/Sprites/confetti/6");
                confetti7 = SpriteFrame.loadFrames("Images/Sprites/confetti/7");
                confetti8 = SpriteFrame.loadFrames("Images/Sprites/confetti/8");
                confetti10 = SpriteFrame.loadFrames("Images/Sprites/confetti/10");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads "name,scale" lines; lines whose second value is no number (a header) are skipped.
     */
    public static void loadScales(String path) {
        String text;
        try {
            text = LoadResources.readText(path);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Removing \r before splitting on \n makes files with either line ending give the same
        // lines.
        for (String line : text.replace("\r", "").split("\n")) {
            String[] values = line.split(",");
            // A line with no comma is skipped; "tank, 1.5" becomes the key "tank" with 1.5f, since
            // both values are trimmed before use.
            if (values.length > 1) {
                try {
                    scales.put(values[0].trim(), Float.parseFloat(values[1].trim()));
                } catch (NumberFormatException e) {
                    // not a scale line
                }
            }
        }
    }

    public static void loadScaleConfig(String path) {
        loadScales(path);
    }

    /**
     * The name is the last folder segment that loadSkeleton passes, not the full path.
     */
    public static float getScale(String name) {
        return scales.getOrDefault(name, 1f);
    }

    /**
     * loaded when it is there; otherwise the skeleton in folder, scaled by its folder's name.
     */
    public static SkeletonResources loadSkeleton(SkeletonResources loaded, String folder) {
        // Reuse needs the object, its skeleton data and an atlas that still has textures; when any
        // of these is missing the skeleton is built again from disk.
        if (loaded != null && loaded.skeletonData != null && !isDisposed(loaded.atlas)) {
            return loaded;
        }
        // For "Images/GameObjects/Player/tank" the text after the last slash is "tank", so its
        // scale is scales' "tank" entry or 1; a folder with no slash uses its whole name, since
        // lastIndexOf gives -1 and the substring starts at 0.
        return new SkeletonResources(folder, getScale(folder.substring(folder.lastIndexOf('/') + 1)));
    }

    /**
     * Gameplay disposes the art it loaded when it ends (ListsToDisposeLists), so what is cached
     * here is loaded again by the next level: a disposed atlas has let go of its textures.
     */
    public static boolean isDisposed(TextureAtlas atlas) {
        // An atlas that never held any textures also counts as disposed here.
        return atlas.getTextures().size == 0;
    }

    /** Frames cut from one sheet, which a level's end has freed. */
    public static boolean isDisposed(SpriteFrame[] frames) {
        // An empty array never counts as disposed, and only the first frame's sheet is checked.
        return frames.length > 0 && frames[0].sheet.disposed;
    }

    public static Bitmap loadBitmap(Bitmap loaded, String path) {
        // Reloads when the cached bitmap's disposed flag is set, so a bitmap freed at a level's
        // end is built again by its next loader.
        return loaded != null && !loaded.disposed ? loaded : new Bitmap(path);
    }

    public static ConfigrationAttributes loadConfig(ConfigrationAttributes loaded, String path) {
        // Unlike the other loaders there is no disposal test; a non-null config is always returned
        // as it is.
        return loaded != null ? loaded : new ConfigrationAttributes(path);
    }

    public static SpriteFrame[] loadFrames(SpriteFrame[] loaded, String path) {
        // A null or freed set is loaded from path; otherwise the cached array comes back
        // unchanged.
        if (loaded != null && !isDisposed(loaded)) {
            return loaded;
        }
        try {
            return SpriteFrame.loadFrames(path);
        } catch (IOException e) {
            // On failure null is returned and stored by the caller, so the next call with that
            // field loads again.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * What the loading screen loads for every level: the art whose users load nothing themselves.
     */
    public static void loadGeneralBitmaps() {
        // Every call goes through the caching loaders, so running this for each level reloads only
        // what the previous level's end freed.
        guiConfig = loadConfig(guiConfig, "Configs/GUI.csv");
        highlightSkeletonResources = loadSkeleton(highlightSkeletonResources, "Images/GUI/abilitiesView/highlight");
        airstrikeConfig = loadConfig(airstrikeConfig, "Configs/GameObjects/Boosters/Airstrike.csv");
        airstrikeSkeleton = loadSkeleton(airstrikeSkeleton, "Images/GameObjects/Boosters/airstrike");
        markerMissileSkeletonResources = loadSkeleton(markerMissileSkeletonResources, "Images/GameObjects/Boosters/markerMissile");
        customBulletSkeleton = loadSkeleton(customBulletSkeleton, "Images/GameObjects/Bullets/customBullet");
        customBulletSkeletonAlt = loadSkeleton(customBulletSkeletonAlt, "Images/GameObjects/Bullets/customBulletAlt");
        pulseLaserFrames = loadFrames(pulseLaserFrames, "Images/Sprites/laser/pulse");
        pulseLaserEndFrames = loadFrames(pulseLaserEndFrames, "Images/Sprites/laser/pulseEnd");
        glowLaserFrames = loadFrames(glowLaserFrames, "Images/Sprites/laser/glow");
        glowLaserEndFrames = loadFrames(glowLaserEndFrames, "Images/Sprites/laser/glowEnd");
        flashLaserFrames = loadFrames(flashLaserFrames, "Images/Sprites/laser/flash");
        flashLaserEndFrames = loadFrames(flashLaserEndFrames, "Images/Sprites/laser/flashEnd");
        sparkLaserFrames = loadFrames(sparkLaserFrames, "Images/Sprites/laser/spark");
        sparkLaserEndFrames = loadFrames(sparkLaserEndFrames, "Images/Sprites/laser/sparkEnd");
    }

    public static void cacheBitmaps() {
        // Same work as loadGeneralBitmaps under another name.
        loadGeneralBitmaps();
    }

    public static void loadHudWaveInfo() {
        hudWaveInfoSkeleton = loadSkeleton(hudWaveInfoSkeleton, "Images/GUI/GamePlayView/HUD/waveInfo");
    }

    public static void loadPatternResources() {
        patternResources = loadSkeleton(patternResources, "Images/GameObjects/patterns");
    }

    /**
     * The panel TabbedViewBase and ViewAbilities show, with its info button.
     */
    public static void loadInfoPanel() {
        infoPanelResources = loadSkeleton(infoPanelResources, "Images/GUI/TabbedView/infoPanel");
        // Both fields then hold the same object, so anything done to one through either name shows
        // in the other.
        infoPanelSkeletonResources = infoPanelResources;
        infoButton = loadBitmap(infoButton, "Images/GUI/TabbedView/packed/infoButton");
        infoButtonPressed = loadBitmap(infoButtonPressed, "Images/GUI/TabbedView/packed/infoButton_pressed");
    }

    public static void loadTabbedViewResources() {
        loadInfoPanel();
        abilityButtonResources = loadSkeleton(abilityButtonResources, "Images/GUI/TabbedView/abilityButton");
    }

    public static void loadTabbedView() {
        // the abilities tab reads the GUI scales and the highlight of the general art
        loadGeneralBitmaps();
        // Runs after loadGeneralBitmaps, so the GUI config and highlight are in place before the
        // tab's own art loads.
        loadTabbedViewResources();
        notificationResources = loadSkeleton(notificationResources, "Images/GUI/TabbedView/notification");
    }

    public static void loadTutorialAssets() {
        tutorialSkeletonResources = loadSkeleton(tutorialSkeletonResources, "Images/GUI/tutorial");
    }

    public static void loadBoosterAssets() {
        droneConfig = loadConfig(droneConfig, "Configs/GameObjects/Boosters/Drone.csv");
        boosterSkeletonResources = loadSkeleton(boosterSkeletonResources, "Images/GameObjects/Boosters/booster");
    }

    public static void loadLaserAssets() {
        laserBoosterConfig = loadConfig(laserBoosterConfig, "Configs/GameObjects/Boosters/LaserBooster.csv");
    }

    public static void loadQuickShop() {
        // Loaded only when asked for, like the other single-skeleton loaders that follow, each
        // reusing its field while it is live.
        quickShopResources = loadSkeleton(quickShopResources, "Images/GUI/GamePlayView/quickShop");
    }

    public static void loadEnemyBitmaps() {
        warningIndicatorResources = loadSkeleton(warningIndicatorResources, "Images/GameObjects/enemies/warningIndicator");
    }

    public static void loadPowerUps() {
        powerUpResources = loadSkeleton(powerUpResources, "Images/GameObjects/PowerUp");
    }

    public static void loadBombSiteAssets() {
        bombSiteSkeleton = loadSkeleton(bombSiteSkeleton, "Images/GameObjects/BombSite");
    }

    public static void loadBulletSpawner() {
        bulletSpawnerSkeleton = loadSkeleton(bulletSpawnerSkeleton, "Images/GameObjects/BulletSpawner");
    }

    public static void loadHealthOrb() {
        // A freed orb is built again from its path through loadBitmap's disposed check.
        healthOrb = loadBitmap(healthOrb, "Images/GameObjects/healthOrb");
    }

    /**
     * The level's character, one skin per character in its "player" slot.
     */
    public static void loadPlayer() {
        playerSkeleton = loadSkeleton(playerSkeleton, "Images/GameObjects/Player/player");
    }

    public static void loadMachineGun() {
        machineGunSkeleton = loadSkeleton(machineGunSkeleton, "Images/GameObjects/Player/machineGun");
    }

    public static void loadTank() {
        tankSkeleton = loadSkeleton(tankSkeleton, "Images/GameObjects/Player/tank");
    }

    public static void loadMissileTank() {
        missileTankSkeleton = loadSkeleton(missileTankSkeleton, "Images/GameObjects/Player/missileTank");
    }

    public static void loadBouncyTank() {
        bouncyTankSkeleton = loadSkeleton(bouncyTankSkeleton, "Images/GameObjects/Player/bouncyTank");
    }

    public static void loadMotherBot() {
        motherBotSkeleton = loadSkeleton(motherBotSkeleton, "Images/GameObjects/Player/motherBot");
    }

    public static void loadHelicopter() {
        helicopterSkeleton = loadSkeleton(helicopterSkeleton, "Images/GameObjects/Player/helicopter");
    }

    public static void loadCommon() {
        // Fills submarineAtlas, the first of three submarine skeletons, each with its own loader.
        submarineAtlas = loadSkeleton(submarineAtlas, "Images/GameObjects/Player/submarine");
    }

    public static void loadSubmarine2() {
        submarine2Atlas = loadSkeleton(submarine2Atlas, "Images/GameObjects/Player/submarine2");
    }

    public static void loadSubmarine3() {
        submarine3Atlas = loadSkeleton(submarine3Atlas, "Images/GameObjects/Player/submarine3");
    }

    /**
     * The level-clear screen with its rating dialog.
     */
    public static void loadLevelClearAssets() {
        // The two skeletons and five rating bitmaps are cached separately, so only those freed
        // since the last call are loaded again.
        levelClearSkeleton = loadSkeleton(levelClearSkeleton, "Images/GUI/LevelClear");
        victorySkeleton = loadSkeleton(victorySkeleton, "Images/GUI/LevelClear/victory");
        rateDialogBg = loadBitmap(rateDialogBg, "Images/GUI/RateUs/bg");
        rateStarFilled = loadBitmap(rateStarFilled, "Images/GUI/RateUs/starFilled");
        rateStarEmpty = loadBitmap(rateStarEmpty, "Images/GUI/RateUs/starEmpty");
        rateCloseButton = loadBitmap(rateCloseButton, "Images/GUI/RateUs/close");
        rateCloseButtonPressed = loadBitmap(rateCloseButtonPressed, "Images/GUI/RateUs/closePressed");
    }

    public static void loadGameOverAssets() {
        // Scales for these come from the "victoryStar" and "defeatStar" entries of the scales map.
        victoryStarSkeletonResources = loadSkeleton(victoryStarSkeletonResources, "Images/GUI/GameOverScreen/victoryStar");
        defeatStarResources = loadSkeleton(defeatStarResources, "Images/GUI/GameOverScreen/defeatStar");
    }

    /**
     * Beam frames by beam name, each Images/Sprites/laserBeam/&lt;name&gt;, loaded when first asked
     * for (and again once a level's end freed them) and looping.
     */
    public static void loadLaserBeamAssets() {
        // Once the map exists this returns at once; reloading freed beams is left to the map's
        // get.
        if (laserBeamAnimations != null) {
            return;
        }
        laserBeamAnimations = new DictionaryKeyValue<String, FrameAnimation>() {
            @Override
            public FrameAnimation get(String name) {
                FrameAnimation beam = super.get(name);
                // A beam is rebuilt when it was never asked for or when isDisposed reports its
                // first frame set as freed.
                if (beam == null || isDisposed(beam.frames[0])) {
                    beam = new FrameAnimation(null);
                    // Passing null as the cached set makes loadFrames always read the folder anew.
                    beam.addFrames(loadFrames(null, "Images/Sprites/laserBeam/" + name), 500);
                    beam.setAnimation(0, true, -1);
                    // Storing the beam makes the next get with this name return it without
                    // loading.
                    put(name, beam);
                }
                return beam;
            }
        };
    }

    /**
     * Reads the texture pack on the render thread; texturePackLoaded is set only after it is there.
     */
    public static void loadTexturePack(String path) {
        // Declaring with var keeps the anonymous class's type, so its public path field can be set
        // after construction.
        var loader = new Runnable() {
            public String path;

            @Override
            public void run()
            {
                // Runs on the render thread; if the file cannot be read or parsed the flag below
                // is never set.
                BitmapCacher.setTexturePack(BitmapCacher.getTexturePackLoader().parse(Gdx.files.getFileHandle(path, Files.FileType.Internal)));
                BitmapCacher.setTexturePackLoaded(true);
            }
        };
        loader.path = path;
        // Returns at once; the pack is read later on the render thread, so callers must wait for
        // texturePackLoaded.
        Gdx.app.postRunnable(loader);
    }

    /**
     * Builds a fresh sprite packer from the atlas and data files on the render thread, then
     * records key as loaded.
     */
    public static void loadSpritePacker(String atlasPath, String dataPath, long key) {
        var loader = new Runnable() {
            public String atlasPath;
            public String dataPath;
            public long key;

            @Override
            public void run()
            {
                // Each call replaces the previous packer with a new one, so spritePacker always
                // holds the one built most recently.
                BitmapCacher.setSpritePacker(new ParticleEffect());
                BitmapCacher.getSpritePacker().load(Gdx.files.internal(atlasPath), Gdx.files.internal(dataPath));
                // The key is recorded only after load returns, so a present key means that load
                // has finished.
                BitmapCacher.getLoadedStatus().put(key, Boolean.TRUE);
            }
        };
        loader.atlasPath = atlasPath;
        loader.dataPath = dataPath;
        loader.key = key;
        Gdx.app.postRunnable(loader);
    }

    /**
     * These accessors are what the posted runnables use to reach the static fields.
     */
    public static JsonReader getTexturePackLoader() {
        return texturePackLoader;
    }

    public static void setTexturePack(JsonValue pack) {
        texturePack = pack;
    }

    public static void setTexturePackLoaded(boolean loaded) {
        texturePackLoaded = loaded;
    }

    public static ParticleEffect getSpritePacker() {
        return spritePacker;
    }

    public static void setSpritePacker(ParticleEffect packer) {
        spritePacker = packer;
    }

    public static LongMap<Boolean> getLoadedStatus() {
        return loadedStatus;
    }
}
