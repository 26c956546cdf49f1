package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;

/**
 * The player skins of the config, one a row: a tap on a free or unlocked one (PlayerSkin keeps
 * "<name>_unlocked") selects it; locked ones show their cost. Back returns to the home view.
 */
public class ViewSkinSelect extends GameView {

    public ViewSkinSelect() {
        super("ViewSkinSelect", 12121);
    }

    public static float getRowY(int index) {
        return GameManager.screenHeight * 0.2f + index * 70;
    }

    public static boolean isUnlocked(JsonValue skin) {
        return skin.getString("cost").equals("0") || Boolean.parseBoolean(Storage.get(skin.getString("name") + "_unlocked", "false"));
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        JsonValue skins = GameConfigManager.playerSkinsConfig;
        for (int i = 0; i < skins.size; i++) {
            JsonValue skin = skins.get(i);
            String label = skin.getString("name") + (isUnlocked(skin) ? "" : "  `" + skin.getString("cost"));
            boolean selected = skin.getString("skinID").equals(PlayerProfile.getSelectedSkin());
            Bitmap.drawTextScaledTinted(batch, label, GameManager.screenWidth / 2f - Bitmap.getTextWidth(label), getRowY(i) - Bitmap.getLineHeight(), 255, 255, selected ? 0 : 255, 255, 2);
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        JsonValue skins = GameConfigManager.playerSkinsConfig;
        for (int i = 0; i < skins.size; i++) {
            if (Math.abs(y - getRowY(i)) < 35 && isUnlocked(skins.get(i))) {
                PlayerProfile.setSelectedSkin(skins.get(i).getString("skinID"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        Game.switchViewWithStack(505);
    }

    @Override
    public void deallocate() {
    }
}
