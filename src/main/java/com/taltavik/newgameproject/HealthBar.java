/*
 * Tracks one entity's health for display. update compares owner.health with the last value seen
 * and reopens the bar on any change. isShown decides visibility from the visible flag, fadeOut and
 * elapsed time. draw or paint place the bar, and drawBar fills it by getRatio. visible starts
 * false, so nothing shows until show runs.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * An entity's health bar, kind from its "showHPBar" attribute ("player", "enemy", "onEnable",
 * else drawn over the entity). Over the entity it follows the entity (draw); moved to the
 * player's or the enemy's slot it is drawn at the top of the screen (paint), a boss bar wider in
 * the middle. A fading bar shows for 3 seconds after the health changes.
 */
public class HealthBar {
    public static final float SHOW_TIME = 3f;
    public static final float WIDTH = 80, HEIGHT = 8;

    public Entity owner;
    public int barType;
    public boolean isBossBar;
    public boolean fadeOut;
    public boolean visible;
    public Point position;
    public float lastHealth;
    public float shownTime;

    public HealthBar(Entity owner, String type, Point position) {
        this.owner = owner;
        this.position = position;
        // Starting from the current health keeps the first update from counting as a change.
        lastHealth = owner.health;
        if ("player".equalsIgnoreCase(type)) {
            barType = Constants.SHOW_HP_BAR.PLAYER;
        } else if ("enemy".equalsIgnoreCase(type)) {
            barType = Constants.SHOW_HP_BAR.ENEMY;
        } else if ("onEnable".equalsIgnoreCase(type)) {
            barType = Constants.SHOW_HP_BAR.ON_ENABLE;
        } else {
            barType = Constants.SHOW_HP_BAR.ENTITY;
        }
    }

    public void show() {
        visible = true;
        shownTime = 0;
    }

    public void update() {
        if (owner.health != lastHealth) {
            lastHealth = owner.health;
            show();
        }
        // Time moves by a fixed 1/60 per call, so SHOW_TIME is reached after 180 updates whatever
        // the real frame time.
        shownTime += 1 / 60f;
    }

    public float getRatio() {
        // The result is clamped to 0..1 and is 0 when maxHealth is not positive: health 30 of 120
        // gives 0.25, and health 150 of 120 gives 1.
        return owner.maxHealth <= 0 ? 0 : Math.max(0, Math.min(1, owner.health / owner.maxHealth));
    }

    public boolean isShown() {
        // Without fadeOut the bar stays shown once visible; nothing here sets visible back to
        // false.
        return visible && (!fadeOut || shownTime < SHOW_TIME);
    }

    /** Over the entity, in the world. */
    public void draw(PolygonSpriteBatch g, Point cameraPos) {
        if (isShown()) {
            drawBar(g, position.x - cameraPos.x - WIDTH / 2, position.y - cameraPos.y - HEIGHT * 8, WIDTH);
        }
    }

    /** In its screen slot: the player's at the top left, the enemy's at the top right. */
    public void paint(PolygonSpriteBatch g) {
        // On a screen 1000 wide, a boss bar is 400 wide at x 300, and any other enemy bar is 240
        // wide at x 640.
        float width = isBossBar ? GameManager.screenWidth * 0.4f : WIDTH * 3;
        float x = barType == Constants.SHOW_HP_BAR.PLAYER ? 20 + GameManager.screenOffsetX
                : isBossBar ? (GameManager.screenWidth - width) / 2 : GameManager.screenWidth - width - 120;
        drawBar(g, x, 20 + GameManager.screenOffsetY, width);
    }

    public void drawBar(PolygonSpriteBatch g, float x, float y, float width) {
        Bitmap.fillRect(g, x, y, width, HEIGHT, 40, 40, 40, 255);
        // The full-width dark background is drawn first so the filled part, width times ratio,
        // sits on top of it. The player's fill uses one colour and every other kind uses another.
        Bitmap.fillRect(g, x, y, width * getRatio(), HEIGHT, barType == Constants.SHOW_HP_BAR.PLAYER ? 60 : 220, barType == Constants.SHOW_HP_BAR.PLAYER ? 200 : 40, 40, 255);
    }

    public void deallocate() {
        owner = null;
        position = null;
    }

    public void dispose() {
        deallocate();
    }
}
