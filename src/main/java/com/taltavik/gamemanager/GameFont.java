/*
 * A bitmap font built from a .sprites text description and a matching .png atlas: the constructor
 * cuts each glyph out of the atlas and stores it under its one-character name. The drawing methods
 * turn text into glyphs through toSprites, advance a pen by each glyph's advance, and shift each
 * glyph by its offsetY relative to the B glyph; characters without a glyph advance by spaceWidth,
 * and tabs jump to fixed stops. measureWidth and the two wrap methods size and split text with the
 * same advances, and dispose frees the glyphs and the atlas and leaves sprites null.
 */
package com.taltavik.gamemanager;

import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import java.io.IOException;

public class GameFont {
    /**
     * Keys are single-character strings; toSprites and measureWidth look each character up as one.
     */
    public com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped<String, FontSprite> sprites = new DictionaryKeyValueTyped<String, FontSprite>();
    /** Set by the game for demo builds; kept for the text drawn by the game. */
    public static String textPrefix = "";
    /**
     * Width of the "1" glyph, or of "B" when that fails; it is the advance for any character that
     * has no glyph.
     */
    public int spaceWidth;
    /**
     * Both this and baseOffset come from the "B" glyph: lineHeight is its height, and baseOffset
     * is subtracted from every glyph's offsetY so that B sits at the y passed in.
     */
    public int lineHeight;
    public Bitmap texture;
    public float baseOffset;

    public GameFont(String fileName) throws IOException {
        String doc = LoadResources.readText(fileName + ".sprites");

        int index = 0;
        int numLetters = 0;
        // Counts the tags first so the loop below knows how many entries to read; each search
        // starts one past the previous match so it moves forward.
        while ((index = doc.indexOf("<spr", index + 1)) != -1) {
            numLetters++;
        }

        texture = new Bitmap(fileName + ".png");

        int startPos = 0;
        for (int i = 0; i < numLetters; i++) {
            // 11 is the length of the searched prefix, so startPos lands on the first character of
            // the name.
            startPos = doc.indexOf("<spr name=\"", startPos) + 11;
            int end = doc.indexOf("x=", startPos);
            // The name ends at the last quote before x=.
            int remEnd = doc.lastIndexOf('"', end);
            String name = doc.substring(startPos, remEnd);
            // An empty name is stored under the double-quote key, and whitespace-only names are
            // skipped, so a space falls back to spaceWidth.
            if (name.equals("")) {
                name = "\"";
            } else if (name.trim().equals("")) {
                continue;
            }
            // Each attribute is searched for from the previous one, so every entry must list x, y,
            // w, h, fx and fy in that order.
            int indexx = doc.indexOf("x=\"", startPos) + 3;
            int endx = doc.indexOf("\"", indexx);
            int x = Integer.parseInt(doc.substring(indexx, endx));

            int indexy = doc.indexOf("y=\"", indexx) + 3;
            int endy = doc.indexOf("\"", indexy);
            int y = Integer.parseInt(doc.substring(indexy, endy));

            int indexw = doc.indexOf("w=\"", indexy) + 3;
            int endw = doc.indexOf("\"", indexw);
            int w = Integer.parseInt(doc.substring(indexw, endw));

            int indexh = doc.indexOf("h=\"", indexw) + 3;
            int endh = doc.indexOf("\"", indexh);
            int h = Integer.parseInt(doc.substring(indexh, endh));

            int indexfx = doc.indexOf("fx=\"", indexh) + 4;
            int endfx = doc.indexOf("\"", indexfx);
            int fx = Integer.parseInt(doc.substring(indexfx, endfx));

            int indexfy = doc.indexOf("fy=\"", indexfx) + 4;
            int endfy = doc.indexOf("\"", indexfy);
            int fy = Integer.parseInt(doc.substring(indexfy, endfy));

            // Zero-sized glyphs get no entry.
            if (w == 0 || h == 0) continue;

            FontSprite sprite = new FontSprite();

            sprite.bitmap = Bitmap.subBitmap(texture, x, y, w, h);
            sprite.bitmap.path += " > " + name;

            if (sprite.bitmap.pendingReload) {
                // Scales the advance and offset by two thirds; for example, fx 30 and fy 12 become
                // 20 and 8.
                int factor = 2;
                sprite.advance = fx * factor / 3.0f;
                sprite.offsetY = fy * factor / 3.0f;
            } else {
                sprite.advance = fx;
                sprite.offsetY = fy;
            }
            sprites.put(name, sprite);
        }


        // If reading the "1" glyph fails, the width of "B" is used; the font must contain "B",
        // since lineHeight and baseOffset below need it too.
        try {
            spaceWidth = sprites.get("1").bitmap.getWidth();
        } catch (Exception e) {
            spaceWidth = sprites.get("B").bitmap.getWidth();
        }
        lineHeight = sprites.get("B").bitmap.getHeight();
        baseOffset = sprites.get("B").offsetY;
    }

