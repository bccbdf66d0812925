package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.common.domain.WebhookTask;
import com.syvotec.wozhuan3.db.SentRecordDao;

/**
 * Messages posted to webhooks through the cloud server, by webhook type (1 DingTalk, 2 Feishu,
 * 3 WeCom).
 */
public class WebhookUtils {

    /** The webhook URLs of that type the message was posted to, or null. */
    public static String getFwdState(Context context, String key, int type) {
        return SentRecordDao.getFwdState(context, "webhook" + type, key);
    }

    public static boolean isAlreadySent(Context context, WebhookTask task) {
        return SentRecordDao.isSent(context, "webhook" + task.getType(), task.getSmsKey(), task.getWebhookUrl());
    }

    public static void markSent(Context context, WebhookTask task) {
        SentRecordDao.markSent(context, "webhook" + task.getType(), task.getSmsKey(), task.getWebhookUrl());
    }

    public static void saveRecord(Context context, WebhookTask task) {
        SentRecordDao.saveRecord(context, "webhook" + task.getType(), task.getSmsKey(), null, task.getWebhookUrl(), task.getMessageContent());
    }
}
