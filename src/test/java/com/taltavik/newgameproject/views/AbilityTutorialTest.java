/*
 * Plays the level-2 purchase tutorial through with the shared helpers of AbilityInPlayTest,
 * checking after each step which bone TutorialManager.focusTarget points at. It then checks that
 * the tutorial stays ended after a round trip through the tabs and that a later purchase costs
 * coins.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewAbilities;

import org.junit.Test;

/**
 * The purchase tutorial of the tabbed home's abilities tab at player level 2: it points at the first
 * ability, then at the panel's buy button, which slots the ability for free, then at the home tab,
 * whose tap ends it; the tabs answer after it, and a second ability is bought with coins.
 */
public class AbilityTutorialTest extends GameplayHost {

    @Test
    public void theAbilitiesTutorialEndsAtTheHomeTabAndTheTabsAnswerAfterIt() {
        until("the title", 2000, () -> GameManager.currentView instanceof ViewTitle);
        Game.enableTabs(); // as a cleared mission does
        // The tutorial runs at this level, which is why AbilityInPlayTest's second case sets level
        // 3 and marks the tutorial as shown.
        PlayerDataManager.level = 2;
        PlayerWallet.balances[PlayerWallet.COINS] = 1000;
        tap(640, 360);
        TabbedViewBase tabs = AbilityInPlayTest.home();

        AbilityInPlayTest.tapTab(tabs, "abilities", 0);
        ViewAbilities abilities = (ViewAbilities) tabs.tabController.views.get(0);
        // assertSame compares the very Bone object that the tutorial focuses, not its coordinates.
        assertSame("the tutorial points at the first ability", abilities.abilityButtons.get(0).position, TutorialManager.focusTarget);
        AbilityInPlayTest.buy(abilities, 0);
        AbilityInfo first = abilities.abilityButtons.get(0).abilityInfo;
        // The final balance check proves this ability was free: 1000 minus only the second
        // ability's price.
        assertTrue("given for free into the first slot", first.isPurchased() && tabs.abilityButtons[0].abilityInfo == first);
        until("the panel closed", 120, () -> abilities.infoPanel == null);
        assertSame("then it points at the home tab", tabs.mainSkeleton.skeleton.findBone("home"), TutorialManager.focusTarget);

        AbilityInPlayTest.tap(tabs.mainSkeleton.skeleton.findBone("home"));
        until("the home tab", 300, () -> tabs.tabController.selectedIndex == 1 && tabs.tabController.views.get(1).position == 0);
        // Both the tutorial flag and the home's static input block must be cleared.
        assertFalse("the tutorial is over", TutorialManager.isTutorialActive() || TabbedViewBase.inputBlocked);
        assertTrue("for good", TutorialManager.getInstance().getPurchaseTutShown());
        // The trip to the leaderboard and back re-enters the abilities tab, where a tutorial that
        // had not ended would point again.
        AbilityInPlayTest.tapTab(tabs, "leaderboard", 2);
        AbilityInPlayTest.tapTab(tabs, "abilities", 0);
        assertNull("no tutorial again", TutorialManager.focusTarget);
        AbilityInPlayTest.buy(abilities, 1);
        assertSame("bought with coins into the second slot", abilities.abilityButtons.get(1).abilityInfo, tabs.abilityButtons[1].abilityInfo);
        // 1000 to start, nothing for the tutorial's ability and 250 for the second leaves 750.
        assertEquals(1000 - 250, PlayerWallet.getBalance(PlayerWallet.COINS));
    }
}
