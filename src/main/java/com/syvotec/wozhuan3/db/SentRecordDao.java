package com.syvotec.wozhuan3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvotec.wozhuan3.utils.DateFormatUtils;

/**
 * What was sent through the cloud channels (wx, netpush, telegram, webhook1-3, web, rulewebhook).
 * A sent mark is a row of the_table_statusmap: the day, the channel, the message key with the
 * target (status_key), the target (status_value) and the message key (ext1). A record of the
 * forward is a row of fwd_logs (FwdRecordDao).
 */
public class SentRecordDao {

    public static void markSent(Context context, String channel, String smsKey, String target) {
        ContentValues cv = new ContentValues();
        cv.put("status_date", DateFormatUtils.formatDate(System.currentTimeMillis()));
        cv.put("status_type", channel);
        cv.put("status_key", smsKey + "->" + target);
        cv.put("status_value", target);
        cv.put("ext1", smsKey);
        DbAdapter.getInstance(context).getWritableDb().replace("the_table_statusmap", null, cv);
    }

    public static boolean isSent(Context context, String channel, String smsKey, String target) {
        try (Cursor c = DbAdapter.getInstance(context).getReadableDb().query("the_table_statusmap", new String[]{"status_key"},
                "status_type=? and status_key=?", new String[]{channel, smsKey + "->" + target}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    /** The targets the message was sent to through the channel, joined by ", "; null if none. */
    public static String getFwdState(Context context, String channel, String smsKey) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = DbAdapter.getInstance(context).getReadableDb().query(true, "the_table_statusmap", new String[]{"status_value"},
                "status_type=? and ext1=?", new String[]{channel, smsKey}, null, null, null, null)) {
            while (c.moveToNext()) {
                sb.append(sb.length() > 0 ? ", " : "").append(c.getString(0));
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public static void saveRecord(Context context, String channel, String smsKey, String from, String to, String content) {
        FwdRecordDao.getInstance(context).addRecord(smsKey, from, to, content, channel);
    }
}