    public void drawText(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawTextColored(text, g, x, y, 255, 255, 255, 255, scale);
    }

    public void drawTextColored(String text, PolygonSpriteBatch g, float xOff, float yOff, int r, int g_, int b, int a, float scaleFactor) {
        drawTextScaled(text,g,xOff,yOff,r,g_,b,a,scaleFactor,scaleFactor);
    }

    public void drawTextScaled(String text,PolygonSpriteBatch g,float xOff,float yOff,int r, int g_, int b, int a,float scaleFactorX,float scaleFactorY){
        FontSprite[] sprites2 = toSprites(text);
        float xPos;
        float yPos ;
        xPos = xOff;
        // Counts tab characters; each one moves the pen to an unscaled stop 50 pixels apart from
        // xOff, so the second tab lands at xOff + 100 whatever came before it.
        int tabs = 0;
        for (int i = 0; i < sprites2.length; i++) {
            yPos = yOff;
            if (sprites2[i] == null) {
                // Characters with no glyph, including space, move the pen by spaceWidth.
                xPos += (spaceWidth * scaleFactorX);
                continue;
            }
            if (sprites2[i] == FontSprite.TAB) {
                tabs++;
                xPos = xOff + tabs * 50;
                continue;
            }
            // Example: offsetY 12, baseOffset 10 and scale 2 add 4 to yOff for this glyph.
            yPos += sprites2[i].offsetY * scaleFactorY - baseOffset * scaleFactorY;
            Bitmap.drawTransformed(g, sprites2[i].bitmap, xPos, yPos, -1, -1, -1, -1, r, g_, b, a, 0, 0, 0, scaleFactorX, scaleFactorY);
            xPos += sprites2[i].advance * scaleFactorX;

        }
    }

    public void drawTextRotated(String text, PolygonSpriteBatch g, float x, float y, int r, int g_, int b, int a, float scale, float pivotX, float pivotY, float angle) {
        // Glyph positions are rotated by -angle degrees about the point (x + pivotX, y + pivotY),
        // and each bitmap is itself drawn with rotation angle.
        float rotation = -angle;
        float cX = pivotX + x;
        float cY = pivotY + y;
        float NcX = cX;
        float NcY = cY;

        FontSprite[] spritesLocal = toSprites(text);
        float xPos;
        float yPos ;
        xPos = 0;
        int tabs = 0;
        for (int i = 0; i < spritesLocal.length; i++) {
            yPos = 0;
            if (spritesLocal[i] == null) {
                xPos += (spaceWidth * scale);
                continue;
            }
            if (spritesLocal[i] == FontSprite.TAB) {
                tabs++;
                xPos = tabs * 50;
                continue;
            }
            yPos += spritesLocal[i].offsetY * scale - baseOffset * scale;
            NcX = x + xPos - cX;
            NcY = y + yPos - cY;
            // Rotates the glyph's offset from the pivot; for example, with pivot 0, 0 and angle
            // 90, cos is 0 and sin is -1, so a glyph at xPos 10, yPos 0 lands at x, y - 10.
            float tempX =  GameManagerUtility.cosDeg(rotation) * NcX - GameManagerUtility.sinDeg(rotation) * NcY ;
            float tempY =  NcX * GameManagerUtility.sinDeg(rotation) + NcY * GameManagerUtility.cosDeg(rotation);
            NcX = tempX;
            NcY = tempY;
            NcX += cX;
            NcY += cY;
            Bitmap.drawTransformed(g, spritesLocal[i].bitmap, (int)(NcX), (int)((NcY)), -1, -1, -1, -1, r, g_, b, a, pivotX, pivotY, -rotation, scale, scale);
            xPos += spritesLocal[i].advance * scale;

        }
    }

