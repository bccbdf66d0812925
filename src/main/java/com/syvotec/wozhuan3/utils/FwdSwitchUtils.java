package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;

/**
 * The monthly forward limit: the limit, whether going over it closes automatic forwarding and
 * sends a notice, where the notice goes, and which month was closed or notified already.
 */
public class FwdSwitchUtils {

    /** The most automatic forwards in a month; 0 (unset) means no limit. */
    public static int getMonthlyLimit(Context context) {
        try {
            return Integer.parseInt(load(context, "FWD_MONTHLY_LIMIT"));
        } catch (Exception e) {
            return 0;
        }
    }

    /** On unless set to "false". */
    public static boolean isAutoCloseEnabled(Context context) {
        return !"false".equals(load(context, "FWD_LIMIT_AUTO_CLOSE"));
    }

    public static boolean isClosedThisMonth(Context context) {
        return ForwardCounter.getCurrentMonth().equals(load(context, "FWD_LIMIT_CLOSED_MONTH"));
    }

    public static void markClosed(Context context) {
        SettingsDao.getInstance(context).save(context, "FWD_LIMIT_CLOSED_MONTH", ForwardCounter.getCurrentMonth());
    }

    /** On unless set to "false". */
    public static boolean isNotifyEnabled(Context context) {
        return !"false".equals(load(context, "FWD_LIMIT_NOTIFY"));
    }

    public static boolean isNotified(Context context) {
        return ForwardCounter.getCurrentMonth().equals(load(context, "FWD_LIMIT_NOTIFIED_MONTH"));
    }

    public static void markNotified(Context context) {
        SettingsDao.getInstance(context).save(context, "FWD_LIMIT_NOTIFIED_MONTH", ForwardCounter.getCurrentMonth());
    }

    public static String getNotifySmsTo(Context context) {
        return load(context, "FWD_LIMIT_NOTIFY_SMS_TO");
    }

    public static String getNotifyEmailTo(Context context) {
        return load(context, "FWD_LIMIT_NOTIFY_EMAIL_TO");
    }

    private static String load(Context context, String key) {
        return SettingsDao.getInstance(context).load(context, key);
    }
}
