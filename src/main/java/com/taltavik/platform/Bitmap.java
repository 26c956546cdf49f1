/*
 * Wraps one libGDX texture and the sprite that draws it, and holds the static toolkit the game
 * draws with: lines, rectangles, dots and circles tint and stretch the pixelBitmap image, text
 * goes to one shared GameFont, and most image drawing ends in paintBitmap. A bitmap built from a
 * path is resolved through locationMap, then sought in the runtime packer (built by
 * packAtlasDirectory) or in the registered TextureAtlas packages, and only otherwise loaded as a
 * texture of its own. Texture work is meant for the render thread, so loading, filtering,
 * wrapping, disposal and atlas setup, when called from another thread, post a Runnable to it and
 * sleep-poll a flag (textureReady, disposed, disposeDone, loadDone, pixmapReady) until the
 * runnable sets it. staticInit has to run before drawing, because it creates tintColor, the
 * dictionaries, pixelBitmap and the font. tintColor, sharedSprite, the one-shot fromPacker flag
 * and debugOverlay are static scratch state shared by every call.
 */
package com.taltavik.platform;

import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugDrawable;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RuntimePacker;
import com.taltavik.gamemanager.Utility;
import com.taltavik.localization.StringOnBitmap;
import com.taltavik.localization.StringsOnBitmapManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.ObjectSet;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wrapper around a texture and the sprite used to draw it.
 */
public class Bitmap {
    /**
     * Filled from PlatformService in staticInit; createAtlases gives the DEFAULT atlas 4096-pixel
     * pages only when this is at least 4096.
     */
    public static int maxTextureSize;
    /**
     * Poll flag for addToAtlasOnMainThread: cleared before the pack is posted, set by the posted
     * runnable, and spun on by the caller.
     */
    public static boolean pixmapReady;
    /**
     * DEFAULT and HUD key the PixmapAtlas objects made in createAtlases; a bitmap built from a
     * path copies currentPacking into its packing field.
     */
    public enum Packing {
        NONE,
        HUD,
        DEFAULT;


    }
    /**
     * Serialises loadTextureAtlas: a caller sleeps in 2 ms steps while it is set, then sets it for
     * its own region rewrite.
     */
    public static boolean atlasLoading;
    public float fadeValue;
    /**
     * The corner image drawn four times by drawRectCorners; loaded in staticInit.
     */
    public static Bitmap selectionCorner;

    public Texture texture;
    public Sprite sprite;
    /**
     * Per-bitmap factor multiplied into scaleX and scaleY in paintBitmap; any value other than 1
     * makes every draw call setScale.
     */
    public float scale = 1f;
    public static Packing currentPacking = Packing.NONE;
    /**
     * RuntimePacker created by packAtlasDirectory; it stays null until then, and isAvailable and
     * the path constructor check for null before using it.
     */
    public static RuntimePacker packer;
    /**
     * One-shot flag: isAvailable or the path constructor set it when the packer holds the region,
     * and findRegion reads the packer instead of the packages when it is set, then clears it, so
     * isAvailable has to come right before findRegion.
     */
    public static boolean fromPacker;
    /**
     * Source of each instanceId; reset to 0 by staticInit.
     */
    public static int instanceCount;
    /**
     * Poll flag used by the path constructor, setFilter and setWrap when they post work from
     * another thread; SpriteLoadRunnable sets it too.
     */
    public boolean textureReady = false;
    public boolean disposed = false;
    public int instanceId;
    /**
     * Static poll flag for resetAtlases and disposeAtlas: cleared before the runnable is posted
     * and set by it through setDisposeDone.
     */
    public static boolean disposeDone = false;
    /**
     * When true, isAvailable and the path constructor never consult the packer.
     */
    public static boolean packingDisabled = false;
    /**
     * When true, packAtlasDirectory keeps the packer's pixmaps and writes each page out through
     * exportAllAtlasPages.
     */
    public static boolean exportPages = false;

    /**
     * Returns its argument unchanged and has no side effect.
     */
    public static boolean passThrough(boolean val) {
        return val;
    }

    /**
     * The image fillRect, the line helpers and drawFullscreenPixel stretch and tint; staticInit
     * loads it, and initialize treats null here as staticInit not having run.
     */
    public static Bitmap pixelBitmap;
    /** Set when the image is a region of a registered atlas (packages) or of the runtime packer. */
    public boolean fromAtlas;

    /**
     * Shared by every text helper; loaded in staticInit.
     */
    public static GameFont font;

    /** While set and enabled, draws every bitmap in place of the sprite; the game's Spine copy kept it on its renderer. */
    public static RIShader rendererShader;

    public boolean active;

    /** Read by GameFont: glyphs of a bitmap waiting to be reloaded have their metrics scaled by 2/3. */
    public boolean pendingReload;

    /**
     * Copied from currentPacking at the end of the path constructor and from the parent in
     * subBitmap; dispose only logs it.
     */
    public Packing packing;

    /**
     * When true, image draws also draw a magenta outline and a numbered path label; each overlay
     * clears the flag while drawing and restores it afterwards, so the nested line and text
     * drawing adds no overlay of its own.
     */
    public static boolean debugOverlay;

    /**
     * Increases once per labelled overlay, giving each label its number prefix.
     */
    public static int debugCounter;

    /**
     * Maps requested paths to the paths actually loaded by the path constructor; created empty by
     * staticInit.
     */
    public static DictionaryKeyValue<String, String> locationMap;

    /**
     * Whether textures use mip-map filters.
     */
    public static boolean useMipMaps;

    /**
     * Supplies the polygonRenderer used by drawTexturedPolygon and drawTexturedPolygonPivot; set
     * in staticInit.
     */
    public static GameGDX gdxGame;

    /**
     * The normalised path set by the path constructor and copied by subBitmap; used in debug
     * labels and dispose logging.
     */
    public String path;

    /**
     * Called from the runnable posted by setFilter; gives the same filter as thiz.toGlFilter(s).
     */
    public static Texture.TextureFilter getFilter(Bitmap thiz, int s) {
        return thiz.toGlFilter(s);
    }

    /**
     * Shifts both ends by _off, then draws pixelBitmap from the shifted start, stretched to the
     * segment length and L high and turned towards the end.
     */
    public static void drawLineOffset(PolygonSpriteBatch g, float x1, float y1, float x2, float y2, int L, int R, int G, int B, int O, Point _off) {
        x1 -= _off.x;
        y1 -= _off.y;
        // x2 and y2 now hold the vector from the shifted start to the shifted end.
        y2 = y2 - _off.y - y1;
        x2 = x2 - _off.x - x1;

        // Degrees, negated; paintBitmap negates the angle again, so the sprite's rotation ends up
        // as atan2 of the vector in degrees.
        float angle = (float) -((Math.atan2(y2, x2) * 180) / Math.PI);
        double diffx = Math.pow(x2, 2);
        double diffy = Math.pow(y2, 2);
        float linedist = (float) Math.sqrt(diffx + diffy);
        // Origin 0,0 pivots the stretched pixel on the start point; scaleX is the length and
        // scaleY the thickness L. From (0,0) to (3,4) gives length 5 and an angle of about -53.13.
        Bitmap.paintBitmap(g, pixelBitmap, (int)x1, (int)y1, -1f, -1f, -1f, -1f, R, G, B, O, 0f, 0f, angle, linedist, L);
    }

    /**
     * Same as drawLineOffset without an offset: from (10,10) to (13,14) the vector is (3,4), so a
     * 5-long stroke is drawn from (10,10).
     */
    public static void drawLine(PolygonSpriteBatch g, float x1, float y1, float x2, float y2, int L, int R, int G, int B, int O) {
        y2 -= y1;
        x2 -= x1;

        float angle = (float) -((Math.atan2(y2, x2) * 180) / Math.PI);
        double diffx = Math.pow(x2, 2);
        double diffy = Math.pow(y2, 2);
        float linedist = (float) Math.sqrt(diffx + diffy);

        Bitmap.paintBitmap(g, pixelBitmap, (int)x1, (int)y1, -1f, -1f, -1f, -1f, R, G, B, O, 0f, 0f, angle, linedist, L);
    }

    /**
     * Draws a line of the given length from (x, y), rotated by the given angle.
     */
    public static void drawLineAtAngle(PolygonSpriteBatch g, float x, float y, float angle, float length, Point _off, int R, int G, int B) {
        // The end point is (x + length, y) turned about (x, y) by angle through Utility; the
        // stroke is 4 thick and opaque, and both ends are shifted by _off.
        float endX = x + length;
        float rotatedX = Utility.rotatePointX(x, y, endX, y, angle);
        float rotatedY = Utility.rotatePointY(x, y, endX, y, angle);
        Bitmap.drawLine(g, x - _off.x, y - _off.y, rotatedX - _off.x, rotatedY - _off.y, 4, R, G, B, 255);
    }

    /**
     * points holds flat x,y pairs and count is the number of vertices; count - 1 segments are
     * drawn and then the last vertex joins the first, so count 4 draws 0-1, 1-2, 2-3 and 3-0, and
     * points has to hold at least 2 * count floats.
     */
    public static void drawPolyline(PolygonSpriteBatch g, float[] points, int L, int count, int R, int G, int B, int O, float xOffset, float yOffset) {
        if (count <= 0) return;

        // Stopping at 2 * count - 2 keeps i + 3 inside the last pair; with count 1 the loop draws
        // nothing and only the zero-length closing segment is drawn.
        for (int i = 0; i < (2 * count) - 2; i += 2) {
            drawLine(g, points[i] + xOffset, points[i + 1] + yOffset, points[i + 2] + xOffset, points[i + 3] + yOffset, L, R, G, B, O);
        }
        drawLine(g, points[(count * 2) - 2] + xOffset, points[(count * 2) - 1] + yOffset, points[0] + xOffset, points[1] + yOffset, L, R, G, B, O);
    }

