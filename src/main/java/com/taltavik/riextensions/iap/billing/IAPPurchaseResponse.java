/*
 * The constructor seeds both code fields from one value, so the two differ only if one of them is
 * changed after construction. unverifiedPurchase is never set by the constructor and stays null
 * until something assigns it.
 */
package com.taltavik.riextensions.iap.billing;

import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.IAPVerificationResponse;

/**
 * The result of a purchase: 101 purchased, 102 cancelled, 103 already owned, 104 not owned, 105
 * failed, 106 pending (detailedResponseCode keeps 106 where responseCode reports 105).
 */
public class IAPPurchaseResponse {
    public IAPPurchase purchase;
    public int responseCode;
    public int detailedResponseCode;
    public IAPVerificationResponse verificationResponse;
    public IAPPurchase unverifiedPurchase;

    public IAPPurchaseResponse(IAPPurchase purchase, int responseCode, IAPVerificationResponse verificationResponse) {
        this.purchase = purchase;
        this.responseCode = responseCode;
        this.detailedResponseCode = responseCode;
        this.verificationResponse = verificationResponse;
    }

    @Override
    public String toString() {
        // The text shows both codes and the purchase, but leaves out the verification response and
        // unverifiedPurchase.
        return "IAPPurchaseResponse [responseCode=" + responseCode + ", detailedResponseCode=" + detailedResponseCode
                + ", purchase=" + purchase + "]";
    }
}
