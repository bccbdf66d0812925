package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.widget.Toast;

import com.syvotec.wozhuan3.R;

import java.util.Locale;

public class AppSettings {

    public static boolean isEnglish(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "en".equals(locale.getLanguage());
    }

    /** A tap on a row's forwarded mark: tells where the forward record can be seen. */
    public static void handleFwdedClick(Context context) {
        Toast.makeText(context, R.string.sms_fwded_hint, Toast.LENGTH_LONG).show();
    }
}
