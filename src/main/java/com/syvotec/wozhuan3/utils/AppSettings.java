package com.syvotec.wozhuan3.utils;

import android.content.Context;

import java.util.Locale;

public class AppSettings {

    public static boolean isEnglish(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "en".equals(locale.getLanguage());
    }

    /** The enterprise edition is a paid licence, which this install does not hold. */
    public static boolean isEnterprise(Context context) {
        return false;
    }
}
