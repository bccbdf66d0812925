/*
 * Keeps one repeating low-battery alarm. start reads the switch and interval from SettingsDao and
 * sets or cancels an RTC_WAKEUP alarm whose PendingIntent targets LowBatteryCheckReceiver, and
 * each firing runs BatteryUtils.checkLowBattery. Every lookup uses request code 0 and the same
 * intent, so the FLAG_NO_CREATE checks find the alarm that start set.
 */
package com.syvotec.wozhuan3.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.wozhuan3.db.SettingsDao;

/**
 * The periodic checks: with LOW_BATTERY_FWD_SWITCH "true", the low-battery check every
 * DB_LOW_BATTERY_INTERVAL minutes (an alarm to LowBatteryCheckReceiver).
 */
public class Scheduler {
    private static final Scheduler instance = new Scheduler();

    public static Scheduler getInstance() {
        return instance;
    }

    /**
     * Sets the alarm, or cancels it when the switch is off. Without restart an alarm already set
     * is kept.
     */
    public synchronized void start(Context context, boolean restart) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        Intent intent = new Intent(context, LowBatteryCheckReceiver.class);
        SettingsDao dao = SettingsDao.getInstance(context);
        if (!"true".equals(dao.load(context, "LOW_BATTERY_FWD_SWITCH"))) {
            // FLAG_NO_CREATE only looks up an existing PendingIntent and gives null when there is
            // none, so turning the switch off with no alarm set creates nothing.
            PendingIntent set = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (set != null) {
                alarmManager.cancel(set);
            }
            return;
        }
        // An existing PendingIntent means the alarm is already running, so a changed interval only
        // takes effect when start is called with restart.
        if (!restart && PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        long minutes;
        try {
            minutes = Long.parseLong(dao.load(context, "DB_LOW_BATTERY_INTERVAL"));
        } catch (Exception e) {
            // A missing or non-numeric interval falls back to 10 minutes.
            minutes = 10;
        }
        // Example: 15 minutes gives 900000 ms, and the first alarm fires one interval from now,
        // not at once.
        long interval = minutes * 60000L;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public static class LowBatteryCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BatteryUtils.checkLowBattery(context);
        }
    }
}
