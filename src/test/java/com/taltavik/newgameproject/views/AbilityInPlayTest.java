/*
 * Drives the running game with taps and key presses to check that a bought ability reaches the tab
 * bar, survives leaving the home and takes effect in a mission. It then checks that the abilities
 * tab refuses a locked ability and refills a freed slot. The static helpers here (bone taps, tab
 * switches, buying, reaching the home) are shared with other tests. Each helper waits with until
 * for the state its next tap relies on. The game is one static instance for the class, so the
 * second case inherits coins, purchases and the current view from the first.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewAbilities;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * An ability bought in the tabbed home's abilities tab, which puts it in the tab bar's first slot,
 * the home left and opened again, and a mission played from the home tab: the ability is used up
 * and active in the mission, its HUD icon moved into a slot of the HUD. And the tab's sales: a
 * locked ability is not sold, and a slot emptied through its change/remove panel takes the next one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first case starts from the title
public class AbilityInPlayTest extends GameplayHost {

    /**
     * Taps where a Spine bone sits in world coordinates, truncated to whole pixels, so buttons
     * drawn by a skeleton are hit without knowing their rectangle.
     */
    static void tap(Bone bone) {
        tap((int) bone.getWorldX(), (int) bone.getWorldY());
    }

    /**
     * Checking only the selected index could return while the tab's view is still moving, so the
     * wait also requires that view's position to be 0.
     */
    static void tapTab(TabbedViewBase tabs, String bone, int tab) {
        tap(tabs.mainSkeleton.skeleton.findBone(bone));
        until("tab " + tab, 300, () -> tabs.tabController.selectedIndex == tab && tabs.tabController.views.get(tab).position == 0);
    }

    /** A tap on the tab's ability, and once its panel is in, on the panel's buy button. */
    static void buy(ViewAbilities abilities, int index) {
        tap(abilities.abilityButtons.get(index).position);
        // The panel exists only after the tap, so its buttons can be read only once infoPanel is
        // non-null.
        until("the ability's panel", 300, () -> abilities.infoPanel != null);
        // Sixty frames let the panel come fully in before its button is tapped.
        frames(60);
        // The buy is tapped at the centre of the panel's closeButton rectangle, which is where the
        // buy button sits.
        tap((int) abilities.infoPanel.closeButton.getCenterX(), (int) abilities.infoPanel.closeButton.getCenterY());
    }

    /** From the main menu, PLAY: the tabbed home once it takes input. */
    static TabbedViewBase home() {
        until("the main menu", 600, () -> GameManager.currentView instanceof ViewMenu);
        GUIObject play = ((ViewMenu) GameManager.currentView).buttons[0];
        tap((int) play.getCenterX(), (int) play.getCenterY());
        return takingInput();
    }

    static TabbedViewBase takingInput() {
        // All four conditions must hold in the same frame: the tabbed view is current, no overlay
        // screen is open, and neither its startup timer nor its input-lock timer is still running.
        until("the tabbed home taking input", 2000, () -> GameManager.currentView instanceof TabbedViewBase && TabbedViewBase.activeScreen == null
                && !((TabbedViewBase) GameManager.currentView).startupTimer.isActive() && !((TabbedViewBase) GameManager.currentView).inputLockTimer.isActive());
        return (TabbedViewBase) GameManager.currentView;
    }

    @Test
    public void anAbilitySlottedInTheHomeIsActiveInTheMissionPlayedFromItAfterTheHomeWasLeft() {
        // This case runs first by name order and starts from the title, so 2000 frames cover the
        // game's start-up.
        until("the title", 2000, () -> GameManager.currentView instanceof ViewTitle);
        Game.enableTabs(); // as a cleared mission does
        // Enough coins that the price never blocks the purchase.
        PlayerWallet.balances[PlayerWallet.COINS] = 1000;
        // A tap at the screen centre leaves the title.
        tap(640, 360);
        TabbedViewBase tabs = home();

        tapTab(tabs, "abilities", 0);
        ViewAbilities abilities = (ViewAbilities) tabs.tabController.views.get(0);
        // The ability is read before buying so that later checks can compare the very same object.
        AbilityInfo toughSkin = abilities.abilityButtons.get(0).abilityInfo;
        assertEquals("increaseMaxHP", toughSkin.name);
        buy(abilities, 0);
        // The purchase both marks the ability bought and shows it in the tab bar's first slot, and
        // the wait covers both.
        until("bought into the first slot", 300, () -> toughSkin.isPurchased() && tabs.abilityButtons[0].abilityInfo == toughSkin);

        press(Keys.ESCAPE); // back to the main menu, and the home made again
        release(Keys.ESCAPE);
        TabbedViewBase again = home();
        // assertSame checks identity: the rebuilt home must show the same AbilityInfo instance,
        // not merely one with the same name.
        assertSame("still in the first slot", toughSkin, again.abilityButtons[0].abilityInfo);
        tapTab(again, "home", 1);
        ViewLevelSelect missions = (ViewLevelSelect) again.tabController.views.get(1);
        // Cell 0 of the home tab's level select is the first mission; the tap opens its story,
        // which throughTheStory taps through until the level plays.
        tap((int) missions.getCellX(0), (int) missions.getCellY(0));
        throughTheStory();
        assertTrue(AbilityManager.isAbilityActive("increaseMaxHP"));
        // A delta of 0 demands the exact product, so a base of 100 must give exactly 150.
        assertEquals("half as much health again", player().baseMaxHP * 1.5f, player().maxHealth, 0);
        HUDManager.HUDAbilityIcon icon = HUDManager.abilityIcons.get("increaseMaxHP");
        // The icon counts as slotted once it has a HUD location and lies within one pixel of it on
        // both axes, so the wait also covers its move into place.
        until("its HUD icon in a HUD slot", 600, () -> icon.location != null && Math.abs(icon.position.x - icon.location.position.x) < 1
                && Math.abs(icon.position.y - icon.location.position.y) < 1);
        // x is bounded strictly on both sides, y only against the screen height.
        assertTrue("on screen", icon.position.x > 0 && icon.position.x < GameManager.screenWidth && icon.position.y < GameManager.screenHeight);
        // Starting the mission consumes the ability: although it is active, it is neither bought
        // nor equipped any more.
        assertFalse("used up", toughSkin.isPurchased() || toughSkin.isEquipped());
    }

    /**
     * At player level 3, past the purchase tutorial: three abilities bought fill the tab bar; the
     * locked Juggernaut's panel, tapped where the last buy button sat, sells nothing; the second
     * slot emptied through its change/remove panel takes the next ability bought, and the abilities
     * left in the other slots stay equipped. It starts from wherever the game is.
     */
    @Test
    public void theAbilitiesTabSellsOnlyUnlockedAbilitiesAndTheNextAbilityBoughtTakesTheFreedSlotLeavingTheOthersEquipped() {
        // Any view other than the splash is accepted once no loading thread runs, so the case
        // works after the first case or on its own.
        until("a view to leave", 2000, () -> GameManager.currentView != null && !(GameManager.currentView instanceof ViewSplash) && game.loadingThread == null);
        Game.enableTabs(); // as a cleared mission does
        // At level 3 the abilities bought below are sold, but Juggernaut, which needs level 4, is
        // not.
        PlayerDataManager.level = 3;
        // Marking the purchase tutorial as shown keeps it from steering the taps, as it does at
        // level 2.
        TutorialManager.getInstance().markPurchaseTutShown();
        PlayerWallet.balances[PlayerWallet.COINS] = 2000;
        Game.switchViewWithStack(505); // the home, as a mission's game over screen asks for it
        TabbedViewBase tabs = takingInput();
        tapTab(tabs, "abilities", 0);
        ViewAbilities abilities = (ViewAbilities) tabs.tabController.views.get(0);
        // Ability 2 is skipped because it is locked at this level; the three bought abilities fill
        // the tab bar's three slots in buy order.
        int[] slotted = {0, 1, 3};
        for (int i : slotted) {
            buy(abilities, i);
            // Waiting for the panel to close keeps the next tap from landing on it.
            until("the panel closed", 120, () -> abilities.infoPanel == null);
        }
        // Slot i holds the i-th ability bought: slot 2 holds ability 3.
        for (int i = 0; i < 3; i++) assertSame(abilities.abilityButtons.get(slotted[i]).abilityInfo, tabs.abilityButtons[i].abilityInfo);

        AbilityInfo juggernaut = abilities.abilityButtons.get(2).abilityInfo;
        assertFalse("locked till level 4", juggernaut.isUnlocked());
        // The balance before the tap, used to prove nothing is charged.
        int coins = PlayerWallet.getBalance(PlayerWallet.COINS);
        tap(abilities.abilityButtons.get(2).position);
        until("the locked ability's panel", 300, () -> abilities.infoPanel != null);
        frames(60);
        tap((int) abilities.infoPanel.closeButton.getCenterX(), (int) abilities.infoPanel.closeButton.getCenterY()); // where the last buy button sat
        assertFalse("a locked ability is not sold", juggernaut.isPurchased() || juggernaut.isEquipped());
        assertEquals("nor paid for", coins, PlayerWallet.getBalance(PlayerWallet.COINS));
        until("the panel closed", 120, () -> abilities.infoPanel == null);

        tap(tabs.abilityButtons[1].position);
        // Tapping a filled slot opens its change/remove panel, which has 60 frames to open.
        until("the second slot's change/remove panel", 60, () -> tabs.changeRemovePanel.isOpen());
        // Remove is a bone of that panel's skeleton, tapped at its world position.
        tap(tabs.changeRemovePanel.skeleton.skeleton.findBone("removeBone"));
        until("the second slot emptied", 120, () -> tabs.abilityButtons[1].abilityInfo == null);
        AbilityInfo doubleCoins = abilities.abilityButtons.get(4).abilityInfo;
        buy(abilities, 4);
        // The new ability must fill the emptied slot 1 and be equipped there.
        until("bought into the freed slot", 300, () -> tabs.abilityButtons[1].abilityInfo == doubleCoins && doubleCoins.isEquipped());
        // i takes the values 0 and 2, the two slots that kept their abilities.
        for (int i = 0; i < 3; i += 2) assertTrue("the ability left in slot " + i + " stays equipped", tabs.abilityButtons[i].abilityInfo.isEquipped());
    }
}
