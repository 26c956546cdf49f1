/*
 * Builds a headless libGDX game with a stubbed GL and client, writes a pack's bitmap and one-glyph
 * font to disk, then drives the panel runtime through the ActionHandler calls the editor makes and
 * the static PanelManager entry points the game uses. Before every test the shared variable map
 * and the preferences are emptied, PACK is loaded again and the scopes are refreshed, so that no
 * variable or stored value reaches the next test. Results are read back through getValue, holds
 * and Storage. The drawn helper records where glyphs land by overriding the batch's draw. The
 * manager, the GL proxy and the pack's files are created once and shared by all tests.
 */
package com.taltavik.DynamicPanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;

import e.g.c.api.ActionHandler;
import e.g.c.api.ScopeNode;

/**
 * The pack runtime as the editor and the game call it, on a pack made for the test.
 */
public class PanelRuntimeTest {
    /**
     * Init rules count sessions and cleanup rules count cleanups. Offer triggers once coins reach
     * 10 and counts shows, clicks, buys, declined purchases and expiries in variables that the
     * tests read back. It is placed at 100,50, or at 300,50 on the shop spot, and it may launch at
     * most twice.
     */
    static final String PACK = """
            {"projectName":"Runtime","signature":"Runtime_1","bundles":[],
             "initActions":[{"ruleName":"Rule_0","condition":"","actions":["#sessions+=1"]}],
             "cleanupActions":[{"ruleName":"Rule_0","condition":"","actions":["#cleaned+=1"]}],
             "assets":[{"id":"offerAsset","type":"bitmap","path":"IapPackProjects/Runtime/offer.png","hash":"1","import_scale":"1","scale":"2"},
               {"id":"f","type":"font","path":"IapPackProjects/Runtime/fonts/f"}],
             "panels":[{"id":"Offer","asset":"offerAsset","position":"100,50:false","spotPositions":{"shop":"300,50:false"},"maximum_launch_count":"2",
               "triggerActions":[{"ruleName":"Rule_0","condition":"@coins>=10;","actions":["start"]}],
               "enterActions":[{"ruleName":"Rule_0","condition":"","actions":["#shown+=1"]}],
               "clickActions":[{"ruleName":"Rule_0","condition":"collisionRect:image;","actions":["#clicks+=1","saveStorage:variable=clicks|remove=false"]}],
               "buyActions":[{"ruleName":"Rule_0","condition":"","actions":["#bought+=1"]}],
               "failedPurchaseAction":[{"ruleName":"Rule_0","condition":"","actions":["#declined+=1"]}],
               "expireActions":[{"ruleName":"Rule_0","condition":"","actions":["#expired+=1"]}],
               "children":[{"id":"Badge","position":"0,0:false","children":[]}]}]}
            """;
    /**
     * Created and initialised once in startGame; every test reloads the pack into this same
     * manager.
     */
    static PanelManager manager;
    /**
     * The same object as manager, typed as the interface through which the editor calls the
     * runtime.
     */
    static ActionHandler runtime;
    /**
     * Looked up again after each reload and scope refresh, so it is always the Offer scope of the
     * current load.
     */
    Panel offer;

