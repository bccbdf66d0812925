package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.wozhuan3.db.SettingsDao;

/**
 * Missed-call forwarding: its switch (MISSED_CALL_FWD_SWITCH) and its SMS and email targets.
 */
public class MissedCallUtils {
    private static final String SWITCH_ON = "com.syvotec.wozhuan3.BC_MISSEDCALL_SWITCH_ON";

    public static boolean isSwitchOn(Context context) {
        return "true".equals(SettingsDao.getInstance(context).load(context, "MISSED_CALL_FWD_SWITCH"));
    }

    /**
     * Saves the targets and tells the service that the switch is on, so that it registers the
     * call-log observer (CallUtils.registerPhoneObserver).
     */
    public static void enableForwarding(Context context, String phone, String email) {
        SettingsDao.getInstance(context).save(context, "MISSED_CALL_FWD_PHONE", phone);
        SettingsDao.getInstance(context).save(context, "MISSED_CALL_FWD_EMAIL", email);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SWITCH_ON).putExtra(SWITCH_ON, SWITCH_ON));
    }

    /**
     * Sends the text by SMS to the target phone and through the cloud server to the target email,
     * each when set.
     */
    public static void forward(Context context, String from, String text) {
        SettingsDao dao = SettingsDao.getInstance(context);
        ForwardSender.sendNotice(context, from, text, dao.load(context, "MISSED_CALL_FWD_PHONE"), dao.load(context, "MISSED_CALL_FWD_EMAIL"));
    }
}
