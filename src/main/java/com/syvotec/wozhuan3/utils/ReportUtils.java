/*
 * Records Telegram bot tasks through SentRecordDao by the task's smsKey and its target usernames.
 * isSent and markSent use the same pair, so a task can be checked before it runs and marked after
 * it.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.db.SentRecordDao;
import com.syvotec.wozhuan3.domain.MessageIn;

/**
 * Messages sent to Telegram users through the cloud server's bot.
 */
public class ReportUtils {
    private static final String CHANNEL = "telegram";

    /** The Telegram users the message was sent to, or null. */
    public static String getFwdState(Context context, MessageIn msg) {
        return SentRecordDao.getFwdState(context, CHANNEL, msg.getKey());
    }

    public static boolean isSent(Context context, WzBotTasks task) {
        return SentRecordDao.isSent(context, CHANNEL, task.getSmsKey(), task.getTargetUsernames());
    }

    public static void markSent(Context context, WzBotTasks task) {
        SentRecordDao.markSent(context, CHANNEL, task.getSmsKey(), task.getTargetUsernames());
    }

    public static void saveReport(Context context, WzBotTasks task) {
        // The sender is read from otherProps under "from"; a task without otherProps is saved with
        // a null sender instead of failing.
        String from = task.getOtherProps() == null ? null : task.getOtherProps().get("from");
        SentRecordDao.saveRecord(context, CHANNEL, task.getSmsKey(), from, task.getTargetUsernames(), task.getMessageContent());
    }
}
