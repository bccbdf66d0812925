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
    public String formatNumber(String number) {
        return PayloadCodec.formatNumber(number);
    }

    @Override
    public String parseNumber(String number) {
        return PayloadCodec.parseNumber(number);
    }
}
