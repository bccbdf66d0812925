/*
 * Keeps a high-water mark of call-log row ids. The constructor reads the newest id, and each
 * change notification queries the rows above it in ascending id order, advancing the mark row by
 * row and forwarding the rows typed as missed. getObserver hands out the ContentObserver that
 * starts each scan. The scan method is synchronized, so notifications that overlap run one after
 * another and cannot read the same rows twice.
 */
package com.syvotec.wozhuan3;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CallLog;

import com.syvotec.wozhuan3.domain.MissedCall;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.CallUtils;
import com.syvotec.wozhuan3.utils.MissedCallUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the call log: each missed call logged after it was made is forwarded once, as
 * CallUtils.buildMissedCallMessage, to the missed-call targets. It hands itself to the App, where
 * CallUtils finds it to unregister it.
 */
public class PhoneObserver {
    private final Context context;
    private final ContentObserver observer;
    private long lastCallId;

    public PhoneObserver(App app, Context context) {
        this.context = context;
        // Starting from the newest existing id keeps calls logged before this object from being
        // forwarded. An empty or unreadable log gives 0, so every row in the log then counts as
        // new.
        this.lastCallId = loadLastCallId();
        this.observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                forwardNewMissedCalls();
            }
        };
        app.setPhoneObserver(this);
    }

    public ContentObserver getObserver() {
        return observer;
    }

    private long loadLastCallId() {
        try (Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID}, null, null, CallLog.Calls._ID + " DESC")) {
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        } catch (Exception e) {
            AppLogger.logException("call log not readable", e);
            return 0;
        }
    }

    /** Reads the calls logged since the last one seen and forwards the missed ones. */
    private synchronized void forwardNewMissedCalls() {
        try (Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.PHONE_ACCOUNT_ID},
                CallLog.Calls._ID + ">?", new String[]{String.valueOf(lastCallId)}, CallLog.Calls._ID)) {
            while (c != null && c.moveToNext()) {
                // The mark advances for every row, missed or not, so each row is read once. If
                // forwarding a row throws, that row is not retried, but the rows after it are read
                // on the next change.
                lastCallId = c.getLong(0);
                if (c.getInt(2) == CallLog.Calls.MISSED_TYPE) {
                    Map<String, String> props = new HashMap<>();
                    props.put("phone_account_id", c.getString(3));
                    MissedCall call = new MissedCall(c.getString(1), props);
                    MissedCallUtils.forward(context, call.getFromNumber(), CallUtils.buildMissedCallMessage(context, call));
                }
            }
        } catch (Exception e) {
            AppLogger.logException("missed call forward failed", e);
        }
    }
}
