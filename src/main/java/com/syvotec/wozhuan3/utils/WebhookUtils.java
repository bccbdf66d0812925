package com.syvotec.wozhuan3.utils;

import android.content.Context;

/** PLACEHOLDER for issue-4: only the member the SMS list calls. */
public class WebhookUtils {

    public static String getFwdState(Context context, String key, int type) {
        return null;
    }
}
