package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.widget.Toast;

import com.syvotec.wozhuan3.R;

import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.db.SettingsDao;

import java.util.Locale;

public class AppSettings {

    public static boolean isEnglish(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "en".equals(locale.getLanguage());
    }

    /**
     * The number of the order whose payment was started and not yet checked (setting
     * DB_PENDING_ORDER_NO); null if there is none.
     */
    public static String getPendingOrderNo(Context context) {
        return SettingsDao.getInstance(context).load(context, "DB_PENDING_ORDER_NO");
    }

    /**
     * Keeps a paid order, as JSON, under the setting DB_ORDER.
     */
    public static void saveOrder(Context context, String orderJson) {
        SettingsDao.getInstance(context).save(context, "DB_ORDER", orderJson);
    }

    /** The enterprise edition is a paid licence, which this install does not hold. */
    public static boolean isEnterprise(Context context) {
        return false;
    }

    /** Automatic forwarding is on: the setting autoswitch is "true". */
    public static boolean isForwardingOn(Context context) {
        return "true".equalsIgnoreCase(SettingsDao.getInstance(context).load(context, "autoswitch"));
    }

    /** An edition flag: this machine has no paid edition. */
    public static boolean isVip(Context context) {
        return false;
    }

    /** An edition flag: this machine has no paid edition. */
    public static boolean isPro(Context context) {
        return false;
    }

    /** The cloud-server tasks (licence, feedback, backup, sync) are on in this edition. */
    public static boolean isCloudEnabled(Context context) {
        return true;
    }

    /** Makes the install's id at the first start. */
    public static void init(Context context) {
        App.getDeviceId(context);
    }

    /** Stamps the time the startup tasks finished (LAST_START_TIME). */
    public static void saveLastStartTime(Context context) {
        SettingsDao.getInstance(context).save(context, "LAST_START_TIME", String.valueOf(System.currentTimeMillis()));
    }

    /** A tap on a row's forwarded mark: tells where the forward record can be seen. */
    public static void handleFwdedClick(Context context) {
        Toast.makeText(context, R.string.sms_fwded_hint, Toast.LENGTH_LONG).show();
    }
}
