package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;

/**
 * PLACEHOLDER for issue-7: the missed-call forwarding switch.
 */
public class MissedCallUtils {

    public static boolean isSwitchOn(Context context) {
        return "true".equals(SettingsDao.getInstance(context).load(context, "MISSED_CALL_FWD_SWITCH"));
    }
}
