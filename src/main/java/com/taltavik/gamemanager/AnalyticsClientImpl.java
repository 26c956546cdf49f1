/*
 * Implements the AnalyticsClient calls against libGDX local files. postData reads the local file
 * named by its body and returns the text. isValid checks that such a file exists. logError and
 * saveData write strings to local files, and getEndpoint reports the application type.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.analytics.analyticsri.AnalyticsClient;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AnalyticsClientImpl implements AnalyticsClient {

    @Override
    public String postData(String body) throws IOException {
        // Strips a leading slash so the name resolves relative to local storage; isValid does the
        // same.
        if (body.startsWith("/"))
            body = body.substring(1);
        FileHandle file = Gdx.files.local(body);
        Debug.log("Loading..." + body);
        InputStream inp = file.read();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte chunk[] = null;
        while ((chunk = readChunk(inp)) != null) {
            output.write(chunk);
        }
        inp.close();
        // Decoded once at the end, so a character split across two chunks stays whole.
        return output.toString("UTF-8");
    }

    /**
     * Reads up to 1000 bytes and returns a copy trimmed to the bytes actually read. It returns
     * null at end of stream, and a read of 0 bytes is also treated as the end.
     */
    public static byte[] readChunk(InputStream inp) throws IOException {
        byte[] data = new byte[1000];
        int len = inp.read(data, 0, data.length);
        if (len == 0 || len == -1) {
            return null; //EOF
        }
        byte[] newData = new byte[len];
        System.arraycopy(data, 0, newData, 0, len);
        return newData;
    }

    @Override
    public String getEndpoint() {
        // The lower-cased ApplicationType name, for example "android" or "desktop".
        return Gdx.app.getType().name().toLowerCase();
    }

    @Override
    public void logError(String endpoint, String msg) {
        FileHandle file = Gdx.files.local(endpoint);
        // Overwrites the file, so only the latest message for an endpoint is kept.
        file.writeString(msg, false);
    }

    @Override
    public void saveData(String fileName, String data, boolean isAppend) {
        FileHandle file = Gdx.files.local(fileName);
        file.writeString(data, isAppend);
    }

    @Override
    public boolean isValid(String url) {
        if (url.startsWith("/"))
            url = url.substring(1);
        return Gdx.files.local(url).exists();
    }
}
