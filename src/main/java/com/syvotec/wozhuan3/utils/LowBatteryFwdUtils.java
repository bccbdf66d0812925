package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.lanrensms.base.utils.SplitUtils;
import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.MessageIn;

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
        String phone = SettingsDao.getInstance(context).load(context, "LOW_BATTERY_FWD_PHONE");
        String email = SettingsDao.getInstance(context).load(context, "LOW_BATTERY_FWD_EMAIL");
        if (SplitUtils.isNotEmpty(phone)) {
            ForwardSender.sendSms(context, text, phone);
        }
        if (SplitUtils.isNotEmpty(email)) {
            MessageIn msg = new MessageIn();
            msg.setFromAddress(from);
            msg.setBody(text);
            msg.setRecvDate(System.currentTimeMillis());
            EmailForwardUtils.sendEmail(context, msg, email);
        }
    }
}
