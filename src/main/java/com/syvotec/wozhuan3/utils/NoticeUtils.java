package com.syvotec.wozhuan3.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.syvotec.wozhuan3.R;

/**
 * The app's notices, on one channel: the service's placeholder and ongoing notices and plain
 * notices (warnings).
 */
public class NoticeUtils {
    private static final String CHANNEL_ID = "wozhuan_notices";

    /** Makes the notice channel; making it again changes nothing. */
    public static void createChannel(Context owner, Context context) {
        owner.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }

    /** Shown while the service starts, until the ongoing notice replaces it. */
    public static Notification buildPlaceholderNotification(Context context) {
        return buildNotice(context, context.getString(R.string.app_name), null, true);
    }

    public static Notification buildOngoingNotification(Context context, String content) {
        return buildNotice(context, context.getString(R.string.app_name), content, true);
    }

    public static void showNotice(Context context, String title, String text) {
        context.getSystemService(NotificationManager.class).notify(text.hashCode(), buildNotice(context, title, text, false));
    }

    public static Notification buildNotice(Context context, String title, String text, boolean ongoing) {
        createChannel(context, context);
        return new Notification.Builder(context, CHANNEL_ID).setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setOngoing(ongoing)
                .build();
    }
}
