/*
 * Runs the localization manager on a headless libGDX app against copies of the shipped locale
 * files. It checks four things: the chosen locale is stored in preferences, whole texts are
 * translated, a number inside a text is carried through the translation, and switching between
 * locales gives the right strings.
 */
package com.taltavik.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.localization.LocalizationManager.locale;
import com.taltavik.platform.Storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped locale files (assets/locale), read into the game's strings and looked up. */
public class LocalizationManagerTest {

    @BeforeClass
    public static void startHeadless() throws Exception {
        new HeadlessApplication(new ApplicationAdapter() {});
        // A preferences name made unique by nanoTime, so a stored locale from another run can't
        // change which locale is active; the file is deleted at the end of the test.
        Storage.preferencesName = "locale-test-" + System.nanoTime();
        // The locale files are copied into a relative locale folder, resolved against the working
        // directory, where the lookups below find them; REPLACE_EXISTING lets a rerun overwrite
        // earlier copies.
        Files.createDirectories(Paths.get("locale"));
        for (Path file : Files.newDirectoryStream(Paths.get(System.getProperty("assets.dir"), "locale")))
            Files.copy(file, Paths.get("locale", file.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void frenchTextsAndANumberThroughThePlaceholder() {
        LocalizationManager.initialize(locale.french);
        // initialize records the chosen locale under the setLocale key, with the locale's name as
        // the value.
        assertEquals("french", Storage.get("setLocale", null));
        assertEquals("VOUS AVEZ GAGNÉ", LocalizationManager.getLocalizedText("You earned"));
        // The number becomes TEMP for the lookup and goes back into the translation.
        assertEquals("VOUS AVEZ GAGNÉ 120 PIÈCES EN PLUS.", LocalizationManager.getLocalizedText("You earned 120 extra Coins."));
        // Translated text comes back as it is; so does a text the file lacks, numbers included.
        assertEquals("PIÈCES EN PLUS", LocalizationManager.getLocalizedText("PIÈCES EN PLUS"));
        assertEquals("Wave 3", LocalizationManager.getLocalizedText("Wave 3"));

        // Back to a locale read before: its strings and its reverse strings come from the cache.
        LocalizationManager.setLocale(locale.russian);
        assertEquals("ВЫ ПОЛУЧИЛИ", LocalizationManager.getLocalizedText("You earned"));
        LocalizationManager.setLocale(locale.french);
        assertEquals("PIÈCES EN PLUS", LocalizationManager.getLocalizedText("extra Coins"));
        // reverseStrings maps translated text back to its source, so the French text appears as a
        // key after switching back.
        assertTrue(LocalizationManager.reverseStrings.containsKey("VOUS AVEZ GAGNÉ"));

        LocalizationManager.setLocale(locale.english);
        assertEquals("You earned", LocalizationManager.getLocalizedText("You earned"));
        // Removes the uniquely named preferences file that this run created.
        Gdx.files.external(".prefs/" + Storage.preferencesName).delete();
    }
}
