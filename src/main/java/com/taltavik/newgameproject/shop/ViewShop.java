/*
 * Wraps a DynamicPackScreen and forwards update, paint and the pointer events to it. The pack
 * screen is activated in the constructor and deactivated and then deallocated in deallocate. Its
 * place name is "shop" plus the view id, for example "shop517".
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The shop: the coin packs of the dynamic shop as a whole view (ids 515, 517, 518 and the demo
 * build's 519, the id being the place the shop reports). Back returns to the home view.
 */
public class ViewShop extends GameView {
    public DynamicPackScreen packScreen;

    public ViewShop(int viewId) {
        super("ViewShop", viewId);
        packScreen = new DynamicPackScreen(this);
        packScreen.setPlaceName("shop" + viewId);
        packScreen.activate();
    }

    @Override
    public void update() {
        packScreen.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        packScreen.paint(batch);
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
        packScreen.pointerPressed(pointer, x, y);
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        packScreen.pointerDragged(pointer, x, y);
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        packScreen.pointerReleased(pointer, x, y);
    }

    @Override
    public void onBackPressed() {
        // 505 is the id that ViewLevelSelect registers.
        Game.switchViewWithStack(505);
    }

    /** The pack screen closes by switching to its view again: for the shop view that is leaving it. */
    @Override
    public void switchTo(int viewId) {
        // Any other id passes through to GameView's own switching.
        if (viewId == this.viewId) onBackPressed();
        else super.switchTo(viewId);
    }

    @Override
    public void deallocate() {
        // The pack screen is deactivated before it is deallocated, the reverse of the
        // constructor's order.
        packScreen.deactivate();
        packScreen.deallocate();
    }
}
