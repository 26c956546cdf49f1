/*
 * Checks that AnalyticsClientImpl writes an event batch to a local file in two parts and that
 * postData reads it back byte for byte, even though a two-byte character straddles its 1000-byte
 * read chunk. isValid holds for the saved file and fails once the file is deleted.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;

import org.junit.BeforeClass;
import org.junit.Test;

/** The desktop analytics client: events kept in and read back from local files. */
public class AnalyticsClientImplTest {

    @BeforeClass
    public static void startHeadless() {
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
    }

    @Test
    public void savedBatchIsReadBackWholeAcrossReadChunks() throws Exception {
        AnalyticsClientImpl client = new AnalyticsClientImpl();
        String name = "target/analytics-test-" + System.nanoTime() + ".json";
        // 999 ASCII bytes put the two bytes of the first "é" on both sides of the 1000-byte chunk.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 999; i++) text.append('a');
        text.append("é{\"event\":\"level_clear\",\"city\":\"Zürich\"}");
        // The first 500 characters are written with false; the second call, with true, appends the
        // rest, as the whole text read back shows.
        client.saveData(name, text.substring(0, 500), false);
        client.saveData(name, text.substring(500), true);
        // The path given with a leading "/" finds the same local file.
        assertTrue(client.isValid("/" + name));
        assertEquals(text.toString(), client.postData("/" + name));
        FileHandle file = Gdx.files.local(name);
        file.delete();
        // After the file is deleted, the name no longer counts as valid.
        assertFalse(client.isValid(name));
    }
}