    public void dispose() {
        if (sprites != null) {
            // Each glyph bitmap is disposed before the atlas they were cut from; setting sprites
            // to null makes a second call do nothing.
            Object[] keys = sprites.keys();
            for (int i = 0; i < keys.length; i++) {
                ((FontSprite) ((DictionaryKeyValueTyped) sprites).get(keys[i])).bitmap.dispose();
                ((FontSprite) ((DictionaryKeyValueTyped) sprites).get(keys[i])).bitmap = null;
            }
            texture.dispose();
            sprites.clear();
            sprites = null;
        }
    }

    /**
     * range holds groups of six ints: first index, last index (inclusive), then r, g, b and a.
     * Groups are used in order, so they must ascend; for example, {0, 2, 255, 0, 0, 255} draws
     * characters 0 to 2 red and the rest white.
     */
    public void drawTextWithColorRanges(String text, PolygonSpriteBatch g, float xOff, float yOff, int[] range, float scaleX, float scaleY) {
        FontSprite[] sprites2 = toSprites(text);
        float xPos;
        float yPos;
        xPos = xOff;
        int rangeIndex = 0;
        int tabs = 0;
        int r,g_,b,a;
        for (int i = 0; i < sprites2.length; i++) {
            yPos = yOff;
            if (sprites2[i] == null) {
                xPos += (spaceWidth * scaleX);
                continue;
            }
            if(i >= range[rangeIndex] && i<=range[rangeIndex+1]){
                r = range[rangeIndex+2];
                g_ = range[rangeIndex+3];
                b = range[rangeIndex+4];
                a = range[rangeIndex+5];

                // The next group is taken once this group's last index is drawn, and only if
                // another group follows.
                if(i==range[rangeIndex+1]){
                    if(range.length > rangeIndex + 6)rangeIndex += 6;
                }
            }else {
                r = 255;
                g_ = 255;
                b = 255;
                a = 255;
            }

            if (sprites2[i] == FontSprite.TAB) {
                tabs++;
                xPos = xOff + tabs * 50;
                continue;
            }
            yPos += sprites2[i].offsetY * scaleY - baseOffset * scaleY;
            Bitmap.drawTransformed(g, sprites2[i].bitmap, xPos, yPos, -1, -1, -1, -1, r, g_, b, a, 0, 0, 0, scaleX, scaleY);
            xPos += sprites2[i].advance * scaleX;
        }
    }

    public void drawTextAt(String text, PolygonSpriteBatch g, int x, int y, int red, int green, int blue, int alpha) {
        drawTextScaled(text,g,x,y,red,green,blue,alpha,1.0f,1.0f);

    }

    public void drawTextAt(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawText(g, text, x, y, scale);
    }

