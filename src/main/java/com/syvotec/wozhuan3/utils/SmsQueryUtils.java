/*
 * Pages through one merged, newest-first list drawn from three stores. loadSmsBefore runs the same
 * keyset condition against the SMS provider and both network tables, each capped at PAGE_SIZE,
 * then merges, sorts and trims the rows to one page; the last item of a page is the key for the
 * next. The single-message helpers pick a store by id prefix or by ISMS subtype.
 */
package com.syvotec.wozhuan3.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.SubscriptionManager;

import com.syvotec.wozhuan3.db.DbAdapter;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.MessageOut;
import com.syvotec.wozhuan3.domain.NetMessageIn;
import com.syvotec.wozhuan3.domain.NetMessageOut;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reads and changes the messages the list shows: received and sent SMS of the phone's SMS store
 * (content://sms, types 1 and 2) and the network messages of DbAdapter's net_messages and
 * net_messages_out. Ids are the SMS _id, "net_" + _id and "netout_" + _id.
 */
public class SmsQueryUtils {
    public static final Uri SMS_URI = Uri.parse("content://sms");
    public static final int PAGE_SIZE = 20;
    private static final String NET_IN = "net_";
    private static final String NET_OUT = "netout_";

    /**
     * One page of the messages after the given one (all when it is null), newest first: by date,
     * then SMS before received and sent network messages, then by _id, newest first.
     */
    public static List<ISMS> loadSmsBefore(Context context, ISMS oldest) {
        List<ISMS> list = new ArrayList<>();
        // The limit is appended to the sort order string, since this query form has no separate
        // limit argument.
        try (Cursor c = context.getContentResolver().query(SMS_URI, null, "type in (1,2) and " + after("date"),
                after(oldest, ""), "date desc, _id desc limit " + PAGE_SIZE)) {
            // The provider may return a null cursor, which counts as no rows.
            while (c != null && c.moveToNext()) {
                list.add(readSms(c));
            }
        }
        SQLiteDatabase db = DbAdapter.getInstance(context).getReadableDb();
        String limit = String.valueOf(PAGE_SIZE);
        // Each store gives at most PAGE_SIZE rows after the key, which is enough because a whole
        // page can come from a single store.
        try (Cursor c = db.query("net_messages", null, after("recv_date"), after(oldest, NET_IN), null, null,
                "recv_date desc, _id desc", limit)) {
            while (c.moveToNext()) {
                list.add(readNetIn(c));
            }
        }
        try (Cursor c = db.query("net_messages_out", null, after("sent_date"), after(oldest, NET_OUT), null, null,
                "sent_date desc, _id desc", limit)) {
            while (c.moveToNext()) {
                NetMessageOut out = new NetMessageOut();
                out.setMessageId(NET_OUT + c.getLong(c.getColumnIndexOrThrow("_id")));
                out.setToAddress(c.getString(c.getColumnIndexOrThrow("to_address")));
                out.setBody(c.getString(c.getColumnIndexOrThrow("body")));
                out.setSentDate(c.getLong(c.getColumnIndexOrThrow("sent_date")));
                list.add(out);
            }
        }
        // This order must match the one after(oldest, prefix) assumes: at equal times the SMS
        // store comes first, then net_messages, then net_messages_out, and within a store the
        // higher _id comes first.
        list.sort(Comparator.comparingLong(ISMS::getOccurTime).reversed()
                .thenComparingInt(m -> store(m.getMessageId()))
                .thenComparing(m -> number(m.getMessageId()), Comparator.reverseOrder()));
        // Up to three times PAGE_SIZE rows are merged; the copy keeps the returned page from being
        // a view of the larger list.
        return list.size() > PAGE_SIZE ? new ArrayList<>(list.subList(0, PAGE_SIZE)) : list;
    }

    private static String after(String dateColumn) {
        // AND binds tighter than OR, so a row qualifies when it is older than the key, or equally
        // old with a smaller _id.
        return "(" + dateColumn + "<? or " + dateColumn + "=? and _id<?)";
    }

    /** The arguments of after(column) for the store with this id prefix. */
    private static String[] after(ISMS oldest, String prefix) {
        // With no key, every row with a time below Long.MAX_VALUE qualifies, which gives the first
        // page.
        String max = String.valueOf(Long.MAX_VALUE);
        if (oldest == null) {
            return new String[]{max, max, max};
        }
        String date = String.valueOf(oldest.getOccurTime());
        int here = store(prefix), there = store(oldest.getMessageId());
        // The third argument decides which rows at the key's exact time remain. Example: with key
        // net_7 at time 1000, the SMS query gets 0 and drops SMS at 1000, which sort before net_7;
        // net_messages gets 7 and keeps _id below 7; net_messages_out gets Long.MAX_VALUE and
        // keeps all its rows at 1000.
        return new String[]{date, date, here < there ? "0" : here > there ? max : String.valueOf(number(oldest.getMessageId()))};
    }

    /** 0 for the SMS store, 1 for net_messages, 2 for net_messages_out. */
    private static int store(String messageId) {
        return messageId.startsWith(NET_OUT) ? 2 : messageId.startsWith(NET_IN) ? 1 : 0;
    }

    private static long number(String messageId) {
        // An SMS id has no underscore, so indexOf gives -1 and the whole id is parsed; for net_12
        // or netout_12 the part after the first underscore gives 12.
        return Long.parseLong(messageId.substring(messageId.indexOf('_') + 1));
    }

    /** The SMS or received network message with this id, or null. */
    public static ISMS loadSms(Context context, String messageId) {
        if (messageId.startsWith(NET_IN)) {
            try (Cursor c = DbAdapter.getInstance(context).getReadableDb().query("net_messages", null, "_id=?",
                    new String[]{messageId.substring(NET_IN.length())}, null, null, null)) {
                return c.moveToFirst() ? readNetIn(c) : null;
            }
        }
        try (Cursor c = context.getContentResolver().query(SMS_URI, null, "_id=?", new String[]{messageId}, null)) {
            return c != null && c.moveToFirst() ? readSms(c) : null;
        }
    }

    /** At most limit messages of the SMS inbox, in the given order. */
    public static List<MessageIn> loadIncoming(Context context, String selection, String[] args, String order, int limit) {
        List<MessageIn> list = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(Uri.withAppendedPath(SMS_URI, "inbox"), null, selection, args, order)) {
            // The size test comes before moveToNext, so the cursor stops once limit rows are read;
            // inbox rows are received messages, so readSms yields MessageIn here.
            while (c != null && list.size() < limit && c.moveToNext()) {
                list.add((MessageIn) readSms(c));
            }
        }
        return list;
    }

    private static NetMessageIn readNetIn(Cursor c) {
        NetMessageIn in = new NetMessageIn();
        in.setMessageId(NET_IN + c.getLong(c.getColumnIndexOrThrow("_id")));
        in.setFromAddress(c.getString(c.getColumnIndexOrThrow("from_address")));
        in.setBody(c.getString(c.getColumnIndexOrThrow("body")));
        in.setRecvDate(c.getLong(c.getColumnIndexOrThrow("recv_date")));
        in.setUnRead(c.getInt(c.getColumnIndexOrThrow("unread")) != 0);
        return in;
    }

    private static ISMS readSms(Cursor c) {
        String id = c.getString(c.getColumnIndexOrThrow("_id"));
        String address = c.getString(c.getColumnIndexOrThrow("address"));
        String body = c.getString(c.getColumnIndexOrThrow("body"));
        long date = c.getLong(c.getColumnIndexOrThrow("date"));
        // Type 2 is a sent SMS and becomes a MessageOut; any other type is read as received.
        if (c.getInt(c.getColumnIndexOrThrow("type")) == 2) {
            MessageOut out = new MessageOut();
            out.setMessageId(id);
            out.setToAddress(address);
            out.setBody(body);
            out.setSentDate(date);
            return out;
        }
        MessageIn in = new MessageIn();
        in.setMessageId(id);
        in.setFromAddress(address);
        in.setBody(body);
        in.setRecvDate(date);
        // The SMS store keeps a read flag, so read 0 means unread.
        in.setUnRead(c.getInt(c.getColumnIndexOrThrow("read")) == 0);
        int subId = c.getInt(c.getColumnIndexOrThrow("sub_id"));
        // A negative sub_id gives slot -1; otherwise the subscription id is mapped to its SIM slot
        // index.
        in.setSimcardSlotIndex(subId < 0 ? -1 : SubscriptionManager.getSlotIndex(subId));
        return in;
    }

    /** Deletes the message from the store it came from. */
    public static void deleteSms(Context context, ISMS sms) {
        String id = sms.getMessageId();
        if (sms instanceof NetMessageIn || sms instanceof NetMessageOut) {
            boolean in = sms instanceof NetMessageIn;
            // The net tables hold the bare _id, so the id's prefix is cut off first.
            DbAdapter.getInstance(context).getWritableDb().delete(in ? "net_messages" : "net_messages_out", "_id=?",
                    new String[]{id.substring((in ? NET_IN : NET_OUT).length())});
        } else {
            context.getContentResolver().delete(Uri.withAppendedPath(SMS_URI, id), null, null);
        }
    }

    /** Marks a received message read in its store. */
    public static void markRead(Context context, MessageIn msg) {
        ContentValues cv = new ContentValues();
        if (msg instanceof NetMessageIn) {
            // net_messages uses an unread flag, the reverse of the SMS store's read column, so
            // marking read writes 0 here and 1 below.
            cv.put("unread", 0);
            DbAdapter.getInstance(context).getWritableDb().update("net_messages", cv, "_id=?",
                    new String[]{msg.getMessageId().substring(NET_IN.length())});
        } else {
            cv.put("read", 1);
            context.getContentResolver().update(Uri.withAppendedPath(SMS_URI, msg.getMessageId()), cv, null, null);
        }
    }

    /** Puts a received message back into its store as a new, unread one received now. */
    public static void insertAsNew(Context context, MessageIn msg) {
        // No _id is given and the time is now, so the copy sorts as the newest message in the
        // list.
        ContentValues cv = new ContentValues();
        if (msg instanceof NetMessageIn) {
            cv.put("from_address", msg.getFromAddress());
            cv.put("body", msg.getBody());
            cv.put("recv_date", System.currentTimeMillis());
            cv.put("unread", 1);
            DbAdapter.getInstance(context).getWritableDb().insert("net_messages", null, cv);
        } else {
            cv.put("address", msg.getFromAddress());
            cv.put("body", msg.getBody());
            cv.put("date", System.currentTimeMillis());
            cv.put("read", 0);
            cv.put("seen", 0);
            context.getContentResolver().insert(Uri.withAppendedPath(SMS_URI, "inbox"), cv);
        }
    }
}
