/*
 * One desktop game is started per class and shared by every test. All game state is read or
 * changed through tasks posted to the render thread, which the test thread waits for with a latch.
 * Views are opened by id through Game.switchViewWithStack, and the tests then wait on conditions
 * about the current view and its fields. Input is sent to GameGDX's touch and key handlers. The
 * service layer normally points at a local address where no server answers. Tests that need a
 * server start a local HttpServer, point the address at it and restore it in finally, so later
 * tests see no server again.
 */
package com.taltavik.newgameproject.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Bone;
import com.sun.net.httpserver.HttpServer;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.dynamicShop.DynamicShopPallete;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.PlayerSkin;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewAbilities;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menus and views of the desktop game, in its window (game/pom.xml's desktop-start run, on a
 * virtual display where the machine has none), driven through the game's own touch and key input.
 * The preferences live in a fresh folder of the run.
 */
public class MenuViewsTest {
    /**
     * Set by the game thread if the launcher throws. Every wait asserts it is still null, so a
     * crash fails the current step rather than running into a timeout.
     */
    static volatile Throwable failure;
    static Thread game;

    @BeforeClass
    public static void startTheGame() throws Exception {
        // Both properties are set before the launcher runs, so its preferences and server address
        // are read from them.
        System.setProperty("user.home", Files.createTempDirectory("menus-home").toString());
        System.setProperty("riextensions.server", "http://127.0.0.1:9");
        game = new Thread(() -> {
            try {
                DesktopLauncher.main(new String[0]);
            } catch (Throwable t) {
                t.printStackTrace();
                failure = t;
            }
        });
        game.setDaemon(true);
        game.start();
        // The class's tests all start from a game that has reached the title; a slow start gets
        // 120 s.
        waitFor("the title", () -> GameManager.currentView instanceof ViewTitle, 120);
        // The name is set on the render thread, as every change to game state here is.
        onGame(() -> PlayerDataManager.setUserName("Ace"));
    }

    @AfterClass
    public static void stop() throws Exception {
        // Gdx.app is null if the launcher failed before creating the app, and then there is
        // nothing to exit.
        if (Gdx.app != null) Gdx.app.exit();
        game.join(20_000);
    }

