package com.syvotec.wozhuan3.utils;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.SmsManager;

import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.db.DbAdapter;
import com.syvotec.wozhuan3.db.FwdRecordDao;
import com.syvotec.wozhuan3.db.RuleDao;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;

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

    public static void sendSms(Context context, String text, String to) {
        SmsManager sms = context.getSystemService(SmsManager.class);
        sms.sendMultipartTextMessage(to, null, sms.divideMessage(text), null, null);
    }

    /**
     * PLACEHOLDER for issue-3: forwards the message by SMS to the targets of the enabled rules
     * whose sender matches (an empty sender matches all), and records it.
     */
    public static void forward(App app, Context context, MessageIn msg) {
        boolean sent = false;
        for (Rule rule : RuleDao.loadAll(context, "user.rules")) {
            String from = rule.getFrom();
            if (rule.isEnable() && rule.isToSms() && rule.getTo() != null
                    && (from == null || from.isEmpty() || from.equals(msg.getFromAddress()))) {
                sendSms(context, msg.getBody(), rule.getTo());
                sent = true;
            }
        }
        if (sent) {
            FwdRecordDao.getInstance(context).saveRecord(msg);
        }
    }
}
