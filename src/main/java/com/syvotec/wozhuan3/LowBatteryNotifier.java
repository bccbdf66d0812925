package com.syvotec.wozhuan3;

import android.content.Context;

import com.syvotec.wozhuan3.utils.AppLogger;

/**
 * PLACEHOLDER for issue-7: the low-battery alert.
 */
public class LowBatteryNotifier {
    private static final LowBatteryNotifier instance = new LowBatteryNotifier();

    public static LowBatteryNotifier getInstance() {
        return instance;
    }

    public void notifyLowBattery(Context context, double level) {
        AppLogger.logInfo("low battery: " + level);
    }
}
