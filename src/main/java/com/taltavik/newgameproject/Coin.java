/*
 * Moves a coin entity in two phases, then counts it. spawn places it with a random upward push.
 * updatePhysics applies gravity for the first frames, then steers it at the player with rising
 * speed until it is within 30 units, when it marks itself removed. onLifecycleEnd then adds one
 * coin to the score.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A coin dropped by a dead enemy: it pops up, falls for half a second, then flies to the player,
 * faster and faster. On arrival it is removed, and the end of its lifecycle adds it to the coins.
 */
public class Coin extends GameObject {
    /**
     * Frames in the pop phase; age counts updatePhysics calls, so these are frames, not seconds.
     */
    public static final int POP_FRAMES = 30;
    public int age;
    public float speed = 4;

    public Coin() {
        super(370);
    }

    /** Null when the coin image is not loaded. */
    public static Entity spawn(float x, float y) {
        // Without the coin bitmap nothing could be drawn, so no coin is made.
        if (HUDManager.coinBitmap == null)
            return null;
        Coin coin = new Coin();
        coin.position.set(x, y);
        // Horizontal speed is -4 to 4 and vertical speed -10 to -6; the gravity step below adds
        // positive y, so negative y is the upward pop.
        coin.velocity.set(PlatformService.randomIntRange(-4, 4), PlatformService.randomIntRange(-10, -6));
        PolygonMap.getInstance().addEntity(coin);
        return coin;
    }

    @Override
    public void updatePhysics() {
        Point target = ViewGameplay.playerQuery.getPlayer().position;
        // The increment comes first, so ages 1 to 29 are popping and age 30 starts the homing.
        if (++age < POP_FRAMES) {
            // Gravity adds 0.4 a frame, scaled by animationTime: starting at -8, the coin reaches
            // vertical speed 0 after 20 frames at a time of 1.
            velocity.y += 0.4f * animationTime;
        } else {
            float distance = Utility.distance(position, target);
            // Within 30 units the coin is removed and does not move this frame. It also keeps
            // distance well above zero for the division below.
            if (distance < 30) {
                setRemoved(true);
                return;
            }
            // Speed starts at 4 and gains 0.5 a frame, so after 10 homing frames it is 9.
            speed += 0.5f * animationTime;
            // The offset to the player divided by the distance is a unit direction, so the coin
            // moves at exactly speed units a frame.
            velocity.set((target.x - position.x) / distance * speed, (target.y - position.y) / distance * speed);
        }
        position.x += velocity.x * animationTime;
        position.y += velocity.y * animationTime;
    }

    @Override
    public void drawEntity(PolygonSpriteBatch g, Point cameraPoint) {
        Bitmap coin = HUDManager.coinBitmap;
        Bitmap.drawBitmapAtPoint(g, coin, position.x - coin.getWidth() / 4f, position.y - coin.getHeight() / 4f, -1, -1, -1, -1, coin.getWidth() / 4f, coin.getHeight() / 4f, 0, 0.5f, 0.5f, cameraPoint);
    }

    @Override
    public void onLifecycleEnd() {
        super.onLifecycleEnd();
        // The parent's lifecycle end runs first, then the coin count goes up by one.
        ScoreManager.setCoins(ScoreManager.getCoins() + 1);
    }
}
