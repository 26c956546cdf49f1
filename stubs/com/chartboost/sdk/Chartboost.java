/*
 * Stand-in for the Chartboost SDK (an AAR, not served as a jar): the consent choice is kept in
 * the app's preferences.
 */
package com.chartboost.sdk;

import android.content.Context;

public class Chartboost {

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
        context.getSharedPreferences("chartboost", Context.MODE_PRIVATE).edit().putString("pi_data_use_consent", consent.name()).commit();
    }

    public enum CBPIDataUseConsent {UNKNOWN, NO_BEHAVIORAL, YES_BEHAVIORAL}
}
