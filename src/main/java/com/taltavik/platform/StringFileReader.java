/*
 * Wraps an internal asset's stream in a buffered reader that owns it; close releases the stream.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads an asset text file line by line in the given encoding, so multi-byte characters are
 * decoded whole.
 */
public class StringFileReader {
    public BufferedReader reader;

    public StringFileReader(String path, String encoding) throws IOException {
        // An unknown encoding name throws UnsupportedEncodingException, which is an IOException,
        // from this constructor.
        reader = new BufferedReader(new InputStreamReader(Gdx.files.internal(path).read(), encoding));
    }

    /** The next line without its line end, or null at the end of the file. */
    public String readLine() throws IOException {
        return reader.readLine();
    }

    public void close() throws IOException {
        reader.close();
    }
}
