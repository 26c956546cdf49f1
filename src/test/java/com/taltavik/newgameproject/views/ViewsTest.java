/*
 * Runs desktop-only view checks on top of GameplayHost. open() switches views as the game does and
 * waits until the new view is in place. The texture helpers turn a bitmap or an effect into its
 * texture handle, 0 when the atlas holds none, so an assert can tell live art from disposed art.
 * effect() finds a spawned effect by skipping the tank's marker. Each test opens its own starting
 * view, so the order of tests does not matter to these steps.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.ObjectSet;
import com.taltavik.ext_gamemanager.ButtonSpine;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.SpineVersionTestView;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.platform.Bitmap;

import org.junit.Test;

/**
 * The views of the desktop game: the HUD, ride marker and effects of a second mission, the extension layer's view changes,
 * credits' privacy button and the Spine version test view (F9).
 */
public class ViewsTest extends GameplayHost {

    /** Asks for the view as the game's own code does, and runs frames until it is there. */
    static void open(int viewId) {
        // Waits out the splash and any load, so the switch is never asked for over a view still
        // loading.
        until("a view to leave", 2000, () -> GameManager.currentView != null && !(GameManager.currentView instanceof ViewSplash)
                && game.loadingThread == null);
        // Kept so the wait needs a new view object, not just a matching id.
        Object before = GameManager.currentView;
        Game.switchViewWithStack(viewId);
        // Both checks: a fresh instance, and the id that was asked for.
        until("view " + viewId, 600, () -> GameManager.currentView != null && GameManager.currentView != before
                && GameManager.currentViewId == viewId);
    }

    static int texture(Bitmap bitmap) {
        // The handle of the sprite's texture, which the asserts read as 0 once disposed.
        return bitmap.sprite.getTexture().getTextureObjectHandle();
    }

    /** The texture of the effect's atlas, 0 once the atlas was disposed. */
    static int texture(VFX effect) {
        ObjectSet<Texture> textures = effect.animation.spineSkeleton.resources.atlas.getTextures();
        // An atlas with no textures gives 0, the same as a disposed one.
        return textures.size == 0 ? 0 : textures.first().getTextureObjectHandle();
    }

    /** An effect in the mission other than the tank's ride-ready marker, or null. */
    static VFX effect() {
        for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
            Entity entity = PolygonMap.getInstance().entities.get(i);
            // The tank's ride-ready marker is a VFX too, so it is skipped; any other effect found
            // is one spawned in play, such as the power-up's flash.
            if (entity instanceof VFX && entity != ((PlayerTank) PolygonMap.entityMap.get("tank")).attachedEffect) return (VFX) entity;
        }
        return null;
    }

    @Test
    public void aSecondMissionAfterGoingHomeDrawsItsHudAndEffectsFromLiveTextures() {
        // Two plays, the second entered again from the level select, so its HUD and effects must
        // not draw from textures the first play gave up.
        for (int play = 0; play < 2; play++) {
            open(505);
            ViewLevelSelect select = (ViewLevelSelect) GameManager.currentView;
            // The first cell's position is read from the view, not fixed.
            tap((int) select.getCellX(0), (int) select.getCellY(0));
            throughTheStory();
            press(Keys.RIGHT);
            until("the power-up's flash as the player takes it", 600, () -> effect() != null);
            release(Keys.RIGHT);
        }
        // Each assert treats a handle of 0 as a disposed texture.
        assertNotEquals("the pause icon", 0, texture(HUDManager.pauseButton.frames[0]));
        assertNotEquals("the coin counter's coin", 0, texture(HUDManager.coinBitmap));
        assertNotEquals("the health bar", 0, texture(HUDManager.chargeBar.fillBarBitmap));
        assertNotEquals("the ride-ready marker", 0, texture((VFX) ((PlayerTank) PolygonMap.entityMap.get("tank")).attachedEffect));
        assertNotEquals("the power-up's flash", 0, texture(effect()));
    }

    @Test
    public void aFailedBundleDownloadShowsTheMainMenu() {
        open(508);
        // one while the main menu is open already, which leaves the next one to show it
        AssetsBundleManager.showDownloadFailure("levels/level1", 3, "");
        open(540);
        // as the bundle manager reports a foreground download that found no connection
        AssetsBundleManager.showDownloadFailure("levels/level1", 3, "");
        // The second failure report leads to the main menu.
        until("the main menu", 600, () -> GameManager.currentView instanceof ViewMenu);
    }

    @Test
    public void creditsPrivacyButtonOnTheDesktopNamesThePolicyInADialog() {
        open(502);
        ViewCredits credits = (ViewCredits) GameManager.currentView;
        // The button is not shown at once, so the tap waits for it.
        until("the privacy button", 600, () -> credits.showPrivacyButton);
        tap((int) credits.privacyButton.getCenterX(), (int) credits.privacyButton.getCenterY());
        // Popup 0 is the dialog the desktop opens for the privacy button.
        assertTrue("the desktop's dialog is open", GameManager.instance.popups.contains(0));
        frames(10);
        // Ten frames later the credits view is still current: the button opened a dialog and did
        // not leave.
        assertSame(credits, GameManager.currentView);
    }

    @Test
    public void f9OpensTheSpineVersionTestViewWhoseButtonsClickOnEachRuntime() {
        open(540);
        press(Keys.F9);
        release(Keys.F9);
        // F9 sets the extension layer's own game view.
        SpineVersionTestView view = (SpineVersionTestView) ExtensionGDX.gameView;
        // The four skeletons' runtime versions, joined with spaces in the order driver, kart,
        // chest, hud.
        assertEquals("3.2.01 3.5.51 3.8.95 4.1.19", view.driverSkeleton.resources.version + " " + view.kartSkeleton.resources.version
                + " " + view.chestSkeleton.resources.version + " " + view.hudSkeleton.resources.version);
        // Two frames so each button's skeleton is on its idle track before the first touch.
        frames(2);
        for (int i = 0; i < 4; i++) {
            ButtonSpine button = view.buttons[i];
            assertEquals(button.idleAnimID, button.skeleton.getCurrentTrack());
            // a touch, as GameGDX hands it on in game coordinates
            ExtensionGDX.onTouchDown(0, button.x, 650);
            // y 650 reaches every button, each at its own x.
            ExtensionGDX.onTouchUp(0, button.x, 650);
            assertEquals("button " + i + " clicks", button.clickAnimID, button.skeleton.getCurrentTrack());
            // Each click returns to idle within 60.
            until("button " + i + " idle again", 60, () -> button.skeleton.getCurrentTrack() == button.idleAnimID);
        }
        // A second F9 closes the view, checked at once without a release.
        press(Keys.F9);
        assertNull(ExtensionGDX.gameView);
    }
}
