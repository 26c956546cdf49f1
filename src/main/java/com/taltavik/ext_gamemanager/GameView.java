package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * render and update are final and only forward to onRender and onUpdate. The constructor arguments
 * are not stored.
 */
public abstract class GameView {
    public GameView(String str, int i) {
    }

    public final void render(PolygonSpriteBatch batch) {
        onRender(batch);
    }

    public final void update() {
        onUpdate();
    }

    public abstract boolean onKeyDown(int keyCode);

    public abstract boolean onKeyUp(int keyCode);

    public abstract boolean onTouchUp(int pointer, float x, float y);

    public abstract boolean onTouchDown(int pointer, float x, float y);

    public abstract void onUpdate();

    public abstract void onRender(PolygonSpriteBatch batch);

    public abstract void deallocate();
}
