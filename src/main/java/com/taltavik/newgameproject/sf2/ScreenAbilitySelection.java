/*
 * onEnter rebuilds choices from every unlocked ability, whether bought or not. renderOverlay lists
 * their titles over the dimmed map. pointerReleased activates the tapped one through
 * AbilityManager and returns to gameplay with switchScreen(null). This screen does not call
 * loadAbilities, so activating here only adds to the level's list.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Stops gameplay to let the player pick one of the unlocked abilities; the picked one is
 * activated and play goes on. Back goes on without one.
 */
public class ScreenAbilitySelection extends Screen {
    public ArrayList<AbilityInfo> choices = new ArrayList<>();

    public ScreenAbilitySelection(int id, GameView gameView) {
        super(id, gameView, "ScreenAbilitySelection");
    }

    @Override
    public void onEnter() {
        // Rebuilt on every entry, so the list follows the current player level.
        choices.clear();
        ArrayList<AbilityInfo> abilities = AbilityManager.getAllAbilities();
        for (int i = 0; i < abilities.size(); i++) {
            if (abilities.get(i).isUnlocked()) choices.add(abilities.get(i));
        }
    }

    public static float getChoiceY(int index) {
        // Rows are 60 pixels apart, starting at 20% of the height: 720 high gives 144, 204, 264.
        return GameManager.screenHeight * 0.2f + index * 60;
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        if (PolygonMap.getInstance() != null) PolygonMap.getInstance().draw(batch);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch batch) {
        Bitmap.drawPixelRect(batch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 150);
        for (int i = 0; i < choices.size(); i++) {
            String title = choices.get(i).title;
            Bitmap.drawTextScaledTinted(batch, title, GameManager.screenWidth / 2f - Bitmap.getTextWidth(title), getChoiceY(i) - Bitmap.getLineHeight(), 255, 255, 255, 255, 2);
        }
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        for (int i = 0; i < choices.size(); i++) {
            // The hit band is 30 pixels either side, half the row spacing, so bands touch without
            // overlapping. A tap outside every band leaves the screen open.
            if (Math.abs(y - getChoiceY(i)) < 30) {
                // Picking an ability that is already active changes nothing in activateAbility,
                // but play still resumes.
                AbilityManager.activateAbility(choices.get(i).id);
                ViewGameplay.switchScreen(null);
                return;
            }
        }
    }

    @Override
    public void onBack() {
        ViewGameplay.switchScreen(null);
    }
}
