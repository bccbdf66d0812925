package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;

/**
 * A one-off switch (AUTO_SWITCH_FLAG) that the service turns off when it starts.
 */
public class FeatureUtils {

    public static boolean isAutoSwitchFlagOn(Context context) {
        return "true".equals(SettingsDao.getInstance(context).load(context, "AUTO_SWITCH_FLAG"));
    }

    public static void setAutoSwitchFlag(Context context, boolean on) {
        SettingsDao.getInstance(context).save(context, "AUTO_SWITCH_FLAG", String.valueOf(on));
    }
}
