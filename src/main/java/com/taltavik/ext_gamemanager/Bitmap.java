/*
 * Wraps a libGDX Texture and Sprite as a drawable bitmap, with static helpers for atlases, text
 * and primitive drawing. The constructor relocates a path through locationMap, normalizes it, and
 * then takes a region from a cached atlas or loads the file from a bundle. Whenever the current
 * thread's id differs from ExtensionGDX.elapsedTime, texture work is handed to
 * ExtensionGDX.queueTask and the caller sleeps in a loop until the task sets a flag (ready,
 * atlasReady or disposed). initialize must run first: it creates the caches, the shared renderer
 * sprite, the pixel bitmap behind lines and rectangles, and the font that every text helper uses.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import java.io.IOException;

public class Bitmap
{
    /**
     * Result slot for loadAtlasFromBundle: cleared at its start, then written either inline or by
     * the queued task.
     */
    public static TextureAtlas loadedAtlas;
    /**
     * Set while a loadAtlas call is running; other loadAtlas calls sleep in 2 ms steps until it
     * clears.
     */
    public static boolean atlasBusy;
    /**
     * Completion flag polled by loadAtlasFromBundle; both its queued load and AtlasPreloadTask set
     * it to true.
     */
    public static boolean atlasReady;
    /**
     * Atlases keyed by path; findAtlasRegion and isInAtlasPackage search all of them and strip
     * each key's directory from the name they look up.
     */
    public static DictionaryKeyValueTyped<String, TextureAtlas> atlasCache;
    public static GameFont font;
    public static Bitmap pixel;

    /**
     * Relocation table read by the constructor: maps a requested path, or that path plus .png, to
     * the path actually loaded.
     */
    public static DictionaryKeyValueTyped<String, String> locationMap;
    /**
     * Selects the mipmap filter variants in toTextureFilter.
     */
    public static boolean mipMaps;
    /**
     * Counts constructed bitmaps; initialize resets it to 0.
     */
    public static int instanceCount;
    /**
     * Scratch Color that every drawTransformed call overwrites with the tint in 0–1 units.
     */
    public static Color batch;
    public Sprite sprite;
    /**
     * Shared sprite for source-rectangle draws in drawTransformed; each such draw replaces its
     * texture, region and transform.
     */
    public static Sprite spriteRenderer;
    /**
     * Extra multiplier applied on top of the scale passed to drawTransformed.
     */
    public float scale = 1.0f;
    public Texture texture;

    /**
     * Normalized path after relocation and prefix stripping; toString and the dispose logs report
     * it.
     */
    public String path = "";

    /**
     * Completion flag for queued work on this bitmap: cleared before the work is queued and polled
     * until the task sets it.
     */
    public boolean ready = false;
    public boolean disposed = false;
    public boolean pendingReload;

    /**
     * Creates an empty bitmap with no texture or sprite, as subBitmap needs; it is counted and
     * registered with ListsToDisposeLists at once.
     */
    public Bitmap()
    {
        instanceCount++;

        ListsToDisposeLists.addBitmap(this);
    }

    public Bitmap(String path)
    {
        // Wrap code 2 gives ClampToEdge on both axes, as any value other than 1 does in setWrap.
        this(path, 2, 2);
    }

    public Bitmap(String path, int wrapS, int wrapT)
    {        
        // Registration happens before loading, so the bitmap is on the dispose list even if
        // loading throws.
        ListsToDisposeLists.addBitmap(this);

        // Resolve relocated paths
        String pathReloc = path.substring(0);
        // Lookup order is the exact path, then the path plus .png, then for a .tex path the same
        // name ending in .png; e.g. "ui/ok.tex" tries "ui/ok.tex", then "ui/ok.tex.png", then
        // "ui/ok.png". Only the last branch can yield null, and the null check below then keeps
        // the original path.
        if (Bitmap.locationMap != null)
        {
            if (Bitmap.locationMap.containsKey(pathReloc))
            {
                pathReloc = Bitmap.locationMap.get(pathReloc);
                Debug.log("/*-/*-/*-/-" + path + " found on location " + pathReloc + ".tex");
            }
            else if (Bitmap.locationMap.containsKey(pathReloc + ".png"))
            {
                pathReloc = Bitmap.locationMap.get(pathReloc + ".png");
            }
            else if (pathReloc.endsWith(".tex"))
            {
                pathReloc = Bitmap.locationMap.get(pathReloc.replace(".tex", "") + ".png");
            }
        }

        if (pathReloc != null)
        {
            path = pathReloc;
        }

        // Default to .png when no known extension is given
        if(!path.endsWith(".png") && !path.endsWith(".tex"))
        {
        	// e.g. "ui/ok" becomes "ui/ok.png", while a path already ending in .tex or .png is
        	// kept.
        	path += ".png";
        }

        if(!path.endsWith(".png") && !path.endsWith(".tex"))
        {
            path += ".png";
        }

        // Strip content from start
        if (path.startsWith("Content/"))
        {
            // replace removes every occurrence of "Content/", not only the leading one:
            // "Content/a/Content/b.png" becomes "a/b.png".
            path = path.replace("Content/", "");
        }

        // Strip / if on start
        if (path.startsWith("/"))
        {
            // Only one leading slash is removed, so "//a.png" becomes "/a.png".
            path = path.substring(1);
        }

        Debug.logWithValue("Loading Bitmap..." + path, Debug.engineTag);
        this.path = path;
        // Records whether a cached atlas region supplied the sprite.
        boolean loaded = false;
        String backSlashPath = path.replace('/', '\\');

        // Check if we have a cached atlas for this file
        if (this.sprite == null)
        {
            // A fresh object has no sprite at this point, so the atlas cache is always searched
            // before the file is read.
            TextureAtlas.AtlasRegion region = findAtlasRegion(path);

            if (region != null)
            {
                // The region's texture is shared, so no texture is created for this bitmap.
                this.sprite = new Sprite(region);
                this.texture = sprite.getTexture();
                loaded = true;
            }
        }

        if (!loaded)
        {
            // Loading goes through the queue unless the current thread's id equals
            // ExtensionGDX.elapsedTime; in that case the caller sleeps in 1 ms steps until ready
            // is set.
            if (Thread.currentThread().getId() != com.taltavik.ext_gamemanager.ExtensionGDX.elapsedTime)
            {
                this.ready = false;

                // path is reassigned above, so it is not effectively final and the anonymous class
                // needs this final copy.
                final String fileName = path;
                ExtensionGDX.queueTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            com.badlogic.gdx.files.FileHandle bundleFile = AssetsBundleManager.resolveBundleFile(fileName);
                            Bitmap.this.texture = new Texture(bundleFile);
                            // The sprite starts at 0,0 and spans texture.getWidth() by texture.getHeight().
                            Bitmap.this.sprite = new Sprite(Bitmap.this.texture, 0, 0, Bitmap.this.texture.getWidth(), Bitmap.this.texture.getHeight());
                            setFilter(2, 2);
                            setWrap(wrapS, wrapT);
                            Bitmap.this.ready = true;
                        }
                        catch (Exception ex)
                        {
                            // ready is set on failure too, so the wait loop below ends; texture
                            // and sprite stay unset.
                            Bitmap.this.ready = true;
                        }
                    }
                });

                while (!ready)
                {
                    PlatformService.sleepThread(1);
                }
            }
            else
            {
                // On the matching thread the same load runs inline, with no waiting.
                com.badlogic.gdx.files.FileHandle bundleFile = AssetsBundleManager.resolveBundleFile(path);
                this.texture = new Texture(bundleFile);
                this.sprite = new Sprite(this.texture, 0, 0, this.texture.getWidth(), this.texture.getHeight());
                setFilter(2, 2);
                setWrap(wrapS, wrapT);
            }
        }

        // Every constructed sprite, whether it comes from an atlas region or a file, is flipped
        // vertically once here; drawTransformed preserves this flip when it draws a source
        // rectangle.
        this.sprite.flip(false, true);
        // Counted only after loading completes, unlike the no-argument constructor, which counts
        // at its start.
        instanceCount++;
    }

    public static void initialize()
    {
        // Sets only the GL clear color to opaque black; nothing is cleared here.
        Bitmap.clearScreen(ColorRGBA.BLACK);
        atlasBusy = false;
        instanceCount = 0;
        batch = new Color(Color.WHITE);

        // locationMap and atlasCache are created empty before the pixel bitmap is built, so that
        // load finds no relocation and no atlas region and reads the file.
        locationMap = new DictionaryKeyValueTyped<String, String>();

        PlatformService.getMaxTextureSize();

        atlasCache = new DictionaryKeyValueTyped<String, TextureAtlas>();

        try
        {
            spriteRenderer = new Sprite();
            Bitmap.pixel = new Bitmap("donotdelete/pixel.png");
            // The same GameFont instance is stored in both ExtensionGDX.font and Bitmap.font;
            // every text helper here draws with the latter.
            ExtensionGDX.font = Bitmap.font = new GameFont("/donotdelete/font");
        }
        catch (IOException ex)
        {
            // The IOException can only come from GameFont, since neither Sprite() nor the Bitmap
            // constructor declares one; pixel may already be set when it is thrown.
            Debug.logException("Bitmap->static initializer", ex);
        }
    }

    /**
     * Loads an atlas file. When its matching .png is already a region of a cached atlas package,
     * it re-points every region of the new atlas into that packed texture. Calls are serialized
     * through atlasBusy.
     */
    public static TextureAtlas loadAtlas(String path)
    {
        String atlasPath = path;
        // Each "//" pair is collapsed once: "a//b.atlas" becomes "a/b.atlas", but "a///b" becomes
        // "a//b".
        if (path.contains("//"))
        {
            atlasPath = path.replace("//", "/");
        }

        long atlasLoadStart = System.currentTimeMillis();
        Debug.log("loadTextuerAtlas: " + path);

        while (atlasBusy)
        {
            PlatformService.sleepThread(2);
        }
        atlasBusy = true;

        // The atlas is always loaded from its own file first; the remap below only changes each
        // region's texture and bounds.
        TextureAtlas atlas = loadAtlasFromBundle(atlasPath);
        // The atlas's own image name decides the remap; e.g. "fx/boom.atlas" is checked as
        // "fx/boom.png".
        if (isInAtlasPackage(atlasPath.replace(".atlas", ".png")))
        {
            // Remap every region of the atlas onto the packed texture that contains it
            TextureAtlas.AtlasRegion atlasSprite = findAtlasRegion(atlasPath.replace(".atlas", ".png"));
            Array regions = atlas.getRegions();

            int i = 0;
            String[] split = atlasPath.split("/");
            String jsonName = split[split.length - 2];
            jsonName = jsonName.replace("_skeleton", "");

            for (i = 0; i < regions.size; i++)
            {
                TextureAtlas.AtlasRegion r = (TextureAtlas.AtlasRegion) regions.get(i);

                float	centreOffsetX = 0.0f;

                float	centreX =  r.getRegionX();
                float	centreY =  r.getRegionY();
                float	rotatedX = GameManagerUtility.rotateX(0.0f, 0.0f, centreX, centreY, centreOffsetX, 1.0f, 1.0f);
                float	rotatedY = GameManagerUtility.rotateY(0.0f, 0.0f, centreX, centreY, centreOffsetX, 1.0f, 1.0f);

                int packScale = 1;
               
                // The new origin is the packed region's origin plus the region's rotated
                // coordinates, rounded up; e.g. packed x 256 plus 10.2 gives 267.
                int newXOffset = (int)Math.ceil(atlasSprite.getRegionX() + rotatedX);
                int newYOffset = (int)Math.ceil(atlasSprite.getRegionY() + rotatedY);

                int regionScale = 1;

                // With packScale 1, the small-region factor is min(1, 0.96 / 0.5 = 1.92) = 1, so
                // the size is ceil(r.getRegionWidth()) in both branches.
                float atlasOffsetWidth = (float)Math.ceil((float)((float)r.getRegionWidth() * packScale * regionScale) * (r.getRegionWidth() > 50.0f ? 1.0f :                  Math.min(1.0f, packScale * 0.96 / 0.5 )));
                float atlasOffsetHeight = (float)Math.ceil((float)((float)r.getRegionHeight() * packScale * regionScale) * (r.getRegionHeight() > 50.0f ? 1.0f :                Math.min(1.0f, packScale * 0.96 / 0.5 )));

                // The texture is swapped before setRegion because setRegion converts pixel bounds
                // to UVs using the current texture's size.
                r.setTexture(atlasSprite.getTexture());
                r.setRegion(newXOffset, newYOffset, (int)atlasOffsetWidth, (int)atlasOffsetHeight);
            }

            // atlasBusy is cleared in both branches; the load time is logged only when no remap
            // happens.
            atlasBusy = false;
        }
        else
        {
            Debug.log("ATLAS " + atlasPath + ":" + (System.currentTimeMillis() - atlasLoadStart));
            atlasBusy = false;
        }
        return atlas;
    }

    /**
     * Searches every cached atlas for a region matching path. Backslashes become forward slashes
     * and ".png" is removed wherever it occurs; for each cache key, the key's directory (up to its
     * last '/') is then removed from the name before findRegion. E.g. key "ui/pack.atlas" with
     * path ui\btn\ok.png gives the name "btn/ok". The first atlas holding the region wins, in the
     * order keys() returns them; the result is null when none matches or atlasCache is null.
     */
    public static TextureAtlas.AtlasRegion findAtlasRegion(String path)
    {
        if (atlasCache == null)
            return null;

        TextureAtlas.AtlasRegion region = null;
        Object[] cacheIter = null;
        String backSlashPath = path.replace('\\', '/');
        backSlashPath = backSlashPath.replace(".png", "");

        cacheIter = atlasCache.keys();

        for (int i = 0; i < cacheIter.length; i++)
        {
            TextureAtlas atlas = atlasCache.get((String)cacheIter[i]);

            // The name is reset on each pass because the previous key's prefix removal changed it.
            path = backSlashPath;
            // A key without '/' gives lastIndexOf -1, so packPath is empty and the name is used
            // whole.
            String packPath = ((String)(cacheIter[i])).substring(0, ((String)(cacheIter[i])).lastIndexOf("/") + 1);

            path = path.replace(packPath, "");

            region = atlas.findRegion(path);
            if (region != null)
            {
                Debug.logWithValue("***Found in package: " + "Bitmap: " + backSlashPath + ", Package:" + (String)cacheIter[i], Debug.engineTag);
                return atlas.findRegion(path);
            }
        }

        return region;
    }

    /**
     * Same lookup as findAtlasRegion, but it reports only whether any cached atlas holds the
     * region; it returns false when atlasCache is null.
     */
    public static boolean isInAtlasPackage(String path)
    {
        //Check if it exists
        path = path.replace('\\', '/');
        if (atlasCache == null)
            return false;
        
        path = path.replace(".png", "");

        Object[] cacheIter = atlasCache.keys();
        for (int i = 0; i < cacheIter.length; i++)
        {
            String fileName = path;
            String packPath = ((String)(cacheIter[i])).substring(0, ((String)(cacheIter[i])).lastIndexOf("/") + 1);

            fileName = fileName.replace(packPath, "");
            TextureAtlas atlas = atlasCache.get((String)cacheIter[i]);

            if (atlas.findRegion(fileName) != null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Loads a TextureAtlas from the bundle file resolved for path. When the current thread's id
     * differs from ExtensionGDX.elapsedTime, the load is queued and the caller sleeps in 10 ms
     * steps until atlasReady is set. The atlas is returned through the shared loadedAtlas field.
     */
    public static TextureAtlas loadAtlasFromBundle(final String path)
    {
        // Cleared first so that an earlier call's atlas does not stay in the field.
        loadedAtlas = null;

        if (Thread.currentThread().getId() != com.taltavik.ext_gamemanager.ExtensionGDX.elapsedTime)
        {
            atlasReady = false;

            ExtensionGDX.queueTask(new Runnable()
            {
                @Override
                public void run()
                {
                    loadedAtlas = new TextureAtlas(AssetsBundleManager.resolveBundleFile(path));
                    atlasReady = true;
                }
            });

            while (!atlasReady)
            {
                PlatformService.sleepThread(10);
            }
        }
        else
        {
            loadedAtlas = new TextureAtlas(AssetsBundleManager.resolveBundleFile(path));
        }

        // Registered for disposal whichever branch loaded it.
        ListsToDisposeLists.addTexture(loadedAtlas);

        return loadedAtlas;
    }

    /**
     * Converts 0–255 channels to the 0–1 floats that glClearColor takes, e.g. 128 becomes about
     * 0.502; it only sets the clear color and does not clear.
     */
    public static void clearScreen(ColorRGBA color)
    {
        float r = color.red / 255.0f;
        float g = color.green / 255.0f;
        float b = color.blue / 255.0f;
        float a = color.alpha / 255.0f;

        com.badlogic.gdx.Gdx.gl.glClearColor(r, g, b, a);
    }

    /**
     * Static form of toTextureFilter, called from the queued task in setFilter.
     */
    public static Texture.TextureFilter filterOf(Bitmap bitmap, int filter)
    {
        return bitmap.toTextureFilter(filter);
    }

    /**
     * Maps each filter code through toTextureFilter and applies the result to texture, which must
     * be non-null. Off the matching thread the call is queued and the caller waits on ready in 1
     * ms steps.
     */
    public void setFilter(final int minFilter, final int magFilter)
    {
        if (Thread.currentThread().getId() != com.taltavik.ext_gamemanager.ExtensionGDX.elapsedTime)
        {
            this.ready = false;

            ExtensionGDX.queueTask(new Runnable()
            {
                @Override
                public void run()
                {
                    Bitmap.this.texture.setFilter(Bitmap.filterOf(Bitmap.this, minFilter), Bitmap.filterOf(Bitmap.this, magFilter));
                    Bitmap.this.ready = true;
                }
            });

            while (!this.ready)
            {
                PlatformService.sleepThread(1);
            }
        }
        else
        {
            this.texture.setFilter(this.toTextureFilter(minFilter), this.toTextureFilter(magFilter));
        }

    }

    /**
     * Per axis, wrap code 1 gives Repeat and any other value gives ClampToEdge; e.g. setWrap(1, 2)
     * repeats along S and clamps along T. Uses the same queue-and-wait pattern on ready as
     * setFilter.
     */
    public void setWrap(final int wrapS, final int wrapT)
    {
        if (Thread.currentThread().getId() != com.taltavik.ext_gamemanager.ExtensionGDX.elapsedTime)
        {
            this.ready = false;

            ExtensionGDX.queueTask(new Runnable()
            {
                @Override
                public void run()
                {
                    Texture.TextureWrap s;
                    if (wrapS == 1)
                    {
                        s = Texture.TextureWrap.Repeat;
                    }
                    else
                    {
                        s = Texture.TextureWrap.ClampToEdge;
                    }

                    Texture.TextureWrap t;
                    if (wrapT == 1)
                    {
                        t = Texture.TextureWrap.Repeat;
                    }
                    else
                    {
                        t = Texture.TextureWrap.ClampToEdge;
                    }

                    Bitmap.this.texture.setWrap(s, t);
                    Bitmap.this.ready = true;
                }
            });

            while (!this.ready)
            {
                PlatformService.sleepThread(1);
            }
        }
        else
        {
            Texture.TextureWrap s;
            if (wrapS == 1)
            {
                s = Texture.TextureWrap.Repeat;
            }
            else
            {
                s = Texture.TextureWrap.ClampToEdge;
            }

            Texture.TextureWrap t;
            if (wrapT == 1)
            {
                t = Texture.TextureWrap.Repeat;
            }
            else
            {
                t = Texture.TextureWrap.ClampToEdge;
            }

            this.texture.setWrap(s, t);
        }
    }

    /**
     * Draws the whole bitmap untinted (white, opaque) at x,y with no rotation and unit scale; the
     * four -1 source values select the whole-sprite path.
     */
    public static void draw(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y)
    {
        Bitmap.drawTransformed(spriteBatch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f);
    }

    /**
     * Like draw, but with origin, angle and scale; x and y are truncated to whole pixels first, so
     * 10.7 becomes 10.
     */
    public static void drawAt(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY)
    {
        Bitmap.drawTransformed(spriteBatch, bitmap, (int)x, (int)y, -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, angle, scaleX, scaleY);
    }

    /**
     * Draws a bitmap tinted by r, g, b, a in 0–255 units. When sx, sy, swidth and sheight are all
     * -1, the bitmap's own sprite is drawn; otherwise that rectangle is cut from the bitmap's
     * texture into the shared spriteRenderer. Origin, rotation and scale persist on a sprite
     * between calls, so each is written only when it differs from the requested value.
     */
    public static void drawTransformed(PolygonSpriteBatch spriteBatch, Bitmap bitmap, float x, float y, float sx, float sy, float swidth, float sheight, int r, int g, int b, int a, float originX, float originY, float angle, float scaleX, float scaleY)
    {
        // Callers pass angles in the opposite sense to Sprite.setRotation; drawLine negates its
        // angle as well, so the two negations cancel.
        angle = -angle;

        Color batch = Bitmap.batch;
        // e.g. r = 128 gives 0.502.
        batch.r = r / 255.0f;
        batch.g = g / 255.0f;
        batch.b = b / 255.0f;
        batch.a = a / 255.0f;

        // Whole bitmap: draw its own sprite
       if (sx == -1 && sy == -1 && swidth == -1 && sheight == -1)
        {
            bitmap.sprite.setColor(batch);
            bitmap.sprite.setPosition(x, y);
            if (bitmap.sprite.getOriginX() != originX || bitmap.sprite.getOriginY() != originY)
            {
            	bitmap.sprite.setOrigin(originX, originY);
            }
            if (bitmap.sprite.getRotation() != angle)
            {
            	bitmap.sprite.setRotation(angle);
            }
            // bitmap.scale is checked too because the sprite then holds scaleX * bitmap.scale, not
            // scaleX. With bitmap.scale 0.5, a call with scaleX 4 stores 2, and a later call with
            // scaleX 2 would match that value and keep 2 instead of setting 1.
            if (bitmap.sprite.getScaleX() != scaleX || bitmap.sprite.getScaleY() != scaleY || bitmap.scale != 1.0f)
            {
            	bitmap.sprite.setScale(scaleX * bitmap.scale, scaleY * bitmap.scale);
            }

            bitmap.sprite.draw(spriteBatch);
            return;
        }

        // Source rectangle: draw through the shared sprite renderer
        boolean flipHorizontal = bitmap.sprite.isFlipX();
        boolean flipVertical = bitmap.sprite.isFlipY();

        // The flip is cleared so that getRegionX and getRegionY report the region's unflipped
        // corner; it is restored below, leaving the bitmap's sprite as it was.
        bitmap.sprite.setFlip(false, false);

        // setRegion below recomputes the UVs against this texture, so the texture must be set
        // first.
        spriteRenderer.setTexture(bitmap.texture);
        // sx and sy are relative to the sprite's getRegionX() and getRegionY(), so 64 plus sx 8 gives 72. Width and
        // height may be negative, and their absolute values become the size.
        spriteRenderer.setRegion((int)(sx + bitmap.sprite.getRegionX()), (int)(sy + bitmap.sprite.getRegionY()), (int)swidth, (int)sheight);
        spriteRenderer.setSize(Math.abs(swidth), Math.abs(sheight));
        // Flipped vertically to match the flip that bitmap sprites carry.
        spriteRenderer.flip(false, true);

        bitmap.sprite.setFlip(flipHorizontal, flipVertical);

        spriteRenderer.setColor(Bitmap.batch);

        spriteRenderer.setPosition(x, y);

        if (spriteRenderer.getOriginX() != originX || spriteRenderer.getOriginY() != originY)
        {
            spriteRenderer.setOrigin(originX, originY);
        }

        if (spriteRenderer.getRotation() != angle)
        {
            spriteRenderer.setRotation(angle);
        }

        // Same bitmap.scale reasoning as in the whole-sprite path.
        if (spriteRenderer.getScaleX() != scaleX || spriteRenderer.getScaleY() != scaleY || bitmap.scale != 1.0f)
        {
            spriteRenderer.setScale(scaleX * bitmap.scale, scaleY * bitmap.scale);
        }

        spriteRenderer.draw(spriteBatch);
    }

    /**
     * Draws a segment by stretching the pixel bitmap to length by thickness and rotating it about
     * its start point (origin 0,0), with the endpoints truncated to integers. From (0,0) to (3,4)
     * the length is 5 and the angle is -53.13 degrees, which drawTransformed negates to a rotation
     * of 53.13.
     */
    public static void drawLine(PolygonSpriteBatch spriteBatch, float x1, float y1, float x2, float y2, int thickness, int r, int g, int b, int a)
    {
        double deltaX = x2 - x1;
        double deltaY = y2 - y1;
        double angle = -(float)(Math.atan2(deltaY, deltaX) * 180.0f / Math.PI);

        float length = (float)java.lang.Math.sqrt(java.lang.Math.pow(deltaX, 2) + java.lang.Math.pow(deltaY, 2));

        Bitmap.drawTransformed(spriteBatch, Bitmap.pixel, (int)x1, (int)y1, -1, -1, -1, -1, r, g, b, a, 0.0f, 0.0f, (float)angle, (float)length, thickness);
    }

    public static void drawTextRotated(PolygonSpriteBatch spriteBatch, String text, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY, float originX, float originY)
    {
        font.drawStringTransformed(text, spriteBatch, x, y, r, g, b, a, scaleX, scaleY, originX, originY);
    }

    public static void drawTextCentered(PolygonSpriteBatch spriteBatch, String text, float x, float y, Point pPivot)
    {
        drawTextCenteredScaled(spriteBatch, text, x, y, pPivot, 1.0f);
    }

    /**
     * Centers the text on x,y minus the pivot using integer arithmetic, in the fixed color
     * 255,0,0,255. E.g. text width 101 at scale 1 gives 101, so x 200 with pivot.x 0 starts at 200
     * - 0 - 50 = 150.
     */
    public static void drawTextCenteredScaled(PolygonSpriteBatch spriteBatch, String text, float x, float y, Point pPivot, float scale)
    {
        int width = (int)(Bitmap.getTextWidth(text) * scale);
        int height = (int)(Bitmap.getLineHeight() * scale);
        Bitmap.drawText(spriteBatch, text, (int)x - (pPivot.x) - (width / 2), (int)y - (pPivot.y) - (height / 2), 255, 0, 0, 255, scale);
    }

    /**
     * Ends the text at x by starting it at x minus its scaled width, e.g. width 80 at scale 0.5
     * starts at x - 40; y is used unchanged.
     */
    public static void drawTextRightAligned(PolygonSpriteBatch spriteBatch, String text, float x, float y, float scaleX)
    {
        float width = Bitmap.getTextWidth(text) * scaleX;
        float lineHeight = Bitmap.getLineHeight();

        Bitmap.font.drawStringScaled(spriteBatch, text, x - width, y, scaleX);
    }

    /**
     * Builds a bitmap over part of another bitmap's texture, sharing the same Texture object
     * rather than creating one. The new sprite's x is the source region's x plus x, and its y is
     * derived from the source region's y, the source's getWidth() and y. The new sprite is flipped
     * vertically, like constructed ones.
     */
    public static Bitmap subBitmap(Bitmap bitmap, int x, int y, int width, int height)
    {
        Bitmap bitmapNew = new Bitmap();
        bitmapNew.path = bitmap.path;

        bitmapNew.texture = bitmap.texture;
        bitmapNew.sprite = new Sprite(bitmapNew.texture, bitmap.sprite.getRegionX() + x, bitmap.sprite.getRegionY() - bitmap.getWidth() + y, width, height);
        bitmapNew.sprite.flip(false, true);

        return bitmapNew;
    }

    /**
     * Draws a closed outline through numPoints points, packed as x,y pairs and each shifted by
     * offsetX and offsetY. For numPoints 3 the loop draws p0 to p1 and p1 to p2, then the closing
     * line p2 to p0. points must hold at least 2 * numPoints values; one point gives a single
     * zero-length line, and zero or fewer draws nothing.
     */
    public static void drawPolyline(PolygonSpriteBatch spriteBatch, float[] points, int width, int numPoints, int r, int g, int b, int a, float offsetX, float offsetY)
    {
        if (numPoints > 0)
        {
            for (int i = 0; i < numPoints * 2 - 2; i += 2)
            {
                float x1 = points[i] + offsetX;
                float y1 = points[i + 1] + offsetY;

                float x2 = points[i + 2] + offsetX;
                float y2 = points[i + 3] + offsetY;

                Bitmap.drawLine(spriteBatch, x1, y1, x2, y2, width, r, g, b, a);
            }

            // Close the polyline back to its first point
            Bitmap.drawLine(spriteBatch, points[(2 * numPoints) - 2] + offsetX, points[(2 * numPoints) - 1] + offsetY, points[0] + offsetX, points[1] + offsetY, width, r, g, b, a);
        }
    }

    /**
     * Offsets the draw position by the frame's trim offsets, after scaling them by scaleX and
     * scaleY and rotating them by angle through GameManagerUtility.cosDeg and sinDeg. It then
     * draws f.region whole at the truncated position.
     */
    public static void drawFrame(PolygonSpriteBatch spriteBatch, SpriteFrame f, float x, float y, float originX, float originY, float scaleX, float scaleY, float angle, int r, int g, int b, int a)
    {
        float xx = x + f.trimOffsetX * scaleX * GameManagerUtility.cosDeg(angle) + f.trimOffsetY * scaleY * GameManagerUtility.sinDeg(angle);
        float yy = y - f.trimOffsetX * scaleX * GameManagerUtility.sinDeg(angle) + f.trimOffsetY * scaleY * GameManagerUtility.cosDeg(angle);

        Bitmap.drawTransformed(spriteBatch, f.region, (int) xx, (int) yy, -1, -1, -1, -1, r, g, b, a, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawText(PolygonSpriteBatch spriteBatch, String text, float x, float y, int r, int g, int b, int a, float scale)
    {
        font.drawString(text, spriteBatch, x, y, r, g, b, a, scale);
    }

    public static void drawTextClipped(PolygonSpriteBatch spriteBatch, String text, int x, int y, int clipStartX, int clipStartY, int clipEndX, int clipEndY)
    {
        font.drawStringClipped(text, spriteBatch, x, y, clipStartX, clipStartY, clipEndX, clipEndY);
    }

    /**
     * Stretches the pixel bitmap by scaleX and scaleY from the truncated x,y, tinted by r,g,b,a.
     */
    public static void drawSized(PolygonSpriteBatch spriteBatch, float x, float y, float scaleX, float scaleY, int r, int g, int b, int a)
    {
        Bitmap.drawTransformed(spriteBatch, Bitmap.pixel,(int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0.0f, scaleX, scaleY);
    }

    /**
     * Fills a width by height area by stretching the pixel bitmap from x,y, tinted by r,g,b,a.
     */
    public static void drawRect(PolygonSpriteBatch spriteBatch, int x, int y, int width, int height, int r, int g, int b, int a)
    {
        Bitmap.drawTransformed(spriteBatch, Bitmap.pixel, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0.0f, width, height);
    }

    public int getWidth()
    {
        return (int) this.sprite.getHeight();
    }

    public int getHeight()
    {
        return (int) this.sprite.getWidth();
    }

    /**
     * Both text metrics read the static font, so initialize must have run.
     */
    public static int getLineHeight()
    {
        return Bitmap.font.getLineHeight();
    }

    public static int getTextWidth(String text)
    {
        return Bitmap.font.getStringWidth(text);
    }

    /**
     * Disposes the texture at most once: it does nothing when texture is null or disposed is
     * already true. Off the matching thread the disposal is queued and the caller sleeps until the
     * task sets disposed. A GdxRuntimeException from Texture.dispose is logged, and the bitmap
     * still counts as disposed; texture is not set to null.
     */
    public void dispose()
    {
        if (this.texture != null)
        {
            if (this.disposed == false)
            {
                if (Thread.currentThread().getId() != ExtensionGDX.elapsedTime)
                {
                    // disposed is already false here; it serves as the completion flag that the
                    // loop below waits on.
                    this.disposed = false;

                    ExtensionGDX.queueTask(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Debug.log("Disposing: " + path);
                            try
                            {
                                Bitmap.this.texture.dispose();
                            }
                            catch (GdxRuntimeException ex)
                            {
                                Debug.log("Already disposed");
                            }
                            Bitmap.this.disposed = true;
                        }
                    });

                    while (!this.disposed)
                    {
                        PlatformService.sleepThread(1);
                    }
                }
                else
                {
                    Debug.log("Disposing: " + path);
                    try
                    {
                        this.texture.dispose();
                    }
                    catch (GdxRuntimeException ex)
                    {
                        Debug.log("Already disposed");
                    }

                    this.disposed = true;
                }
            }
        }
    }

    /**
     * Maps filter code 1 to the nearest variant and any other value to the linear one; with
     * mipMaps set, these become MipMapNearestNearest and MipMapLinearNearest.
     */
    public final Texture.TextureFilter toTextureFilter(int filter)
    {
        Texture.TextureFilter textureFilter;
        if (Bitmap.mipMaps)
        {
            if (filter == 1)
            {
                textureFilter = Texture.TextureFilter.MipMapNearestNearest;
            }
            else
            {
                textureFilter = Texture.TextureFilter.MipMapLinearNearest;
            }
        }
        else
        {
            if (filter == 1)
            {
                textureFilter = Texture.TextureFilter.Nearest;
            }
            else
            {
                textureFilter = Texture.TextureFilter.Linear;
            }
        }

        return textureFilter;
    }

    @Override
    public String toString()
    {
        return super.toString() + " : " + this.path;
    }

    /**
     * The three confirm methods only return their argument and have no side effects; the task
     * classes call them after their work.
     */
    public static boolean confirmLoad(boolean success)
    {
        return success;
    }

    public static boolean confirmDispose(boolean success)
    {
        return success;
    }

    public static boolean confirmUpdate(boolean success)
    {
        return success;
    }
}
