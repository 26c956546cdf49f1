package com.taltavik.DynamicPanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.platform.Storage;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;

import e.g.c.api.ActionHandler;
import e.g.c.api.ScopeNode;

/**
 * The pack runtime as the editor and the game call it, on a pack made for the test.
 */
public class PanelRuntimeTest {
    static final String PACK = """
            {"projectName":"Runtime","signature":"Runtime_1","bundles":[],
             "initActions":[{"ruleName":"Rule_0","condition":"","actions":["#sessions+=1"]}],
             "cleanupActions":[{"ruleName":"Rule_0","condition":"","actions":["#cleaned+=1"]}],
             "assets":[{"id":"offerAsset","type":"bitmap","path":"IapPackProjects/Runtime/offer.png","hash":"1","import_scale":"1","scale":"2"}],
             "panels":[{"id":"Offer","asset":"offerAsset","position":"100,50:false","spotPositions":{"shop":"300,50:false"},"maximum_launch_count":"2",
               "triggerActions":[{"ruleName":"Rule_0","condition":"@coins>=10;","actions":["start"]}],
               "enterActions":[{"ruleName":"Rule_0","condition":"","actions":["#shown+=1"]}],
               "clickActions":[{"ruleName":"Rule_0","condition":"collisionRect:image;","actions":["#clicks+=1","saveStorage:variable=clicks|remove=false"]}],
               "buyActions":[{"ruleName":"Rule_0","condition":"","actions":["#bought+=1"]}],
               "expireActions":[{"ruleName":"Rule_0","condition":"","actions":["#expired+=1"]}],
               "children":[{"id":"Badge","position":"0,0:false","children":[]}]}]}
            """;
    static PanelManager manager;
    static ActionHandler runtime;
    Panel offer;

    @BeforeClass
    public static void startGame() throws Exception {
        new HeadlessApplication(new ApplicationAdapter() { });
        // no GL without a window: textures get names 0
        Gdx.gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : null);
        File folder = new File("IapPackProjects/Runtime");
        folder.mkdirs();
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "offer.png"));
        manager = new PanelManager();
        manager.init();
        runtime = manager;
    }

    @Before
    public void loadPack() {
        Panel.values.clear();
        Storage.preferences = new HeadlessPreferences(Gdx.files.local("prefs/runtime"));
        Storage.preferences.clear();
        runtime.loadPack(new JSONObject(PACK), false, () -> { });
        runtime.refreshScopes();
        offer = (Panel) runtime.findScope("Offer");
    }

    @Test
    public void packLoadedThroughTheEditorsCallsShowsItsPanelsScopes() {
        boolean[] loaded = {false};
        runtime.loadPack(new JSONObject(PACK), false, () -> loaded[0] = true);
        assertTrue(loaded[0]);
        assertTrue(runtime.isUnchanged(offer));
        runtime.refreshScopes();
        assertFalse(runtime.isUnchanged(offer));
        assertFalse(runtime.isUnchanged(null));

        ScopeNode reloaded = runtime.findScope("Offer");
        assertEquals("Runtime", reloaded.getParent().getName());
        assertSame(reloaded, runtime.findScope("Badge").getParent());
        assertNull(runtime.findScope("Missing"));
        assertEquals("2", reloaded.getValue("sessions"));
        assertEquals("not_set", reloaded.getValue("coins"));
    }

    @Test
    public void conditionHoldsOrNotByTheVariables() {
        assertFalse(offer.holds("@coins>=10;"));
        offer.runAction("#coins=12", false);
        assertTrue(offer.holds("@coins>=10;"));
    }

    @Test
    public void assignmentsChangeAVariableAndSaveStorageKeepsIt() {
        offer.runAction("#coins+=5", false);
        offer.runAction("#coins+=5", false);
        offer.runAction("#coins-=2.5", false);
        assertEquals("7.5", offer.getValue("coins"));
        assertNull(Storage.get("coins", null));
        offer.runAction("saveStorage:variable=coins|remove=false", false);
        Panel.values.clear();
        assertEquals("7.5", offer.getValue("coins"));
        offer.runAction("saveStorage:variable=coins|remove=true", false);
        assertEquals("not_set", offer.getValue("coins"));
    }

    @Test
    public void conditionKinds() {
        Panel.values.put("price", "12");
        Panel.values.put("coins", "12");
        Panel.values.put("name", "ann");
        assertTrue(offer.holds("@coins>=@price;@coins==12;@coins!=11;@coins<=12;@coins>11;@coins<13;"));
        assertFalse(offer.holds("@coins>=10;@coins<@price;"));
        assertTrue(offer.holds("@str_name==ann;@str_name!=bob;@str_missing==not_set;"));
        assertFalse(offer.holds("@str_name==bob;"));
        assertTrue(offer.holds("random<=100;random>0;"));
        assertFalse(offer.holds("random>100;"));
        assertFalse(offer.holds("spot==menu|shop;"));
        Panel.values.put("currentSpot", "shop");
        assertTrue(offer.holds("spot==menu|shop;spot!=menu;"));
        // the editor gives the spot as its screen id: shop is 9
        Panel.values.put("currentSpot", "9");
        assertTrue(offer.holds("spot==shop;"));
        assertFalse(offer.holds("isPurchased:iap=coins_100|purchased=true;"));
        assertFalse(offer.holds("unknown;"));
    }

    @Test
    public void triggerStartsThePanelAtItsSpotAndATouchOnItClicksIt() {
        Panel root = PanelManager.getCurrentPanel();
        root.update();
        assertFalse(offer.isActive());
        Panel.values.put("coins", "10");
        root.update();
        assertTrue(offer.isActive());
        assertEquals("1", offer.getValue("shown"));

        // 30 pixels wide at scale 2, centred on 100,50
        assertFalse(PanelManager.onTouchDown(0, 135, 50));
        assertTrue(PanelManager.onTouchDown(0, 125, 75));
        PanelManager.onTouchUp(0, 125, 75);
        assertEquals("1", Storage.get("clicks", null));
        assertTrue(PanelManager.onTouchDown(0, 125, 75));
        PanelManager.onTouchUp(0, 300, 300);
        assertEquals("1", offer.getValue("clicks"));

        Panel.values.put("currentSpot", "shop");
        root.update();
        assertTrue(PanelManager.onTouchDown(0, 300, 50));
    }

    @Test
    public void panelShownItsMaximumTimesExpiresAndRunsItsExpireRules() {
        offer.start();
        assertFalse(offer.holds("isExpired:panel=|delayHours=0;"));
        offer.start();
        assertTrue(offer.holds("isExpired:panel=Offer|delayHours=0;"));
        runtime.resetScopes();
        offer.start();
        assertFalse(offer.isActive());
        assertEquals("1", offer.getValue("expired"));
    }

    @Test
    public void paidPurchaseRunsTheBuyRulesAndIsKept() {
        offer.unset("coins_100");
        assertEquals("1", offer.getValue("bought"));
        assertTrue(offer.holds("isPurchased:iap=coins_100|purchased=true;"));
    }

    @Test
    public void finishStopsThePackAndRunsItsCleanupRules() {
        offer.start();
        offer.runAction("finish", false);
        assertFalse(offer.isActive());
        assertFalse(PanelManager.getCurrentPanel().isActive());
        assertEquals("1", offer.getValue("cleaned"));
    }
}
