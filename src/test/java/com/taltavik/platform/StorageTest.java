/*
 * Checks Storage on the headless backend's preferences. A name made from System.nanoTime gives
 * each run its own preferences file, and setting Storage.preferences to null makes Storage open
 * that file again, which stands for a restart. The write test deletes the file it wrote.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game's saved settings, on the headless backend's preferences. */
public class StorageTest {

    @BeforeClass
    public static void startHeadless() {
        // Reuses an app another test class started; a headless app is created only when none
        // exists.
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
        // A fresh name per run, so no value saved by an earlier run can be read back.
        Storage.preferencesName = "engine-test-" + System.nanoTime();
        // Null makes Storage open the preferences under the new name.
        Storage.preferences = null;
    }

    @Test
    public void savedValueIsReadBackAfterARestart() {
        Storage.save("setLocale", "french");
        // Saved with setValue rather than save; both must be read back after the restart below.
        Storage.setValue("showTabs", "true");
        // A new run opens the preferences again from the file.
        Storage.preferences = null;
        assertEquals("french", Storage.get("setLocale", "english"));
        assertEquals("true", Storage.getValue("showTabs", "false"));
        Storage.save("setLocale", "spanish");
        // getString reads the same store that get and save use.
        assertEquals("spanish", Storage.getString("setLocale", "english"));
        // The file the preferences were written to, under .prefs/, removed so no run leaves one
        // behind.
        Gdx.files.external(".prefs/" + Storage.preferencesName).delete();
    }

    @Test
    public void unsavedKeyGivesTheFallback() {
        assertEquals("0", Storage.get("rateMePromptCount", "0"));
        // A null fallback comes back as null for a key never saved.
        assertNull(Storage.get("UUID", null));
    }
}
