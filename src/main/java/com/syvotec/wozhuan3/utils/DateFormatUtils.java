package com.syvotec.wozhuan3.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /** The day of a time, as yyyy-MM-dd: the key of per-day records. */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    public static String formatDateTime(Context context, long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static String formatRecvDate(Context context, long millis) {
        return formatDateTime(context, millis);
    }

    public static String formatSentDate(Context context, long millis) {
        return formatDateTime(context, millis);
    }
}