    /**
     * Posts the task to the render thread and blocks until it has run. countDown is in finally, so
     * a throwing task still releases the wait. After 30 s without it, the assertion fails and
     * reports any failure the game thread recorded.
     */
    static void onGame(Runnable task) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        assertTrue("the game stopped with " + failure, done.await(30, TimeUnit.SECONDS));
    }

    /**
     * Evaluates the condition on the render thread every 50 ms until it holds or the deadline
     * passes, so it never reads game state in the middle of a frame. Until GameGDX and its
     * gameManager exist, the condition is not evaluated at all.
     */
    static void waitFor(String what, BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            assertNull("the game stopped with " + failure, failure);
            // A one-element array carries the posted task's result back out of the lambda.
            final boolean[] met = new boolean[1];
            if (GameGDX.instance != null && GameGDX.instance.gameManager != null) onGame(() -> met[0] = condition.getAsBoolean());
            if (met[0]) return;
            Thread.sleep(50);
        }
        fail("waited in vain for " + what + "; the view is " + GameManager.currentView);
    }

    /**
     * Down and up are posted as two separate tasks, each waited for in turn, so the press is
     * handled before the release is sent.
     */
    static void tap(float x, float y) throws Exception {
        onGame(() -> GameGDX.instance.touchDown((int) x, (int) y, 0, 0));
        onGame(() -> GameGDX.instance.touchUp((int) x, (int) y, 0, 0));
    }

    static void tap(GUIObject button) throws Exception {
        tap(button.getCenterX(), button.getCenterY());
    }

    /**
     * Passes the bone's world position straight through as touch coordinates.
     */
    static void tap(Bone bone) throws Exception {
        tap(bone.getWorldX(), bone.getWorldY());
    }

    static void key(int keycode) throws Exception {
        onGame(() -> GameGDX.instance.keyDown(keycode));
        onGame(() -> GameGDX.instance.keyUp(keycode));
    }

    /**
     * Remembers the current view so the wait can't succeed on the old view when the same id is
     * opened again. It is done only when a different view object carrying the requested id is
     * current.
     */
    static void open(int viewId) throws Exception {
        Object before = GameManager.currentView;
        onGame(() -> Game.switchViewWithStack(viewId));
        waitFor("view " + viewId, () -> GameManager.currentView != null && GameManager.currentView != before
                && GameManager.currentViewId == viewId, 30);
    }

    /** The tabbed home, loaded and taking input. */
    static TabbedViewBase openTabs() throws Exception {
        onGame(Game::enableTabs);
        open(505);
        TabbedViewBase tabs = (TabbedViewBase) GameManager.currentView;
        waitFor("the tabs to take input", () -> TabbedViewBase.activeScreen == null && tabs.tabController != null
                && !tabs.startupTimer.isActive() && !tabs.inputLockTimer.isActive() && !tabs.tapCooldownTimer.isActive(), 30);
        return tabs;
    }

    /**
     * Taps the named bone of the main skeleton, then waits until the controller has selected that
     * tab and its view has come to rest at position 0.
     */
    static void tapTab(TabbedViewBase tabs, String bone, int tab) throws Exception {
        tap(tabs.mainSkeleton.skeleton.findBone(bone));
        waitFor("tab " + tab, () -> tabs.tabController.selectedIndex == tab && tabs.tabController.views.get(tab).position == 0, 10);
    }

    /**
     * Sets the coin balance and saves the wallet, so a newly opened view reads the same amount.
     */
    static void setCoins(int coins) throws Exception {
        onGame(() -> {
            PlayerWallet.balances[PlayerWallet.COINS] = coins;
            PlayerWallet.save();
        });
    }

    @Test
    public void theTitleOpensTheMainMenuWhichOpensEachViewItLists() throws Exception {
        open(540);
        tap(640, 600);
        waitFor("the main menu", () -> GameManager.currentView instanceof ViewMenu, 10);
        Class<?>[] views = {ViewLevelSelect.class, ViewShop.class, ViewCharacterSelect.class, ViewSkinSelect.class,
                ViewControlsMapping.class, ViewHelp.class, ViewCredits.class};
        // Each round reopens 508 with tabs turned off and taps the i-th menu button. The views
        // array must be in the same order as the buttons and as ViewMenu.targetViews, whose i-th
        // id the new view must carry.
        for (int i = 0; i < views.length; i++) {
            onGame(() -> Game.showTabs = false);
            open(508);
            tap(((ViewMenu) GameManager.currentView).buttons[i]);
            Class<?> view = views[i];
            waitFor(view.getSimpleName(), () -> GameManager.currentView != null && GameManager.currentView.getClass() == view, 30);
            assertEquals(ViewMenu.targetViews[i], GameManager.currentViewId);
        }
        // help goes back where it came from
        open(504);
        tap(640, 360);
        waitFor("the credits again", () -> GameManager.currentView instanceof ViewCredits, 10);
    }

    @Test
    public void theShopOffersNoPacksWithoutTheServerAndClosesToHome() throws Exception {
        onGame(() -> Game.showTabs = false);
        open(515);
        ViewShop shop = (ViewShop) GameManager.currentView;
        // There is no condition to wait for when nothing should load, so the test gives the shop
        // half a second before checking that no palettes were built.
        Thread.sleep(500);
        assertNull("no server, no packs", shop.packScreen.palletes);
        tap(shop.packScreen.closeButton);
        waitFor("home", () -> GameManager.currentView instanceof ViewLevelSelect, 10);
    }

    @Test
    public void anAbilityIsBoughtWithCoinsAndFillsTheFirstSlotOfTheTabBar() throws Exception {
        // The first ability starts unlocked but not bought; 1000 coins is enough to buy it.
        setCoins(1000);
        TabbedViewBase tabs = openTabs();
        tapTab(tabs, "abilities", 0);
        ViewAbilities abilities = (ViewAbilities) tabs.tabController.views.get(0);
        AbilityInfo first = abilities.abilityButtons.get(0).abilityInfo;
        assertTrue(first.isUnlocked());
        assertFalse(first.isPurchased());
        tap(abilities.abilityButtons.get(0).position);
        waitFor("the ability's panel", () -> abilities.infoPanel != null, 10);
        // The purchase is expected to follow a tap on the panel's closeButton.
        tap(abilities.infoPanel.closeButton);
        waitFor("the purchase", first::isPurchased, 10);
        // The cost is taken from the 1000 coins, so a cost of 300 would leave 700.
        assertEquals(1000 - first.getCost(), PlayerWallet.getBalance(PlayerWallet.COINS));
        assertSame(first, tabs.abilityButtons[0].abilityInfo);
        assertTrue(first.isEquipped());
        Bone slot = tabs.mainSkeleton.skeleton.findBone("ability1");
        // The icon's x must equal the bone's world x exactly; the wait covers the frames the icon
        // takes to be placed there.
        waitFor("the slot's icon on its bone", () -> tabs.abilityButtons[0].skeleton.skeleton.getX() == slot.getWorldX(), 10);
    }

    @Test
    public void aSkinIsBoughtWithCoinsAndWithoutThemOpensTheCoinShop() throws Exception {
        // 100 coins does not cover the second skin, so tapping buy opens the coin shop instead.
        // The test checks that neither the skin nor the balance changed.
        setCoins(100);
        TabbedViewBase tabs = openTabs();
        tapTab(tabs, "abilities", 0);
        ViewAbilities abilities = (ViewAbilities) tabs.tabController.views.get(0);
        tap(abilities.rightBone);
        waitFor("the next skin", () -> abilities.currentSkinIndex == 1, 10);
        PlayerSkin desert = abilities.currentSkin;
        Bone buy = abilities.skeleton.skeleton.findBone("infoBone");
        tap(buy);
        waitFor("the coin shop over the tab", () -> abilities.activeScreen instanceof DynamicPackScreen, 10);
        assertFalse("nothing is granted unpaid", desert.isPurchased());
        assertEquals(100, PlayerWallet.getBalance(PlayerWallet.COINS));
        tap(((DynamicPackScreen) abilities.activeScreen).closeButton);

        // Gives exactly 50 coins more than the skin costs, so a single purchase leaves 50.
        setCoins(desert.getCost() + 50);
        TabbedViewBase again = openTabs();
        tapTab(again, "abilities", 0);
        ViewAbilities tab = (ViewAbilities) again.tabController.views.get(0);
        tap(tab.rightBone);
        waitFor("the next skin", () -> tab.currentSkinIndex == 1, 10);
        // On an unbought skin, the infoBone tap buys it. The second tap on the same bone, once the
        // skin is owned, makes it the selected skin.
        tap(tab.skeleton.skeleton.findBone("infoBone"));
        waitFor("the skin bought", () -> tab.currentSkin.isPurchased(), 10);
        assertEquals(50, PlayerWallet.getBalance(PlayerWallet.COINS));
        tap(tab.skeleton.skeleton.findBone("infoBone"));
        waitFor("the skin worn", () -> tab.currentSkin.getId().equals(PlayerProfile.getSelectedSkin()), 10);
    }

    @Test
    public void theLeaderboardShowsTheServersLeadersOrAsksToTryAgainLater() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/scores.php", exchange -> {
            // The server answers with one fixed score line; the assertions below expect it to show
            // as a first panel for Ann with 1200.
            byte[] answer = "u1|Ann|1|1200-2".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            System.setProperty("riextensions.server", "http://127.0.0.1:" + server.getAddress().getPort());
            // Both loads in this test first set setHasNewHighScore(true).
            ViewLeaderBoard.setHasNewHighScore(true);
            TabbedViewBase tabs = openTabs();
            tapTab(tabs, "leaderboard", 2);
            ViewLeaderBoard board = (ViewLeaderBoard) tabs.tabController.views.get(2);
            waitFor("the scores", () -> board.showScores && board.panels.get(0).score == 1200, 20);
            assertEquals("Ann", board.panels.get(0).name);
            assertEquals(0, board.firstVisible);
        } finally {
            server.stop(0);
            System.setProperty("riextensions.server", "http://127.0.0.1:9");
        }
        // With the server stopped and the unanswered address restored, reopening the tabs must end
        // in a failed load rather than in scores.
        ViewLeaderBoard.setHasNewHighScore(true);
        TabbedViewBase tabs = openTabs();
        ViewLeaderBoard board = (ViewLeaderBoard) tabs.tabController.views.get(2);
        waitFor("the failed load", () -> board.loadFailed, 20);
    }

    @Test
    public void aPackTheServerSendsIsAPaletteOfTheShopWhosePurchaseEndsUnpaid() throws Exception {
        // the server's pack files, from this test's resources
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dynamicShop/", exchange -> {
            // Every request under /dynamicShop/ is answered with the test resource at the same
            // path.
            byte[] file = MenuViewsTest.class.getResourceAsStream(exchange.getRequestURI().getPath()).readAllBytes();
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        });
        server.start();
        // The pack's download folder; its parent is removed at the end, so later tests see no
        // packs on disk.
        File storage = new File(DynamicConfigManager.getAssetDir("dynamiciap"));
        // The quotes inside the string turn it, once placed between the JSON array's quotes, into
        // three entries: atlas, json and png. %s is replaced by the folder name.
        String files = "http://packs.example/dynamicShop/%s/skeleton.atlas\", \"http://packs.example/dynamicShop/%s/skeleton.json\", "
                + "\"http://packs.example/dynamicShop/%s/skeleton.png";
        try {
            System.setProperty("riextensions.server", "http://127.0.0.1:" + server.getAddress().getPort());
            // the service layer's steps (configure's listener list, then the packs the server's
            // start answer names), which only Android's start runs
            ExtensionManager.lifeCycleListeners = new java.util.ArrayList<>();
            ExtensionManager.serverConfig = new JSONObject("{\"iap_pack\": {\"params\": {\"coins_1000\": {"
                    + "\"attributes\": {\"displayType\": \"scrollingScreen\"},"
                    + "\"icon\": {\"import_scale\": \"1\", \"scale\": \"1\"}, \"spotData\": {\"shop\": {\"enable\": true, \"iconPos\": \"0,0\", \"scale\": \"1\"}},"
                    + "\"shopPallet\": {\"animations\": [\"idle\"], \"files\": [\"" + files.replace("%s", "coinPacks") + "\"]},"
                    + "\"dynamicShopPallete\": {\"boneName\": \"pack1\", \"normalAnimName\": \"normal\", \"pressAnimName\": \"press\","
                    + " \"purchasedAnimName\": \"purchased\", \"files\": [\"" + files.replace("%s", "pallete") + "\"]}}}}}");
            DynamicConfigManager.initDynamicIap();
            // The one pack in the config must give exactly one client.
            assertEquals(1, DynamicConfigClient.clients.size());
        } finally {
            server.stop(0);
            System.setProperty("riextensions.server", "http://127.0.0.1:9");
        }
        try {
            onGame(() -> Game.showTabs = false);
            open(515);
            ViewShop shop = (ViewShop) GameManager.currentView;
            waitFor("the pack's palette", () -> shop.packScreen.palletes != null && shop.packScreen.palletes.size() == 1, 20);
            DynamicShopPallete palette = shop.packScreen.palletes.get(0);
            DynamicIAPProduct product = palette.iapClient.product;
            tap(palette.positionBone);
            // Tapping the palette starts a purchase. The desktop build has no store, so it ends
            // unpaid, the shop closes to the level select, and the product is neither purchased
            // nor still enabled.
            waitFor("the purchase to end and close the shop", () -> GameManager.currentView instanceof ViewLevelSelect, 20);
            assertNotEquals(DynamicIAPProduct.State.PURCHASED, product.state);
            assertFalse(product.enabled);
        } finally {
            // Runs even when the shop steps fail, so no pack config or files reach later tests.
            DynamicConfigClient.clearConfig();
            deleteAll(storage.getParentFile());
        }
    }

    /**
     * Deletes a directory tree depth first. listFiles returns null for a plain file or a missing
     * path, so such a file is just deleted.
     */
    static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) deleteAll(children[i]);
        file.delete();
    }

    @Test
    public void aKeyBoundInTheControlsViewTakesItFromTheActionThatHadIt() throws Exception {
        open(523);
        ViewControlsMapping controls = (ViewControlsMapping) GameManager.currentView;
        // The toggles are indexed by AG2Action ordinal.
        int down = AG2Action.DOWN.ordinal(), cycle = AG2Action.CYCLE_GUNS.ordinal();
        assertEquals("Z", controls.toggles[cycle].value);
        tap(controls.toggles[down]);
        // The key is sent while DOWN's toggle is waiting for input. DOWN must then show its old
        // key plus Z, and CYCLE_GUNS, which held Z, must be left with NONE.
        key(54);
        waitFor("the new key", () -> controls.toggles[down].value.equals("Down,Z"), 10);
        assertEquals("NONE", controls.toggles[cycle].value);
    }

    @Test
    public void theCharacterViewSelectsAFreeSkinButNotALockedOne() throws Exception {
        open(509);
        // skin2 is selected first, so the tap on row 4 can be seen to change nothing.
        onGame(() -> PlayerProfile.setSelectedSkin("skin2"));
        tap(640, ViewCharacterSelect.getRowY(4));
        // A tap that must change nothing gives no condition to wait for, so the test pauses 300 ms
        // before checking.
        Thread.sleep(300);
        assertEquals("skin2", PlayerProfile.getSelectedSkin());
        tap(640, ViewCharacterSelect.getRowY(0));
        waitFor("the free skin", () -> PlayerProfile.getSelectedSkin().equals("default"), 10);
    }

    @Test
    public void leavingTheCreditsKeepsTheSharedButtonsOfTheMenus() throws Exception {
        onGame(() -> Game.showTabs = false);
        open(502);
        ViewCredits credits = (ViewCredits) GameManager.currentView;
        tap(credits.backButton);
        waitFor("home", () -> GameManager.currentView instanceof ViewLevelSelect, 10);
        // A texture handle of 0 would mean the shared packed atlas page was disposed when the
        // credits closed.
        assertNotEquals("the packed atlas page is alive", 0,
                Bitmap.findRegion("Images/GUI/TabbedView/packed/backButton").getTexture().getTextureObjectHandle());
    }

    @Test
    public void thePauseQuestionTakesThePlayerHomeFromALevel() throws Exception {
        // The level is set before opening 500, whose view must turn out to be ViewGameplay.
        // Loading the level and its HUD gets up to 90 s.
        onGame(() -> LevelInfo.setCurrentLevel(0));
        open(500);
        waitFor("the level to play", () -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.currentScreen == null
                && HUDManager.pauseButton != null, 90);
        tap(HUDManager.pauseButton);
        waitFor("the pause screen", () -> ViewGameplay.currentScreen instanceof ScreenPause, 10);
        ScreenPause pause = (ScreenPause) ViewGameplay.currentScreen;
        // The second option of the pause screen is the one that opens the home question.
        tap(640, ScreenPause.getOptionY(1));
        waitFor("the home question", () -> pause.homePopUp != null, 10);
        // One more update of the pause screen on the render thread before its popup's confirm bone
        // is tapped.
        onGame(pause::update);
        tap(pause.homePopUp.skeleton.skeleton.findBone("confirmBone"));
        // Home here is the tabbed view, TabbedViewBase, not the level select.
        waitFor("home", () -> GameManager.currentView instanceof TabbedViewBase, 30);
    }
}
