/*
 * Delegates update and paint to the PolygonMap singleton and does nothing while no map exists.
 * paint draws the map first and its overlay second, so the overlay lands on top. The map is not
 * owned here, so deallocate frees nothing.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.GUIGameView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;

/**
 * The gun trial's range: the current map, with the player in it, updated and drawn inside
 * ViewGunTry.
 */
public class GunTryScreen extends GuiSubGameView {

    public GunTryScreen(int id, JsonValue settings, GUIGameView parent) {
        super(id, settings, parent);
    }

    @Override
    public void update() {
        if (PolygonMap.getInstance() != null) PolygonMap.getInstance().update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().draw(batch);
            PolygonMap.getInstance().drawOverlay(batch);
        }
    }

    @Override
    public void deallocate() {
    }
}
