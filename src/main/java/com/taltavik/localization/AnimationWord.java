package com.taltavik.localization;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import java.io.IOException;

// Draw multiple strings on top of a animating bone
public class AnimationWord {
    public String[] texts;
    public Color tint;
    public int[] backgroundColor; // set to create a rect of this color at the correct position

    public String[] fontNames; // contains the fontNames that must be loaded
    public GameFont[] fonts; // used to show the text on screen
    public float[] scales;
    public float offsetX, offsetY; // Offset from the bone position
    public float letterSpacing; // fraction of the string width by which the text is shifted left
    public float widthScale; // used to stretch the string horizontally
    public boolean isVisible;
    public boolean hiddenInDemo; // the word is skipped while Game.isEnglishLocale is true

    /** Draw this string. Render all the strings that are present. */
    public void draw(PolygonSpriteBatch spriteBatch, Skeleton skeleton, Bone bone, com.esotericsoftware.spine.attachments.Attachment attachment, Point cameraOffset, Slot slot) {
        // Checked before the fonts check, so a hidden word returns at once. hiddenInDemo has an
        // effect only while Game.isEnglishLocale is true.
        if(Game.isEnglishLocale && hiddenInDemo)
            return;

        // A tint set on this word takes the place of the color from the slot.
        Color tintColor = tint == null ? slot.getColor() : tint;
        float actualScaleX;
        float actualScaleY;

        // loadFonts must run before drawing; until then nothing is drawn. fonts and scales need at
        // least texts.length entries, since all three use the same index i.
        if (fonts == null) {
            return;
        }

        float startH = 0;

        for (int i = 0; i < texts.length; i++) {
            // The bone's world scale minus 1 is added to the word's own scale. For example, scales[i]
            // 0.8 with getWorldScaleX() returning 1.2 gives 1.0, and getWorldScaleX() returning 1 leaves scales[i] as is.
            actualScaleX = scales[i] + (bone.getWorldScaleX() - 1);
            actualScaleY = scales[i] + (bone.getWorldScaleY() - 1);

            // The rect spans the whole screen width, starting half a screen left of the anchor. It
            // is four scaled font heights tall and centred on the line.
            if(backgroundColor != null){ // If there is a background color, we add a rect of the correct position and width behind the text.
                Bitmap.drawPixelRect(spriteBatch,
                        bone.getWorldX() + ((RegionAttachment) attachment).getX() - cameraOffset.x - GameManager.screenWidth / 2,
                        bone.getWorldY() - ((RegionAttachment) attachment).getY() - cameraOffset.y - fonts[i].getFontHeight() * actualScaleY / 2f * 4f + startH + offsetY,
                        GameManager.screenWidth, fonts[i].getFontHeight() * actualScaleY * 4f,
                        backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
            }

            // letterSpacing 0.5 centres the text on the anchor and 0 starts it there. widthScale
            // stretches the drawing area, not the glyph scale.
            fonts[i].drawStringInArea(texts[i], spriteBatch, bone.getWorldX() + ((RegionAttachment) attachment).getX() - cameraOffset.x - fonts[i].getStringWidth(texts[i]) * actualScaleX * letterSpacing + offsetX,
                     bone.getWorldY() - ((RegionAttachment) attachment).getY()  - cameraOffset.y - fonts[i].getFontHeight() * actualScaleY / 2 + startH + offsetY,
                    (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (tintColor.a * 255),
                    actualScaleX, actualScaleY, fonts[i].getStringWidth(texts[i]) * actualScaleX * widthScale,
                    fonts[i].getFontHeight() * actualScaleY,
                    bone.getScaleX());
            // Each text is placed below the previous one, using the previous line's scaled height,
            // so lines may differ in height.
            startH += (fonts[i].getFontHeight() * actualScaleY);
        }
    }

    /**
     * Fonts are shared through StringsOnBitmapManager.loadedFonts, keyed by name. A font whose
     * load throws leaves its slot null, and the remaining fonts still load.
     */
    public void loadFonts() {
        if(fontNames != null) {
            fonts = new GameFont[fontNames.length];
            try {
                for (int i = 0; i < fontNames.length; i++) {
                    try {
                        fonts[i] = StringsOnBitmapManager.loadedFonts.get(fontNames[i]);
                        if (fonts[i] == null) {
                            fonts[i] = new GameFont(fontNames[i]);
                            StringsOnBitmapManager.loadedFonts.put(fontNames[i], fonts[i]);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
