package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;

import java.util.Locale;

public class AppSettings {

    public static boolean isEnglish(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "en".equals(locale.getLanguage());
    }

    /**
     * The number of the order whose payment was started and not yet checked (setting
     * DB_PENDING_ORDER_NO); null if there is none.
     */
    public static String getPendingOrderNo(Context context) {
        return SettingsDao.getInstance(context).load(context, "DB_PENDING_ORDER_NO");
    }

    /**
     * Keeps a paid order, as JSON, under the setting DB_ORDER.
     */
    public static void saveOrder(Context context, String orderJson) {
        SettingsDao.getInstance(context).save(context, "DB_ORDER", orderJson);
    }

    /** The enterprise edition is a paid licence, which this install does not hold. */
    public static boolean isEnterprise(Context context) {
        return false;
    }
}
