/*
 * Buys the pack from IAPTest's shop with a paid purchase queued in the billing store. It expects
 * the product to reach PURCHASED, the purchase token to be sent for validation, and a
 * "Dynamic_coins_1000" preference set to "true".
 */
package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.taltavik.newgameproject.dynamicShop.DynamicShopPallete;
import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pack of the game's shop (as IAPTest opens it) that the test pays for. */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aPackThePlayerPaysForIsVerifiedAndGranted() throws Exception {
        host = new Host();
        DynamicShopPallete palette = IAPTest.shopPalette(host);
        DynamicIAPProduct product = palette.iapClient.product;
        // Queued after shopPalette, whose clearStore call runs first. Its purchaseToken "token-1"
        // is the value later expected as purchase_id.
        BillingClient.payNextPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.taltavik.newgameproject\",\"productIds\":[\"coins_1000\"],"
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "signature"));
        IAPTest.tap(host, palette);
        // PURCHASED is reached only after the validation answer from IAPTest.shopPalette's
        // VALIDATE path.
        host.waitFor(() -> product.state == DynamicIAPProduct.State.PURCHASED);
        assertEquals("token-1", host.param(IAPTest.VALIDATE, "purchase_id"));
        // The grant is recorded as a string preference named "Dynamic_" plus the product id.
        assertEquals("true", Utility.getStringPref("Dynamic_coins_1000", null));
    }
}
