package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;

/**
 * Counts forwards, by month, in the settings.
 */
public class ForwardCounter {

    /** Counts one forward under FWD_COUNT_yyyy-MM of this month; returns the month's count. */
    public static long recordForward(Context context) {
        String month = DateFormatUtils.formatDate(System.currentTimeMillis()).substring(0, 7);
        return SettingsDao.getInstance(context).increase(context, "FWD_COUNT_" + month, 1);
    }
}
