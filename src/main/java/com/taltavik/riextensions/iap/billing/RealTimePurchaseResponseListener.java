/*
 * Receives the response object carrying the purchase, both codes and the verification result.
 */
package com.taltavik.riextensions.iap.billing;

/**
 * Told once the result of the purchase flow the game started.
 */
public interface RealTimePurchaseResponseListener {
    void onPurchaseResponse(IAPPurchaseResponse response);
}
