package com.syvotec.wozhuan3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of where messages were forwarded, one row of DbAdapter's fwd_logs per target:
 * msg_from (sender), msg_to (target), msg (text), fwd_time, msg_sent_result (the channel, e.g.
 * SMS or Email) and ext1 (the message's key, MessageIn.getKey()).
 */
public class FwdRecordDao {
    private final DbAdapter dbAdapter;

    private FwdRecordDao(Context context) {
        this.dbAdapter = DbAdapter.getInstance(context);
    }

    /** A DAO over the app's database (DbAdapter holds the one connection). */
    public static FwdRecordDao getInstance(Context context) {
        return new FwdRecordDao(context);
    }

    public void addRecord(MessageIn msg, String target, String channel) {
        addRecord(msg.getKey(), msg.getFromAddress(), target, msg.getBody(), channel);
    }

    public void addRecord(String key, String from, String target, String text, String channel) {
        ContentValues cv = new ContentValues();
        cv.put("msg_from", from);
        cv.put("msg_to", target);
        cv.put("msg", text);
        cv.put("fwd_time", System.currentTimeMillis());
        cv.put("msg_sent_result", channel);
        cv.put("ext1", key);
        dbAdapter.getWritableDb().insert("fwd_logs", null, cv);
    }

    public boolean isForwarded(MessageIn msg) {
        try (Cursor c = dbAdapter.getReadableDb().query("fwd_logs", new String[]{"_id"}, "ext1=?",
                new String[]{msg.getKey()}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    public void removeRecord(MessageIn msg) {
        dbAdapter.getWritableDb().delete("fwd_logs", "ext1=?", new String[]{msg.getKey()});
    }

    /** The record of the message, one line per target: time, channel and target. */
    public List<String> loadRecords(String key) {
        List<String> lines = new ArrayList<>();
        try (Cursor c = dbAdapter.getReadableDb().query("fwd_logs", new String[]{"fwd_time", "msg_sent_result", "msg_to"},
                "ext1=?", new String[]{key}, null, null, "fwd_time")) {
            while (c.moveToNext()) {
                lines.add(DateFormatUtils.formatDateTime(null, c.getLong(0)) + " " + c.getString(1) + ": " + c.getString(2));
            }
        }
        return lines;
    }

    /**
     * Where the message went through one channel: "channel: target, target", or null when it was
     * not forwarded through that channel.
     */
    public String getFwdState(String key, String channel) {
        List<String> targets = new ArrayList<>();
        try (Cursor c = dbAdapter.getReadableDb().query("fwd_logs", new String[]{"msg_to"},
                "ext1=? and msg_sent_result=?", new String[]{key, channel}, null, null, "fwd_time")) {
            while (c.moveToNext()) {
                targets.add(c.getString(0));
            }
        }
        return targets.isEmpty() ? null : channel + ": " + String.join(", ", targets);
    }
}
