package com.syvotec.wozhuan3.utils;

import android.content.Context;

/** PLACEHOLDER for issue-4: only the members the SMS list calls. */
public class RuleWebhookUtils {

    public static String getWebFwdState(Context context, String key) {
        return null;
    }

    public static String getRuleWebhookFwdState(Context context, String key) {
        return null;
    }
}
