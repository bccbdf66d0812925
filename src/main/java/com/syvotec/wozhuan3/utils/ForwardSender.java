package com.syvotec.wozhuan3.utils;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.SmsManager;

import com.lanrensms.base.utils.SplitUtils;
import com.syvotec.wozhuan3.db.DbAdapter;
import com.syvotec.wozhuan3.domain.MessageIn;

/**
 * Sends forwards and logs them.
 */
public class ForwardSender {

    /**
     * Logs one forward (forward_logs): where the message came from, where it went, its text and
     * the channel it went through.
     */
    public static void sendForward(Context context, String from, String to, String content, String channel) {
        ContentValues cv = new ContentValues();
        cv.put("log_datetime", System.currentTimeMillis());
        cv.put("log_from", from);
        cv.put("log_fwdto", to);
        cv.put("log_content", content);
        cv.put("log_dest_messagetype", channel);
        DbAdapter.getInstance(context).getWritableDb().insert("forward_logs", null, cv);
    }

    /**
     * Sends a notice of the app's own (missed call, low battery) by SMS to phone and through the
     * cloud server to email, each when set.
     */
    public static void sendNotice(Context context, String from, String text, String phone, String email) {
        if (SplitUtils.isNotEmpty(phone)) {
            sendSms(context, text, phone);
        }
        if (SplitUtils.isNotEmpty(email)) {
            MessageIn msg = new MessageIn();
            msg.setFromAddress(from);
            msg.setBody(text);
            msg.setRecvDate(System.currentTimeMillis());
            EmailForwardUtils.sendEmail(context, msg, email);
        }
    }

    public static void sendSms(Context context, String text, String to) {
        SmsManager sms = context.getSystemService(SmsManager.class);
        sms.sendMultipartTextMessage(to, null, sms.divideMessage(text), null, null);
    }
}
