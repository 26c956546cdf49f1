/*
 * Selects boosters in the main menu's skins view, plays the first mission and fires them with its
 * single booster button, watching the drones and the player's state. Every case starts with
 * selectAndPlay, which sets the selection to exactly the given booster indices. A booster that is
 * not in the bag is bought on its tap, so most cases set 1000 coins first. The indices used are 0
 * airstrike, 1 magnet, 2 shield, 3 laser and 4 drones.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.AirstrikeBooster;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LaserBooster;
import com.taltavik.newgameproject.ShieldBooster;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.dynamicConfig.PlayerBagPack;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.sf2.activeAbilities.DroneBooster;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.platform.Storage;

import org.junit.Test;

/**
 * Each booster as a player gets and uses it in the first mission: bought with coins and selected
 * among the boosters of the main menu's SKINS view, its button on the mission's screen, a tap on
 * it, and what it does to the drones' fire or the drones; the mission left for the home from the
 * pause screen while the magnet's turned shots fly.
 */
public class BoostersTest extends GameplayHost {

    /**
     * From the title through the main menu's SKINS to the boosters (the only ones selected, each
     * bought when the bag has none), then into the first mission; returns its booster button.
     */
    static GUIObject selectAndPlay(int... selected) {
        // When the title is not current, the code switches with view 540 and relies on that to
        // reach the title, which the next wait checks.
        if (!(GameManager.currentView instanceof ViewTitle)) Game.switchViewWithStack(540);
        until("the title", 2000, () -> GameManager.currentView instanceof ViewTitle);
        tap(640, 360);
        until("the main menu", 600, () -> GameManager.currentView instanceof ViewMenu);
        // buttons[3] is the menu's SKINS button.
        GUIObject skins = ((ViewMenu) GameManager.currentView).buttons[3];
        tap((int) skins.getCenterX(), (int) skins.getCenterY());
        until("the skins and boosters", 600, () -> GameManager.currentView instanceof ViewSkinSelect);
        for (int i = 0; i < ViewSkinSelect.boosters.length; i++) {
            boolean wanted = false;
            // wanted is true when index i is among the selected indices.
            for (int booster : selected) wanted |= i == booster;
            // XOR taps only the boosters whose selection differs from what is wanted, and each tap
            // flips it: with selected {1}, a selected booster 0 is tapped off, an unselected
            // booster 1 is tapped on, and the rest are left alone.
            if (wanted ^ GameData.isSelected(ViewSkinSelect.boosters[i])) tap((int) ViewSkinSelect.getBoosterX(i), (int) ViewSkinSelect.getBoosterY());
        }
        // The same switch as at the start; playFromTitle then waits for the title.
        Game.switchViewWithStack(540);
        Game.showTabs = false; // a cleared mission turns the tabbed home on
        playFromTitle(1);
        GUIObject button = ((ViewGameplay) GameManager.currentView).boosterButton;
        // The button must exist, and its bottom edge (centre plus half its height) must lie within
        // the screen height.
        assertTrue("the booster's button on the screen", button != null && button.getCenterY() + button.height / 2 <= GameManager.screenHeight);
        return button;
    }

    static void runTo(float x) {
        press(Keys.RIGHT);
        until("the player runs to " + x, 600, () -> player().position.x >= x);
        release(Keys.RIGHT);
    }

    static void use(GUIObject button) {
        tap((int) button.getCenterX(), (int) button.getCenterY());
        // The flag must already be set once the tap's two frames have run.
        assertTrue(((ViewGameplay) GameManager.currentView).boosterActivated);
    }

