/*
 * Boots the real game once per test class on a headless libGDX backend and gives tests a
 * frame-stepped driver. frames advances the game, until polls a condition frame by frame within a
 * budget, and tap, press and release feed input straight to GameManager and GameGDX. The route
 * helpers chain these through the title, main menu, level select, story and gameplay, and into
 * player actions. All state is static and shared by every case of a class, so each case finds the
 * game where the previous one left it; only the preferences file is removed, after the class.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;

/**
 * The desktop game (GameGDX from create on) on libGDX's headless backend, in the assets folder,
 * its frames run by the test as the backend's loop runs them: each frame advances the frame id,
 * runs the posted runnables, then GameGDX.render. The
 * backend reports itself as the desktop, so the game takes its desktop branches; GL answers
 * every query as a driver that compiled everything. The game starts once for the test class.
 */
abstract class GameplayHost {
    /**
     * Shared by all cases; frames runs the runnables posted to it.
     */
    static HeadlessApplication app;
    static GameGDX game;

    @BeforeClass
    public static void start() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // The backend's listener is an empty adapter and a negative rate keeps its loop from
        // rendering, so GameGDX advances only through frames.
        config.updatesPerSecond = -1;
        app = new HeadlessApplication(new ApplicationAdapter() {}, config) {
            @Override
            public ApplicationType getType() {
                return ApplicationType.Desktop;
            }
        };
        // A dynamic proxy answers every GL20 call, so no GPU or native GL is needed.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            // Each IntBuffer argument receives one value at its current position through an
            // absolute put, which leaves the buffer's position where the caller set it.
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] instanceof IntBuffer) {
                    // The queried parameter name is the second argument when it is an Integer,
                    // otherwise 0.
                    int name = args.length > 1 && args[1] instanceof Integer ? (Integer) args[1] : 0;
                    // a large texture size; no active uniforms or attributes (35718, 35721); "done" for the rest
                    ((IntBuffer) args[i]).put(((IntBuffer) args[i]).position(), method.getName().equals("glGetIntegerv") ? 4096 : name == 35718 || name == 35721 ? 0 : 1);
                }
            }
            // Every other call returns 1 for int (so created handles are non-zero), false for
            // boolean, an empty String, and null otherwise, which covers void methods.
            return method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : method.getReturnType() == String.class ? "" : null;
        });
        // A preferences name unique to each run keeps earlier saved progress out and lets stop
        // delete exactly this file.
        Storage.preferencesName = "gameplay-test-" + System.nanoTime();
        game = new GameGDX(new DesktopPlatformUtilities());
        game.create();
        // Sizing to the game's own screen size makes tap coordinates game coordinates.
        game.resize(GameManager.screenWidth, GameManager.screenHeight);
    }

    @AfterClass
    public static void stop() {
        // Deletes the preferences file this class wrote under the external .prefs folder.
        Gdx.files.external(".prefs/" + Storage.preferencesName).delete();
    }

    /**
     * Follows the backend loop's order: frame id, queued runnables, then render, so a frame only
     * sees runnables posted before it.
     */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            ((MockGraphics) Gdx.graphics).incrementFrameId();
            app.executeRunnables();
            game.render();
        }
    }

    /** Runs frames until the condition holds; fails after maxFrames. */
    static void until(String what, int maxFrames, BooleanSupplier condition) {
        // The condition is checked before each frame, so no frame runs if it already holds and at
        // most maxFrames run; the assert evaluates it once more after the last frame.
        for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
            frames(1);
            // the loading screen's thread posts its GL work to these frames
            if (game.loadingThread != null) sleep();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static void sleep() {
        try {
            // Five milliseconds per frame give the loading thread time to post its work.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A tap at game coordinates, handed on as GameGDX hands on a touch once it is in them. */
    static void tap(int x, int y) {
        // Pointer 0 is pressed and released one frame apart, two frames in all, so the press and
        // the release reach the views in separate frames.
        game.gameManager.pointerPressed(0, x, y);
        frames(1);
        game.gameManager.pointerReleased(0, x, y);
        frames(1);
    }

    static void press(int key) {
        // The key stays down until release is called, and every frame in between sees it held.
        game.keyDown(key);
    }

    static void release(int key) {
        game.keyUp(key);
    }

    /** From the title (a tap) through the main menu's PLAY to the level select. */
    static void leaveTitle() {
        // A tap at the screen centre leaves the title.
        tap(640, 360);
        until("the main menu", 600, () -> GameManager.currentView instanceof ViewMenu);
        GUIObject play = ((ViewMenu) GameManager.currentView).buttons[0];
        tap((int) play.getCenterX(), (int) play.getCenterY());
        until("the level select", 600, () -> GameManager.currentView instanceof ViewLevelSelect);
    }

    /** From the title to the level select, a tap on the mission's cell, then on its story. */
    static void playFromTitle(int mission) {
        until("the title", 2000, () -> GameManager.currentView instanceof ViewTitle);
        leaveTitle();
        ViewLevelSelect select = (ViewLevelSelect) GameManager.currentView;
        // mission counts from 1 and the cells from 0, so mission 2 taps cell 1.
        tap((int) select.getCellX(mission - 1), (int) select.getCellY(mission - 1));
        throughTheStory();
    }

    /** The mission's story (506), which the level select opens: a tap on it starts the mission. */
    static void throughTheStory() {
        until("the mission's story", 600, () -> GameManager.currentView instanceof ViewStory);
        // A tap at the screen centre on the story starts the mission.
        tap(640, 360);
        untilPlaying();
    }

    static void untilPlaying() {
        // The && chain checks that playerQuery is non-null before calling getPlayer; a null
        // currentScreen means no overlay screen is open.
        until("the level loaded and playing", 6000, () -> GameManager.currentView instanceof ViewGameplay && game.loadingThread == null
                && ViewGameplay.playerQuery != null && ViewGameplay.currentScreen == null && ViewGameplay.playerQuery.getPlayer() != null);
    }

    static Player player() {
        // While the character rides, this returns the ride, as board checks.
        return ViewGameplay.playerQuery.getPlayer();
    }

    static EnemyCustomAnim enemy(String name) {
        return (EnemyCustomAnim) PolygonMap.entityMap.get(name);
    }

    /** Runs right to x, then shoots up until the enemy there is dead. */
    static void killFromBelow(float x, String enemy) {
        press(Keys.RIGHT);
        until("the player runs to " + x, 600, () -> player().position.x >= x);
        release(Keys.RIGHT);
        // UP aims the shots upward while A fires them.
        press(Keys.UP);
        press(Keys.A);
        until(enemy + " shot down", 600, () -> enemy(enemy) == null || enemy(enemy).health <= 0);
        release(Keys.A);
        release(Keys.UP);
    }

    /** The third mission's start: runs right and jumps over the bomb site (SPACE). */
    static void jumpTheBomb() {
        press(Keys.RIGHT);
        // RIGHT stays held through both waits; SPACE is held for two frames to start the jump.
        until("the player runs up to the bomb site", 300, () -> player().position.x > 330);
        press(Keys.SPACE);
        frames(2);
        release(Keys.SPACE);
        until("and jumps over it", 300, () -> player().position.x > 560);
        release(Keys.RIGHT);
    }

    /** Runs right until the character touches the ride waiting for it, and boards it (DOWN). */
    static void board(Player ride) {
        // The character is kept before boarding, because player() returns the ride afterwards.
        Player character = player();
        press(Keys.RIGHT);
        // rideToEnter equal to this ride means the character is touching it.
        until("the character at the " + ride.name, 600, () -> character.rideToEnter == ride);
        release(Keys.RIGHT);
        press(Keys.DOWN);
        release(Keys.DOWN);
        // Boarding is complete when the played Player is the ride and the character reports
        // riding.
        until("the " + ride.name + " boarded", 60, () -> player() == ride && character.isRiding());
    }

    /** Holds the key until a shot of the player plays the bullet animation. */
    static void fire(int key, String animation) {
        press(key);
        until(animation + " fired", 120, () -> {
            for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
                // Looks only at entities whose bullet field is set, and counts only the player's
                // shots whose current animation has the given name.
                var shot = PolygonMap.getInstance().entities.get(i).bullet;
                if (shot != null && shot.playerOwned && shot.animation.spineSkeleton.getCurrentAnimationName().equals(animation)) return true;
            }
            return false;
        });
        release(key);
    }

    /** DOWN and JUMP: the character steps out where the ride is and is played again. */
    static void leave(Player ride, Player character) {
        press(Keys.DOWN);
        // One frame with DOWN held before SPACE, so the game sees both keys down together.
        frames(1);
        press(Keys.SPACE);
        until("the " + ride.name + " left", 120, () -> player() == character);
        release(Keys.SPACE);
        release(Keys.DOWN);
        // The character must no longer ride and must stand within 100 pixels horizontally of the
        // ride.
        assertTrue("out beside it", !character.isRiding() && Math.abs(character.position.x - ride.position.x) < 100);
    }
}
