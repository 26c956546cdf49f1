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
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewAbilities;

import org.junit.Test;

/**
 * An ability bought in the tabbed home's abilities tab, which puts it in the tab bar's first slot,
 * the home left and opened again, and a mission played from the home tab: the ability is used up
 * and active in the mission, its HUD icon moved into a slot of the HUD.
 */
public class AbilityInPlayTest extends GameplayHost {

    static void tap(Bone bone) {
        tap((int) bone.getWorldX(), (int) bone.getWorldY());
    }

    static void tapTab(TabbedViewBase tabs, String bone, int tab) {
        tap(tabs.mainSkeleton.skeleton.findBone(bone));
        until("tab " + tab, 300, () -> tabs.tabController.selectedIndex == tab && tabs.tabController.views.get(tab).position == 0);
    }

    /** A tap on the tab's ability, and once its panel is in, on the panel's buy button. */
    static void buy(ViewAbilities abilities, int index) {
        tap(abilities.abilityButtons.get(index).position);
        until("the ability's panel", 300, () -> abilities.infoPanel != null);
        frames(60);
        tap((int) abilities.infoPanel.closeButton.getCenterX(), (int) abilities.infoPanel.closeButton.getCenterY());
    }

    /** From the main menu, PLAY: the tabbed home once it takes input. */
    static TabbedViewBase home() {
        until("the main menu", 600, () -> GameManager.currentView instanceof ViewMenu);
        GUIObject play = ((ViewMenu) GameManager.currentView).buttons[0];
        tap((int) play.getCenterX(), (int) play.getCenterY());
        until("the tabbed home taking input", 2000, () -> GameManager.currentView instanceof TabbedViewBase && TabbedViewBase.activeScreen == null
                && !((TabbedViewBase) GameManager.currentView).startupTimer.isActive() && !((TabbedViewBase) GameManager.currentView).inputLockTimer.isActive());
        return (TabbedViewBase) GameManager.currentView;
    }

    @Test
    public void anAbilitySlottedInTheHomeIsActiveInTheMissionPlayedFromItAfterTheHomeWasLeft() {
        until("the title", 2000, () -> GameManager.currentView instanceof ViewTitle);
        Game.enableTabs(); // as a cleared mission does
        PlayerWallet.balances[PlayerWallet.COINS] = 1000;
        tap(640, 360);
        TabbedViewBase tabs = home();

        tapTab(tabs, "abilities", 0);
        ViewAbilities abilities = (ViewAbilities) tabs.tabController.views.get(0);
        AbilityInfo toughSkin = abilities.abilityButtons.get(0).abilityInfo;
        assertEquals("increaseMaxHP", toughSkin.name);
        buy(abilities, 0);
        until("bought into the first slot", 300, () -> toughSkin.isPurchased() && tabs.abilityButtons[0].abilityInfo == toughSkin);

        press(Keys.ESCAPE); // back to the main menu, and the home made again
        release(Keys.ESCAPE);
        TabbedViewBase again = home();
        assertSame("still in the first slot", toughSkin, again.abilityButtons[0].abilityInfo);
        tapTab(again, "home", 1);
        ViewLevelSelect missions = (ViewLevelSelect) again.tabController.views.get(1);
        tap((int) missions.getCellX(0), (int) missions.getCellY(0));
        throughTheStory();
        assertTrue(AbilityManager.isAbilityActive("increaseMaxHP"));
        assertEquals("half as much health again", player().baseMaxHP * 1.5f, player().maxHealth, 0);
        HUDManager.HUDAbilityIcon icon = HUDManager.abilityIcons.get("increaseMaxHP");
        until("its HUD icon in a HUD slot", 600, () -> icon.location != null && Math.abs(icon.position.x - icon.location.position.x) < 1
                && Math.abs(icon.position.y - icon.location.position.y) < 1);
        assertTrue("on screen", icon.position.x > 0 && icon.position.x < GameManager.screenWidth && icon.position.y < GameManager.screenHeight);
        assertFalse("used up", toughSkin.isPurchased() || toughSkin.isEquipped());
    }
}
