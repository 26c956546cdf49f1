/*
 * Draws a charge bar for whichever player ViewGameplay.playerQuery returns. update eases barValue
 * toward the player's charge and moves displayedCharge toward targetCharge. The draw path passes
 * displayedCharge as the fourth colour value after three 255s, and stretches the frame image in
 * two segments by health. targetCharge and chargeTimer are static, so all instances share them.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;

public class HUDChargeBar {
    public static int targetCharge;
    public static Timer chargeTimer;
    public float barValue = 0;
    public Bitmap fillBarBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/fillBar.png");
    public Bitmap frameBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/frame.png");
    public Player player;
    public HUDChargeBar() {
        GameFont font = HUDManager.font;
        // displayedCharge keeps its int default of 0, so update raises it toward targetCharge over
        // the first frames.
        barValue = 100;targetCharge = 100;
        chargeTimer = new Timer(2);
    }
    public void reset() {
        player = null;
        barValue = 0;
        fillBarBitmap = null;
        frameBitmap = null;
    }

    public void draw(PolygonSpriteBatch batch){
        drawChargeBar(batch);
    }

    public final void drawChargeBar(PolygonSpriteBatch batch){
        Bitmap.drawBitmapInternal(
                batch, fillBarBitmap, 0.0F, GameManager.screenOffsetY + 14.5F, 0.0F, 0.0F,
                (float) fillBarBitmap.getWidth(), (float) fillBarBitmap.getHeight(), 255, 255, 255, displayedCharge,
                fillBarBitmap.getWidth() / 2, fillBarBitmap.getHeight() / 2, 0.0F, 1.0F, 1.0F
        );
        Player player = ViewGameplay.playerQuery.getPlayer();
        // Health is split at baseMaxHP. For health 120, baseMaxHP 100 and maxHealth 150, this
        // segment covers 100/150 ≈ 0.67 of the frame width.
        float barLength = Math.min(player.health, player.baseMaxHP) / player.maxHealth;
        // Part up to the base maximum

        Bitmap.drawBitmapInternal(
                batch, frameBitmap, 9.0F, GameManager.screenOffsetY + 14.5F + (fillBarBitmap.getHeight() - frameBitmap.getHeight()) / 2.0F, 0.0F, 0.0F,
                (float) frameBitmap.getWidth() * barLength, (float) frameBitmap.getHeight(), 255, 255, 255, displayedCharge,
                frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2, 0.0F, 1.0F, 1.0F
        );

        // Part above the base maximum
        float coolDown_barLength = Math.max(0, player.health - player.baseMaxHP) / player.maxHealth;
        // This segment starts where the first one ends and covers only health above baseMaxHP:
        // 20/150 ≈ 0.13 with the same numbers, and zero at or below baseMaxHP.
        Bitmap.drawBitmapInternal(
                batch, frameBitmap, 9.0F + frameBitmap.getWidth() * barLength, GameManager.screenOffsetY + 14.5F + (fillBarBitmap.getHeight() - frameBitmap.getHeight()) / 2.0F, 0.0F, 0.0F,
                (float) frameBitmap.getWidth() * coolDown_barLength, (float) frameBitmap.getHeight(), 255, 255, 255, displayedCharge,
                frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2, 0.0F, 1.0F, 1.0F
        );
    }



    public void update() {
        player = ViewGameplay.playerQuery.getPlayer();
        float currentBarValue = player.getChargeValue();
        float speed = 0.5F;
        // A gap above 20 moves barValue 5 per update instead of 0.5, so large jumps catch up
        // quickly.
        if (Math.abs(currentBarValue - this.barValue) > 20.0F) {
            speed = 5.0F;
        }
        this.barValue = Utility.moveTowards(this.barValue, currentBarValue, speed);
        if (chargeTimer.isEnabled() && chargeTimer.hasFinished()) {
            targetCharge = 100;
        }
        // The int cast truncates the 5% lerp step; when that leaves the value unchanged, the next
        // line steps one unit toward the target. For example, going from 99 toward 100, the lerp
        // gives 99.05, which truncates to 99, so the value is forced to 100.
        int nextCharge = (int) MathUtils.lerp(displayedCharge, targetCharge, 0.05F);
        displayedCharge = (nextCharge == displayedCharge && nextCharge != targetCharge)
                ? displayedCharge + Integer.signum(targetCharge - displayedCharge) : nextCharge;

    }

    public int displayedCharge;
}
