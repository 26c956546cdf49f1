/*
 * Shows a two-step dialog on a result screen. show makes it visible and closed. The first tap
 * calls reveal, which builds the message from abilities that are unlocked and not yet seen. The
 * second tap hides the chest and sets canContinue on a ScreenLevelClear or ScreenGameOver owner.
 * While visible, handleClick takes every tap wherever it lands; it returns false only when hidden.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The chest a level-up earns on the result screens: shown closed, a tap opens it and names the
 * abilities the new level unlocked, and the next tap closes it and lets the screen continue.
 */
public class AbilityChest {
    public static final int WIDTH = 520;
    public static final int HEIGHT = 240;

    public Screen screen;
    public boolean visible;
    public boolean opened;
    public String message = "";

    public AbilityChest(Screen screen) {
        this.screen = screen;
    }

    public void show() {
        visible = true;
        opened = false;
    }

    /**
     * Shows the chest already open.
     */
    public void open() {
        show();
        reveal();
    }

    public final void reveal() {
        opened = true;
        // reveal does not mark anything seen, so a later reveal lists the same abilities again.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < AbilityManager.getAllAbilities().size(); i++) {
            AbilityInfo info = AbilityManager.getAllAbilities().get(i);
            if (info.isNew()) {
                // A comma goes before every title after the first: titles A and B give "Unlocked:
                // A, B".
                names.append(names.length() == 0 ? "" : ", ").append(info.title);
            }
        }
        // When nothing is new, the message falls back to the level number, for example "Level 3".
        message = names.length() == 0 ? "Level " + PlayerDataManager.getLevel() : "Unlocked: " + names;
    }

    public void update() {
    }

    public void render(PolygonSpriteBatch g) {
        if (!visible) {
            return;
        }
        // The box is centred; on 1280 by 720 the 520 by 240 box starts at (380, 240).
        float x = (GameManager.screenWidth - WIDTH) / 2f;
        float y = (GameManager.screenHeight - HEIGHT) / 2f;
        Bitmap.drawPixelRect(g, x, y, WIDTH, HEIGHT, 60, 40, 20, 230);
        Game.whiteFont.drawText(g, opened ? message : "Ability chest: tap to open", x + 20, y + HEIGHT / 2f, 1);
    }

    /**
     * Takes the tap while the chest shows: the first opens it, the second closes it.
     */
    public boolean handleClick(int x, int y) {
        if (!visible) {
            return false;
        }
        if (!opened) {
            reveal();
        } else {
            visible = false;
            // Any other kind of screen just sees the chest hidden, with no continue flag set.
            if (screen instanceof ScreenLevelClear) {
                ((ScreenLevelClear) screen).canContinue = true;
            } else if (screen instanceof ScreenGameOver) {
                ((ScreenGameOver) screen).canContinue = true;
            }
        }
        return true;
    }

    /**
     * Passes straight to handleClick, which does not use the tap position.
     */
    public boolean onTap(int x, int y) {
        return handleClick(x, y);
    }
}