    @BeforeClass
    public static void startGame() throws Exception {
        // the desktop game's type, as purchases and ads ask it
        new HeadlessApplication(new ApplicationAdapter() { }) {
            @Override
            public ApplicationType getType() {
                return ApplicationType.Desktop;
            }
        };
        // no GL without a window: textures get names 0, shaders compile
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
            // Compile and link status queries get 1 written into their result buffer, so shader
            // checks pass; other glGet queries leave their buffer untouched.
            if (method.getName().matches("glGet(Shader|Program)iv") && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) ((IntBuffer) args[2]).put(0, 1);
            // Calls returning int answer 1 for glCreate* and 0 otherwise, so shaders and programs
            // get a nonzero handle while generated texture names are 0; other calls answer null.
            return method.getReturnType() == int.class ? (method.getName().startsWith("glCreate") ? 1 : 0) : null;
        });
        // the game's client, with no asset bundles
        ExtensionGDX.clientInterface = (GameClientInterface) Proxy.newProxyInstance(GameClientInterface.class.getClassLoader(), new Class<?>[] {GameClientInterface.class}, (proxy, method, args) -> method.getReturnType() == String[].class ? new String[0] : null);
        // A single thread, so background work such as pullPack runs in the order it was submitted.
        ExtensionGDX.backgroundExecutor = Executors.newSingleThreadExecutor();
        DesktopStub.init();
        // Marks the JUnit thread as the render thread, because the tests load textures and draw
        // from it.
        GameGDX.renderThreadId = Thread.currentThread().getId();
        Bitmap.tintColor = new Color();
        // Relative to the working directory, matching the IapPackProjects/Runtime paths of PACK's
        // assets.
        File folder = new File("IapPackProjects/Runtime");
        new File(folder, "fonts").mkdirs();
        // The offer bitmap is 30 by 30; at the asset's scale of 2 it covers 60 by 60 on screen,
        // which the touch test depends on.
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "offer.png"));
        // a font of one glyph, B, 10 pixels wide and 12 high
        ImageIO.write(new BufferedImage(10, 12, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "fonts/f.png"));
        // The drawing tests expect neighbouring glyphs of this font to be 10 pixels apart and
        // lines to be 12 high before any spacing is added.
        Files.write(new File(folder, "fonts/f.sprites").toPath(), "<img>\n<spr name=\"B\" x=\"0\" y=\"0\" w=\"10\" h=\"12\" fx=\"10\" fy=\"0\"/>".getBytes());
        manager = new PanelManager();
        manager.init();
        runtime = manager;
    }

    /**
     * Runs before each test, so that every test starts from a freshly loaded pack with empty
     * variables and empty storage.
     */
    @Before
    public void loadPack() {
        // Panel.values is static and holds the pack's variables; without clearing it, counters
        // such as shown or clicks would carry over between tests.
        Panel.values.clear();
        // Storage is pointed at a local preferences file and emptied, so values saved by earlier
        // tests cannot show through getValue.
        Storage.preferences = new HeadlessPreferences(Gdx.files.local("prefs/runtime"));
        Storage.preferences.clear();
        runtime.loadPack(new JSONObject(PACK), false, () -> { });
        // Scopes are refreshed before findScope, so the lookup sees the tree of the pack just
        // loaded.
        runtime.refreshScopes();
        offer = (Panel) runtime.findScope("Offer");
    }

    @Test
    public void packLoadedThroughTheEditorsCallsShowsItsPanelsScopes() {
        // A one-element array lets the lambda record that the callback ran; the assertion right
        // after the call shows the callback runs before loadPack returns.
        boolean[] loaded = {false};
        runtime.loadPack(new JSONObject(PACK), false, () -> loaded[0] = true);
        assertTrue(loaded[0]);
        // The panel looked up before this reload still counts as unchanged, but it no longer does
        // once refreshScopes has run; null is never unchanged.
        assertTrue(runtime.isUnchanged(offer));
        runtime.refreshScopes();
        assertFalse(runtime.isUnchanged(offer));
        assertFalse(runtime.isUnchanged(null));

        ScopeNode reloaded = runtime.findScope("Offer");
        assertEquals("Runtime", reloaded.getParent().getName());
        assertSame(reloaded, runtime.findScope("Badge").getParent());
        assertNull(runtime.findScope("Missing"));
        // Worked: the init rule ran once for the load in loadPack and once for this test's load,
        // and values was not cleared between the two, so sessions is 2.
        assertEquals("2", reloaded.getValue("sessions"));
        assertEquals("not_set", reloaded.getValue("coins"));
    }

    @Test
    public void conditionHoldsOrNotByTheVariables() {
        assertFalse(offer.holds("@coins>=10;"));
        // A plain assignment sets coins to 12, which makes the ';'-terminated clause hold.
        offer.runAction("#coins=12", false);
        assertTrue(offer.holds("@coins>=10;"));
    }

    @Test
    public void assignmentsChangeAVariableAndSaveStorageKeepsIt() {
        offer.runAction("#coins+=5", false);
        offer.runAction("#coins+=5", false);
        offer.runAction("#coins-=2.5", false);
        // Worked: the unset variable is taken as 0, so 0 + 5 + 5 - 2.5 = 7.5, printed as "7.5".
        assertEquals("7.5", offer.getValue("coins"));
        // Assignments change only the variable map; nothing reaches Storage until saveStorage
        // runs.
        assertNull(Storage.get("coins", null));
        offer.runAction("saveStorage:variable=coins|remove=false", false);
        // With the map cleared, the value read next can come only from Storage.
        Panel.values.clear();
        assertEquals("7.5", offer.getValue("coins"));
        offer.runAction("saveStorage:variable=coins|remove=true", false);
        // After remove=true, neither the cleared map nor Storage holds coins, so it reads as
        // not_set.
        assertEquals("not_set", offer.getValue("coins"));
    }

    @Test
    public void conditionKinds() {
        Panel.values.put("price", "12");
        Panel.values.put("coins", "12");
        Panel.values.put("name", "ann");
        // All clauses must hold. @name compares numerically, and its right side may itself be a
        // variable such as @price.
        assertTrue(offer.holds("@coins>=@price;@coins==12;@coins!=11;@coins<=12;@coins>11;@coins<13;"));
        // A single false clause, here 12 < 12, makes the whole condition false.
        assertFalse(offer.holds("@coins>=10;@coins<@price;"));
        // The @str_ prefix compares text, and a missing variable compares equal to not_set.
        assertTrue(offer.holds("@str_name==ann;@str_name!=bob;@str_missing==not_set;"));
        assertFalse(offer.holds("@str_name==bob;"));
        // Both bounds hold on every run, so random lies above 0 and at most 100.
        assertTrue(offer.holds("random<=100;random>0;"));
        assertFalse(offer.holds("random>100;"));
        // No currentSpot is set yet, so no spot alternative can match.
        assertFalse(offer.holds("spot==menu|shop;"));
        Panel.values.put("currentSpot", "shop");
        // spot== takes '|'-separated alternatives and holds when any one of them matches.
        assertTrue(offer.holds("spot==menu|shop;spot!=menu;"));
        // the editor gives the spot as its screen id: shop is 9
        Panel.values.put("currentSpot", "9");
        assertTrue(offer.holds("spot==shop;"));
        // Nothing has been bought in this test.
        assertFalse(offer.holds("isPurchased:iap=coins_100|purchased=true;"));
        // A clause that is not recognised makes the condition false instead of being skipped.
        assertFalse(offer.holds("unknown;"));
    }

    @Test
    public void triggerStartsThePanelAtItsSpotAndATouchOnItClicksIt() {
        // update on the current root panel evaluates the triggers of the pack's panels.
        Panel root = PanelManager.getCurrentPanel();
        root.update();
        assertFalse(offer.isActive());
        // The threshold itself satisfies the trigger: 10 >= 10 starts Offer, and its enter rule
        // sets shown to 1.
        Panel.values.put("coins", "10");
        root.update();
        assertTrue(offer.isActive());
        assertEquals("1", offer.getValue("shown"));

        // 30 pixels wide at scale 2, centred on 100,50
        assertFalse(PanelManager.onTouchDown(0, 135, 50));
        assertTrue(PanelManager.onTouchDown(0, 125, 75));
        PanelManager.onTouchUp(0, 125, 75);
        // Pressing and releasing on the image passes the collisionRect condition, so clicks
        // becomes 1 and saveStorage writes it.
        assertEquals("1", Storage.get("clicks", null));
        assertTrue(PanelManager.onTouchDown(0, 125, 75));
        // A press on the panel that is released outside it, at 300,300, is no click, so clicks
        // stays 1.
        PanelManager.onTouchUp(0, 300, 300);
        assertEquals("1", offer.getValue("clicks"));

        Panel.values.put("currentSpot", "shop");
        // With the shop spot current, update moves Offer to its spot position of 300,50, so a
        // touch there hits it.
        root.update();
        assertTrue(PanelManager.onTouchDown(0, 300, 50));
    }

    @Test
    public void panelShownItsMaximumTimesExpiresAndRunsItsExpireRules() {
        // The first of the two launches that maximum_launch_count allows.
        offer.start();
        assertFalse(offer.holds("isExpired:panel=|delayHours=0;"));
        offer.start();
        // After the second launch the panel counts as expired.
        assertTrue(offer.holds("isExpired:panel=Offer|delayHours=0;"));
        runtime.resetScopes();
        // Once expired, start leaves the panel inactive and runs the expire rules exactly once.
        offer.start();
        assertFalse(offer.isActive());
        assertEquals("1", offer.getValue("expired"));
    }

    @Test
    public void paidPurchaseRunsTheBuyRulesAndIsKept() {
        // unset with the product id is handled as a paid purchase: the buy rules run and the
        // purchase is recorded.
        offer.unset("coins_100");
        assertEquals("1", offer.getValue("bought"));
        assertTrue(offer.holds("isPurchased:iap=coins_100|purchased=true;"));
    }

    @Test
    public void finishStopsThePackAndRunsItsCleanupRules() {
        offer.start();
        // finish deactivates both Offer and the root panel and runs the pack's cleanup rules once.
        offer.runAction("finish", false);
        assertFalse(offer.isActive());
        assertFalse(PanelManager.getCurrentPanel().isActive());
        assertEquals("1", offer.getValue("cleaned"));
    }

    @Test
    public void inTheGamesOwnContextAPackPurchaseIsAnsweredUnpaidOnDesktopAndAWatchedAdRunsTheBuyRules() throws Exception {
        // With this flag set, showPanels makes the context an IGeneralInterfaceClient, which the
        // next assertion checks.
        PanelManager.useGeneralInterface = true;
        try {
            ExtensionGDX.showPanels();
            assertTrue(PanelManager.context instanceof IGeneralInterfaceClient);
            offer.runAction("iap|onAnimComplete=false:coins_100", false);
            // The purchase's answer is checked only after DesktopStubTest.onGame returns; on
            // desktop it comes back unpaid, so the failed-purchase rules run and the buy rules do
            // not.
            DesktopStubTest.onGame(() -> { });
            assertEquals("1", offer.getValue("declined"));
            assertEquals("not_set", offer.getValue("bought"));

            // A watched ad runs the buy rules but records no purchase of coins_100.
            offer.runAction("watchAd|onAnimComplete=false", false);
            DesktopStubTest.onGame(() -> { });
            assertEquals("1", offer.getValue("bought"));
            assertFalse(offer.holds("isPurchased:iap=coins_100|purchased=true;"));
        } finally {
            // Static state is restored even on failure, so later tests run without the general
            // interface.
            PanelManager.useGeneralInterface = false;
            PanelManager.context = null;
        }
    }

    @Test
    public void logEventPromoAndPullPackReachTheGamesServices() throws Exception {
        Panel.values.put("coins", "12");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // logEvent prints to standard output, so output is captured here and restored in the
        // finally block.
        System.setOut(new PrintStream(printed, true));
        try {
            offer.runAction("logEvent:event=offer_seen|coins=coins|place=menu", false);
        } finally {
            System.setOut(out);
        }
        // coins=coins puts in the variable's value of 12, while place=menu is passed as written;
        // the regex accepts the two parameters in either order.
        assertTrue(printed.toString(), printed.toString().matches("(?s).*Analytics event offer_seen \\{(coins=12, place=menu|place=menu, coins=12)}.*"));

        // showPromo with false sets PromoAnimationManager.isForced, and with true clears it.
        offer.runAction("showPromo|onAnimComplete=false:false", false);
        assertTrue(PromoAnimationManager.isForced);
        offer.runAction("showPromo|onAnimComplete=false:true", false);
        assertFalse(PromoAnimationManager.isForced);

        offer.runAction("pullPack|onAnimComplete=false:levels/extra", false);
        // pullPack works on the background executor, so its message is polled every 50 ms for up
        // to about 5 seconds.
        for (int wait = 0; !"Downloading.. levels/extra".equals(PanelManager.instance.message); wait++) {
            if (wait > 100) throw new AssertionError("the bundle was not pulled");
            Thread.sleep(50);
        }
    }

    @Test
    public void labelIsWrappedAtItsWidthAndCentredOnThePanelInThePacksFont() {
        // Badge is Offer's child, found by its own id.
        Panel badge = (Panel) runtime.findScope("Badge");
        badge.start();
        badge.runAction("attachLabel:bone=null|text=BB BB|width=25|lineSpacing=10|scale=1|asset=f", false);
        // two lines of two glyphs, 12 + 10 apart
        assertEquals(Arrays.asList("-10,-11", "0,-11", "-10,11", "0,11"), drawn(badge));
    }

    @Test
    public void queuedMessagesShowOneAfterAnotherFromThePanelMovingEachFrame() throws Exception {
        PanelManager.instance.message = null;
        offer.start();
        // The first message, a single glyph, lasts 20 ms and rises with speedY 2; the second lasts
        // 60000 ms, so it is still showing at the end of the test.
        offer.runAction("showMessageQueue|onAnimComplete=false:message=B|time=20|offsets=10;0|speedY=2|scale=1|lerpDist=0|asset=f", false);
        offer.runAction("showMessageQueue|onAnimComplete=false:message=BB|time=60000|offsets=0;0|speedY=0|scale=1|lerpDist=0|asset=f", false);
        // the pack's panels draw too: offer's image is no glyph
        assertEquals(Arrays.asList("105,46"), drawn(null));
        // Sleeping past the first message's 20 ms lets it expire. The frame that drops it draws no
        // glyph, and the frame after that shows the second message's two glyphs 10 apart.
        Thread.sleep(30);
        assertEquals(Arrays.asList(), drawn(null));
        assertEquals(Arrays.asList("90,44", "100,44"), drawn(null));
    }

    /**
     * The corners of the glyphs that the panel, or the whole pack when null, draws in a frame.
     */
    static List<String> drawn(Panel panel) {
        ArrayList<String> corners = new ArrayList<>();
        // Only the vertex-array draw is overridden: it records the first vertex of each quad
        // instead of rendering it.
        PolygonSpriteBatch batch = new PolygonSpriteBatch() {
            @Override
            public void draw(Texture texture, float[] vertices, int offset, int count) {
                // The first two floats at offset are the x and y of the quad's first corner.
                corners.add(Panel.format(vertices[offset]) + "," + Panel.format(vertices[offset + 1]));
            }
        };
        // begin puts the batch into its drawing state, which the batch's other draw methods need.
        batch.begin();
        if (panel == null) PanelManager.paint(batch);
        else panel.paint(batch);
        return corners;
    }
}
