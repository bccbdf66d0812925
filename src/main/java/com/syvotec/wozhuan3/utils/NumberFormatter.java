package com.syvotec.wozhuan3.utils;

import codec.PhoneNumberFormatter;

/**
 * Exposes PayloadCodec through PhoneNumberFormatter. A single instance is created lazily on first
 * request.
 */
public final class NumberFormatter implements PhoneNumberFormatter {
    private NumberFormatter() {

    }

    private static NumberFormatter instance;

    public static NumberFormatter getInstance() {
        if (instance == null) {
            instance = new NumberFormatter();
        }
        return instance;
    }

    @Override
    public String decode(String text) {
        return PayloadCodec.decode(text);
    }

    @Override
    public String encode(String text) {
        return PayloadCodec.encode(text);
    }
}
