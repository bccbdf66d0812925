package com.syvotec.wozhuan3.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.syvotec.wozhuan3.R;

/**
 * Alerts the user with a warning notice; the tag names where the alert belongs.
 */
public class AlertNotifier {
    private static final int ALERT_ID = 2;

    public static void notify(Context context, String tag, String msg) {
        context.getSystemService(NotificationManager.class).notify(tag, ALERT_ID,
                NoticeUtils.buildNotice(context, context.getString(R.string.warning), msg, false));
    }
}
