/*
 * Reads text assets through the asset-bundle resolver and parses "key;value" configuration text
 * into a string dictionary. loadKeyValueFile passes the output of readText to parseKeyValues.
 * readText pulls the file in 10000-byte chunks through readChunk. savePreference writes a local
 * file, and exists checks the same resolver that readText uses.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.ext_gamemanager.GameManagerUtility;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadResources {
    // Reads "key;value" lines, skipping lines and trailing parts starting with "//"
    public static DictionaryKeyValueTyped<String, String> loadKeyValueFile(String path) {
        String text = "";
        try {
            text = readText(path);
        } catch (IOException e) {
            // An unreadable file is logged and then parsed as empty text, which yields an empty
            // dictionary. Exceptions other than IOException are not caught here.
            Debug.log("Crash on searching for " + path);
            e.printStackTrace();
        }
        return parseKeyValues(text);
    }

    // The "key;value" lines of a text (see loadKeyValueFile)
    public static DictionaryKeyValueTyped<String, String> parseKeyValues(String text) {
        DictionaryKeyValueTyped<String, String> values = new DictionaryKeyValueTyped<>();
        // Carriage returns are dropped and the whole text is trimmed first, so CRLF files split
        // cleanly on \n. Blank lines have no ';' and drop out below.
        for (String line : GameManagerUtility.splitByDelimiter(text.replace("\r", "").trim(), "\n")) {
            if (!line.startsWith("//")) {
                // Only the first two fields count, so "speed;5;x" stores speed → 5. The split
                // takes a regex, but ';' has no special meaning in one.
                String[] parts = GameManagerUtility.splitBy(line, ";");
                if (parts.length > 1) {
                    String key = parts[0].trim();
                    String value = parts[1].trim();
                    if (value.contains("//")) {
                        // "speed; 5 // fast" becomes the value "5".
                        value = GameManagerUtility.splitBy(value, "//")[0].trim();
                    }
                    values.put(key, value);
                }
            }
        }
        return values;
    }

    public static String readText(String path) throws IOException {
        // The leading slash is removed so that "/a.txt" and "a.txt" resolve alike.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        FileHandle file = AssetsBundleManager.resolveBundleFile(path);
        Debug.logWithValue("Loading..." + path, Debug.engineTag);
        InputStream inputStream = file.read();
        // Chunks are joined as bytes and decoded once, so a character split across two chunks
        // stays whole.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            while (true) {
                byte[] chunk = readChunk(inputStream);
                if (chunk == null) {
                    // At end of stream all collected bytes are decoded at once as UTF-8.
                    return bytes.toString("UTF-8");
                }
                bytes.write(chunk);
            }
        } finally {
            // The stream is closed on the normal return and on an exception alike.
            inputStream.close();
        }
    }

    public static byte[] readChunk(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[10000];
        int read = inputStream.read(buffer, 0, 10000);
        // A read of 0 bytes is treated like end of stream, which ends readText's loop.
        if (read == 0 || read == -1) {
            return null;
        }
        byte[] chunk = new byte[read];
        System.arraycopy(buffer, 0, chunk, 0, read);
        return chunk;
    }

    public static void savePreference(String path, String text) {
        // false overwrites any existing file instead of appending to it.
        Gdx.files.local(path).writeString(text, false);
    }

    public static DictionaryKeyValueTyped<String, String> loadDictionary(String path) {
        return loadKeyValueFile(path);
    }

    /** Whether the file is there, in a bundle or in the assets; "/a.txt" and "a.txt" are the same. */
    public static boolean exists(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return AssetsBundleManager.resolveBundleFile(path).exists();
    }
}
