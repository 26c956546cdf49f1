/*
 * Shows the config's player skins as rows and five boosters as a row of icons, and turns taps into
 * skin choices, booster purchases and booster selections. paint and onPointerUp place everything
 * with the same static getters (getRowY, getBoosterX, getBoosterY), so each hit area always sits
 * on what was drawn. Which boosters are selected lives in GameData, how many are owned in
 * PlayerBagPack, and their prices in Game.boosterCosts for the current unlocked level. Selecting
 * an unowned booster first spends coins through PlayerWallet and saves the new count.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.dynamicConfig.PlayerBagPack;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;

/**
 * The player skins of the config, one a row: a tap on a free or unlocked one (PlayerSkin keeps
 * "<name>_unlocked") selects it; locked ones show their cost. Below them the boosters, with the
 * count in the bag and the cost at the next mission (Configs/BoosterCost.json): a tap selects one
 * for the next missions (ViewGameplay's booster button), buying one with coins when the bag has
 * none, or drops a selected one. Back returns to the home view.
 */
public class ViewSkinSelect extends GameView {
    /** The bag's boosters, in the order of their images booster1 to booster5. */
    public static final String[] boosters = {"airstrike", "magnet", "shield", "laser", "drone"};
    /**
     * One image per entry of boosters, at the same index; loaded in the constructor and disposed
     * in deallocate.
     */
    public Bitmap[] boosterBitmaps = new Bitmap[boosters.length];

    public ViewSkinSelect() {
        super("ViewSkinSelect", 12121);
        for (int i = 0; i < boosters.length; i++) {
            boosterBitmaps[i] = new Bitmap("Images/GUI/SkinSelect/booster" + (i + 1) + ".png");
        }
    }

    public static float getBoosterX(int index) {
        // Spaces the icons 130 apart with index 2 on the centre line; on a 1280-wide screen that
        // gives x = 380, 510, 640, 770, 900 for indexes 0 to 4.
        return GameManager.screenWidth / 2f + (index - 2) * 130;
    }

    public static float getBoosterY() {
        return GameManager.screenHeight * 0.8f;
    }

    public static int getBoosterCost(String booster) {
        // Looks up the cost table of the player's current unlocked level, so a booster's price
        // follows level progress rather than being fixed.
        return Game.boosterCosts.get(LevelInfo.getUnlockedLevel()).getInt(booster);
    }

    public static float getRowY(int index) {
        // Rows start at 20% of the height and are 70 apart; at height 720 that is 144, 214, 284
        // and so on. The tap test in onPointerUp uses half that spacing (35), so neighbouring rows
        // never both match.
        return GameManager.screenHeight * 0.2f + index * 70;
    }

    public static boolean isUnlocked(JsonValue skin) {
        // A skin is free only when its cost string is exactly "0"; otherwise the flag stored under
        // "<name>_unlocked" must parse as true.
        return skin.getString("cost").equals("0") || Boolean.parseBoolean(Storage.get(skin.getString("name") + "_unlocked", "false"));
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        JsonValue skins = GameConfigManager.playerSkinsConfig;
        for (int i = 0; i < skins.size; i++) {
            JsonValue skin = skins.get(i);
            // Locked skins get their cost appended to the name; unlocked ones show the name alone.
            String label = skin.getString("name") + (isUnlocked(skin) ? "" : "  `" + skin.getString("cost"));
            boolean selected = skin.getString("skinID").equals(PlayerProfile.getSelectedSkin());
            // The selected skin is tinted with blue at 0, i.e. yellow; the others stay white.
            Bitmap.drawTextScaledTinted(batch, label, GameManager.screenWidth / 2f - Bitmap.getTextWidth(label), getRowY(i) - Bitmap.getLineHeight(), 255, 255, selected ? 0 : 255, 255, 2);
        }
        for (int i = 0; i < boosters.length; i++) {
            Bitmap.drawBitmap(batch, boosterBitmaps[i], getBoosterX(i) - boosterBitmaps[i].getWidth() / 2f, getBoosterY() - boosterBitmaps[i].getHeight() / 2f);
            String label = "x" + PlayerBagPack.getCount(boosters[i]) + "  `" + getBoosterCost(boosters[i]);
            // A booster's label is yellow while GameData has it selected, white otherwise.
            Bitmap.drawTextScaledTinted(batch, label, getBoosterX(i) - Bitmap.getTextWidth(label) / 2f, getBoosterY() + 60, 255, 255, GameData.isSelected(boosters[i]) ? 0 : 255, 255, 1);
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        JsonValue skins = GameConfigManager.playerSkinsConfig;
        for (int i = 0; i < skins.size; i++) {
            // Only y is tested, so a tap anywhere across a row picks that skin; taps on locked
            // rows do nothing.
            if (Math.abs(y - getRowY(i)) < 35 && isUnlocked(skins.get(i))) {
                PlayerProfile.setSelectedSkin(skins.get(i).getString("skinID"));
            }
        }
        for (int i = 0; i < boosters.length; i++) {
            // A 96 by 96 box around each icon centre; with icons 130 apart the boxes never
            // overlap.
            if (Math.abs(x - getBoosterX(i)) < 48 && Math.abs(y - getBoosterY()) < 48) {
                // A tap toggles: selecting when not selected, dropping when already selected.
                boolean select = !GameData.isSelected(boosters[i]);
                if (select && PlayerBagPack.getCount(boosters[i]) == 0) {
                    // If the coins are short the method returns at once, leaving the selection and
                    // the bag unchanged.
                    if (!PlayerWallet.spend(getBoosterCost(boosters[i]), PlayerWallet.COINS)) return;
                    // The bought booster is added and the counts saved before GameData is
                    // re-initialized and the booster is marked selected.
                    PlayerBagPack.addItem(boosters[i], 1);
                    PlayerBagPack.saveCounts();
                    GameData.initialize();
                }
                GameData.setSelected(boosters[i], select);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to view 505, through the stacked view switch.
        Game.switchViewWithStack(505);
    }

    @Override
    public void deallocate() {
        for (int i = 0; i < boosterBitmaps.length; i++) {
            boosterBitmaps[i].dispose();
        }
    }
}
