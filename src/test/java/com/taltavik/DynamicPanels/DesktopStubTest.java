/*
 * Boots the desktop game's own startup in a headless libGDX application on a prepared Shop
 * project, and checks that it opens the editor wired to the game's storage and PanelManager.
 * startGame writes pack.json and its image, seeds the preferences so Shop is the last opened
 * project, then runs DesktopStub.init, PanelManager.init and DesktopStub.start on the game thread
 * and waits for GameBridge.impl. The editor it finds is stored in EditorHost.editor, so settle and
 * the other helpers act on it. The purchase test posts touches to the game thread and answers,
 * from the test thread, the modal dialogs they raise.
 */
package com.taltavik.DynamicPanels;

import static app.editor.EditorHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.platform.Storage;

import app.editor.EditorHost;
import app.editor.MainFrame;
import app.editor.model.VariableRegistry;
import app.extensions.GameBridge;

/**
 * The desktop game opening the editor on its own storage and pack runtime, and the editor's
 * simulated purchase answering a panel's iap action.
 */
public class DesktopStubTest {
    /**
     * One bitmap asset a and one panel, Offer, which starts when spot==shop. Clicking it runs iap
     * with coins_100, a purchase adds 1 to bought, and a failed purchase adds 1 to declined.
     */
    static final String PACK = """
            {"projectName":"Shop","signature":"Shop_1","bundles":[],"initActions":[],"cleanupActions":[],
             "assets":[{"id":"a","type":"bitmap","path":"IapPackProjects/Shop/packAsset7/offer.png","hash":"7","import_scale":"1","scale":"1"}],
             "panels":[{"id":"Offer","asset":"a","position":"640,360:false","isSticker":false,"children":[],
               "triggerActions":[{"ruleName":"Rule_0","condition":"spot==shop;","actions":["start"]}],
               "clickActions":[{"ruleName":"Rule_0","condition":"","actions":["iap|onAnimComplete=false:coins_100"]}],
               "buyActions":[{"ruleName":"Rule_0","condition":"","actions":["#bought+=1"]}],
               "failedPurchaseAction":[{"ruleName":"Rule_0","condition":"","actions":["#declined+=1"]}]}]}
            """;
    static MainFrame editor;

