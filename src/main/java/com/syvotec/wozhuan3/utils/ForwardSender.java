package com.syvotec.wozhuan3.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import com.lanrensms.base.utils.SplitUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.db.DbAdapter;
import com.syvotec.wozhuan3.db.FwdRecordDao;
import com.syvotec.wozhuan3.db.RuleDao;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends forwards and logs them.
 */
public class ForwardSender {
    private static ContentObserver smsObserver;
    private static ContentObserver conversationObserver;
    /** The newest incoming message (_id) that the observers have handed on. */
    private static long lastSeenSmsId;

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

    /**
     * Watches content://sms and forwards each new incoming message once by the rules. Does
     * nothing without SMS permission (the permission-granted broadcast registers it again).
     */
    public static synchronized void registerSmsObserver(App app, Context context) {
        unregisterSmsObserver(app, context);
        smsObserver = registerObserver(app, context, "content://sms");
    }

    /** The same for content://mms-sms, which some phones notify instead of content://sms. */
    public static synchronized void registerConversationObserver(App app, Context context) {
        unregisterConversationObserver(app, context);
        conversationObserver = registerObserver(app, context, "content://mms-sms/");
    }

    public static synchronized void unregisterSmsObserver(App app, Context context) {
        if (smsObserver != null) {
            context.getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
    }

    public static synchronized void unregisterConversationObserver(App app, Context context) {
        if (conversationObserver != null) {
            context.getContentResolver().unregisterContentObserver(conversationObserver);
            conversationObserver = null;
        }
    }

    private static ContentObserver registerObserver(App app, Context context, String uri) {
        if (PermissionUtils.lacksSmsPermission(context)) {
            AppLogger.logInfo("sms observer not registered: no sms permission");
            return null;
        }
        List<MessageIn> newest = loadIncoming(context, null, null, "_id desc", 1);
        lastSeenSmsId = newest.isEmpty() ? 0 : Long.parseLong(newest.get(0).getMessageId());
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                forwardNewMessages(app, context);
            }
        };
        context.getContentResolver().registerContentObserver(Uri.parse(uri), true, observer);
        return observer;
    }

    private static synchronized void forwardNewMessages(App app, Context context) {
        try {
            for (MessageIn msg : loadIncoming(context, "_id>?", new String[]{String.valueOf(lastSeenSmsId)}, "_id asc", Integer.MAX_VALUE)) {
                lastSeenSmsId = Math.max(lastSeenSmsId, Long.parseLong(msg.getMessageId()));
                forwardAuto(app, context, msg);
            }
        } catch (Exception e) {
            AppLogger.error("forwarding new sms failed", e);
        }
    }

    /**
     * Forwards those of the newest max incoming messages that have no forward record; auto
     * forwards only with automatic forwarding on, and counts them.
     */
    public static synchronized void retryUnforwarded(Context context, boolean auto, int max) {
        FwdRecordDao records = FwdRecordDao.getInstance(context);
        for (MessageIn msg : loadIncoming(context, null, null, "date desc", max)) {
            if (!records.isForwarded(msg)) {
                if (auto) {
                    forwardAuto(App.getInstance(), context, msg);
                } else {
                    forward(App.getInstance(), context, msg);
                }
            }
        }
    }

    private static void forwardAuto(App app, Context context, MessageIn msg) {
        if (AppSettings.isForwardingOn(context)) {
            forward(app, context, msg);
            if (FwdRecordDao.getInstance(context).isForwarded(msg)) {
                ForwardCounter.countAutoForward(context);
            }
        }
    }

    /** At most limit messages of the SMS inbox, in the given order. */
    private static List<MessageIn> loadIncoming(Context context, String selection, String[] args, String order, int limit) {
        List<MessageIn> list = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"_id", "address", "date", "body", "read"}, selection, args, order)) {
            while (c != null && list.size() < limit && c.moveToNext()) {
                MessageIn msg = new MessageIn();
                msg.setMessageId(String.valueOf(c.getLong(0)));
                msg.setFromAddress(c.getString(1));
                msg.setRecvDate(c.getLong(2));
                msg.setBody(c.getString(3));
                msg.setUnRead(c.getInt(4) == 0);
                list.add(msg);
            }
        }
        return list;
    }
}
