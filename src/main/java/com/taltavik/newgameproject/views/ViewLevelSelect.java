/*
 * Lays out levelCount mission cells in a grid of five columns; getCellX and getCellY serve both
 * paint and the hit test in getLevelAt. While the static currentScreen is set, it receives update,
 * painting on top and every pointer and back event, and isBusy reports true. With no screen open,
 * a tap on an unlocked cell sets the current level, applies the tab bar's abilities and goes to
 * view 506.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The home view: the missions in a grid of five, the unlocked ones playable (a tap makes one
 * current and opens its story, 506, before gameplay); back returns to the main menu. It is the
 * middle tab of TabbedViewBase, or a view of its own (tabbedView null). A screen such as the coin
 * shop can be shown over it in currentScreen.
 */
public class ViewLevelSelect extends GameView {
    /** The number of missions; Game's default until the level list is loaded. */
    public static int levelCount = Game.defaultLevelCount;
    /**
     * This field is static, so the constructor and deallocate reset it; otherwise a screen from an
     * earlier instance would keep taking input.
     */
    public static Screen currentScreen;
    public TabbedViewBase tabbedView;
    public DynamicPackScreen coinShop;
    public String playerName;

    public ViewLevelSelect(TabbedViewBase tabbedView) {
        super("ViewLevelSelect", 505);
        this.tabbedView = tabbedView;
        currentScreen = null;
        // The level count becomes LevelInfo's list size on construction, replacing Game's default.
        levelCount = LevelInfo.levels.size();
        onUserNameChanged();
    }

    public void onUserNameChanged() {
        playerName = PlayerDataManager.getPlayerName();
    }

    public float getCellX(int index) {
        // Column is index % 5 and row is index / 5; index 7 has centre x at 0.5 × screen width and
        // centre y at 0.3 × screen height + 90, both offset by the view's position.
        return getPositionX() + GameManager.screenWidth * (0.2f + 0.15f * (index % 5));
    }

    public float getCellY(int index) {
        return GameManager.screenOffsetY + GameManager.screenHeight * 0.3f + 90 * (index / 5);
    }

    public int getLevelAt(int x, int y) {
        for (int i = 0; i < levelCount; i++) {
            // A cell's hit box is 120 × 80 pixels around its centre. The lowest matching index
            // wins, and -1 means a miss.
            if (Math.abs(x - getCellX(i)) < 60 && Math.abs(y - getCellY(i)) < 40) return i;
        }
        return -1;
    }

    /** "addCoinsButton" (the coins box of the tab bar) opens the coin shop over the view. */
    @Override
    public void performAction(String action) {
        if (action.equals("addCoinsButton")) {
            // The coin shop is made once and reused; only its place name is set again on each
            // open.
            if (coinShop == null) coinShop = new DynamicPackScreen(this);
            coinShop.setPlaceName(action);
            currentScreen = coinShop;
            currentScreen.activate();
        }
    }

    @Override
    public boolean isBusy() {
        return currentScreen != null;
    }

    @Override
    public void update() {
        if (currentScreen != null) currentScreen.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        if (playerName != null) {
            Bitmap.drawTextScaledTinted(batch, playerName, getPositionX() + GameManager.screenWidth * 0.1f, GameManager.screenOffsetY + GameManager.screenHeight * 0.18f, 255, 255, 255, 255, 2);
        }
        for (int i = 0; i < levelCount; i++) {
            String label = LevelInfo.isLocked(i) ? "LOCKED" : "MISSION " + (i + 1);
            Bitmap.drawTextScaledTinted(batch, label, getCellX(i) - Bitmap.getTextWidth(label) / 2f, getCellY(i) - Bitmap.getLineHeight() / 2f, 255, 255, 255, 255, 1);
        }
        // The screen is painted after the grid so it covers it.
        if (currentScreen != null) currentScreen.paint(batch);
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
        if (currentScreen != null) currentScreen.pointerPressed(pointer, x, y);
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        if (currentScreen != null) currentScreen.pointerDragged(pointer, x, y);
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // While a screen is open, a release goes only to that screen and never selects a mission.
        if (currentScreen != null) {
            currentScreen.pointerReleased(pointer, x, y);
            return;
        }
        int level = getLevelAt(x, y);
        if (level >= 0 && !LevelInfo.isLocked(level)) {
            LevelInfo.setCurrentLevel(level);
            // the tab bar's slotted abilities are used up and active in the mission, as in a
            // leaderboard challenge
            if (tabbedView != null) tabbedView.applyAbilities();
            // 506 is the mission's story view, shown before gameplay starts.
            Game.switchViewWithStack(506);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the open screen; with none open it leaves for view 508, the main menu.
        if (currentScreen != null) currentScreen.onBack();
        else Game.switchViewWithStack(508);
    }

    @Override
    public void deallocate() {
        // The coin shop is freed and both references are cleared, so a new instance starts with no
        // screen.
        if (coinShop != null) coinShop.deallocate();
        coinShop = null;
        currentScreen = null;
    }
}
