/*
 * encode and decode are inverses: text goes to UTF-8 bytes and then to Base64, and back the same
 * way.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import android.util.Base64;

/**
 * UTF-8 text as Base64 without line breaks.
 */
public class Base64EncoderAndroid implements Encoder {

    @Override
    public String encode(String data) throws Exception {
        // NO_WRAP keeps the output on one line however long the input is; every 3 bytes become 4
        // characters.
        return Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    @Override
    public String decode(String data) throws Exception {
        return new String(Base64.decode(data, Base64.NO_WRAP), "UTF-8");
    }
}
