/*
 * Loads the third mission and holds RIGHT until the bomb site is armed. It then polls the map for
 * explosion effects and for the restart screen, and finally checks that the bomb entity was
 * removed.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Storage;

import org.junit.Test;

/**
 * The third mission's bomb site: the player running into it arms it; it blinks, triggers and
 * explodes in blasts, and the level is lost (the game over screen).
 */
public class BombSiteTest extends GameplayHost {

    /**
     * Walks the map's entity list by index and reports whether any VFX of the default explosion
     * type is present.
     */
    static boolean blastsGoOff() {
        for (int i = 0; i < PolygonMap.getInstance().entities.size(); i++) {
            Entity entity = PolygonMap.getInstance().entities.get(i);
            if (entity instanceof VFX && ((VFX) entity).vfxType == VFX.DEFAULT_EXPLOSION) return true;
        }
        return false;
    }

    @Test
    public void touchingTheBombSiteArmsItAndItsExplosionLosesTheLevel() {
        // The saved progress unlocks up to the third mission.
        Storage.save("UnlockedLevel", "2");
        playFromTitle(3);
        BombSite bomb = (BombSite) PolygonMap.entityMap.get("bomb1");
        press(Keys.RIGHT);
        until("the player runs into the bomb site and arms it", 300, () -> BombSite.isBombActive);
        release(Keys.RIGHT);
        until("it blinks, triggers and explodes in blasts", 600, BombSiteTest::blastsGoOff);
        // The level counts as lost once the restart screen is the current screen.
        until("the explosion ends it and loses the level", 600, () -> ViewGameplay.currentScreen != null && ViewGameplay.currentScreen == ViewGameplay.restartScreen);
        assertTrue(bomb.isRemoved());
    }
}