    @BeforeClass
    public static void startGame() throws Exception {
        // The same cleanup and sticker copy as EditorHost.start, whose boot this one takes the
        // place of.
        deleteAll(new File("IapPackProjects"));
        new File("donotdelete").mkdirs();
        Files.copy(Paths.get(System.getProperty("assets.dir"), "donotdelete", "sticker.png"), Paths.get("donotdelete", "sticker.png"), StandardCopyOption.REPLACE_EXISTING);
        image(new File("IapPackProjects/Shop/packAsset7"), "offer.png");
        Files.write(new File("IapPackProjects/Shop/pack.json").toPath(), PACK.getBytes());
        // Preferences live in prefs/desktop under the working directory and are cleared, so
        // lastOpenedProject is the only key set when the editor starts.
        Storage.preferences = new HeadlessPreferences(new FileHandle(new File("prefs/desktop")));
        Storage.preferences.clear();
        Storage.save("lastOpenedProject", "Shop");
        new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                // The headless backend has no GL, so this proxy answers 0 for methods returning
                // int and null for all others. A method returning any other primitive type would
                // get a null that cannot be unboxed.
                Gdx.gl = (GL20) java.lang.reflect.Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
                DesktopStub.init();
                new PanelManager().init();
                DesktopStub.start();
            }
        });
        // Same 50 ms polling as EditorHost.start, giving up after about 30 seconds.
        for (int wait = 0; GameBridge.impl == null; wait++) {
            if (wait > 600) throw new AssertionError("the editor did not open");
            Thread.sleep(50);
        }
        // Sharing the instance with EditorHost lets settle, find and the other helpers work on
        // this editor.
        editor = EditorHost.editor = (MainFrame) GameBridge.impl;
        settle();
    }

    @Test
    public void startOpensTheEditorOnTheGamesStorageAndRuntime() {
        assertTrue(editor.frame.isShowing());
        // Storage is the DesktopStub, and config and context are the game's PanelManager, not test
        // stubs.
        assertTrue(MainFrame.storage instanceof DesktopStub);
        assertSame(PanelManager.instance, MainFrame.config);
        assertSame(editor, PanelManager.context);
        assertEquals("Shop", editor.getProjectName());
        // the game's size, whatever the window (this one has none)
        assertEquals(1280, MainFrame.screenWidth);
        assertEquals(720, MainFrame.screenHeight);
        assertEquals("Shop", Storage.get("lastOpenedProject", null));
        // the editor saved the pack it opened and handed it to the game
        assertEquals("Offer", PanelManager.instance.findScope("Offer").getName());
    }

    @Test
    public void tickedSpotStartsThePanelAndItsIapIsAnsweredByTheSimulatedPurchase() throws Exception {
        Panel offer = (Panel) PanelManager.instance.findScope("Offer");
        // update runs on the game thread. With no spot set, spot==shop does not hold, so Offer
        // stays inactive.
        onGame(() -> PanelManager.getCurrentPanel().update());
        assertFalse(offer.isActive());
        edt(() -> {
            // Ticking row 0 and choosing shop in its combo makes spot==shop hold on the next
            // update, which starts Offer.
            editor.runtimeVariables.checkBoxes.get(0).setSelected(true);
            ((JComboBox<?>) editor.runtimeVariables.valueComponents.get(0)).setSelectedItem("shop");
        });
        onGame(() -> PanelManager.getCurrentPanel().update());
        assertTrue(offer.isActive());

        // A press and a release at the panel's position, run on the game thread, make the click
        // that runs the iap action.
        Runnable click = () -> {
            PanelManager.onTouchDown(0, offer.x, offer.y);
            PanelManager.onTouchUp(0, offer.x, offer.y);
        };
        Gdx.app.postRunnable(click);
        // The click opens the simulated purchase's dialog from the game thread. Cancel declines,
        // and the next dialog is dismissed with OK, after which declined reads 1.
        answer("Cancel");
        answer("OK");
        // An empty task on the game thread waits for the rest of the click's work there.
        onGame(() -> { });
        assertEquals("1", offer.getValue("declined"));
        // bought was never written, so it reads not_set.
        assertEquals("not_set", offer.getValue("bought"));
        // The form's row for declined is found by its index among the registry's parameter names,
        // and its text field must now show 1.
        int row = Arrays.asList(VariableRegistry.getParameterNames()).indexOf("declined");
        // A one-element array lets the lambda on Swing's thread hand the text back.
        String[] shown = new String[1];
        edt(() -> shown[0] = ((JTextField) editor.runtimeVariables.valueComponents.get(row)).getText());
        assertEquals("1", shown[0]);

        Gdx.app.postRunnable(click);
        // Yes completes the purchase, so bought becomes 1.
        answer("Yes");
        answer("OK");
        onGame(() -> { });
        assertEquals("1", offer.getValue("bought"));
    }

    /**
     * Runs action on the game thread and blocks until it has run. Unlike settle, it does not wait
     * for Swing or the executor.
     */
    static void onGame(Runnable action) throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            action.run();
            ran.countDown();
        });
        ran.await();
    }

    /**
     * Clicks that button of the modal dialog that the game's thread opens.
     */
    static void answer(String button) throws Exception {
        JButton found = null;
        // Polls every 50 ms for a showing dialog with a button of that text, keeping the first
        // match. It gives up when wait reaches 201, after about 10 seconds.
        for (int wait = 0; found == null; wait++) {
            if (wait > 200) throw new AssertionError("no dialog with " + button);
            Thread.sleep(50);
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && found == null) found = find(window, JButton.class, button);
        }
        // The click on Swing's thread closes the modal dialog, which lets the game thread that
        // opened it go on.
        edt(found::doClick);
    }
}