    /**
     * Each vector's x and y are passed to drawLine as the x and y coordinates; the last vertex is
     * always joined back to the first.
     */
    public static void drawPolygonVectors(PolygonSpriteBatch g, com.badlogic.gdx.math.Vector2[] v, int L, int count, int R, int G, int B, int O) {
        // count 0 or less draws nothing; count 1 draws one zero-length segment from the vertex to
        // itself.
        if (count <= 0) return;

        for (int i = 0; i < count - 1; i++)
            drawLine(g, v[i].x, v[i].y, v[i + 1].x, v[i + 1].y, L, R, G, B, O);

        drawLine(g, v[count - 1].x, v[count - 1].y, v[0].x, v[0].y, L, R, G, B, O);
    }

    /**
     * Like drawPolygonVectors with an offset added to each point, but the closing segment is drawn
     * only when closed is true.
     */
    public static void drawPolygonPoints(PolygonSpriteBatch g, Point[] points, int L, int count, int R, int G, int B, int O, float xoffset, float yoffset, boolean closed) {
        if (count <= 0) return;

        for (int i = 0; i < count - 1; i++)
            drawLine(g, points[i].x + xoffset, points[i].y + yoffset, points[i + 1].x + xoffset, points[i + 1].y + yoffset, L, R, G, B, O);

        if (closed)
            drawLine(g, points[count - 1].x + xoffset, points[count - 1].y + yoffset, points[0].x + xoffset, points[0].y + yoffset, L, R, G, B, O);
    }

    /**
     * One static sprite reused by every sub-rectangle draw in paintBitmap; origin, rotation and
     * scale left by the previous draw carry over unless the next draw changes them.
     */
    public static Sprite sharedSprite;
    /**
     * Registered TextureAtlas objects keyed by their normalised ".atlas" path; registerAtlas
     * creates the dictionary when it is null, and disposeAllPackages sets it back to null.
     */
    public static DictionaryKeyValue<String, TextureAtlas> packages;
    /**
     * Set once an atlas load posted to the render thread has finished.
     */
    public static boolean loadDone;
    /**
     * Result slot written by the runnable loadAtlas posts, then returned by loadAtlas.
     */
    public static TextureAtlas lastLoadedAtlas;

    /**
     * Scales pixelBitmap by w and h at (x, y) with no rotation, giving a w by h rectangle when
     * that image is one pixel.
     */
    public static void fillRectInts(PolygonSpriteBatch g, int x, int y, int w, int h, int R, int G, int B, int O) {
        Bitmap.paintBitmap(g, pixelBitmap, x, y, -1f, -1f, -1f, -1f, R, G, B, O, 0f, 0f, 0f, w, h);
    }

    public static void fillRect(PolygonSpriteBatch g, float x, float y, float w, float h, int R, int G, int B, int O) {
        Bitmap.paintBitmap(g, pixelBitmap, (int)x, (int)y, -1f, -1f, -1f, -1f, R, G, B, O, 0f, 0f, 0, w, h);
    }

    public static void fillRectColor(PolygonSpriteBatch g, float x, float y, float w, float h, ColorRGBA color) {
        Bitmap.paintBitmap(g, pixelBitmap, (int)x, (int)y, -1f, -1f, -1f, -1f, color.red, color.green, color.blue, color.alpha, 0, 0, 0, w, h);
    }

    /**
     * The polygon itself is drawn by polygonRenderer; the overlay that follows boxes the vertex
     * positions, shifted by xPos and yPos, and ignores angle and scale.
     */
    public static void drawTexturedPolygon(PolygonSpriteBatch g, float[] texpoints, float xPos, float yPos, float angle, float scaleX, float scaleY, float cameraScale, short[] indices, Bitmap image, int R, int G, int B, int O) {

        gdxGame.polygonRenderer.draw(g, texpoints, xPos, yPos, angle, scaleX, scaleY, cameraScale, indices, image, R, G, B, O);

        if (Bitmap.debugOverlay && !image.path.contains("pixel.png")) {
            Bitmap.debugOverlay = false;
            float tx1, ty1, tx2, ty2;
            tx1 = texpoints[0];
            tx2 = texpoints[0];

            // texpoints holds 5 floats per vertex: x at offsets 0, 5, 10 and so on, y at 1, 6, 11;
            // vertex x values 0, 5 and 10 give tx1 0 and tx2 10.
            for (int i = 5; i < texpoints.length; i += 5) {
                if (texpoints[i] < tx1) tx1 = texpoints[i];
                if (texpoints[i] > tx2) tx2 = texpoints[i];
            }

            ty1 = texpoints[1];
            ty2 = texpoints[1];

            for (int i = 6; i < texpoints.length; i += 5) {
                if (texpoints[i] < ty1) ty1 = texpoints[i];
                if (texpoints[i] > ty2) ty2 = texpoints[i];
            }

            tx1 += xPos;
            ty1 += yPos;
            tx2 += xPos;
            ty2 += yPos;

            // Outline thickness is round(1 / zoom): zoom 0.5 gives 2, zoom 2 gives 1 and zoom 4
            // gives 0.
            int delta = Math.round(1.0f / GameManager.camera.getZoom());
            float[] px = new float[]{tx1, ty1, tx2, ty1, tx2, ty2, tx1, ty2};
            Bitmap.drawPolyline(g, px, delta, 4, 0xE2, 0x46, 0xE2, 0xFF, 0f, 0f);
            Bitmap.drawTextScaledTinted(g, (debugCounter++) + ": " + image.path, xPos, yPos, 0, 0, 0xFF, 0xFF, 0.5f);
            Bitmap.debugOverlay = true;
        }
    }

    /**
     * Drawing goes through drawWithPivot; the overlay box is built the same way as in
     * drawTexturedPolygon, from the raw vertices plus position, without pivot, angle or scale.
     */
    public static void drawTexturedPolygonPivot(PolygonSpriteBatch g, float[] texpoints, float xPos, float yPos, float angle, float scaleX, float scaleY, float cameraScale, short[] indices, Bitmap image, int R, int G, int B, int O, float pX, float pY) {
        gdxGame.polygonRenderer.drawWithPivot(g, texpoints, xPos, yPos, angle, scaleX, scaleY, cameraScale, indices, image, R, G, B, O, pX, pY);

        if (Bitmap.debugOverlay && !image.path.contains("pixel.png")) {
            Bitmap.debugOverlay = false;
            float tx1, ty1, tx2, ty2;
            tx1 = texpoints[0];
            tx2 = texpoints[0];

            for (int i = 5; i < texpoints.length; i += 5) {
                if (texpoints[i] < tx1) tx1 = texpoints[i];
                if (texpoints[i] > tx2) tx2 = texpoints[i];
            }

            ty1 = texpoints[1];
            ty2 = texpoints[1];

            for (int i = 6; i < texpoints.length; i += 5) {
                if (texpoints[i] < ty1) ty1 = texpoints[i];
                if (texpoints[i] > ty2) ty2 = texpoints[i];
            }

            tx1 += xPos;
            ty1 += yPos;
            tx2 += xPos;
            ty2 += yPos;

            int delta = Math.round(1.0f / GameManager.camera.getZoom());
            float[] px = new float[]{tx1, ty1, tx2, ty1, tx2, ty2, tx1, ty2};
            Bitmap.drawPolyline(g, px, delta, 4, 0xE2, 0x46, 0xE2, 0xFF, 0f, 0f);
            Bitmap.drawTextScaledTinted(g, (debugCounter++) + ": " + image.path, xPos, yPos, 0, 0, 0xFF, 0xFF, 0.5f);
            Bitmap.debugOverlay = true;
        }
    }

    /**
     * A 5 by 5 opaque red square whose corner is at (x, y).
     */
    public static void drawDot(PolygonSpriteBatch g, float x, float y) {
        Bitmap.fillRectInts(g, (int)x, (int)y, 5, 5, 0xFF, 0x00, 0x00, 0xFF);
    }