    public FontSprite[] toSprites(String text) {
        // One entry per character: null where the font has no glyph, and the shared TAB marker for
        // a tab, so callers tell the two apart by identity.
        FontSprite[] sprites2 = new FontSprite[text.length()];
        for (int i = 0; i < text.length(); i++) {
            sprites2[i] = sprites.get(String.valueOf(text.charAt(i)));
            if (text.charAt(i) == '\t') {
                sprites2[i] = FontSprite.TAB;
            }
        }
        return sprites2;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int measureWidth(String text) {
        // The width is unscaled, and tabs get no 50-pixel stop here; because width is an int, each
        // += truncates, so three glyphs with advance 20.67 give 20, 40, 60.
        int width = 0;
        for (int j = 0; j < text.length(); j++) {

            FontSprite s = sprites.get(String.valueOf(text.charAt(j)));
            if (s == null) {
                width += spaceWidth;

            } else {
                width += s.advance;
            }
        }
        return width;
    }

    public static String[] wrapText(String text, int width, GameFont font, char delimiter, float scale) {
        if (text == null) return null;
        try {
            ArrayList<String> lines = new ArrayList<String>();
            // Each piece between "\n" characters is wrapped on its own, and an empty piece yields
            // an empty line.
            String[] newLineSeparated = GameManagerUtility.splitBy(text, "\n");

            for (int i = 0, s = newLineSeparated.length; i < s; i++) {

                String temp = newLineSeparated[i];

                boolean loop = true;
                int start = 0;
                int end = -1;
                // Greedy: the inner loop moves end to the next delimiter while the text from start
                // still fits in width at scale, then the line is cut there and the delimiter
                // dropped. Example: "aa bb cc" where only "aa bb" fits gives "aa bb" and "cc".
                while (loop) {
                    int next;
                    while (true) {
                        if (end == temp.length()) {
                            loop = false;
                            next = end;
                            break;
                        }
                        next = temp.indexOf(delimiter, end + 1);
                        if (next == -1) next = temp.length();
                        if ((int) (font.measureWidth(temp.substring(start, next)) * scale) > width) {
                            break;
                        }
                        end = next;
                    }
                    // If even the first word is too wide, end is still -1 and substring throws,
                    // which sends the whole text to wrapTextSimple.
                    lines.add(temp.substring(start, end));
                    start = end + 1;
                    end = next;
                }
            }

            return lines.toArray(new String[0]);

        } catch (Exception e) {
            // fall back to the simpler wrapping below
        }
        return wrapTextSimple(text, width, font, delimiter, scale);
    }

    /**
     * The same greedy split as wrapText, but each line keeps the delimiter it ends on: "aa bb cc"
     * where only "aa bb" fits gives "aa bb " and "cc".
     */
    public static String[] wrapTextSimple(String text, int width, GameFont font, char delimiter, float scale) {
        if (text == null) return null;
        ArrayList<String> lines = new ArrayList<String>();
        String[] newLineSeparated = GameManagerUtility.splitBy(text, "\n");
        for (int i = 0, s = newLineSeparated.length; i < s; i++) {
            String temp = newLineSeparated[i];
            boolean loop = true;
            int start = 0;
            int end = -1;
            while (loop) {
                int next;
                while (true) {
                    if (end == temp.length() - 1) {
                        loop = false;
                        next = end;
                        break;
                    }
                    next = temp.indexOf(delimiter, end + 1);
                    if (next == -1) next = temp.length() - 1;
                    if ((int) (font.measureWidth(temp.substring(start, next)) * scale) > width) {
                        break;
                    }
                    end = next;
                }
                end++;
                lines.add(temp.substring(start, end));
                start = end;
                end = next;
            }
        }

        return lines.toArray(new String[0]);
    }



    public int getStringWidth(String text) {
        return measureWidth(text);
    }

    public int stringWidth(String text) {
        return measureWidth(text);
    }

    public int getFontHeight() {
        return getLineHeight();
    }

    public int lineHeight() {
        return getLineHeight();
    }

    public void drawString(String text, PolygonSpriteBatch g, float x, float y, int r, int g_, int b, int a, float scale) {
        drawTextColored(text, g, x, y, r, g_, b, a, scale);
    }

    public void drawStringScaled(String text, PolygonSpriteBatch g, float x, float y, int r, int g_, int b, int a, float scale) {
        drawTextColored(text, g, x, y, r, g_, b, a, scale);
    }

    public void drawScaledColoredString(PolygonSpriteBatch g, String text, float x, float y, float scale, int r, int g_, int b, int a) {
        drawTextColored(text, g, x, y, r, g_, b, a, scale);
    }

    public void drawColoredString(PolygonSpriteBatch g, String text, float x, float y, float scale, int r, int g_, int b, int a) {
        drawTextColored(text, g, x, y, r, g_, b, a, scale);
    }

    public void drawString(String text, PolygonSpriteBatch g, int x, int y, int r, int g_, int b, int a) {
        drawTextAt(text, g, x, y, r, g_, b, a);
    }

    public void drawString(String text, PolygonSpriteBatch g, float x, float y, int r, int g_, int b, int a, float scaleX, float scaleY) {
        drawTextScaled(text, g, x, y, r, g_, b, a, scaleX, scaleY);
    }

    /** Glyphs are scaled from their own top-left corner, so the origin does not move them. */
    public void drawStringTransformed(String text, PolygonSpriteBatch g, float x, float y, int r, int g_, int b, int a, float originX, float originY, float scaleX, float scaleY) {
        drawTextScaled(text, g, x, y, r, g_, b, a, scaleX, scaleY);
    }

    public void drawScaledString(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawText(g, text, x, y, scale);
    }

    public void drawStringRotated(PolygonSpriteBatch g, String text, float x, float y, float scale, float angle) {
        // The pivot offsets are zero, so the text turns about x, y itself.
        drawTextRotated(text, g, x, y, 255, 255, 255, 255, scale, 0, 0, angle);
    }

    /** Centred on x: the scaled width is halved and taken off. */
    public void drawCenteredTinted(PolygonSpriteBatch g, String text, float x, float y, float scale, int r, int g_, int b, int a) {
        // Only x is centred; y is passed on unchanged, unlike in drawCentered.
        drawTextColored(text, g, x - measureWidth(text) * scale / 2, y, r, g_, b, a, scale);
    }

    /**
     * Stretches the text over a width by height area. A negative flip (a mirrored bone's scale)
     * mirrors the glyphs.
     */
    public void drawStringInArea(String text, PolygonSpriteBatch g, float x, float y, int r, int g_, int b, int a, float scaleX, float scaleY, float width, float height, float flip) {
        int textWidth = measureWidth(text);
        // Example: text 100 wide into width 200 gives sx 2, and lineHeight 20 into height 30 gives
        // sy 1.5; empty text keeps scaleX, and a zero lineHeight keeps scaleY.
        float sx = textWidth > 0 ? width / textWidth : scaleX;
        float sy = lineHeight > 0 ? height / lineHeight : scaleY;
        drawTextScaled(text, g, x, y, r, g_, b, a, flip < 0 ? -sx : sx, sy);
    }

    /** White text at x, y. */
    public void drawString(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawText(g, text, x, y, scale);
    }

    public void drawString(String text, PolygonSpriteBatch g, float x, float y) {
        drawText(g, text, x, y, 1);
    }

    public void drawString(PolygonSpriteBatch g, String text, float x, float y, float scale, int r, int g_, int b, int a) {
        drawTextColored(text, g, x, y, r, g_, b, a, scale);
    }

    public void draw(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawText(g, text, x, y, scale);
    }

    /** White text centred on x, y. */
    public void drawCentered(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        // Example: text 80 wide with lineHeight 20 at scale 2 is drawn from x - 80, y - 20.
        drawText(g, text, x - measureWidth(text) * scale / 2, y - getLineHeight() * scale / 2, scale);
    }

    public void drawStringCentered(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawCentered(g, text, x, y, scale);
    }

    /** Centred on the bone's world position. */
    public void drawStringAtBone(PolygonSpriteBatch g, String text, Bone bone, float scale) {
        drawCentered(g, text, bone.getWorldX(), bone.getWorldY(), scale);
    }

    /** Centred on the bone, at the bone's scale. */
    public void drawStringOnBone(PolygonSpriteBatch g, String text, Bone bone) {
        // The bone's world X scale is used for both axes.
        drawStringAtBone(g, text, bone, bone.getWorldScaleX());
    }

    public void drawOnBone(PolygonSpriteBatch g, String text, Bone bone) {
        drawStringOnBone(g, text, bone);
    }

    public void drawTextAtBone(PolygonSpriteBatch g, String text, Bone bone) {
        drawStringOnBone(g, text, bone);
    }

    public int getTextWidth(String text) {
        // Unscaled, like measureWidth.
        return measureWidth(text);
    }

    public int getHeight() {
        // The height of the "B" glyph, not of the tallest glyph.
        return getLineHeight();
    }
}
