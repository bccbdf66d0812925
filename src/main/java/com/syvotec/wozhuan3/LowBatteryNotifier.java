package com.syvotec.wozhuan3;

import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.utils.LowBatteryFwdUtils;

/**
 * Sends the low-battery notice to the low-battery targets when low-battery forwarding is on.
 */
public class LowBatteryNotifier {
    private static final LowBatteryNotifier instance = new LowBatteryNotifier();

    public static LowBatteryNotifier getInstance() {
        return instance;
    }

    /**
     * The level is a fraction from 0 to 1. The notice names
     * this phone by DB_LOW_BATTERY_NAME.
     */
    public void notifyLowBattery(Context context, double level) {
        SettingsDao dao = SettingsDao.getInstance(context);
        if (!"true".equals(dao.load(context, "LOW_BATTERY_FWD_SWITCH"))) {
            return;
        }
        String name = dao.load(context, "DB_LOW_BATTERY_NAME");
        String percent = String.valueOf(Math.round(level * 100));
        String text = context.getString(R.string.low_battery_notice, context.getString(R.string.app_name),
                name == null ? "" : name, percent);
        LowBatteryFwdUtils.forward(context, name, text);
    }
}
