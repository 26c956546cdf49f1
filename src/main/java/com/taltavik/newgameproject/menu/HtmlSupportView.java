/*
 * Opens the support address as soon as the view is built, and leaves the view on its first update.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;

import com.badlogic.gdx.Gdx;

/**
 * Support: hands the support address the credits name to the system's mail or browser, then
 * returns to the home view.
 */
public class HtmlSupportView extends GameView {
    public static final String supportUri = "mailto:support@studio.example";

    public HtmlSupportView() {
        super("HtmlSupportView", 530);
        Gdx.net.openURI(supportUri);
    }

    @Override
    public void update() {
        // Switches to the home view through the view stack on the first frame.
        Game.switchViewWithStack(505);
    }

    @Override
    public void deallocate() {
    }
}
