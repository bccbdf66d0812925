package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.FwdRecordDao;

/**
 * Forwards to Bark (push notifications).
 */
public class FwdBarkUtils {
    public static final String CHANNEL = "Bark";

    /** Where the message with this key went through Bark, or null. */
    public static String getFwdState(Context context, String key) {
        return FwdRecordDao.getInstance(context).getFwdState(key, CHANNEL);
    }
}
