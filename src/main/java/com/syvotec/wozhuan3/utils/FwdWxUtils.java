/*
 * Records WeChat forwards through SentRecordDao, keyed by the message key and the WeChat number.
 * isDuplicate and markSent take the same pair, a request's smsKey and wxNumber, so a check before
 * sending matches what markSent stored after an earlier send.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;
import com.syvotec.wozhuan3.db.SentRecordDao;
import com.syvotec.wozhuan3.domain.MessageIn;

/**
 * Messages sent to WeChat numbers through the cloud server.
 */
public class FwdWxUtils {
    /**
     * Passed on every call here; the other helpers in this package pass telegram, web and
     * rulewebhook instead.
     */
    private static final String CHANNEL = "wx";

    /** The WeChat numbers the message was sent to, or null. */
    public static String getFwdState(Context context, MessageIn msg) {
        return SentRecordDao.getFwdState(context, CHANNEL, msg.getKey());
    }

    public static boolean isDuplicate(Context context, String smsKey, String wxNumber) {
        return SentRecordDao.isSent(context, CHANNEL, smsKey, wxNumber);
    }

    public static void markSent(Context context, SendWxRequest req) {
        SentRecordDao.markSent(context, CHANNEL, req.getSmsKey(), req.getWxNumber());
    }

    public static void saveRecord(Context context, SendWxRequest req) {
        SentRecordDao.saveRecord(context, CHANNEL, req.getSmsKey(), req.getSmsFrom(), req.getWxNumber(), req.getBody());
    }
}
