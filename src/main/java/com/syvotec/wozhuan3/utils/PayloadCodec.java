package com.syvotec.wozhuan3.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The text codec of the app's protocol: encode turns any text into URL-safe Base64 of its
 * UTF-8 bytes, and decode turns that back into the text.
 */
public class PayloadCodec {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.decode(encoded, FLAGS), StandardCharsets.UTF_8);
    }
}
