package com.syvotec.wozhuan3.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.telephony.SmsManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrensms.base.domain.TimeRange;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.SplitUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.db.DbAdapter;
import com.syvotec.wozhuan3.db.FwdRecordDao;
import com.syvotec.wozhuan3.db.RuleDao;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.Rule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Sends forwards and logs them. Forwarding by rules: the enabled rules that match a message
 * send it to their SMS targets (toSms, to) and email targets (toEmailAddresses); each target
 * is recorded (FwdRecordDao) and counted (ForwardCounter).
 */
public class ForwardSender {
    private static ContentObserver smsObserver;
    private static ContentObserver conversationObserver;
    /** The newest incoming message (_id) that the observers have handed on. */
    private static long lastSeenSmsId;

    public static final String RULES_KEY = "user.rules";
    public static final String CHANNEL_SMS = "SMS";
    public static final String CHANNEL_EMAIL = "Email";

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
     * Sends an alert of the app's own (missed call, low battery) by SMS to phone and through the
     * cloud server to email, each when set, and counts it.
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
        if (SplitUtils.isNotEmpty(phone) || SplitUtils.isNotEmpty(email)) {
            ForwardCounter.countAlert(context);
        }
    }

    public static void sendSms(Context context, String text, String to) {
        SmsManager sms = context.getSystemService(SmsManager.class);
        sms.sendMultipartTextMessage(to, null, sms.divideMessage(text), null, null);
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
        List<MessageIn> newest = SmsQueryUtils.loadIncoming(context, null, null, "_id desc", 1);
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
            for (MessageIn msg : SmsQueryUtils.loadIncoming(context, "_id>?", new String[]{String.valueOf(lastSeenSmsId)}, "_id asc", Integer.MAX_VALUE)) {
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
        for (MessageIn msg : SmsQueryUtils.loadIncoming(context, null, null, "date desc", max)) {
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

    /** Makes the message ready for rule matching and forwarding: a body, a trimmed sender. */
    public static void prepareForForward(MessageIn msg) {
        if (msg.getBody() == null) {
            msg.setBody("");
        }
        if (msg.getFromAddress() != null) {
            msg.setFromAddress(msg.getFromAddress().trim());
        }
    }

    public static boolean hasMatchedRule(Context context, MessageIn msg, boolean enabledOnly) {
        return !getMatchedRules(context, msg, enabledOnly).isEmpty();
    }

    public static List<Rule> getMatchedRules(Context context, MessageIn msg, boolean enabledOnly) {
        List<Rule> matched = new ArrayList<>();
        for (Rule rule : RuleDao.loadAll(context, RULES_KEY)) {
            if ((!enabledOnly || rule.isEnable()) && isRuleMatched(context, rule, msg)) {
                matched.add(rule);
            }
        }
        return matched;
    }

    /**
     * Whether the rule takes the message, whatever its enable flag: the sender is the rule's
     * from (contains it when fromNumberLike; any sender when from is empty), is not one of the
     * excludeNumbers, is a contact when onlyFwdContacts, and the receive time falls in one of
     * the time ranges (any time when there are none).
     */
    public static boolean isRuleMatched(Context context, Rule rule, MessageIn msg) {
        String sender = plainNumber(msg.getFromAddress());
        String from = plainNumber(rule.getFrom());
        if (!from.isEmpty() && !(rule.isFromNumberLike() ? sender.contains(from) : sender.equals(from))) {
            return false;
        }
        for (String excluded : split(rule.getExcludeNumbers())) {
            if (plainNumber(excluded).equals(sender)) {
                return false;
            }
        }
        if (rule.isOnlyFwdContacts() && SplitUtils.isEmpty(ContactUtils.getContactName(context, msg.getFromAddress()))) {
            return false;
        }
        return isInTimeRanges(rule.getTimeRangeJsonString(), msg.getRecvDate());
    }

    private static boolean isInTimeRanges(String json, long time) {
        List<TimeRange> ranges = SplitUtils.isEmpty(json) ? null
                : new Gson().<List<TimeRange>>fromJson(json, new TypeToken<List<TimeRange>>() {
                }.getType());
        if (ranges == null || ranges.isEmpty()) {
            return true;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int weekDay = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 = Monday ... 7 = Sunday
        int minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        for (TimeRange r : ranges) {
            int from = r.getTimeFromHour() * 60 + r.getTimeFromMin();
            int to = r.getTimeToHour() * 60 + r.getTimeToMin();
            boolean inDay = r.getWeekDays() == null || r.getWeekDays().isEmpty() || r.getWeekDays().contains(weekDay);
            // A range whose end is before its start runs over midnight.
            boolean inTime = from <= to ? minute >= from && minute <= to : minute >= from || minute <= to;
            if (inDay && inTime) {
                return true;
            }
        }
        return false;
    }

    private static String plainNumber(String number) {
        return number == null ? "" : number.replaceAll("[\\s-]", "");
    }

    private static List<String> split(String targets) {
        List<String> list = new ArrayList<>();
        if (targets != null) {
            for (String t : targets.split("[,;\\s]+")) {
                if (!t.isEmpty()) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    /**
     * Forwards the message by the enabled rules that match it, once to each target; then marks
     * it read (readAfterFwd) and deletes it (deleteOriginSMS) in the SMS store when a rule says so.
     */
    public static void forward(App app, Context context, MessageIn msg) {
        Set<String> targets = new LinkedHashSet<>();
        boolean read = false;
        boolean delete = false;
        for (Rule rule : getMatchedRules(context, msg, true)) {
            if (rule.isToSms()) {
                targets.addAll(split(rule.getTo()));
            }
            targets.addAll(split(rule.getToEmailAddresses()));
            read |= rule.isReadAfterFwd();
            delete |= rule.isDeleteOriginSMS();
        }
        for (String target : targets) {
            forwardTo(context, msg, target);
        }
        if (read) {
            SmsQueryUtils.markRead(context, msg);
        }
        if (delete) {
            SmsQueryUtils.deleteSms(context, msg);
        }
    }

    /**
     * Sends the message to one target: by email through the cloud server when it is an email
     * address, else by SMS. The forward is recorded and counted, an email's once the server took it.
     */
    public static void forwardTo(Context context, MessageIn msg, String target) {
        if (EmailForwardUtils.isValidEmail(target)) {
            EmailForwardUtils.sendEmail(context, msg, target, () -> {
                FwdRecordDao.getInstance(context).addRecord(msg, target, CHANNEL_EMAIL);
                ForwardCounter.recordForward(context);
            });
        } else {
            sendSms(context, msg.getFromAddress() + ": " + msg.getBody(), target);
            FwdRecordDao.getInstance(context).addRecord(msg, target, CHANNEL_SMS);
            ForwardCounter.recordForward(context);
        }
    }

    /** Where the message was forwarded by SMS, or null. */
    public static String getFwdState(Context context, MessageIn msg) {
        return FwdRecordDao.getInstance(context).getFwdState(msg.getKey(), CHANNEL_SMS);
    }

    /** Copies the message's text; false when it has none. */
    public static boolean copyToClipboard(Context context, ISMS sms) {
        if (sms.getBody() == null) {
            return false;
        }
        ClipboardUtils.copyText(context, sms.getBody());
        return true;
    }
}
