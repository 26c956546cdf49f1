/*
 * Holds the bitmaps and font used to draw the HUD weapon slots, loading them in the constructor
 * and disposing them in deallocate. The constructor calls loadResources first because the slot
 * size is taken from the slot background's dimensions. The three number-bitmap dictionaries start
 * empty, and deallocate disposes whatever bitmaps they hold at that point before dropping its
 * references.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import java.io.IOException;

public class HUDSlots {
    public Bitmap slotBackground;
    public Bitmap goldenSlotBackground;
    public Bitmap overlayBitmap;
    public Bitmap frameBitmap;
    public GameFont gunSlotFont;
    public DictionaryKeyValue<Integer, Bitmap> primaryNumberBitmaps;
    public DictionaryKeyValue<Integer, Bitmap> secondaryNumberBitmaps;
    public DictionaryKeyValue<Integer, Bitmap> tertiaryNumberBitmaps;
    public Bitmap quickBuyBitmap;
    public float slotWidth;
    public float slotHeight;

    public HUDSlots( ) {
        loadResources();
        // Slots are drawn at 70% of the background image's size, so a 100x80 image gives a
        // slotWidth of 70 and a slotHeight of 56.
        slotWidth = slotBackground.getWidth()*0.7f;
        slotHeight = slotBackground.getHeight()*0.7f;
        int screenWidth = GameManager.screenWidth;
        // As a side effect, building this HUD piece sets QuickShop's font to Game.font2.
        QuickShop.font = Game.font2;
    }

    /**
     * The golden background and the font are only created while still null, but quickBuyBitmap and
     * the three dictionaries are replaced on every call.
     */
    public final void loadResources() {
        if (goldenSlotBackground == null) {
            slotBackground = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG.png");
        }
        if (goldenSlotBackground == null) {
            goldenSlotBackground = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG_golden.png");
        }
        try {
            if (gunSlotFont == null) {
                gunSlotFont = new GameFont("Images/GUI/GamePlayView/HUD/gunSlotFont");
            }
        } catch (IOException e) {
            // A font load failure is only printed, which leaves gunSlotFont null.
            e.printStackTrace();
        }
        quickBuyBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/quickBuy.png");
        primaryNumberBitmaps = new DictionaryKeyValue<>();
        secondaryNumberBitmaps = new DictionaryKeyValue<>();
        tertiaryNumberBitmaps = new DictionaryKeyValue<>();

    }

    public static void releaseStatics() {

    }

    /**
     * Walks the keys of each number dictionary and disposes the bitmap stored under each key, then
     * drops the dictionaries and disposes the single images.
     */
    public void deallocate() {
        gunSlotFont.dispose();
        gunSlotFont = null;
        Iterator it = primaryNumberBitmaps.keys();
        while (it.hasNext()){
            ((Bitmap) ((DictionaryKeyValue) primaryNumberBitmaps).get(it.current())).dispose();
            it.advance();
        }
        Iterator it1 = secondaryNumberBitmaps.keys();
        while (it1.hasNext()){
            ((Bitmap) ((DictionaryKeyValue) secondaryNumberBitmaps).get(it1.current())).dispose();
            it1.advance();
        }
        Iterator it2 = tertiaryNumberBitmaps.keys();
        while (it2.hasNext()){
            ((Bitmap) ((DictionaryKeyValue) tertiaryNumberBitmaps).get(it2.current())).dispose();
            it2.advance();
        }

        // Only the primary dictionary is cleared; the other two are simply dereferenced after
        // their bitmaps are disposed.
        primaryNumberBitmaps.clear();
        tertiaryNumberBitmaps = null;

        primaryNumberBitmaps = null;
        secondaryNumberBitmaps = null;

        quickBuyBitmap.dispose();
        quickBuyBitmap = null;

        slotBackground.dispose();
        goldenSlotBackground.dispose();
        frameBitmap.dispose();
        slotBackground = null;
        // overlayBitmap is guarded because loadResources never assigns it.
        if (overlayBitmap != null)overlayBitmap.dispose();
        overlayBitmap = null;
        frameBitmap.dispose();
        overlayBitmap = null;
    }
}
