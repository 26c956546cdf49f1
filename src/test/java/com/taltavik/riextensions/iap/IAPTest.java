/*
 * Tests the path from the server's pack definition to the shop palette and a tap on it.
 * shopPalette resets the static billing state, adds one product "coins_1000" to the billing store,
 * and serves the pack config plus six skeleton files from test resources. It then opens the shop
 * and returns its only palette once loaded. tap presses that palette at its bone's world position.
 * Without a paid purchase queued, the purchase ends cancelled with an alert and no verified
 * purchase.
 */
package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicShop.DynamicShopPallete;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.iap.billing.InAppBillingImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The server's packs, fetched at the start and shown as palettes of the game's shop, bought there:
 * the store (its stand-in) leaves a purchase unpaid unless a test pays it (PaidPurchaseTest).
 */
@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    /**
     * PaidPurchaseTest also reads this path for the purchase_id sent to validation.
     */
    static final String VALIDATE = "/iap/validate_iap/validate.php";
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    /** The game started with the server's pack, its shop open on the pack's palette. */
    static DynamicShopPallete shopPalette(Host host) throws Exception {
        // Static across tests, so billing setup retries start from zero each time.
        InAppBillingImpl.setupAttempts = 0;
        BillingClient.clearStore();
        BillingClient.addProduct(new ProductDetails("{\"productId\":\"coins_1000\",\"type\":\"inapp\",\"name\":\"1000 Coins\",\"title\":\"1000 Coins (Game)\","
                + "\"description\":\"A chest of coins\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}"));
        // One string with three %s slots whose quotes close and reopen. Placed between [\" and
        // \"], it becomes a three-element JSON array of URLs ending in skeleton.atlas,
        // skeleton.json and skeleton.png under dynamicShop/<pack>.
        String files = "http://packs.example/dynamicShop/%s/skeleton.atlas\", \"http://packs.example/dynamicShop/%s/skeleton.json\", "
                + "\"http://packs.example/dynamicShop/%s/skeleton.png";
        host.answer("/BackendManager/GalaxyWar1945SpaceShooter.php", "{\"iap_pack\": {\"params\": {\"coins_1000\": {"
                + "\"attributes\": {\"displayType\": \"scrollingScreen\"},"
                + "\"shopPallet\": {\"animations\": [\"idle\"], \"files\": [\"" + files.replace("%s", "coinPacks") + "\"]},"
                + "\"dynamicShopPallete\": {\"boneName\": \"pack1\", \"normalAnimName\": \"normal\", \"pressAnimName\": \"press\","
                + " \"purchasedAnimName\": \"purchased\", \"files\": [\"" + files.replace("%s", "pallete") + "\"]}}}}}");
        // Serves the six skeleton files by path from the test classpath; each resource must exist
        // there, or getResourceAsStream returns null and readAllBytes throws.
        for (String pack : new String[]{"coinPacks", "pallete"})
            for (String file : new String[]{"skeleton.atlas", "skeleton.json", "skeleton.png"})
                host.answers.put("/dynamicShop/" + pack + "/" + file, IAPTest.class.getResourceAsStream("/dynamicShop/" + pack + "/" + file).readAllBytes());
        // Validation answers valid for any purchase, so only the store decides whether a purchase
        // is paid.
        host.answer(VALIDATE, "{\"is_valid_purchase\":\"1\"}");
        host.start();
        host.consent(true);
        Game.showTabs = false;
        // Waits for the game's first view other than 516 before switching, so the switch is not
        // overtaken by the startup view.
        host.waitFor(() -> GameManager.currentView != null && GameManager.currentView.viewId != 516);
        Game.switchViewWithStack(515);
        // Waits until the pack screen has built exactly one palette, the one for coins_1000.
        host.waitFor(() -> GameManager.currentView instanceof ViewShop && ((ViewShop) GameManager.currentView).packScreen.palletes != null
                && ((ViewShop) GameManager.currentView).packScreen.palletes.size() == 1);
        return ((ViewShop) GameManager.currentView).packScreen.palletes.get(0);
    }

    static void tap(Host host, DynamicShopPallete palette) {
        // Thirty frames run before the bone position is read. The press and the release are then
        // sent in separate frames at the same point, pointer 0, button 0.
        host.frames(30);
        // Bone world coordinates are truncated to int and used unchanged as screen coordinates.
        int x = (int) palette.positionBone.getWorldX(), y = (int) palette.positionBone.getWorldY();
        GameGDX.instance.touchDown(x, y, 0, 0);
        host.frames(1);
        GameGDX.instance.touchUp(x, y, 0, 0);
    }

    @Test
    public void aPackOfTheShopBoughtEndsUnpaid() throws Exception {
        host = new Host();
        DynamicShopPallete palette = shopPalette(host);
        DynamicIAPProduct product = palette.iapClient.product;
        tap(host, palette);
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Purchase Cancelled, if this is an error, please contact us at support@mail.example",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotEquals(DynamicIAPProduct.State.PURCHASED, product.state);
        assertNull(InAppBillingImpl.getVerifiedPurchases().get("coins_1000"));
    }
}
