/*
 * Sets player.isImmune on construction and remembers its earlier value, so that value comes back
 * when the last running shield ends. The booster follows the player on each update, is drawn one
 * z-order above it and ticks its timer. The timer firing, or an outside call to activate, ends the
 * shield, removes the booster and resets the gameplay overlay.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Booster that makes the player immune while its timer runs and draws the shield around it. The
 * time comes from Configs/GameObjects/Boosters/Shield.csv ("ShieldTimer"), map attributes first.
 */
public class ShieldBooster extends BoosterParent {
    public static ConfigrationAttributes config;
    public Timer shieldTimer;
    public Player player;
    /**
     * The immunity value put back when this shield ends, if no other shield is running at that
     * point.
     */
    public boolean previousImmune;

    public ShieldBooster(int type, EntityMapInfo mapInfo) {
        super(type, mapInfo);
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Boosters/Shield.csv");
        }
        BitmapCacher.loadBoosterAssets();
        animation = new SkeletonAnimation(this, BitmapCacher.boosterSkeletonResources);
        animation.setAnimation(PlatformService.stringToId("shield_onIdle"), false, -1);
        player = ViewGameplay.playerQuery.getPlayer();
        previousImmune = player.isImmune;
        // A shield started while another runs keeps what that one found.
        ShieldBooster running = (ShieldBooster) otherRunning(player);
        if (running != null) {
            previousImmune = running.previousImmune;
        }
        player.isImmune = true;
        shieldTimer = new Timer(Float.parseFloat(mapInfo.attributes.getOrDefault("ShieldTimer", config.attributes.get("ShieldTimer"))));
        shieldTimer.activate();
    }

    /**
     * Ends the shield early, as its timer does; once no other shield runs, the player's earlier
     * immunity is restored.
     */
    @Override
    public void activate() {
        // The isEnabled check makes a repeated call after the timer stopped leave immunity alone.
        // While another shield runs, immunity stays on.
        if (shieldTimer.isEnabled() && otherRunning(player) == null) {
            player.isImmune = previousImmune;
        }
        shieldTimer.deactivate();
        setRemoved(true);
        ViewGameplay.getInstance().resetOverlayState();
    }

    @Override
    public boolean isRunning() {
        return shieldTimer.isEnabled();
    }

    @Override
    public void update() {
        // The shield tracks the player's position and sits one z-order above it, so it draws over
        // the player.
        position.x = player.position.x;
        position.y = player.position.y;
        zOrder = player.zOrder + 1;
        animation.spineSkeleton.skeleton.setPosition(position.x, position.y);
        animation.update();
        if (shieldTimer.isEnabled() && shieldTimer.update()) {
            activate();
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch batch, Point cameraPoint) {
        SpineSkeleton.draw(batch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void onLifecycleEnd() {
        super.onLifecycleEnd();
        HUDManager.showMessage("shield");
    }
}
