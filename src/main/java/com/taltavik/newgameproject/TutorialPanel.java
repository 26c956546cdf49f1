/*
 * Loads the picture when it is built and places a close button from the picture's centred
 * rectangle. paint draws both until close is called, and after that it draws nothing.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A tutorial picture in the middle of the screen with a close button at its top right corner;
 * close() takes it away.
 */
public class TutorialPanel {
    public Bitmap image;
    public GUIObject closeButton;
    public boolean closed;

    public TutorialPanel(String imagePath) {
        image = new Bitmap(imagePath);
        // Integer math on the centred picture: on a 1280x720 screen with an 800x400 picture, right
        // is 1040 and top is 160, so the button is placed at (1010, 190), 60 by 60.
        int right = (GameManager.screenWidth + image.getWidth()) / 2;
        int top = (GameManager.screenHeight - image.getHeight()) / 2;
        closeButton = GUIObject.createText(0, "X", right - 30, top + 30, 60, 60);
    }

    public void update() {
    }

    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        if (closed) {
            return;
        }
        Bitmap.drawBitmap(g, image, (GameManager.screenWidth - image.getWidth()) / 2f, (GameManager.screenHeight - image.getHeight()) / 2f);
        closeButton.render(g);
    }

    public void close() {
        closed = true;
        // paint returns before it reaches the button once closed is set, so the null button is
        // never rendered.
        closeButton = null;
    }

    public void hide() {
        close();
    }

    public void destroy() {
        close();
        // close runs first so paint never draws the disposed image.
        image.dispose();
    }
}