    @Test
    public void aBoosterIsBoughtWithCoinsAndTheMagnetTurnsTheDronesShotsOnThemTillHomeFromThePause() {
        PlayerWallet.balances[PlayerWallet.COINS] = 1000;
        GUIObject button = selectAndPlay(1);
        // 1000 - 900: the magnet costs 100 coins.
        assertEquals("the magnet's price (BoosterCost.json)", 900, PlayerWallet.getBalance(PlayerWallet.COINS));
        // The default differs from the expected value, so the key must actually be stored as "1".
        assertEquals("1", Storage.get("BAG_magnet", "0"));
        runTo(700);
        use(button);
        until("a captured shot hits drone1", 300, () -> enemy("drone1").health < 20);
        // A delta of 0 on full health allows not even a partial hit.
        assertEquals("no shot reached the player", player().maxHealth, player().health, 0);
        // A CustomBullet owned by the player is a drone shot that the magnet has turned.
        until("a shot turned by the magnet in flight", 300, () -> {
            for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
                if (PolygonMap.getInstance().entities.get(i) instanceof CustomBullet && ((CustomBullet) PolygonMap.getInstance().entities.get(i)).playerOwned) return true;
            }
            return false;
        });
        // pause, HOME, and Yes once the question is in
        tap(1240, 70);
        tap(640, 360);
        frames(30);
        tap(510, 470);
        // Leaving from the pause screen reaches the tabbed home even though showTabs was cleared
        // before the mission.
        until("the tabbed home", 600, () -> GameManager.currentView instanceof TabbedViewBase);
    }

    @Test
    public void theShieldKeepsTheDronesShotsOff() {
        PlayerWallet.balances[PlayerWallet.COINS] = 1000;
        GUIObject button = selectAndPlay(2);
        runTo(880);
        use(button);
        // The shield grants immunity at once.
        assertTrue(player().isImmune);
        frames(400);
        assertEquals("four volleys later", player().maxHealth, player().health, 0);
        until("the shield's time runs out", 200, () -> !player().isImmune);
    }

    @Test
    public void boostersFiredAgainWhileTheFirstRunTakeOverAndEndForGood() {
        String[] fired = {"airstrike", "magnet", "shield", "laser"};
        // Tops each bag count up to exactly two (a count of 0 gets 2 added, a count of 1 gets 1),
        // so each booster can be fired twice without buying.
        for (String booster : fired) PlayerBagPack.addItem(booster, 2 - PlayerBagPack.getCount(booster));
        GameData.initialize();
        try {
            // With all four boosters in the bag, the taps in selectAndPlay only select them; a
            // single tap on the button fires every selected booster.
            GUIObject button = selectAndPlay(0, 1, 2, 3);
            runTo(880);
            use(button);
            ShieldBooster first = (ShieldBooster) player().boosters.get(1); // after the magnet
            // the airstrike, gone past the top, frees the button while the others run
            until("the booster button free again", 300, () -> !((ViewGameplay) GameManager.currentView).boosterActivated);
            // The second firing starts new boosters while the first ones may still run.
            use(button);
            until("the first shield's time out", 600, () -> !first.shieldTimer.isEnabled());
            assertTrue("the second shield keeps the player immune", player().isImmune);
            // Checked after the first shield has ended, so immunity and magnet come from the
            // second firing.
            assertTrue("and the second magnet still draws", player().magnetRadius > 0);
            until("the second shield's time out, and the player's immunity with it", 200, () -> !player().isImmune);
            for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
                Entity entity = PolygonMap.getInstance().entities.get(i);
                // && binds tighter than ||, so the check fails on any LaserBooster or on a
                // LaserBeam that is not disabled.
                assertFalse("no laser left running", entity instanceof LaserBooster || entity instanceof LaserBeam && !((LaserBeam) entity).disabled);
            }
        } finally { // the empty bag and no booster selected, as the other cases find them
            // Runs even when an assertion above fails: the counts are reset, saved and reloaded,
            // then each booster is deselected.
            PlayerBagPack.init();
            PlayerBagPack.saveCounts();
            GameData.initialize();
            for (String booster : fired) GameData.setSelected(booster, false);
        }
    }

    @Test
    public void theLaserBurnsTheDroneAbove() {
        PlayerWallet.balances[PlayerWallet.COINS] = 1000;
        GUIObject button = selectAndPlay(3);
        runTo(880);
        use(button);
        until("drone1 burnt down", 120, () -> enemy("drone1") == null || enemy("drone1").health <= 0);
    }

    @Test
    public void theAirstrikeHitsTheDroneAndFliesOffAndTheClearedMissionTakesItFromTheBag() {
        PlayerWallet.balances[PlayerWallet.COINS] = 1000;
        GUIObject button = selectAndPlay(0);
        runTo(880);
        use(button);
        // Within 60 frames of firing, the airstrike must have hit drone1.
        until("drone1 hit", 60, () -> enemy("drone1") == null || enemy("drone1").health <= 0);
        until("the airstrike gone past the top and its button free", 300, () -> !((ViewGameplay) GameManager.currentView).boosterActivated);
        // No AirstrikeBooster may remain in the entity map once it has flown off.
        for (Object name : PolygonMap.entityMap.getAllKeys()) assertFalse(PolygonMap.entityMap.get((String) name) instanceof AirstrikeBooster);

        // drone2 is shot down with the player's own gun to clear the mission.
        killFromBelow(1680, "drone2");
        until("the level clear screen", 600, () -> ViewGameplay.currentScreen instanceof ScreenLevelClear);
        // Clearing the mission takes the single airstrike bought out of the bag, both in memory
        // and in storage.
        assertEquals("the airstrike used", 0, PlayerBagPack.getCount("airstrike"));
        // The default "1" differs from the expected value, so a missing key fails.
        assertEquals("0", Storage.get("BAG_airstrike", "1"));
    }

    @Test
    public void theDronesFlyBesideThePlayerAndShootWithHim() {
        PlayerWallet.balances[PlayerWallet.COINS] = 1000;
        GUIObject button = selectAndPlay(4);
        runTo(820);
        use(button);
        int drones = 0;
        // Counts the DroneBooster entities in the entity map.
        for (Object name : PolygonMap.entityMap.getAllKeys()) if (PolygonMap.entityMap.get((String) name) instanceof DroneBooster) drones++;
        assertEquals("a drone on each side", 2, drones);
        // the player's own shots fly level, under drone1; the right drone's go up into it
        press(Keys.A);
        until("drone1 shot by the drone beside the player", 300, () -> enemy("drone1").health < 20);
        release(Keys.A);
    }
}
