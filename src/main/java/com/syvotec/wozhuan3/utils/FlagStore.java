package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;

/**
 * The paid forwarding flag (PRO_FWD_FLAG), which the free edition turns off.
 */
public class FlagStore {

    public static boolean isProForwardingOn(Context context) {
        return "true".equals(SettingsDao.getInstance(context).load(context, "PRO_FWD_FLAG"));
    }

    public static void setProForwardingOn(Context context, boolean on) {
        SettingsDao.getInstance(context).save(context, "PRO_FWD_FLAG", String.valueOf(on));
    }
}
