package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.iap.billing.InAppBillingImpl;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    static final String VALIDATE = "/iap/validate_iap/validate.php";
    Host host;

    @Before
    public void start() throws Exception {
        // each test is a fresh start of the game: the store's setup attempts count from 0 again
        InAppBillingImpl.setupAttempts = 0;
        BillingClient.clearStore();
        host = new Host(new DictionaryKeyValue());
        host.answer(VALIDATE, "{\"is_valid_purchase\":\"1\"}");
        BillingClient.addProduct(new ProductDetails("{\"productId\":\"coins_100\",\"type\":\"inapp\",\"name\":\"100 Coins\",\"title\":\"100 Coins (Game)\","
                + "\"description\":\"A bag of coins\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}"));
        IAP.registerPendingPurchases(pending -> {
        });
    }

    @After
    public void stop() {
        host.stop();
    }

    static Purchase purchase(boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.taltavik.newgameproject\",\"productIds\":[\"coins_100\"],"
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    @Test
    public void aPurchaseTheStoreLeavesUnpaidGrantsNothing() {
        IAPPurchaseResponse response = IAP.purchaseProduct("coins_100", new PendingIAPInfo("coins_100", false, null), true);
        assertNull(response);
        assertTrue(BillingClient.owned.isEmpty());
        assertNull(InAppBillingImpl.getVerifiedPurchases().get("coins_100"));
    }

    @Test
    public void aPaidPurchaseIsVerifiedByTheValidationServer() throws Exception {
        BillingClient.payNextPurchase(purchase(false));
        IAPPurchaseResponse response = IAP.purchaseProduct("coins_100", new PendingIAPInfo("coins_100", false, null), true);
        assertEquals(101, response.responseCode);
        assertEquals("coins_100", response.purchase.productId);
        assertEquals("coins_100", host.param(VALIDATE, "product_id"));
        assertEquals("token-1", host.param(VALIDATE, "purchase_id"));
        assertTrue(BillingClient.owned.get(0).isAcknowledged());
        assertNotNull(InAppBillingImpl.getVerifiedPurchases().get("coins_100"));
    }

    @Test
    public void aRestoreVerifiesAndAcknowledgesWhatTheStoreHolds() throws Exception {
        BillingClient.owned.add(purchase(false));
        IAP.restorePurchases(host.activity);
        assertEquals("token-1", host.param(VALIDATE, "purchase_id"));
        assertTrue(BillingClient.owned.get(0).isAcknowledged());
        assertNotNull(InAppBillingImpl.getVerifiedPurchases().get("coins_100"));
    }

    @Test
    public void aPurchaseTheServerRejectsIsNotGranted() throws Exception {
        host.answer(VALIDATE, "{\"is_valid_purchase\":\"0\"}");
        BillingClient.payNextPurchase(purchase(false));
        IAPPurchaseResponse response = IAP.purchaseProduct("coins_100", new PendingIAPInfo("coins_100", false, null), true);
        assertEquals(105, response.responseCode);
        assertNull(InAppBillingImpl.getVerifiedPurchases().get("coins_100"));
    }
}
