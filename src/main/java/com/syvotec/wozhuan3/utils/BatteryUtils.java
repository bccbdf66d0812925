package com.syvotec.wozhuan3.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.lanrensms.base.utils.AlertUtils;
import com.syvotec.wozhuan3.LowBatteryNotifier;
import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.db.SettingsDao;

public class BatteryUtils {
    /**
     * 检查电量
     */
    public static void checkLowBattery(Context context) {
        // The battery level is a fraction from 0 to 1, compared against the configured rate.
        try {
            double batteryLevel = BatteryUtils.getBatteryLevel(context);
            double configuredRate = 0.15;
            try {
                // The setting is a whole percent. Values outside 1 to 99, or values that cannot be
                // parsed, keep the 0.15 default. For example, "20" gives 0.20.
                int rate = Integer.parseInt(SettingsDao.getInstance(context).load(context, "DB_LOW_BATTERY_RATE"));
                if (rate > 0 && rate < 100) {
                    configuredRate = (double) rate / 100;
                }
            } catch (Exception e) {
                //加载不到使用15%默认值
            }
            // An unknown level comes back as -1.0 and is not reported as low.
            if (batteryLevel >= 0 && batteryLevel <= configuredRate) {

                LowBatteryNotifier.getInstance().notifyLowBattery(context, batteryLevel);

            }
        } catch (Exception e) {
            AppLogger.logException("", e);
        }
    }

    /**
     * Only on API 23 and above. Asks for confirmation first; only flag 0 opens the system request
     * screen.
     */
    public static void requestIgnoreBatteryOptimization(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String packageName = activity.getPackageName();
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    AlertUtils.showConfirm(activity, R.string.未加入_忽略电池优化开关_提示, R.string.ok_label, new AlertUtils.AlertCallback() {
                        @Override
                        public void onClick(int flag) {
                            if (flag == 0) {
                                /**
                                 * 跳转系统设置
                                 */

                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                // The package: URI limits the request to this app.
                                intent.setData(Uri.parse("package:" + packageName));
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    // 没有可处理该请求的设置页面，忽略
                                }
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            // 忽略
        }
    }


    public static double getBatteryLevel(Context context) {
        // With a null receiver this returns the last sticky battery broadcast without registering
        // anything.
        Intent intent = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        double scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level >= 0 && scale > 0) {
            // For example, level 45 on scale 100 gives 0.45.
            return ((double) level / (double) scale);
        } else {
            return -1.0; // 返回-1表示无法获取电池电量
        }
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Battery optimization does not exist below API 23, so false is reported there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        String packageName = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
            return true;
        }
        return false;
    }
}
