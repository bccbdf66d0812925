package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.SentRecordDao;
import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.SendWebRequest;

/**
 * Web forwards: to the cloud server's web path or the user's custom URL (settings
 * DB_WEB_CUSTOM_URL_SWITCH and DB_WEB_CUSTOM_URL), and rule webhooks (a rule's own URL).
 */
public class RuleWebhookUtils {

    /** Where the message was posted on the web, or null. */
    public static String getWebFwdState(Context context, String key) {
        return SentRecordDao.getFwdState(context, "web", key);
    }

    /** The rule webhooks the message was posted to, or null. */
    public static String getRuleWebhookFwdState(Context context, String key) {
        return SentRecordDao.getFwdState(context, "rulewebhook", key);
    }

    public static void markDone(Context context, SendWebRequest req) {
        SentRecordDao.markSent(context, channel(req), req.getSmsKey(), target(req));
    }

    public static boolean isFwded(Context context, SendWebRequest req) {
        return SentRecordDao.isSent(context, channel(req), req.getSmsKey(), target(req));
    }

    public static boolean isCustomUrlEnabled(Context context) {
        return "true".equals(SettingsDao.getInstance(context).load(context, "DB_WEB_CUSTOM_URL_SWITCH"));
    }

    public static String getCustomUrl(Context context) {
        return SettingsDao.getInstance(context).load(context, "DB_WEB_CUSTOM_URL");
    }

    private static String channel(SendWebRequest req) {
        return req.isRuleWebhook() ? "rulewebhook" : "web";
    }

    private static String target(SendWebRequest req) {
        return req.getTargetUrl() != null ? req.getTargetUrl() : "Web";
    }
}
