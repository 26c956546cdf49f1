/*
 * Places a wrapped TextBox on a bitmap instead of a single scaled string; loadFont must run before
 * draw, because draw uses the box that loadFont creates.
 */
package com.taltavik.localization;

import com.taltavik.gamemanager.TextBox;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class TextBoxOnBitmap extends  StringOnBitmap{

    public TextBox textBox;
    public int boxWidth; //The width to set for the text box

    @Override
    public void draw(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float scaleX, float scaleY) {
        // Offsets are fractions of the scaled bitmap size; scale, widthFactor and heightFactor are
        // not applied here.
        textBox.draw(spriteBatch,x+ bitmap.getWidth() * scaleX * offsetX, y +bitmap.getHeight() * scaleY * offsetY);
    }

    @Override
    public void loadFont() {
        super.loadFont();
        textBox = new TextBox(font,boxWidth,1000,this.text,this.scale);
        textBox.setHorizontalAlign(3);
        textBox.setVerticalAlign(3);
    }
}
