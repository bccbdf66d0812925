package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.FwdLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts forwards, as numbers in the settings: per channel (FWD_COUNT_WX, ...) and per month of
 * all channels (FWD_COUNT_MONTH_yyyyMM).
 */
public class ForwardCounter {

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
        dao.increase(context, "FWD_COUNT_MONTH_" + new SimpleDateFormat("yyyyMM", Locale.US).format(new Date(log.getTime())), 1);
    }
}
