/*
 * Holds the active language and the translation tables as static state. For each non-English
 * locale it loads a semicolon-separated CSV and keeps each parsed table in a per-locale cache.
 * initialize must run first: it creates the dictionaries and the language list, then
 * setLocaleAndMode picks the locale, which through setLocale loads the tables and saves the choice
 * to Storage. Lookups go through getLocalizedText, which returns text unchanged for English or
 * when it is already a translation, and falls back to localizeNumbers for strings that embed
 * numbers. The instance method localize exposes the same lookup through the GetLocalizedText
 * interface.
 */
package com.taltavik.localization;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;

public class LocalizationManager implements GetLocalizedText {
    public static StringFileReader localeReader;
    public static DictionaryKeyValue<String, String> numberKeys;
    /**
     * Maps a key from the locale file to its upper-cased translation; it holds the table of the
     * most recently loaded non-English locale, since loading english leaves it as it was.
     */
    public static DictionaryKeyValue<String, String> localeStrings;
    /**
     * Maps each upper-cased translation back to its lower-cased key, so text that is already
     * translated can be recognised.
     */
    public static DictionaryKeyValue<String, String> reverseStrings;
    public static DictionaryKeyValue<locale, DictionaryKeyValue<String, String>> localeCache;
    public static DictionaryKeyValue<locale, DictionaryKeyValue<String, String>> reverseCache;
    public static ArrayList<String> languageNames;
    public static locale currentLocale = locale.english;

    static {
        new DictionaryKeyValue<>();
        new DictionaryKeyValue<>();
    }

    static public void setLocale(locale l) {
        // Returning early also skips Storage.save; since currentLocale starts as english,
        // initialize(english) loads nothing.
        if (currentLocale == l) {
            return;
        }

        // loadLocale leaves the tables untouched for english, and getLocalizedText does not read
        // them in that case.
        loadLocale(l);
        Storage.save("setLocale", l.toString());
        currentLocale = l;
    }

