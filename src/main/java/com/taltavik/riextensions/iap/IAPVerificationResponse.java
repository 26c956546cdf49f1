/*
 * Carries the result of a purchase-verification attempt as a status string plus a validity flag.
 * Every instance logs the custom analytics event "ri_validateIapResponse" with both values as it
 * is built, and a failure while logging is only printed.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class IAPVerificationResponse {
    public static String NO_INTERNET = "no_internet";
    public static String INVALID_FROM_SERVER = "invalid_from_server";
    public static String VALID_FROM_SERVER = "valid_from_server";
    public static String SERVER_RESPONSE_FAILED = "server_response_failed";
    public static String EXCEPTION = "exception";

    public String status;
    public boolean isValid = false;

    public IAPVerificationResponse(String status, boolean isValid) {
        this.status = status;
        this.isValid = isValid;

        sendAnalytics();
    }
    /**
     * Being final, this cannot be overridden, so the call from the constructor always runs this
     * body.
     */
    public final void sendAnalytics() {
        try {
            DictionaryKeyValue ev = new DictionaryKeyValue();
            ev.put("responseStatus", status);
            ev.put("isValid", isValid);

            AnalyticsManager.logCustomEvent("ri_validateIapResponse", ev, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
