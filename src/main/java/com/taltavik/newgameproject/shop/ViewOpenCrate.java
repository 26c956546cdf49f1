/*
 * Builds the loot once, in the constructor, from the static ViewCrateSelect.rareSelected, so that
 * flag must be set before this view is made. paint draws each loot string on its own row, 70
 * pixels apart, starting at 20% of the screen height. Any pointer release leaves for view 505.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Opens the crate picked in ViewCrateSelect (its builder grants the loot) and lists what it gave;
 * a tap returns to the home view.
 */
public class ViewOpenCrate extends GameView {
    public ArrayList<String> loot;

    public ViewOpenCrate() {
        super("ViewOpenCrate", 525);
        // Loot is granted each time this view is constructed, not when it is painted.
        loot = ViewCrateSelect.rareSelected ? RareLootCrateBuilder.build() : CommonLootCrateBuilder.build();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        for (int i = 0; i < loot.size(); i++) {
            String item = loot.get(i);
            Bitmap.drawTextScaledTinted(batch, item, GameManager.screenWidth / 2f - Bitmap.getTextWidth(item), GameManager.screenHeight * 0.2f + i * 70, 255, 255, 255, 255, 2);
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // 505 is the id that ViewLevelSelect passes to its super constructor, so a tap anywhere
        // goes to the home view.
        Game.switchViewWithStack(505);
    }

    @Override
    public void deallocate() {
    }
}
