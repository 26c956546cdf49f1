/*
 * Exercises GameGDX's key and pad input against a recording view. A headless app, a unique
 * preferences name and a GameManager made without its constructor are shared by all tests. Before
 * each test, startInput builds a new UserToInputMapper that loads the saved keyboard bindings, and
 * installs a view that records each key code it receives in seen. Calling startInput again inside
 * a test stands for the next start, so a binding is read back from Storage.
 */
package com.taltavik.platform.inputmapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.controllers.Controller;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sun.reflect.ReflectionFactory;

/**
 * Keys as GameGDX hands them on: UserToInputMapper -> InputToGameMapper -> GameManager -> the
 * current view, with the bindings of the controls view saved and read back by the next start.
 */
public class InputMappingTest {
    /**
     * Static: one GameGDX is built once in startHeadless and shared by every test.
     */
    static GameGDX game;
    /**
     * JUnit makes a new instance for each test, so this list starts empty each time.
     */
    final List<String> seen = new ArrayList<>();

    @BeforeClass
    public static void startHeadless() throws Exception {
        new HeadlessApplication(new ApplicationAdapter() {});
        Storage.preferencesName = "input-test-" + System.nanoTime();
        // The preferences name is set before GameGDX is built, so bindings go to this run's own
        // file.
        game = new GameGDX(new DesktopPlatformUtilities());
        // GameManager's constructor starts the whole game (Game.loadGame), which needs a window;
        // the routing needs none of it, so the test takes a GameManager without it.
        game.gameManager = (GameManager) ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(GameManager.class, Object.class.getDeclaredConstructor()).newInstance();
    }

    /**
     * Removes this run's preferences file after the last test.
     */
    @AfterClass
    public static void deletePreferences() {
        Gdx.files.external(".prefs/" + Storage.preferencesName).delete();
    }

    /** What GameGDX.create() does for input on each start. */
    @Before
    public void startInput() {
        // A new mapper each start: its bindings come only from what loadKeyboardMappings reads.
        game.inputMapper = new UserToInputMapper(game.gameManager);
        game.inputMapper.loadKeyboardMappings();
        // Records each key as "down" or "up" plus its game code, so the assertions check both
        // codes and order.
        GameManager.currentView = new GameView() {
            public void onKeyDown(int key, int id) { seen.add("down " + key); }
            public void onKeyUp(int key, int id) { seen.add("up " + key); }
            public void onBackPressed() { seen.add("back"); }
            public void deallocate() {}
        };
    }

    void tap(int keycode) {
        // Down then up, as one press.
        game.keyDown(keycode);
        game.keyUp(keycode);
    }

    @Test
    public void keysReachTheViewAsGameCodes() {
        tap(Keys.SPACE); // bound to JUMP
        tap(Keys.C);     // unbound: the fixed table
        tap(Keys.X);
        // ESCAPE is sent on release only; it reaches onBackPressed and nothing else.
        game.keyUp(Keys.ESCAPE);
        // SPACE arrives as 176, while C and X arrive as 152 and 173 from the fixed table.
        assertEquals(List.of("down 176", "up 176", "down 152", "up 152", "down 173", "up 173", "back"), seen);
    }

    @Test
    public void aKeyBoundInTheControlsViewIsSavedAndReadBackOnTheNextStart() {
        ViewControlsMapping controls = new ViewControlsMapping();
        GameManager.currentView = controls;
        // The controls view keeps one toggle per action, indexed by the action's ordinal.
        GUIObject jump = controls.toggles[AG2Action.JUMP.ordinal()];
        // Releasing on JUMP's toggle makes the view wait for the next key, so the B below becomes
        // the binding.
        game.gameManager.pointerReleased(0, (int) jump.posX, (int) jump.posY);
        tap(Keys.B);
        assertTrue(game.inputMapper.getKeyboardBinding(AG2Action.JUMP).contains("B"));
        // The next start below reads B back, so the binding must be stored by now.
        controls.deallocate(); // leaving the view, as Game.changeView does

        // The new mapper loads the bindings afresh.
        startInput();
        tap(Keys.B);
        tap(Keys.SPACE);
        // B and SPACE both give JUMP's 176: B was added, and SPACE stays bound.
        assertEquals(List.of("down 176", "up 176", "down 176", "up 176"), seen);
    }

    @Test
    public void aPadsStickPushedUpPressesUpInPlayAndInMenus() {
        // A pad as gdx-controllers hands it on; the mapper only tells pads apart.
        Controller pad = (Controller) Proxy.newProxyInstance(Controller.class.getClassLoader(),
                new Class<?>[] {Controller.class}, (proxy, method, args) ->
                        method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy));
        game.resetInput(); // a level starts: play input
        game.buttonDown(pad, 99); // an unbound button: the pad becomes player 1
        // Axis 1 at -1 is the left stick pushed up, as the desktop backend reports it.
        game.axisMoved(pad, 1, -1f); // the left stick up, as the desktop backend reports it
        // Back to 0 releases UP.
        game.axisMoved(pad, 1, 0f);
        InputToGameMapper.setUIMode(true); // a menu: the stick only feeds the repeat timer
        game.axisMoved(pad, 1, -1f);
        game.inputMapper.updateRepeatTimers(); // GameGDX.render, each frame
        game.resetInput();
        // The same down and up pair is expected in both modes, the second one after
        // updateRepeatTimers and resetInput.
        assertEquals(List.of("down 114", "up 114", "down 114", "up 114"), seen);
    }
}
