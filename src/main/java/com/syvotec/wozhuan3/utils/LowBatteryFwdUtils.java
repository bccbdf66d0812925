package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;

/**
 * The SMS and email targets of the low-battery notice.
 */
public class LowBatteryFwdUtils {

    public static void configure(Context context, String phone, String email) {
        SettingsDao.getInstance(context).save(context, "LOW_BATTERY_FWD_PHONE", phone);
        SettingsDao.getInstance(context).save(context, "LOW_BATTERY_FWD_EMAIL", email);
    }

    /**
     * Sends the text by SMS to the target phone and through the cloud server to the target email,
     * each when set.
     */
    public static void forward(Context context, String from, String text) {
        SettingsDao dao = SettingsDao.getInstance(context);
        ForwardSender.sendNotice(context, from, text, dao.load(context, "LOW_BATTERY_FWD_PHONE"), dao.load(context, "LOW_BATTERY_FWD_EMAIL"));
    }
}