    public static void drawDotColor(PolygonSpriteBatch g, float x, float y, ColorRGBA color) {
        Bitmap.fillRectInts(g, (int)x, (int)y, 5, 5, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawDotAt(PolygonSpriteBatch g, float x, float y, Point off) {
        Bitmap.drawDot(g, x - off.x, y - off.y);
    }

    public static void drawDotColorAt(PolygonSpriteBatch g, float x, float y, Point off, ColorRGBA color) {
        // Only x and y are cast before the offset is subtracted, so the offset keeps any fraction
        // of its own.
        Bitmap.fillRect(g, (int)x - off.x, (int)y - off.y, 5, 5, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawDotAtPoint(PolygonSpriteBatch g, Point dot) {
        Bitmap.drawDot(g, dot.x, dot.y);
    }

    /**
     * Draws at dot1 less dot2, i.e. dot1 relative to dot2.
     */
    public static void drawDotBetween(PolygonSpriteBatch g, Point dot1, Point dot2) {
        Bitmap.drawDot(g, dot1.x - dot2.x, dot1.y - dot2.y);
    }

    public static void setDebugOverlay(boolean val) {
        Bitmap.debugOverlay = val;
    }

    /**
     * Reports an error when atlases already holds entries, but still clears and rebuilds them;
     * atlases must have been created by staticInit first.
     */
    public static void resetAtlases() {
        if (!Bitmap.isAtlasEmpty())
            GameError.showError("ATLAS INITIALZIED WITHOUT DEALLOCATING PREVIOUS");
        Bitmap.atlases.clear();
        // From another thread the rebuild is posted to the render thread, and this thread sleeps
        // in 5 ms steps until the runnable sets disposeDone.
        if (Thread.currentThread().getId() != GameGDX.renderThreadId) {
            Bitmap.disposeDone = false;
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    Bitmap.recreateAtlases();
                    Bitmap.setDisposeDone(true);
                }
            });
            while (!Bitmap.disposeDone) {
                PlatformService.sleep(5);
            }
        } else {
            createAtlases();
        }
    }

    public static boolean isAtlasEmpty() {
        return Bitmap.atlases.size() == 0;
    }

    public static void recreateAtlases() {
        createAtlases();
    }

    /**
     * Atlases for packing images.
     */
    public static DictionaryKeyValue<Packing, PixmapAtlas> atlases;

    /**
     * Replaces the contents of atlases with a fresh DEFAULT and a fresh HUD PixmapAtlas; the old
     * ones are not disposed here.
     */
    public static void createAtlases() {
        Bitmap.atlases.clear();
        // maxTextureSize 2048 gives 2048 pages and 8192 gives 4096; HUD pages stay at 2048
        // whatever the size.
        int s = (Bitmap.maxTextureSize < 4096) ? 2048 : 4096;
        Debug.log("Using Atlas Size Of : " + s);
        Debug.log("Creating ATLAS: DEFAULT");
        PixmapAtlas def = new PixmapAtlas("DEFAULT", s, s, 2, true, true);
        Debug.log("Creating ATLAS: HUD");
        PixmapAtlas hud = new PixmapAtlas("HUD", 2048, 2048, 2, true, false);
        Bitmap.atlases.put(Packing.DEFAULT, def);
        Bitmap.atlases.put(Packing.HUD, hud);
    }

    public static void clearAtlases() {
        Bitmap.atlases.clear();
    }

    public static void setPacking(Packing packing) {
        Bitmap.currentPacking = Packing.NONE;
    }

    public static void clearPacking() {
        Bitmap.currentPacking = Packing.NONE;
    }

    public static void resetPacking() {
        Bitmap.currentPacking = Packing.NONE;
    }

    /**
     * A null atlas is ignored; from another thread the dispose is posted and this thread sleeps in
     * 1 ms steps until disposeDone is set.
     */
    public static void disposeAtlas(PixmapAtlas atlas) {
        if (atlas == null) return;

        if (Thread.currentThread().getId() != GameGDX.renderThreadId) {
            Bitmap.disposeDone = false;
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    Debug.log("Disposing Atlas: " + atlas.getName());
                    atlas.dispose();
                    Bitmap.setDisposeDone(true);
                }
            });
            while (!Bitmap.disposeDone) {
                PlatformService.sleep(1);
            }
        } else {
            Debug.log("Disposing Atlas: " + atlas.getName());
            atlas.dispose();
        }
    }

    /**
     * Each atlas is disposed inside its own try, so a GdxRuntimeException from DEFAULT still lets
     * HUD be disposed; the packer is disposed and dropped after both.
     */
    public static void disposeAllAtlases() {
        try {
            Bitmap.disposeAtlas(Bitmap.atlases.get(Packing.DEFAULT));
        } catch (GdxRuntimeException gdx) {
            Debug.log("already Disposed");
        }
        try {
            Bitmap.disposeAtlas(Bitmap.atlases.get(Packing.HUD));
        } catch (GdxRuntimeException gdx) {
            Debug.log("already Disposed");
        }
        if (atlases != null)
            Bitmap.atlases.clear();
        if (packer != null) packer.dispose();
        packer = null;
    }

    /**
     * Loads an atlas once into packages under a normalised name: "/maps/a.png" loses ".png", gains
     * ".atlas" and then its leading slash, becoming "maps/a.atlas"; every ".png" in the name is
     * removed, not only the suffix.
     */
    public static void registerAtlas(String atlasName) {
        if (packages == null) Bitmap.packages = new DictionaryKeyValue<String, TextureAtlas>();

        if (atlasName.endsWith(".png"))
            atlasName = atlasName.replace(".png", "");
        if (!atlasName.endsWith(".atlas"))
            atlasName = atlasName + ".atlas";
        if (atlasName.startsWith("/"))
            atlasName = atlasName.substring(1);

        // A name already registered returns at once and keeps the first atlas; unavailable or
        // missing files also return quietly with nothing added.
        if (Bitmap.packages.containsKey(atlasName)) {
            return;
        }

        if (AssetsBundleManager.isUnavailable(atlasName))
            return;

        if (!LoadResources.exists(atlasName))
            return;

        // From another thread the TextureAtlas is built on the render thread while this thread
        // polls loadDone in 1 ms steps; on the render thread it is built directly.
        boolean isRuntimeThread = Thread.currentThread().getId() == GameGDX.renderThreadId;
        if (!isRuntimeThread) {
            Bitmap.loadDone = false;
            final String recName = atlasName;
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    com.badlogic.gdx.files.FileHandle fh = AssetsBundleManager.getFileHandle(recName);
                    Bitmap.packages.put(recName, new TextureAtlas(fh));
                    Bitmap.loadDone = true;
                }
            });

            while (!Bitmap.loadDone) {
                PlatformService.sleep(1);
            }

        } else
            Bitmap.packages.put(atlasName, new TextureAtlas(AssetsBundleManager.getFileHandle(atlasName)));

        // The atlas is added to the disposal lists as well as to packages.
        ListsToDisposeLists.addAtlas(Bitmap.packages.get(atlasName));

    }

    /**
     * Builds a new TextureAtlas from the name as given, without normalising it and without adding
     * it to packages; the result passes through lastLoadedAtlas, and an unavailable name gives
     * null.
     */
    public static TextureAtlas loadAtlas(final String atlasName) {
        Bitmap.lastLoadedAtlas = null;

        if (AssetsBundleManager.isUnavailable(atlasName))
            return null;

        boolean isRuntimeThread = Thread.currentThread().getId() == GameGDX.renderThreadId;
        if (!isRuntimeThread) {
            Bitmap.loadDone = false;
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    Bitmap.lastLoadedAtlas = new TextureAtlas(AssetsBundleManager.getFileHandle(atlasName));
                    Bitmap.loadDone = true;
                }
            });

            while (!Bitmap.loadDone) {
                PlatformService.sleep(1);
            }

        } else
            Bitmap.lastLoadedAtlas = new TextureAtlas(AssetsBundleManager.getFileHandle(atlasName));
        // Every atlas loaded here is handed to the disposal lists.
        ListsToDisposeLists.addAtlas(Bitmap.lastLoadedAtlas);
        return Bitmap.lastLoadedAtlas;
    }

    /**
     * Uses the same name normalisation as registerAtlas, so both accept the same spellings; an
     * unknown name is logged and ignored, and a null packages makes the call do nothing.
     */
    public static void disposePackage(String atlasName) {
        if (atlasName.endsWith(".png"))
            atlasName = atlasName.replace(".png", "");
        if (!atlasName.endsWith(".atlas"))
            atlasName = atlasName + ".atlas";
        if (atlasName.startsWith("/"))
            atlasName = atlasName.substring(1);

        if (Bitmap.packages != null && !Bitmap.packages.containsKey(atlasName)) {
            Debug.logTagged("***Package not found: " + atlasName, (short) 2);
            return;
        }

        try {
            if (Bitmap.packages != null) {
                // The entry is removed from packages before it is disposed; any exception is
                // printed rather than passed on.
                Bitmap.packages.remove(atlasName).dispose();
                Debug.log("***Removed package");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes the packer, then every registered atlas, then drops the dictionary; registerAtlas
     * creates a new one on its next call.
     */
    public static void disposeAllPackages() {
        if (packer != null) packer.dispose();
        if (Bitmap.packages == null)
            return;

        // Keys are fetched once before the loop, which removes each entry through disposePackage.
        Object[] atlasKeys = Bitmap.packages.getAllKeys();
        for (int p = 0; p < atlasKeys.length; p++) {
            disposePackage((String) atlasKeys[p]);
        }
        Bitmap.packages = null;
    }

    /**
     * Besides answering, this sets fromPacker, which the next findRegion consumes: the packer is
     * tried first unless packing is disabled, then each registered atlas.
     */
    public static boolean isAvailable(String path) {
        Bitmap.fromPacker = false;
        path = path.replace('\\', '/');
        if (!packingDisabled && packer != null && ((Bitmap.packer.findRegion(path)) != null)) {
            Bitmap.fromPacker = true;
            return true;
        }

        if (packages == null) return false;

        // ".png" is stripped only after the packer lookup, so the packer is asked for the full
        // file name and the atlases for the bare one.
        path = path.replace(".png", "");

        Object[] atlasKeys = packages.getAllKeys();
        for (int p = 0; p < atlasKeys.length; p++) {
            TextureAtlas atlas = packages.get((String) atlasKeys[p]);
            // Removes the atlas key's folder from the path: key "maps/level1.atlas" turns
            // "maps/tree" into region name "tree"; replace removes the folder wherever it occurs,
            // and a key without a slash removes nothing.
            String path_checked = path.replace(((String) atlasKeys[p]).substring(0, ((String) atlasKeys[p]).lastIndexOf("/") + 1), "");
            if (atlas.findRegion(path_checked) != null) return true;
        }

        return false;
    }

    /**
     * Returns null whenever packages is null, even when the packer holds the region; otherwise the
     * route follows the fromPacker flag left by isAvailable.
     */
    public static TextureAtlas.AtlasRegion findRegion(String path) {
        if (Bitmap.packages == null)
            return null;
        path = path.replace('\\', '/');
        if (Bitmap.fromPacker) {
            Bitmap.fromPacker = false;
            return packer.findRegion(path);
        }

        path = path.replace(".png", "");
        Object[] keys = Bitmap.packages.getAllKeys();

        for (int i = 0; i < keys.length; i++) {
            TextureAtlas atlas = Bitmap.packages.get((String) keys[i]);
            String path_checked = path.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), "");
            // The first atlas in getAllKeys order that holds the name wins.
            if (atlas.findRegion(path_checked) != null) {
                Debug.logTagged("***Found in package: Bitmap: " + path + ", Package:" + keys[i], (short) 64);
                return atlas.findRegion(path_checked);
            }
        }
        return null;
    }

    /**
     * Packs on the render thread through addToAtlasOnMainThread and waits for it; atlases must
     * already hold a DEFAULT entry.
     */
    public static void addToDefaultAtlas(String name, com.badlogic.gdx.graphics.Pixmap pixmap) {
        Bitmap.addToAtlas(Bitmap.atlases.get(Packing.DEFAULT), name, pixmap);
    }

    public static void removeFromDefaultAtlas(Array<com.badlogic.gdx.graphics.Pixmap> pixmaps) {
        Bitmap.atlases.get(Packing.DEFAULT).removeAll(pixmaps);
    }

    public static void saveAtlas(PixmapAtlas atlas, String name) {
        if (atlas == null) return;

        atlas.save(name);
    }

    /**
     * The name gets " DEFAULT_ATLAS" appended, so "menu" is saved as "menu DEFAULT_ATLAS".
     */
    public static void saveDefaultAtlas(String name) {
        Bitmap.saveAtlas(Bitmap.atlases.get(Packing.DEFAULT), name + " DEFAULT_ATLAS");
    }

    /**
     * Captures the current screen into a new Bitmap.
     */
    public static Bitmap captureScreen() throws java.lang.Exception {
        // Reads the whole back buffer on the calling thread with no render-thread check; with
        // flipY true, rows come back flipped, and a 1920 by 1080 buffer gives 1920 * 1080 * 4 =
        // 8,294,400 bytes of RGBA.
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, com.badlogic.gdx.Gdx.graphics.getBackBufferWidth(), com.badlogic.gdx.Gdx.graphics.getBackBufferHeight(), true);

        com.badlogic.gdx.graphics.Pixmap pixmap = new com.badlogic.gdx.graphics.Pixmap(com.badlogic.gdx.Gdx.graphics.getBackBufferWidth(), com.badlogic.gdx.Gdx.graphics.getBackBufferHeight(), com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888);

        BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);

        // The pixmap is freed once the Texture is made; the Texture constructor flips the new
        // sprite vertically like every other bitmap.
        Texture screenTexture = new Texture(pixmap);
        pixmap.dispose();
        return new Bitmap(screenTexture);
    }

    public static void addToAtlas(PixmapAtlas atlas, String name, com.badlogic.gdx.graphics.Pixmap pixmap) {
        addToAtlasOnMainThread(atlas, name, pixmap);
    }

    /**
     * Saves the DEFAULT and HUD pixmap atlases as "DEFAULT_ATLAS" and "HUD_ATLAS".
     */
    public static void addDefaultAtlases() {
        Bitmap.saveAtlas(Bitmap.atlases.get(Packing.DEFAULT), "DEFAULT_ATLAS");
        Bitmap.saveAtlas(Bitmap.atlases.get(Packing.HUD), "HUD_ATLAS");
    }

    /**
     * Writes each packer texture to local storage as 1.png, 2.png and so on in iteration order,
     * preparing texture data that is not yet prepared; packer must not be null.
     */
    public static void exportAllAtlasPages() {
        ObjectSet.ObjectSetIterator atlasTexture = packer.getTextures().iterator();
        int num = 0;
        // hasNext is a field of libGDX's ObjectSetIterator, not a method.
        while (atlasTexture.hasNext) {
            num++;
            com.badlogic.gdx.files.FileHandle fh = com.badlogic.gdx.Gdx.files.local(num + ".png");
            Texture texture = (Texture) atlasTexture.next();
            if (!texture.getTextureData().isPrepared())
                texture.getTextureData().prepare();
            PixmapIO.writePNG(fh, texture.getTextureData().consumePixmap());
        }
    }

    public StringOnBitmap[] stringsOnBitmap;

    /**
     * Leaves texture and sprite null; subBitmap fills them in afterwards.
     */
    public Bitmap() {
        this.instanceId = Bitmap.instanceCount++;
        ListsToDisposeLists.addBitmap(this);
    }

    /**
     * Constructor for loading a Bitmap from a relative path
     */
    public Bitmap(String path) {
        // Registered for disposal before any loading, so it is listed even when the load returns
        // early.
        ListsToDisposeLists.addBitmap(this);
        /*Start Check For Location Map Code*/
        String pathToCheck = path.substring(0);

        // Three lookups in order: the path itself, the path plus ".png", then for a ".tex" path
        // its ".png" name, so "ui/btn.tex" is looked up as "ui/btn.png".
        if (Bitmap.locationMap != null)
            if (Bitmap.locationMap.containsKey(pathToCheck)) {
                pathToCheck = Bitmap.locationMap.get(pathToCheck);
                Debug.log("/*-/*-/*-/-" + path + " found on location " + pathToCheck + ".tex");
            } else if (Bitmap.locationMap.containsKey(pathToCheck + ".png")) {
                pathToCheck = Bitmap.locationMap.get(pathToCheck + ".png");
            } else if (path.endsWith(".tex")) {
                pathToCheck = Bitmap.locationMap.get(pathToCheck.replace(".tex", "") + ".png");
            }

        // Only the ".tex" branch can give null, when its ".png" name is not mapped; the original
        // path is then kept.
        if (pathToCheck != null)
            path = pathToCheck;

        /*END Check For Location Map Code*/

        if (!path.endsWith(".png") && !path.endsWith(".tex"))
            path = path + ".png";

        if (!path.endsWith(".png") && !path.endsWith(".tex"))
            path = path + ".png";

        // After the extension checks, "Content/ui/btn" has become "Content/ui/btn.png" and here
        // becomes "ui/btn.png"; a leading slash is dropped next.
        if (path.startsWith("Content/")) path = path.replace("Content/", "");
        if (path.startsWith("/")) path = path.substring(1);

        Debug.logTagged("Loading Bitmap..." + path, (short) 64);
        this.path = path;

        path.replace('/', '\\');

        // Map images and coin sprites are taken from the runtime packer.
        Bitmap.fromPacker = (path.startsWith("map") || path.contains("Images/GameObjects/coinSprites")) && !Bitmap.packingDisabled && !path.endsWith(".tex") && packer != null && packer.findRegion(path) != null;

        boolean foundRegion = false;
        // Registered packages are tried only when the packer was not chosen; a hit marks the
        // bitmap fromAtlas, so dispose leaves the shared page alone.
        if (this.sprite == null && !Bitmap.fromPacker) {
            TextureAtlas.AtlasRegion region = Bitmap.findRegion(path);
            if (region != null) {
                this.sprite = new Sprite(region);
                this.texture = this.sprite.getTexture();
                foundRegion = true;
                this.fromAtlas = true;
            }
        }

        if (!foundRegion) {
            // An unavailable path returns with sprite and texture null, no strings loaded,
            // instanceId left at 0 and instanceCount unchanged.
            if (AssetsBundleManager.isUnavailable(path)) {
                return;
            }

            boolean isRuntimeThread = Thread.currentThread().getId() == GameGDX.renderThreadId;
            if (!isRuntimeThread) {
                // fromPacker is set only for a path the packer holds.
                if (Bitmap.fromPacker) {
                    TextureAtlas.AtlasRegion region = packer.findRegion(path);
                    if (region != null) {
                        this.sprite = new Sprite(region);
                        this.texture = this.sprite.getTexture();
                        this.fromAtlas = true;
                    }
                } else {
                    this.textureReady = false;
                    final String recPath = path;
                    // The file texture is created on the render thread while this thread polls
                    // textureReady in 1 ms steps.
                    com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            try {
                                com.badlogic.gdx.files.FileHandle fh = AssetsBundleManager.getFileHandle(recPath);
                                Bitmap.this.texture = new Texture(fh);
                                Bitmap.this.sprite = new Sprite(Bitmap.this.texture, 0, 0, Bitmap.this.texture.getWidth(), Bitmap.this.texture.getHeight());
                                // These calls run on the render thread, so they take the direct
                                // branch: filter 2 is Linear, or MipMapLinearNearest with
                                // mip-maps, and wrap 2 is ClampToEdge.
                                Bitmap.this.setFilter(2, 2);
                                Bitmap.this.setWrap(2, 2);
                                Bitmap.this.textureReady = true;
                            } catch (Exception e) {
                                // A failed load still sets textureReady so the wait below ends;
                                // texture and sprite keep whatever was assigned before the
                                // failure.
                                Bitmap.this.textureReady = true;
                            }
                        }
                    });

                    while (!Bitmap.this.textureReady) {
                        PlatformService.sleep(1);
                    }
                }
            } else {
                if (Bitmap.fromPacker) {
                    TextureAtlas.AtlasRegion region = packer.findRegion(path);
                    if (region != null) {
                        this.sprite = new Sprite(region);
                        this.texture = this.sprite.getTexture();
                        this.fromAtlas = true;
                    }
                } else {
                    // On the render thread the file is loaded directly, with the same filter and
                    // wrap as the posted path.
                    this.texture = new Texture(AssetsBundleManager.getFileHandle(path));
                    this.sprite = new Sprite(this.texture, 0, 0, this.texture.getWidth(), this.texture.getHeight());
                    this.setFilter(2, 2);
                    this.setWrap(2, 2);
                }
            }
        }


        // The strings map is keyed by the path without its extension, so "ui/btn.png" is looked up
        // as "ui/btn" and each matching string is loaded.
        if (StringsOnBitmapManager.stringsMap.containsKey(path.substring(0, path.lastIndexOf(".")))) {
            this.stringsOnBitmap = StringsOnBitmapManager.stringsMap.get(path.substring(0, path.lastIndexOf(".")));
            for (int i = 0; i < this.stringsOnBitmap.length; i++) {
                this.stringsOnBitmap[i].load();
            }
        }
        // Every sprite is flipped vertically here; the sub-rectangle branch of paintBitmap flips
        // sharedSprite the same way.
        this.sprite.flip(false, true); //Flip Vertical
        // Set last, so only a bitmap that gets this far takes a number.
        this.instanceId = Bitmap.instanceCount++;

        this.packing = Bitmap.currentPacking;
    }

    /**
     * Constructor for dynamic creation use
     *
     * @param tex
     * @throws Exception if the texture is null
     */
    public Bitmap(Texture tex) throws Exception {
        // Registered before the null check, so a null texture still leaves the object in the
        // disposal lists when the exception is thrown.
        ListsToDisposeLists.addBitmap(this);
        if (tex == null)
            throw new Exception("texture2d null");

        this.texture = tex;
        this.sprite = new Sprite(tex, 0, 0, tex.getWidth(), tex.getHeight());

        this.sprite.flip(false, true); //Flip Vertical
        this.instanceId = Bitmap.instanceCount++;

    }

    /**
     * The sprite's size, truncated to int: the region size for atlas and packer images, the full
     * texture size otherwise.
     */
    public int getWidth() {
        return (int) this.sprite.getWidth();
    }

    public int getHeight() {
        return (int) this.sprite.getHeight();
    }

    /**
     * min and mag are codes for toGlFilter; from another thread the change is posted and this
     * thread polls textureReady, the same flag the loading code uses.
     */
    public void setFilter(int min, int mag) {
        boolean isRuntimeThread = Thread.currentThread().getId() == GameGDX.renderThreadId;
        if (!isRuntimeThread) {
            this.textureReady = false;
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    Bitmap.this.texture.setFilter(Bitmap.getFilter(Bitmap.this, min), Bitmap.getFilter(Bitmap.this, mag));
                    Bitmap.this.textureReady = true;
                }
            });

            while (!textureReady) {
                PlatformService.sleep(1);
            }
        } else {
            this.texture.setFilter(this.toGlFilter(min), this.toGlFilter(mag));
        }
    }

    /**
     * A code of 1 means Repeat and any other value ClampToEdge, for each axis separately.
     */
    public void setWrap(int s, int t) {
        boolean isRuntimeThread = Thread.currentThread().getId() == GameGDX.renderThreadId;
        if (!isRuntimeThread) {
            this.textureReady = false;
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    Bitmap.this.texture.setWrap((s == 1) ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, (t == 1) ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
                    Bitmap.this.textureReady = true;
                }
            });
            while (!textureReady) {
                PlatformService.sleep(1);
            }
        } else {
            this.texture.setWrap((s == 1) ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, (t == 1) ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
        }

    }

    /**
     * A null texture or an earlier dispose makes this a no-op. The texture may be shared with
     * subBitmap copies, so disposing one affects all of them. A
     * GdxRuntimeException from the texture is logged and the bitmap is still marked disposed.
     */
    public void dispose() {
        if (this.texture == null || this.disposed)
            return;
        // a region of a registered atlas or the packer: the owner keeps the page, which other bitmaps still show
        if (this.fromAtlas)
            return;

        boolean isRuntimeThread = Thread.currentThread().getId() == GameGDX.renderThreadId;
        if (!isRuntimeThread) {
            // From another thread, disposed doubles as the poll flag: cleared here, set by the
            // posted runnable, waited on below in 1 ms steps.
            this.disposed = false;
            com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {

                public void run() {
                    Debug.log("Disposing: " + Bitmap.this.path + " packing: " + Bitmap.this.packing);
                    try {
                        Bitmap.this.texture.dispose();
                    } catch (GdxRuntimeException gdx) {
                        Debug.log("Already disposed");
                    }
                    Bitmap.this.disposed = true;
                }
            });

            while (!this.disposed) {
                PlatformService.sleep(1);
            }
        } else {
            Debug.log("Disposing: " + this.path + " packing: " + this.packing);
            try {
                this.texture.dispose();
            } catch (GdxRuntimeException gdx) {
                Debug.log("Already disposed");
            }
            this.disposed = true;
        }


    }

    /**
     * Type 1 gives Nearest, or MipMapNearestNearest with mip-maps; any other value gives Linear,
     * or MipMapLinearNearest, so setFilter(2, 2) without mip-maps gives Linear for both.
     */
    public final Texture.TextureFilter toGlFilter(int type) {

        if (Bitmap.useMipMaps)
            return (type == 1) ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest;
        else
            return (type == 1) ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
    }

    /**
     * Sets only the clear colour, mapping 0-255 to 0-1 (128 becomes about 0.502); clearScreen does
     * the clearing.
     */
    public static void setGlColor(ColorRGBA color) {
        com.badlogic.gdx.Gdx.gl.glClearColor(color.red / 255.0f, color.green / 255.0f, color.blue / 255.0f, color.alpha / 255.0f);
    }

    public static void clearScreen() {
        com.badlogic.gdx.Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Resets counters and replaces the dictionaries, dropping any atlases or packages registered
     * before; they are created before pixelBitmap is loaded because the path constructor reads
     * locationMap and packages.
     */
    public static void staticInit() {
        Bitmap.atlasLoading = false;
        Bitmap.instanceCount = 0;
        Bitmap.tintColor = new Color(Color.WHITE);
        Bitmap.locationMap = new DictionaryKeyValue<String, String>();
        Bitmap.maxTextureSize = PlatformService.getMaxTextureSize();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        // Created empty; createAtlases or resetAtlases fills it.
        Bitmap.atlases = new DictionaryKeyValue<Packing, PixmapAtlas>();
        Bitmap.packages = new DictionaryKeyValue<String, TextureAtlas>();
        // If an IOException escapes, the fields after the failing line stay unset; the exception
        // is logged and passed to PlatformService.handleException.
        try {
            pixelBitmap = new Bitmap("donotdelete/pixel.png");
            font = new GameFont("/donotdelete/font");

            Bitmap.selectionCorner = new Bitmap("selectionCorner.png");

            Bitmap.gdxGame = GameGDX.instance;

            Bitmap.sharedSprite = new Sprite();
            Bitmap.debugOverlay = false;
        } catch (IOException ex) {
            Debug.logException("Bitmap->static initializer", ex);
            PlatformService.handleException("Bitmap->static initializer", ex);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " : " + this.path;
    }

    static public int getStringWidth(String str) {
        return font.getStringWidth(str);
    }

    public static int getFontHeight() {
        return font.getFontHeight();
    }

    /**
     * Opaque red text at integer coordinates.
     */
    public static void drawText(PolygonSpriteBatch g, String str, float x, float y) {
        Bitmap.drawString(g, str, (int)x, (int)y, 0xFF, 0, 0, 0xFF);
    }

    /**
     * Opaque red text at the given scale.
     */
    public static void drawTextScaled(PolygonSpriteBatch g, String str, float x, float y, float scale) {
        Bitmap.font.drawStringScaled(str, g, x, y, 0xFF, 0x00, 0x00, 0xFF, scale);
    }

    public static void drawTextColor(PolygonSpriteBatch g, String str, float x, float y, ColorRGBA color) {
        Bitmap.drawString(g, str, (int)x, (int)y, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawTextInts(PolygonSpriteBatch g, String str, float x, float y, int R, int G, int B, int O) {
        Bitmap.font.drawString(str, g, (int)x, (int)y, R, G, B, O);
    }

    public static void drawTextFloats(PolygonSpriteBatch g, String str, float x, float y, int R, int G, int B, int O, float originX, float originY, float scaleX, float scaleY) {
        Bitmap.font.drawStringTransformed(str, g, x, y, R, G, B, O, originX, originY, scaleX, scaleY);
    }

    public static void drawString(PolygonSpriteBatch g, String str, int x, int y, int R, int G, int B, int O) {
        Bitmap.font.drawString(str, g, x, y, R, G, B, O);
    }

    public static void drawTextScaledTinted(PolygonSpriteBatch g, String str, float x, float y, int R, int G, int B, int O, float scale) {
        Bitmap.font.drawStringScaled(str, g, x, y, R, G, B, O, scale);
    }

    /**
     * Only x and y are cast before the offset is subtracted; the text is opaque red.
     */
    public static void drawTextAtPoint(PolygonSpriteBatch g, String str, float x, float y, Point off) {
        Bitmap.drawTextInts(g, str, (int)x - off.x, (int)y - off.y, 0xFF, 0, 0, 0xFF);
    }

    public static void drawTextBetween(PolygonSpriteBatch g, String str, Point pA, Point pB) {
        Bitmap.drawText(g, str, pA.x - pB.x, pA.y - pB.y);
    }

    public static void drawTextScaledBetween(PolygonSpriteBatch g, String str, Point pA, Point pB, float scaleF) {
        Bitmap.drawTextScaled(g, str, pA.x - pB.x, pA.y - pB.y, scaleF);
    }

    public static void drawTextScaledWithColor(PolygonSpriteBatch g, String str, float x, float y, ColorRGBA color, float scale) {
        Bitmap.drawTextScaledTinted(g, str, (int)x, (int)y, color.red, color.green, color.blue, color.alpha, scale);
    }

    /**
     * Color used when tinting rendered textures
     */
    public static Color tintColor;

    /**
     * Stretches pixelBitmap to the screen size in opaque black, from the origin.
     */
    public static void drawFullscreenPixel(PolygonSpriteBatch g) {
        Bitmap.drawBitmapTinted(g, pixelBitmap, 0f, 0f, 0f, 0f, 0f, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 0xFF);
    }

    /**
     * An outline of L thickness through the four corners: x 10, y 20, w 30, h 40 gives (10,20),
     * (40,20), (40,60) and (10,60).
     */
    public static void drawRectInts(PolygonSpriteBatch g, int x, int y, int w, int h, int R, int G, int B, int O, int L) {
        float[] pX = new float[8];

        pX[0] = x;        pX[1] = y;
        pX[2] = x + w;    pX[3] = y;
        pX[4] = x + w;    pX[5] = y + h;
        pX[6] = x;        pX[7] = y + h;

        Bitmap.drawPolyline(g, pX, L, 4, R, G, B, O, 0f, 0f);
    }

    /**
     * Each argument is truncated to int before drawing.
     */
    public static void drawRectFloat(PolygonSpriteBatch g, float x, float y, float w, float h, int R, int G, int B, int O, int L) {
        Bitmap.drawRectInts(g, (int)x, (int)y, (int)w, (int)h, R, G, B, O, L);
    }

    /**
     * sides vertices evenly spaced from angle 0: radius 10 and 4 sides about (0,0) give roughly
     * (10,0), (0,10), (-10,0) and (0,-10); 0 sides draws nothing and a negative count makes the
     * array allocation throw.
     */
    public static void drawCircle(PolygonSpriteBatch g, com.badlogic.gdx.math.Vector2 center, float radius, int L, int sides, int R, int G, int B, int O) {
        com.badlogic.gdx.math.Vector2[] vec = new com.badlogic.gdx.math.Vector2[sides];
        double theta = 0;
        double increment = (2 * Math.PI) / sides;

        for (int i = 0; i < sides; i++) {
            vec[i] = new com.badlogic.gdx.math.Vector2((float) Math.cos(theta) * radius + center.x, (float) Math.sin(theta) * radius + center.y);
            theta += increment;
        }
        Bitmap.drawPolygonVectors(g, vec, L, sides, R, G, B, O);
    }

    /**
     * Same as drawCircle about point less _off.
     */
    public static void drawCircleAtPoint(PolygonSpriteBatch g, Point point, float radius, int L, int sides, int R, int G, int B, int O, Point _off) {
        com.badlogic.gdx.math.Vector2[] vec = new com.badlogic.gdx.math.Vector2[sides];
        double theta = 0;
        double increment = (2 * Math.PI) / sides;

        for (int i = 0; i < sides; i++) {
            vec[i] = new com.badlogic.gdx.math.Vector2((float) Math.cos(theta) * radius + point.x - _off.x, (float) Math.sin(theta) * radius + point.y - _off.y);
            theta += increment;
        }
        Bitmap.drawPolygonVectors(g, vec, L, sides, R, G, B, O);
    }

    /**
     * Each corner image is placed so its centre sits on a corner of the rectangle centred at
     * (centerX, centerY), and is mirrored by negative scales about that centre; centre (100,100),
     * size 40 by 20 and an 8 by 8 image put the top-left copy at (76,86), centred on (80,90).
     */
    public static void drawRectCorners(PolygonSpriteBatch g, float centerX, float centerY, float width, float height) {
        // Top Left
        float xPos1 = centerX - width / 2 - Bitmap.selectionCorner.getWidth() / 2;
        float yPos1 = centerY - height / 2 - Bitmap.selectionCorner.getHeight() / 2;
        Bitmap.paintBitmap(g, Bitmap.selectionCorner, xPos1, yPos1, -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, Bitmap.selectionCorner.getWidth() / 2, Bitmap.selectionCorner.getHeight() / 2, 0, 1, 1);
        // Bottom Left
        float xPos3 = centerX - width / 2 - Bitmap.selectionCorner.getWidth() / 2;
        float yPos3 = centerY + height / 2 - Bitmap.selectionCorner.getHeight() / 2;
        Bitmap.paintBitmap(g, Bitmap.selectionCorner, xPos3, yPos3, -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, Bitmap.selectionCorner.getWidth() / 2, Bitmap.selectionCorner.getHeight() / 2, 0, 1, -1);
        // Top Right
        float xPos2 = centerX + width / 2 - Bitmap.selectionCorner.getWidth() / 2;
        float yPos2 = centerY - height / 2 - Bitmap.selectionCorner.getHeight() / 2;
        Bitmap.paintBitmap(g, Bitmap.selectionCorner, xPos2, yPos2, -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, Bitmap.selectionCorner.getWidth() / 2, Bitmap.selectionCorner.getHeight() / 2, 0, -1, 1);
        // Bottom Right
        float xPos4 = centerX + width / 2 - Bitmap.selectionCorner.getWidth() / 2;
        float yPos4 = centerY + height / 2 - Bitmap.selectionCorner.getHeight() / 2;
        Bitmap.paintBitmap(g, Bitmap.selectionCorner, xPos4, yPos4, -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, Bitmap.selectionCorner.getWidth() / 2, Bitmap.selectionCorner.getHeight() / 2, 0, -1, -1);
    }

    /**
     * Called by the posted runnables to release threads waiting on disposeDone.
     */
    public static boolean setDisposeDone(boolean val) {
        Bitmap.disposeDone = val;
        return val;
    }

    public static void drawBitmap(PolygonSpriteBatch g, Bitmap image, float x, float y) {
        Bitmap.paintBitmap(g, image, x, y, -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapScaled(PolygonSpriteBatch g, Bitmap image, float x, float y, float scale) {
        Bitmap.paintBitmap(g, image, x, y, -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, scale, scale);
    }

    /**
     * The child shares the parent's texture and is placed relative to the parent's top edge: the
     * parent sprite is flipped, so getRegionY reports its bottom, and a region at y 100 and 50
     * high gives 150 - 50 + y = 100 + y.
     */
    public static Bitmap subBitmap(Bitmap parent, int x, int y, int w, int h) {
        Bitmap retVal = new Bitmap();
        retVal.path = parent.path;
        retVal.texture = parent.texture;
        retVal.sprite = new Sprite(retVal.texture, parent.sprite.getRegionX() + x, parent.sprite.getRegionY() - parent.getHeight() + y, w, h);
        retVal.sprite.flip(false, true); //Flip Vertical

        retVal.packing = parent.packing;

        return retVal;
    }

    /**
     * The origin at the image centre affects only rotation and scale; the sprite's corner is still
     * placed at x, y.
     */
    public static void drawBitmapCentered(PolygonSpriteBatch g, Bitmap image, float x, float y, int alpha) {
        Bitmap.drawBitmapAlpha(g, image, x, y, image.getWidth() / 2, image.getHeight() / 2, 0f, 1.0f, 1.0f, alpha);
    }

    public static void drawBitmapCenteredScaledAt(PolygonSpriteBatch g, Bitmap image, float x, float y, float angle, float scaleX, float scaleY, Point _off) {
        Bitmap.drawBitmapAlpha(g, image, x, y, image.getWidth() / 2, image.getHeight() / 2, angle, scaleX, scaleY, 255f);
    }

    public static void drawBitmapAtPoint(PolygonSpriteBatch g, Bitmap image, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY, float angle, float scaleX, float scaleY, Point pt) {
        Bitmap.paintBitmap(g, image, (int)(x - pt.x), (int)(y - pt.y), srcX, srcY, srcWidth, srcHeight, 0xFF, 0xFF, 0xFF, 0xFF, originX, originY, angle, scaleX, scaleY);
    }

    /** The whole bitmap stretched to srcWidth by srcHeight before the scales and the turn. */
    public static void drawStretched(PolygonSpriteBatch g, Bitmap image, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY, float angle, float scaleX, float scaleY, Point pt) {
        // Example: a 100-wide image with srcWidth 50 and scaleX 2 gets scaleX 2 * 50 / 100 = 1.
        drawBitmapAtPoint(g, image, x, y, -1, -1, -1, -1, originX, originY, angle, scaleX * srcWidth / image.getWidth(), scaleY * srcHeight / image.getHeight(), pt);
    }

    public static void drawBitmapAtPointTinted(PolygonSpriteBatch g, Bitmap image, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY, float angle, float scaleX, float scaleY, Point pt, int R, int G, int B, int O) {
        Bitmap.paintBitmap(g, image, (int)(x - pt.x), (int)(y - pt.y), srcX, srcY, srcWidth, srcHeight, R, G, B, O, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawFrameRotated(PolygonSpriteBatch g, SpriteFrame _frame, float x, float y, float pX, float pY, float scaleX, float scaleY, float angle) {
        // The frame offset is scaled and turned by angle before it is added: x gains
        // offsetX*scaleX*cos + offsetY*scaleY*sin, y gains offsetY*scaleY*cos -
        // offsetX*scaleX*sin.
        Bitmap.paintBitmap(g, _frame.bitmap, (int)(x + _frame.offsetX * scaleX * Utility.cos(angle) + _frame.offsetY * scaleY * Utility.sin(angle)),
                (int)(y - _frame.offsetX * scaleX * Utility.sin(angle) + _frame.offsetY * scaleY * Utility.cos(angle)), -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, pX, pY, angle, scaleX, scaleY);
    }

    public static void drawFrameRegion(PolygonSpriteBatch g, SpriteFrame _frame, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY, float angle, float scaleX, float scaleY, Point _off) {
        // The frame offset is scaled but not turned, and the position is shifted by _off.
        Bitmap.paintBitmap(g, _frame.bitmap, (int)(x + _frame.offsetX * scaleX - _off.x), (int)(y + _frame.offsetY * scaleY - _off.y), srcX, srcY, srcWidth, srcHeight, 0xFF, 0xFF, 0xFF, 0xFF, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawRegion(PolygonSpriteBatch g, SpriteFrame _frame, float x, float y, int srcX, int srcY, int srcWidth, int srcHeight, float originX, float originY, float angle, float scaleX, float scaleY, Point _off) {
        drawFrameRegion(g, _frame, x, y, srcX, srcY, srcWidth, srcHeight, originX, originY, angle, scaleX, scaleY, _off);
    }

    public static void drawFrameAtPoint(PolygonSpriteBatch g, SpriteFrame _frame, float x, float y, Point _off) {
        Bitmap.paintBitmap(g, _frame.bitmap, (int)(x + _frame.offsetX - _off.x), (int)(y + _frame.offsetY - _off.y), -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, 1, 1);
    }

    public static void drawFrame(PolygonSpriteBatch g, SpriteFrame _frame, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, Point _off) {
        Bitmap.paintBitmap(g, _frame.bitmap, (int)(x + _frame.offsetX * scaleX - _off.x), (int)(y + _frame.offsetY * scaleY - _off.y), -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawFrameAlpha(PolygonSpriteBatch g, SpriteFrame _frame, float x, float y, int a) {
        // The frame offset is added unscaled; a is the alpha from 0 to 255.
        Bitmap.paintBitmap(g, _frame.bitmap, (int)(x + _frame.offsetX), (int)(y + _frame.offsetY), -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, a, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapRotated(PolygonSpriteBatch g, Bitmap image, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {
        Bitmap.paintBitmap(g, image, (int)x, (int)y, -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawBitmapAlpha(PolygonSpriteBatch g, Bitmap image, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, float alpha) {
        Bitmap.paintBitmap(g, image, (int)x, (int)y, -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, (int)alpha, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawBitmapTinted(PolygonSpriteBatch g, Bitmap image, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, int R, int G, int B, int O) {
        Bitmap.paintBitmap(g, image, (int)x, (int)y, -1, -1, -1, -1, R, G, B, O, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawBitmapInts(PolygonSpriteBatch g, Bitmap image, int x, int y, int R, int G, int B, int O) {
        Bitmap.paintBitmap(g, image, x, y, -1, -1, -1, -1, R, G, B, O, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapFloats(PolygonSpriteBatch g, Bitmap image, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {
        Bitmap.paintBitmap(g, image, x, y, -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawBitmapFloatsAlt(PolygonSpriteBatch g, Bitmap image, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {
        Bitmap.paintBitmap(g, image, x, y, -1, -1, -1, -1, 0xFF, 0xFF, 0xFF, 0xFF, originX, originY, angle, scaleX, scaleY);
    }

    /**
     * Draws the bitmap, or the part of it given by the source rectangle when that is not all -1.
     */
    public static void paintBitmap(PolygonSpriteBatch g, Bitmap image, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight, int R, int G, int B, int O, float originX, float originY, float angle, float scaleX, float scaleY) {
        // An enabled renderer shader takes over the draw completely: source rectangle, origin,
        // string overlays and debug output are not used.
        RIShader shader = rendererShader;
        if (shader != null && shader.isEnabled()) {
            rendererShader.drawBitmap(g, image, x, y, angle, scaleX, scaleY, R, G, B, O);
            return;
        }

        // A bitmap whose first string hides it is skipped unless Game.drawOriginalBitmaps is set.
        if (!Game.drawOriginalBitmaps && image.stringsOnBitmap != null && image.stringsOnBitmap[0].hidesBitmap)
            return;

        // The angle is negated; the line helpers pass -atan2, so their sprites turn by atan2 in
        // the end.
        float rotation = -angle;

        // The shared tintColor takes 0-255 channels as 0-1 floats: 255 gives 1.0 and 128 about
        // 0.502.
        Bitmap.tintColor.r = (float) R / 255.0f;
        Bitmap.tintColor.g = (float) G / 255.0f;
        Bitmap.tintColor.b = (float) B / 255.0f;
        Bitmap.tintColor.a = (float) O / 255.0f;

        // All four source values at -1 select the whole image; any other value selects the
        // sub-rectangle branch through sharedSprite.
        if (srcX == -1 && srcY == -1 && srcWidth == -1 && srcHeight == -1) {
            image.sprite.setColor(Bitmap.tintColor);
            image.sprite.setPosition(x, y);
            // Origin, rotation and scale are set only when they differ from the sprite's current
            // values; the sprite keeps them between draws.
            if (image.sprite.getOriginX() != originX || image.sprite.getOriginY() != originY)
                image.sprite.setOrigin(originX, originY);
            if (image.sprite.getRotation() != rotation)
                image.sprite.setRotation(rotation);
            // image.scale multiplies both scales: scaleX 2 with image.scale 0.5 sets 1.
            if ((image.sprite.getScaleX() != scaleX || image.sprite.getScaleY() != scaleY) || image.scale != 1.0f)
                image.sprite.setScale(scaleX * image.scale, image.scale * scaleY);
            // With no batch nothing is drawn; in debug mode the texture and vertices are queued
            // for DebugScreenDisplay.
            if (g == null) {
                if (Debug.debugMode)
                    DebugScreenDisplay.drawables.add(new DebugDrawable(image.sprite.getTexture(), image.sprite.getVertices()));
            } else
                image.sprite.draw(g);

            if (Bitmap.debugOverlay && g != null && !image.path.contains("pixel.png") && !image.path.contains("font")) {
                Bitmap.debugOverlay = false;
                float[] arr = image.sprite.getVertices();
                int delta;
                if (srcX != -1 || srcY != -1 || srcWidth != -1 || srcHeight != -1) {
                    arr = Bitmap.sharedSprite.getVertices();
                }

                delta = Math.round(1.0f / GameManager.camera.getZoom());
                // A libGDX sprite stores 5 floats per corner, so offsets 0/1, 5/6, 10/11 and 15/16
                // are its four corners.
                float[] px = new float[]{arr[0], arr[1], arr[5], arr[6], arr[10], arr[11], arr[15], arr[16]};
                Bitmap.drawPolyline(g, px, delta, 4, 0xE2, 0x46, 0xE2, 0xFF, 0f, 0f);
                if (image.path != null) {
                    Bitmap.drawTextScaledTinted(g, (debugCounter++) + ": " + image.path, x, y, 0, 0, 0xFF, 0xFF, 0.5f);
                }
                Bitmap.debugOverlay = true;
            }

            // drawnArea adds the scaled size and bitmapArea the unscaled one: a 100 by 50 image at
            // scale 2 adds 20000 and 5000.
            if (DebugScreenDisplay.trackDrawArea && g != null) {
                if (srcX == -1 && srcY == -1 && srcWidth == -1 && srcHeight == -1)
                    GameGDX.drawnArea += (double) (image.getWidth() * scaleX * image.getHeight() * scaleY);
                else
                    GameGDX.drawnArea += (double) (srcWidth * srcHeight);

                GameGDX.bitmapArea += (double) (image.getWidth() * image.getHeight());
            }

            // Strings are drawn over the image with the same position and scale.
            if (image.stringsOnBitmap != null) {
                for (int i = 0; i < image.stringsOnBitmap.length; i++) {
                    image.stringsOnBitmap[i].draw(g, image, x, y, scaleX, scaleY);
                }
            }

        } else {
            // Flips are cleared while the region corner is read, so getRegionY gives the unflipped
            // top edge, then put back.
            boolean wasFlipX = image.sprite.isFlipX();
            boolean wasFlipY = image.sprite.isFlipY();
            image.sprite.setFlip(false, false);
            // sharedSprite is a single static sprite reused by every sub-rectangle draw. Source
            // coordinates are added to the image sprite's getRegionX() and getRegionY(), e.g. srcX 10 with getRegionX() of
            // 200 reads from x 210.
            Bitmap.sharedSprite.setTexture(image.texture);
            Bitmap.sharedSprite.setRegion((int) (srcX + image.sprite.getRegionX()), (int) (srcY + image.sprite.getRegionY()), (int) srcWidth, (int) srcHeight);
            // Negative source sizes still give a positive drawn size.
            Bitmap.sharedSprite.setSize(Math.abs(srcWidth), Math.abs(srcHeight));
            Bitmap.sharedSprite.flip(false, true);
            image.sprite.setFlip(wasFlipX, wasFlipY);

            final Sprite sprite = Bitmap.sharedSprite;

            sprite.setColor(Bitmap.tintColor);

            sprite.setPosition(x, y);
            if (sprite.getOriginX() != originX || sprite.getOriginY() != originY)
                sprite.setOrigin(originX, originY);
            if (sprite.getRotation() != rotation)
                sprite.setRotation(rotation);
            // As in the whole-image branch, image.scale multiplies both scales.
            if ((sprite.getScaleX() != scaleX || sprite.getScaleY() != scaleY) || image.scale != 1.0f)
                sprite.setScale(scaleX * image.scale, image.scale * scaleY);

            if (g == null) {
                if (Debug.debugMode)
                    DebugScreenDisplay.drawables.add(new DebugDrawable(sprite.getTexture(), sprite.getVertices()));
            } else
                sprite.draw(g);
        }
    }

    /**
     * Builds a new packer from the PNGs under path plus the PowerUp and coinSprites folders; four
     * pool workers decode pixmaps into slots while one thread packs the slots in list order, and
     * the calling thread blocks until the packer has been updated on the render thread.
     */
    public static void packAtlasDirectory(String path) {
        if (AssetsBundleManager.isUnavailable(path))
            return;

        // One-element arrays let the runnables add to the timing totals printed at the end.
        final long[] packageTime = new long[1];
        final long[] pixmapTime = new long[1];

        long startTime = System.currentTimeMillis();
        final ArrayList paths = new ArrayList<>();

        packer = new RuntimePacker();
        GameGDX.instance.application.listPngFiles(path, paths, true);
        GameGDX.instance.application.listPngFiles("Images/GameObjects/PowerUp", paths, true);
        GameGDX.instance.application.listPngFiles("Images/GameObjects/coinSprites", paths, true);

        long npRegTime = System.currentTimeMillis();

        final com.badlogic.gdx.graphics.Pixmap[] pixmaps = new com.badlogic.gdx.graphics.Pixmap[paths.size()];
        // Each of the first three workers takes cycle files and the last takes the rest: 10 files
        // give cycle 2 and slices [0,2), [2,4), [4,6) and [6,10).
        final int cycle = paths.size() / 4;
        // Slots 0 to 3 mark the decode workers and slot 4 the packing thread.
        final boolean[] done = {false, false, false, false, false};

        // Four workers load the pixmaps while a single thread packs them in order.
        for (int i = 0; i < 4; i++) {
            final int worker = i;
            loaderPool.submit(new Runnable() {
                public void run() {
                    int i1 = worker * cycle;
                    int i2 = ((worker + 1) >= 4) ? paths.size() : ((worker * cycle) + cycle);
                    for (int i = i1; i < i2; i++) {
                        long time1 = System.currentTimeMillis();
                        pixmaps[i] = new com.badlogic.gdx.graphics.Pixmap((com.badlogic.gdx.files.FileHandle) paths.get(i));
                        pixmapTime[0] += System.currentTimeMillis() - time1;
                    }
                    done[worker] = true;
                }
            });
        }

        singleThreadPool.submit(new Runnable() {
            public void run() {
                for (int i = 0; i < paths.size(); i++) {
                    long time1 = System.currentTimeMillis();
                    // The packer waits for slot i to be filled by whichever worker owns it, so
                    // packing order follows the list and not decode order.
                    while (pixmaps[i] == null) {
                        PlatformService.sleep(2);
                    }

                    String filePath = ((com.badlogic.gdx.files.FileHandle) paths.get(i)).path();
                    String[] split = filePath.split("/");
                    // The folder is the file's parent directory without "_skeleton":
                    // "Images/hero_skeleton/arm.png" gives "hero".
                    String folderName = split[split.length - 2].replace("_skeleton", "");

                    float scale = LowEndDeviceConfigManager.getScale(folderName);

                    // Coin sprites are packed at full size whatever the folder's scale.
                    if (filePath.contains("coinSprites"))
                        scale = 1f;

                    // Excluded folders are decoded but not packed; the region name drops the
                    // "assets_bundles_extracted/" prefix.
                    if (!LowEndDeviceConfigManager.isExcluded(folderName))
                        packer.pack(((com.badlogic.gdx.files.FileHandle) paths.get(i)).path().replace("assets_bundles_extracted/", ""), pixmaps[i], scale);

                    // Each pixmap is freed and its slot cleared whether it was packed or not.
                    pixmaps[i].dispose();
                    pixmaps[i] = null;
                    packageTime[0] += System.currentTimeMillis() - time1;
                }
                done[4] = true;
            }
        });

        while (!done[0] || !done[1] || !done[2] || !done[3] || !done[4]) {
            PlatformService.sleep(5);
        }

        final long time0 = System.currentTimeMillis();
        final boolean[] done0 = new boolean[1];
        done0[0] = false;
        // packer.update runs on the render thread; the packer's pixmaps are kept only when pages
        // are to be exported.
        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
            public void run() {
                packer.update();
                if (!exportPages)
                    packer.disposePixmaps();
                done0[0] = true;
            }
        });

        while (!done0[0])
            PlatformService.sleep(5);

        long endTime = System.currentTimeMillis();
        // Prints the time for listing files, total decoding, total packing and the render-thread
        // update.
        System.out.println("EndTime Paths" + (npRegTime - startTime));
        System.out.println("EndTime Pixmap" + pixmapTime[0]);
        System.out.println("EndTime Pack" + packageTime[0]);
        System.out.println("EndTime Update" + (endTime - time0));

        if (exportPages) {
            Bitmap.exportAllAtlasPages();
        }

    }

    /**
     * Static pools created when the class loads, shared by every packAtlasDirectory call: four
     * decode threads and one packing thread.
     */
    public static ExecutorService loaderPool = Executors.newFixedThreadPool(4);
    public static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Loads an atlas and, when a packed image shares its name with ".png", moves each of its
     * regions onto that image, scaled for the device; "//" in the path is collapsed to "/" first.
     */
    public static TextureAtlas loadTextureAtlas(String atlasPath) {
        String path = atlasPath;
        if (atlasPath.contains("//"))
            path = atlasPath.replace("//", "/");
        Debug.log("loadTextuerAtlas: " + atlasPath);

        while (Bitmap.atlasLoading)
            PlatformService.sleep(2);

        Bitmap.atlasLoading = true;
        TextureAtlas atlas = Bitmap.loadAtlas(path);
        // isAvailable leaves fromPacker for the findRegion that follows, so that call reads from
        // the same source the check found.
        if (Bitmap.isAvailable(path.replace(".atlas", ".png"))) {
            TextureAtlas.AtlasRegion defaultRegion = Bitmap.findRegion(path.replace(".atlas", ".png"));
            Array atlasRegions = atlas.getRegions();

            String[] split = path.split("/");
            String folderName = split[split.length - 2].replace("_skeleton", "");

            // Moves every region of the atlas into the packed image, scaled for the device.
            for (int i = 0; i < atlasRegions.size; i++) {
                TextureAtlas.AtlasRegion currRegion = (TextureAtlas.AtlasRegion) atlasRegions.get(i);

                // newFinda is the device scale for the folder; the region's x and y in its own
                // page, mapped through Utility with that scale, give its offset inside the packed
                // image.
                float newFinda = LowEndDeviceConfigManager.getScale(folderName);
                float origWidth = currRegion.getRegionX();
                float origHeight = currRegion.getRegionY();

                float offsetX = Utility.transformPointX(0, 0, origWidth, origHeight, 0, newFinda, newFinda);
                float offsetY = Utility.transformPointY(0, 0, currRegion.getRegionX(), currRegion.getRegionY(), 0, newFinda, newFinda);
                int x = (int) Math.ceil(defaultRegion.getRegionX() + offsetX);
                int y = (int) Math.ceil(defaultRegion.getRegionY() + offsetY);

                float regionWidth = currRegion.getRegionWidth();
                float regionHeight = currRegion.getRegionHeight();

                // Size is scaled, and sides of 50 or less are shrunk a little more: width 40 at
                // scale 0.5 gets min(1, 0.96) = 0.96, so ceil(40 * 0.5 * 0.96) = 20, while width
                // 100 gets 50.
                int width = (int) Math.ceil(currRegion.getRegionWidth() * newFinda *
                        ((regionWidth > 50) ? 1.0 : Math.min(1.0, newFinda * 0.96 / 0.5)));

                int height = (int) Math.ceil(currRegion.getRegionHeight() * newFinda *
                        ((regionHeight > 50) ? 1.0 : Math.min(1.0, newFinda * 0.96 / 0.5)));

                // From here the region draws from the packed texture instead of its atlas page.
                currRegion.setTexture(defaultRegion.getTexture());
                currRegion.setRegion(x, y, width, height);
            }

            Bitmap.atlasLoading = false;
            return atlas;
        }

        Bitmap.atlasLoading = false;
        return atlas;
    }

    /**
     * A null pixmap packs the named file instead; the packing runs through
     * Utility.runOnRenderThread while this thread polls pixmapReady in 5 ms steps.
     */
    public static void addToAtlasOnMainThread(final PixmapAtlas atlas, final String name, final com.badlogic.gdx.graphics.Pixmap pixmap) {
        Bitmap.pixmapReady = false;

        Utility.runOnRenderThread(new Runnable() {
            public void run() {
                if (pixmap == null)
                    atlas.packFromFile(name);
                else
                    atlas.pack(name, pixmap);

                Bitmap.setPixmapReady(true);
            }
        });

        while (!Bitmap.pixmapReady) {
            PlatformService.sleep(5);
        }

    }

    /**
     * Called by the posted runnable to release the waiting thread.
     */
    public static boolean setPixmapReady(boolean val) {
        Bitmap.pixmapReady = val;
        return val;
    }

    /**
     * The extension layer's setup (ExtensionGDX's first update). Its statics are the game's, set
     * up once by GameGDX.create, so the atlases the game registered since are kept.
     */
    public static void initialize() {
        // pixelBitmap stays null until staticInit loads it, so once it has, later calls do
        // nothing.
        if (pixelBitmap == null) staticInit();
    }

    public static int getLineHeight() {
        return getFontHeight();
    }

    public static int getTextWidth(String text) {
        return getStringWidth(text);
    }

    public static void drawTransformed(PolygonSpriteBatch g, Bitmap image, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight, int R, int G, int B, int O, float originX, float originY, float angle, float scaleX, float scaleY) {
        paintBitmap(g, image, x, y, srcX, srcY, srcWidth, srcHeight, R, G, B, O, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawBitmapInternal(PolygonSpriteBatch g, Bitmap image, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight, int R, int G, int B, int O, float originX, float originY, float angle, float scaleX, float scaleY) {
        paintBitmap(g, image, x, y, srcX, srcY, srcWidth, srcHeight, R, G, B, O, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawAt(PolygonSpriteBatch g, Bitmap image, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {
        drawBitmapRotated(g, image, x, y, originX, originY, angle, scaleX, scaleY);
    }

    /**
     * Fills the rectangle, same as fillRect; drawRectInts draws the outline.
     */
    public static void drawRect(PolygonSpriteBatch g, float x, float y, float w, float h, int R, int G, int B, int O) {
        fillRect(g, x, y, w, h, R, G, B, O);
    }

    /**
     * Fills the rectangle through fillRect.
     */
    public static void drawPixelRect(PolygonSpriteBatch g, float x, float y, float w, float h, int R, int G, int B, int O) {
        fillRect(g, x, y, w, h, R, G, B, O);
    }

    public static void drawPixelInts(PolygonSpriteBatch g, int x, int y, int w, int h, int R, int G, int B, int O) {
        fillRectInts(g, x, y, w, h, R, G, B, O);
    }

    /**
     * Draws a closed outline through drawPolyline.
     */
    public static void drawPolygon(PolygonSpriteBatch g, float[] points, int L, int count, int R, int G, int B, int O, float xOffset, float yOffset) {
        drawPolyline(g, points, L, count, R, G, B, O, xOffset, yOffset);
    }

    public static void drawTextClipped(PolygonSpriteBatch g, String str, int x, int y, int R, int G, int B, int O) {
        drawString(g, str, x, y, R, G, B, O);
    }

    /**
     * Text rotated by angle about (x + pivotX, y + pivotY).
     */
    public static void drawTextRotated(PolygonSpriteBatch g, String str, float x, float y, int R, int G, int B, int O, float scale, float pivotX, float pivotY, float angle) {
        Bitmap.font.drawTextRotated(str, g, x, y, R, G, B, O, scale, pivotX, pivotY, angle);
    }

    public static void drawTextCentered(PolygonSpriteBatch g, String str, float x, float y, Point pivot) {
        // Same as drawTextCenteredScaled at scale 1.
        drawTextCenteredScaled(g, str, x, y, pivot, 1.0f);
    }

    /**
     * Opaque red text centred on x, y less the pivot: a width of 100 and a height of 20 at x 200
     * start it at 150 and y - 10.
     */
    public static void drawTextCenteredScaled(PolygonSpriteBatch g, String str, float x, float y, Point pivot, float scale) {
        // Width and height are scaled and truncated before halving, so the centring is to whole
        // pixels.
        int width = (int) (getTextWidth(str) * scale);
        int height = (int) (getLineHeight() * scale);
        drawTextScaledTinted(g, str, (int) x - pivot.x - (width / 2), (int) y - pivot.y - (height / 2), 255, 0, 0, 255, scale);
    }

    /** The text ends at x: a width of 40 at x 100 starts it at 60. */
    public static void drawTextRightAligned(PolygonSpriteBatch g, String str, float x, float y, float scale) {
        Bitmap.font.drawText(g, str, x - getTextWidth(str) * scale, y, scale);
    }
}
