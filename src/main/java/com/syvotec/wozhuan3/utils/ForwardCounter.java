package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.FwdLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Forward counts, kept as numbers in the settings: automatic forwards in all, alerts sent, per
 * channel (FWD_COUNT_WX, ...), and forwards per month (the count that the monthly limit and the
 * licence check use).
 */
public class ForwardCounter {
    private static final String AUTO_COUNT = "FWD_COUNT_AUTO";
    private static final String ALERT_COUNT = "FWD_COUNT_ALERT";
    private static final String MONTH_COUNT = "FWD_COUNT_MONTH_";

    public static void recordNetPush(Context context, FwdLog log) {
        record(context, "NETPUSH", log);
    }

    public static void recordTelegram(Context context, FwdLog log) {
        record(context, "TELEGRAM", log);
    }

    public static void recordWeb(Context context, FwdLog log) {
        record(context, "WEB", log);
    }

    public static void recordWebhook(Context context, FwdLog log) {
        record(context, "WEBHOOK", log);
    }

    public static void recordWx(Context context, FwdLog log) {
        record(context, "WX", log);
    }

    private static void record(Context context, String channel, FwdLog log) {
        SettingsDao dao = SettingsDao.getInstance(context);
        dao.increase(context, "FWD_COUNT_" + channel, 1);
        dao.increase(context, MONTH_COUNT + month(log.getTime()), 1);
    }

    public static int getAutoForwardCount(Context context) {
        return read(context, AUTO_COUNT);
    }

    public static int getAlertCount(Context context) {
        return read(context, ALERT_COUNT);
    }

    /** This month's count of forwards. */
    public static int getMonthlyCount(Context context) {
        return read(context, MONTH_COUNT + getCurrentMonth());
    }

    public static void setMonthlyCount(Context context, int count) {
        SettingsDao.getInstance(context).save(context, MONTH_COUNT + getCurrentMonth(), String.valueOf(count));
    }

    /** Counts one forward by rule in this month; returns the month's count. */
    public static long recordForward(Context context) {
        return SettingsDao.getInstance(context).increase(context, MONTH_COUNT + getCurrentMonth(), 1);
    }

    /** Counts one alert of the app's own (missed call, low battery) sent to its targets. */
    public static void countAlert(Context context) {
        SettingsDao.getInstance(context).increase(context, ALERT_COUNT, 1);
        counted(context);
    }

    /** Counts one automatic forward (its targets are counted in the month by recordForward). */
    public static void countAutoForward(Context context) {
        SettingsDao.getInstance(context).increase(context, AUTO_COUNT, 1);
        counted(context);
    }

    /** Tells the service, whose ongoing notice shows these counts. */
    private static void counted(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED"));
    }

    /** The current month, as yyyy-MM. */
    public static String getCurrentMonth() {
        return month(System.currentTimeMillis());
    }

    private static String month(long millis) {
        return new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(millis));
    }

    private static int read(Context context, String key) {
        String value = SettingsDao.getInstance(context).load(context, key);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
