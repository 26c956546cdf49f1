/*
 * Loads the bitmaps for a player info panel and derives its layout points from the background
 * bitmap's size. The constructor places the life, enemy box, ride bar and ride points as fractions
 * of the background's width and height, then initDots lays out five dots from the enemy box
 * centre. deallocate disposes the bitmaps, the font and every cached bitmap, then nulls the
 * references. headBitmap, scoreBarBitmap and font are only declared here, and deallocate calls
 * dispose on them without checks, so they must be assigned first.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class HUDPlayerInfo {

    public GameFont font ;
    public Bitmap backgroundBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/bg.png");
    public Bitmap headBitmap ;
    public Bitmap scoreBarBitmap ;
    public Point[] dotPositions ;
    public Bitmap lifeBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/life.png");
    public Bitmap overlayBitmap ;
    public Bitmap enemyDeathBoxBackgroundBitmap= new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxBG.png");
    public Bitmap enemyDeathBoxFillBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFill.png");
    public Bitmap enemyDeathBoxFrameBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFrame.png");
    public Bitmap comboBarFillBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/comboBarFill.png");
    public Bitmap rideHealthBarBackgroundBitmap= new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBG.png");
    public Bitmap rideHealthBarFillBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarFill.png");
    public Bitmap rideHealthBarBlueFrameBitmap= new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBlueFrame.png");
    public Point offset = new Point(5,0);
    public Point lifePosition ;
    public Point enemyBoxPosition ;
    public Point rideBarPosition ;
    public Point ridePosition ;
    public DictionaryKeyValue<Integer, Bitmap> bitmapCache ;

    public HUDPlayerInfo(){
        // For a 200×100 background, life sits at (0, 65), the enemy box at (119, 54), the ride bar
        // at (36, 71), and the ride point at (96, 82), which is 11 below the ride bar.
        lifePosition = new Point(0,(backgroundBitmap.getHeight()* 0.65f));
        enemyBoxPosition = new Point((backgroundBitmap.getWidth()* 0.595f), (backgroundBitmap.getHeight()* 0.54f));
        rideBarPosition = new Point( backgroundBitmap.getWidth()* 0.18f, backgroundBitmap.getHeight()* 0.71f);
        ridePosition = new Point(backgroundBitmap.getWidth()* 0.48f, rideBarPosition.y + 11);

        float scoreX = ridePosition.x  +  offset.x;
        float scoreY = ridePosition.y +  offset.y;

        // Must run after enemyBoxPosition is set, because initDots reads it.
        initDots();

        float lifeX = lifePosition.x + (backgroundBitmap.getWidth() - lifeBitmap.getWidth())/2;
        float lifeY = lifePosition.y +  (backgroundBitmap.getHeight() - lifeBitmap.getHeight())/2;
        bitmapCache = new DictionaryKeyValue<>();
    }

    public static void hide() {

    }

    public static void show() {

    }

    public final void initDots(){
        dotPositions = new Point[5];
        // The dots start at the enemy box centre and step 15 to the right in one row. With the box
        // at (119, 54) and a 40×20 box background, the x values are 139, 154, 169, 184 and 199,
        // all at y 64.
        float x= enemyBoxPosition.x + enemyDeathBoxBackgroundBitmap.getWidth()/2;
        float y= enemyBoxPosition.y + enemyDeathBoxBackgroundBitmap.getHeight()/2;
        for(int i=0; i<dotPositions.length;i++){
            dotPositions[i] = new Point();
            dotPositions[i].x = x + i*15;
            dotPositions[i].y = y;
        }
    }
    public void deallocate() {
        backgroundBitmap.dispose();headBitmap.dispose();scoreBarBitmap.dispose();
        lifeBitmap.dispose();
        if (overlayBitmap != null) {
            overlayBitmap.dispose();
        }
        enemyDeathBoxBackgroundBitmap.dispose();enemyDeathBoxFillBitmap.dispose();enemyDeathBoxFrameBitmap.dispose();
        rideHealthBarBackgroundBitmap.dispose();rideHealthBarBlueFrameBitmap.dispose();
        comboBarFillBitmap.dispose();rideHealthBarFillBitmap.dispose();font.dispose();

        // Each cached bitmap is disposed and removed through the iterator. Any exception ends the
        // loop silently, and the cache is nulled afterwards either way.
        try {
            if (bitmapCache != null) {
                Iterator iterator = bitmapCache.iterator();
                while (iterator.hasNext()) {
                 Bitmap bitmap = bitmapCache.get((Integer) iterator.next());
                    bitmap.dispose();
                    iterator.remove();
                }
                bitmapCache.clear();
            }
        } catch (Exception ignored) {}

        backgroundBitmap = null;headBitmap = null;scoreBarBitmap = null;
        lifeBitmap = null;overlayBitmap = null;enemyDeathBoxBackgroundBitmap = null;enemyDeathBoxFillBitmap = null;
        enemyDeathBoxFrameBitmap = null;rideHealthBarBackgroundBitmap = null;rideHealthBarBlueFrameBitmap = null;
        comboBarFillBitmap = null;bitmapCache = null;font = null;offset = null;
        lifePosition = null;rideHealthBarFillBitmap = null;
    }
}
