/*
 * Loads a bitmap font from a ".sprites" layout and an 8 × 8 PNG, written locally, and checks that
 * disposing of it releases every glyph and the shared texture. Setting up needs a headless
 * application, a GL proxy that answers calls, the current thread marked as the render thread, a
 * game client, and assets_bundles.txt copied from the directory named by the assets.dir system
 * property. The layout defines three glyphs, each 2 by 3 pixels, so the font's line height is 3.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameClient;
import com.taltavik.platform.GameGDX;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A bitmap font (".sprites" layout and ".png" image) loaded for a HUD and released with it. */
public class GameFontTest {

    @Test
    public void everyGlyphIsReleasedWithTheFont() throws Exception {
        new HeadlessApplication(new ApplicationAdapter() {});
        // The headless backend has no GL; textures need one that answers.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        GameGDX.renderThreadId = Thread.currentThread().getId(); // this thread draws
        ExtensionGDX.clientInterface = new GameClient(new GameGDX(new DesktopPlatformUtilities()));
        // The assets.dir system property must name a directory that holds assets_bundles.txt.
        Files.copy(Paths.get(System.getProperty("assets.dir"), "assets_bundles.txt"), Paths.get("assets_bundles.txt"), StandardCopyOption.REPLACE_EXISTING);
        Pixmap image = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        PixmapIO.writePNG(Gdx.files.local("fonts/hud.png"), image);
        Gdx.files.local("fonts/hud.sprites").writeString("<img name=\"hud.png\" w=\"8\" h=\"8\">\n<spr name=\"1\" x=\"0\" y=\"0\" w=\"2\" h=\"3\" fx=\"2\" fy=\"0\"/>\n"
                + "<spr name=\"B\" x=\"2\" y=\"0\" w=\"2\" h=\"3\" fx=\"2\" fy=\"1\"/>\n"
                + "<spr name=\"C\" x=\"4\" y=\"0\" w=\"2\" h=\"3\" fx=\"2\" fy=\"1\"/>\n</img>\n", false);

        GameFont font = new GameFont("fonts/hud");
        assertEquals(3, font.lineHeight);
        List<FontSprite> glyphs = new ArrayList<>();
        // The keys come back as Object and are cast to the String names of the glyphs.
        for (Object key : font.sprites.keys()) glyphs.add(font.sprites.get((String) key));
        // One entry for each spr line: 1, B and C.
        assertEquals(3, glyphs.size());
        font.dispose();
        // The glyphs were gathered before dispose, so their bitmaps can be checked after it.
        for (FontSprite glyph : glyphs) assertNull(glyph.bitmap);
        // The texture counts as released if it is gone or has been marked disposed.
        assertTrue(font.texture.texture == null || font.texture.disposed);
    }
}
