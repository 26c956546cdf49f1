/*
 * Decides at start-up whether the consent dialog is needed, and records the answer. initConsent
 * checks the stored "userConsent" value and the launch count. On a first launch it reads the
 * country code and calls onCountrySet, which on the main thread either opens the permission dialog
 * or stores consent as "true" and runs the post-init tasks. On other launches it loads
 * isGdprRegion from the stored value. logPrivacyDialogResult writes the answer back to
 * "userConsent", so later calls take the stored path unless launchCount is 1.
 */
package com.taltavik.riextensions.privacy;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public class GDPR implements CountryListener {

    /**
     * Set by initConsent on a first launch, and read by the log methods and onCountrySet; it stays
     * null if the lookup threw or never ran.
     */
    public static String country;
    public static CountryListener countryListener;

    /**
     * Returns true for null, for any key in the table below (e.g. "FR"), or for any name value in
     * it (e.g. "FRANCE").
     */
    public static boolean isEuCountry(String country) {

        if (country == null) {
            //if country is null then it can be EU country
            return true;
        }
        // The code check and the name check are independent, so a value that matches either one
        // gives true.
        boolean val = false;

        //Its ISO CODES
        DictionaryKeyValue euCountries = new DictionaryKeyValue();
        euCountries.put("AL", "ALBANIA");
        euCountries.put("AM", "ARMENIA");
        euCountries.put("AD", "ANDORRA");
        euCountries.put("AT", "AUSTRIA");
        euCountries.put("AZ", "AZERBAIJAN");
        euCountries.put("BE", "BELGIUM");
        euCountries.put("BY", "BELARUS");
        euCountries.put("BA", "BOSNIA AND HERZEGOVINA");
        euCountries.put("BG", "BULGARIA");
        euCountries.put("CY", "CYPRUS");
        euCountries.put("CZ", "CZECH REPUBLIC");
        euCountries.put("DK", "DENMARK");
        euCountries.put("EE", "ESTONIA");
        euCountries.put("FI", "FINLAND");
        euCountries.put("FR", "FRANCE");
        euCountries.put("GE", "GEORGIA");
        euCountries.put("GR", "GREECE");
        euCountries.put("DE", "GERMANY");
        euCountries.put("HR", "CROATIA");
        euCountries.put("HU", "HUNGARY");
        euCountries.put("IS", "ICELAND");
        euCountries.put("IE", "IRELAND");
        euCountries.put("IT", "ITALY");
        euCountries.put("KZ", "KAZAKASTAN");
        euCountries.put("LV", "LATVIA");
        euCountries.put("LI", "LIECHTENSTEIN");
        euCountries.put("LT", "LITHUANIA");
        euCountries.put("LU", "LUXEMBOURG");
        euCountries.put("MK", "MACEDONIA");
        euCountries.put("MT", "MALTA");
        euCountries.put("MD", "MOLDOVA");
        euCountries.put("MC", "MONACO");
        euCountries.put("NL", "NETHERLANDS");
        euCountries.put("PL", "POLAND");
        euCountries.put("PT", "PORTUGAL");
        euCountries.put("RO", "ROMANIA");
        euCountries.put("RU", "RUSSIAN FEDERATION");
        euCountries.put("SM", "SAN MARINO");
        euCountries.put("SK", "SLOVAKIA");
        euCountries.put("SI", "SLOVENIA");
        euCountries.put("ES", "SPAIN");
        euCountries.put("SE", "SWEDEN");
        euCountries.put("CH", "SWITZERLAND");
        euCountries.put("TR", "TURKEY");
        euCountries.put("UA", "UKRAINE");
        euCountries.put("GB", "UNITED KINGDOM");
        euCountries.put("RS", "SERBIA");
        euCountries.put("VA", "HOLY SEE (VATICAN CITY STATE)");


        //The country may be given either as a code or as a name, so both are checked

        //check for country code
        if (euCountries.containsKey(country)) {
            val = true;
        }

        //check for country name
        if (euCountries.map.containsValue(country)) {
            val = true;
        }

        return val;

    }

    /**
     * Same rule as isEuCountry, so a null country counts as applicable.
     */
    public static boolean isApplicable(String country) {
        return isEuCountry(country);
    }

    /**
     * Returns false when the first-launch path was started, and true when the stored answer was
     * applied. isFirstCall is true while userConsent still equals its "NA" default, meaning no
     * answer has been saved. A launchCount of 1 forces the first-launch path even if an answer
     * exists.
     */
    public static boolean initConsent() {

        // Must be assigned before onCountrySet is called below.
        countryListener = new GDPR();
        boolean isFirstCall = Utility.getStringPref("userConsent", "NA").equals("NA");
        final boolean isFirstAppLaunch = ExtensionManager.launchCount == 1 || isFirstCall;

        if (isFirstAppLaunch) {
            try {
                // If getCountryCode or setCountry throws, onCountrySet is skipped and the
                // post-init tasks run at once with no dialog; the method still returns false.
                country = Utility.getCountryCode();
                ExtensionManager.setCountry(country);
                countryListener.onCountrySet();
            } catch (Exception e) {
                e.printStackTrace();
                ExtensionManager.runPostInitTasks(ExtensionManager.context, ExtensionManager.idsDict);
            }
            return false;
        } else {
            // parseBoolean gives true only for "true" (ignoring case), so a stored "false" or any
            // other text makes isGdprRegion false.
            ExtensionManager.isGdprRegion = Boolean.parseBoolean(Utility.getStringPref("userConsent", "true"));
        }

        return true;
    }

    public static boolean isConsentRequired() {
        // Not a plain query: it runs initConsent with all its side effects, so every call repeats
        // the country lookup and dialog path on a first launch.
        return initConsent();
    }

    public static void logPrivacyDialogShown() {
        DictionaryKeyValue localDictionary = new DictionaryKeyValue();
        // The country is reported as "null", "empty" or its value, which keeps a failed lookup
        // apart from an empty code in the event.
        if (country == null) {
            localDictionary.put("country", "null");
        } else if (country.isEmpty()) {
            localDictionary.put("country", "empty");
        } else {
            localDictionary.put("country", country);
        }
        AnalyticsManager.logEvent("ri_privacy_dialog_shown", localDictionary, false);
    }

    public static void logPrivacyDialogResult() {
        DictionaryKeyValue localDictionary = new DictionaryKeyValue();
        if (country == null) {
            localDictionary.put("country", "null");
        } else if (country.isEmpty()) {
            localDictionary.put("country", "empty");
        } else {
            localDictionary.put("country", country);
        }
        // At this point isGdprRegion holds the user's answer, set by WebViewInterface just before.
        // Saving it to userConsent makes later initConsent calls skip the dialog.
        if (ExtensionManager.isGdprRegion) {
            //user accepted
            Utility.saveDefaultString("userConsent", "true");
            AnalyticsManager.logEvent("ri_privacy_dialog_accepted", localDictionary, false);
        } else {
            //user denied
            Utility.saveDefaultString("userConsent", "false");
            AnalyticsManager.logEvent("ri_privacy_dialog_denied", localDictionary, false);
        }
    }

    //To apply consent
    public static void applyConsent(boolean isConsented) {
        // The same flag goes to ads, push messaging and analytics, in that order.
        AdManager.setGdprConsent(isConsented);
        PushMessageManager.setFirebaseEnabled(isConsented);
        AnalyticsManager.setUserConsent(isConsented);
    }

    @Override
    public void onCountrySet() {
        // The work is posted to the main thread because one branch opens UI and the other runs
        // post-init tasks.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A null, empty or table-matching country gets the dialog with restartRequired
                // false, so WebViewInterface runs the post-init tasks after the answer. Any other
                // country, e.g. "US", skips the dialog: consent is stored as "true" and the
                // post-init tasks run at once.
                if (country == null || country.isEmpty() || isEuCountry(country)) {

                    PermissionManager.showPermissionDialog(false);

                } else {
                    Debug.log("Country was not null or country is Non EU");
                    ExtensionManager.isGdprRegion = true;
                    Utility.saveDefaultString("userConsent", "true");
                    ExtensionManager.runPostInitTasks(ExtensionManager.context, ExtensionManager.idsDict);

                }
            }
        };
        Utility.logAndRunOnMainThread("RI_onCountrySet", runnable);
    }
}
