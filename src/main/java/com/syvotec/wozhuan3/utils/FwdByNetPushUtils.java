package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.db.SentRecordDao;
import com.syvotec.wozhuan3.domain.MessageIn;

/**
 * Messages pushed to the user's other devices through the cloud server.
 */
public class FwdByNetPushUtils {
    private static final String CHANNEL = "netpush";

    /** The devices the message was pushed to, or null. */
    public static String getFwdState(Context context, MessageIn msg) {
        return SentRecordDao.getFwdState(context, CHANNEL, msg.getKey());
    }

    public static boolean isDuplicate(Context context, SendNetRequest req) {
        return SentRecordDao.isSent(context, CHANNEL, req.getSmsKey(), req.getTargetNumber());
    }

    public static void markSent(Context context, SendNetRequest req) {
        SentRecordDao.markSent(context, CHANNEL, req.getSmsKey(), req.getTargetNumber());
    }

    public static void saveRecord(Context context, SendNetRequest req) {
        SentRecordDao.saveRecord(context, CHANNEL, req.getSmsKey(), null, req.getTargetNumber(), req.getBody());
    }
}