    /** Make sure all top level numbers are left untouched */
    static public String localizeNumbers(String text) {
        String phNos = "";
        String placeHolder = "TEMP";
        boolean phFound = false;

        // Collects each run of digits into phNos, separated by commas, with phFound marking that
        // the scan is inside a run; for "Level 12 of 30" phNos becomes "12,30".
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                if (!phFound && !phNos.equals(""))
                    phNos += ",";
                phNos += text.charAt(i);
                phFound = true;
            } else {
                phFound = false;
            }
        }

        if (phNos.equals("")) {
            return text;
        } else {
            String[] phNosArray = phNos.split(",");
            String temp = text;

            for (int i = 0; i < phNosArray.length; i++) {
                // Each run replaces its first remaining occurrence, left to right, so "Level 12 of
                // 30" becomes "Level TEMP of TEMP", which is lower-cased to "level temp of temp"
                // for the lookup.
                temp = temp.replaceFirst(phNosArray[i], placeHolder);
            }

            String newText = localeStrings.get(temp.toLowerCase());
            // When there is no entry for that pattern, the original text comes back unchanged.
            if(newText == null)
                return text;
            for (int i = 0; i < phNosArray.length; i++) {
                // Translations are stored upper-cased, so the placeholder reads TEMP and each one
                // takes back the next number in order; "NIVEAU TEMP DE TEMP" gives "NIVEAU 12 DE
                // 30".
                newText = newText.replaceFirst(placeHolder, phNosArray[i]);
            }

            return newText;
        }
    }

    static public void closeReader() {
        try {
            localeReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static public void addLanguageNames() {
        languageNames.add("ENGLISH");
        languageNames.add("PORTUGUÊS");
        languageNames.add("ESPAÑOL");
        languageNames.add("РУССКИЙ");
        languageNames.add("FRANÇAIS");
        languageNames.add("DEUTSCHE");
    }

    static public void addNumberKeys() {
        // Maps each of the strings "0" to "999" to itself.
        for (int i = 0; i < 1000; i++) {
            numberKeys.put("" + i, "" + i);
        }
    }

    static public locale getLocale() {
        return currentLocale;
    }

    static public String getLocalizedText(String key) {
        if (currentLocale == locale.english) {
            return key;
        }
        String lText = localeStrings.get(key);
        // A key found among the reverse strings is already a translation, so it is returned as it
        // is rather than looked up again.
        if (reverseStrings.containsKey(key)) {
            return key;
        }
        if (lText == null) { // Maybe its a number!
            return localizeNumbers(key);
        }
        return localeStrings.get(key);
    }

    /** Calculate the file path based on the locale */
    static public String getLocalePath(locale l) {
        String f = "locale/";
        // Any locale without a case here, english included, gets the path after the switch.
        switch (l) {
            case french:
                return f + "France";
            case spanish:
                return f + "Spanish";
            case portuguese:
                return f + "Portuguese";
            case germany:
                return f + "Germany";
            case italy:
                return f + "Italy";
            case indonesian:
                return f + "Indonesian";
            case russian:
                return f + "Russian";
            case viatnam:
                return f + "Vietnamese";
        }
        return f + "French";
    }

    /** Create the storage objects and set the initial locale. */
    static public void initialize(locale l) {
        localeStrings = new DictionaryKeyValue<>();
        reverseStrings = new DictionaryKeyValue<>();
        localeCache = new DictionaryKeyValue<>();
        reverseCache = new DictionaryKeyValue<>();
        new ArrayList<>();
        languageNames = new ArrayList<>();
        addLanguageNames();
        numberKeys = new DictionaryKeyValue<>();
        addNumberKeys();
        // Runs after the dictionaries exist, because setLocale may load a locale file into them.
        setLocaleAndMode(l);
    }

    /** Go through the file and add the keys to the dictionary. */
    static public void loadLocale(locale l) {
        if (l == locale.english) {
            return;
        }

        // Files are read once per locale and then served from localeCache, with the reverse
        // strings of the same locale from reverseCache.
        localeStrings = localeCache.get(l);
        reverseStrings = reverseCache.get(l);
        // A missing cache entry means the locale has not yet been read successfully, so fresh
        // tables are filled from the file.
        if (localeStrings == null) {
            localeStrings = new DictionaryKeyValue<>();
            reverseStrings = new DictionaryKeyValue<>();
            openLocaleFile(l);
            // If reading throws, the partly filled tables stay active but are not cached, so the
            // next load of this locale reads the file again; the reader is closed either way.
            try {
                readLocaleFile();
                localeCache.put(l, localeStrings);
                reverseCache.put(l, reverseStrings);
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeReader();
        }
    }

    static public void openLocaleFile(locale l) {
        try {
            localeReader = new StringFileReader(getLocalePath(l) + ".csv", getEncoding(l));
        } catch (Exception e) {
            Debug.print("Locale file not found");
            e.printStackTrace();
        }
    }

    static public void readLocaleFile() throws Exception {
        String line;
        while ((line = localeReader.readLine()) != null) {
            // Only lines with exactly two fields count, and String.split drops trailing empty
            // fields, so a line such as "key;" is skipped; the value is upper-cased before both
            // maps store it.
            String[] semiColonSeperatedText = line.split(";");
            if (semiColonSeperatedText.length == 2) {
                semiColonSeperatedText[1] = semiColonSeperatedText[1].toUpperCase();
                localeStrings.put(semiColonSeperatedText[0].trim(), semiColonSeperatedText[1].trim());
                reverseStrings.put(semiColonSeperatedText[1].trim(), semiColonSeperatedText[0].trim().toLowerCase());
            }
        }
        // Each language name maps to itself, so the names show unchanged in every loaded locale.
        for (int i = 0; i < languageNames.size(); i++) {
            String lName = languageNames.get(i);
            localeStrings.put(lName, lName);
        }
    }

    static public void setLocaleAndMode(locale l){
        setLocale(l);
        // currentLocale is set again here; Game.isEnglishLocale then mirrors whether the locale is
        // english, and AnimationWord reads that flag to hide words.
        currentLocale = l;
        if (LocalizationManager.getLocale() == locale.english) {
            Game.isEnglishLocale = true;
        }
        else
            Game.isEnglishLocale = false;
    }

    @Override
    public String localize(String text) {
        return getLocalizedText(text);
    }

    public enum locale {
        english,
        portuguese,
        spanish,
        french,
        germany,
        italy,
        indonesian,
        russian,
        viatnam
    }

    /**
     * Every locale uses UTF-8; the parameter is not read.
     */
    static public String getEncoding(locale mLocale) {
        return "UTF-8";
    }
}
