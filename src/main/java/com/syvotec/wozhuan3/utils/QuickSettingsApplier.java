package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.widget.Toast;

import com.lanrensms.base.domain.TimeRange;
import com.lanrensms.base.utils.SplitUtils;
import com.syvotec.wozhuan3.AnalyticsUtils;
import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.db.RuleDao;
import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.FwdNotifSettings;
import com.syvotec.wozhuan3.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.domain.QuickSettings;
import com.syvotec.wozhuan3.domain.Rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickSettingsApplier {

    /**
     * Does nothing unless incoming-SMS forwarding is on. Builds one enabled type-3 rule named by
     * its type string plus the current time.
     */
    private static void addQuickRule(Context context, QuickSettings quickSettings) {
        if (!quickSettings.isIncomingSMSFwdOn()) {
            return;
        }
        Rule addRule = new Rule();
        String ruleTypeStr = Rule.getRuleTypeString(context, 3);
        String ruleDesc = ruleTypeStr + DateFormatUtils.formatDateTime(context, System.currentTimeMillis());
        addRule.setDescription(ruleDesc);
        addRule.setEnable(true);
        addRule.setFromNumberLike(true);
        addRule.setType(3);
        addRule.setCreateTime(System.currentTimeMillis());
        addRule.setUpdateTime(System.currentTimeMillis());

        // SMS forwarding is enabled only when a master phone is given.
        if (SplitUtils.isNotEmpty(quickSettings.getMasterPhone())) {
            addRule.setToSms(true);
            addRule.setTo(quickSettings.getMasterPhone());
        } else {
            addRule.setToSms(false);
        }

        // The email target is added only if it passes validation, and it is stored trimmed. An
        // invalid address is dropped silently.
        if (SplitUtils.isNotEmpty(quickSettings.getEmailNewTo()) && EmailForwardUtils.isValidEmail(quickSettings.getEmailNewTo())) {
            addRule.setToEmailAddresses(quickSettings.getEmailNewTo().trim());
        }

        addRule.setDeleteOriginSMS(quickSettings.isDeleteAfterFwdOn());
        addRule.setReadAfterFwd(quickSettings.isReadAfterFwdOn());
        // The device's own number goes into the rule's exclude list.
        if (quickSettings.getLocalPhone() != null) {
            addRule.setExcludeNumbers(quickSettings.getLocalPhone());
        }
        // Workday window: days 1 to 5, from 06:00 to 19:00, stored as a JSON list holding one
        // range.
        if (quickSettings.isOnlyWorkdayFwdOn()) {
            List<TimeRange> timeRanges = new ArrayList<>();
            TimeRange tr = new TimeRange();
            List<Integer> wds = new ArrayList<>();
            wds.add(1);
            wds.add(2);
            wds.add(3);
            wds.add(4);
            wds.add(5);
            tr.setWeekDays(wds);
            tr.setTimeFromMin(0);
            tr.setTimeFromHour(6);
            tr.setTimeToHour(19);
            tr.setTimeToMin(0);
            tr.setWeekDays(wds);
            timeRanges.add(tr);
            addRule.setTimeRangeJsonString(JsonMapUtils.toJson(timeRanges));
        }
        if (quickSettings.isOnlyFwdContacts()) {
            addRule.setOnlyFwdContacts(true);
        }
        // A save failure is only logged. Analytics and the success toast happen only after a
        // successful save.
        try {
            RuleDao.save(context, addRule, "user.rules");

            Map<String, String> devInfoMap = new HashMap<>();
            devInfoMap.put("rule", addRule.toString());
            AnalyticsUtils.logEvent("ADD_MANUAL_RULE", devInfoMap);
            Toast.makeText(context, R.string.addSuccess, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            AppLogger.logException("", e);
        }
    }

    /**
     * Always returns true. The local phone is saved first so later steps find it stored.
     */
    public static boolean applySettings(Context context, QuickSettings quickSettings) {
        if (quickSettings.getLocalPhone() != null) {
            SettingsDao.getInstance(context).save(context, "user.mobile", quickSettings.getLocalPhone());
        }
        // This is a null check, not an emptiness check, so an empty string still enables the
        // forwarding features below.
        if (quickSettings.getMasterPhone() != null || quickSettings.getEmailNewTo() != null) {
            if (quickSettings.isFwdOn()) {
                SettingsDao.getInstance(context).save(context, "autoswitch", String.valueOf(true));
                addQuickRule(context, quickSettings);
            }
            if (quickSettings.isLowBatteryFwdOn()) {
                // The rate is stored as a whole percent; BatteryUtils.checkLowBattery reads "15"
                // as 15 / 100 = 0.15.
                SettingsDao.getInstance(context).save(context, "LOW_BATTERY_FWD_SWITCH", String.valueOf(true));
                //默认低电量百分比为15%
                SettingsDao.getInstance(context).save(context, "DB_LOW_BATTERY_RATE", "15");
                if (quickSettings.getLocalPhone() != null) {
                    SettingsDao.getInstance(context).save(context, "DB_LOW_BATTERY_NAME", quickSettings.getLocalPhone());
                }
                //默认低电量检测间隔为10
                SettingsDao.getInstance(context).save(context, "DB_LOW_BATTERY_INTERVAL", "10");

                LowBatteryFwdUtils.configure(context, quickSettings.getMasterPhone(), quickSettings.getEmailNewTo());
                Scheduler.getInstance().start(context, true);
            }
            if (quickSettings.isNotifFwdOn()) {
                FwdNotifSettings fwdNotifSettings = new FwdNotifSettings();
                //开关
                fwdNotifSettings.setSwitchOn(true);
                //转发所有
                fwdNotifSettings.setFwdAll(true);
                IncludeTargetsBean targetsBean = new IncludeTargetsBean();
                // Only non-empty targets are switched on. With both empty, notification forwarding
                // is on but has no target.
                if (SplitUtils.isNotEmpty(quickSettings.getMasterPhone())) {
                    //短信转发目标
                    targetsBean.setFwdToSMS(true);
                    targetsBean.setFwdToSMSTargets(quickSettings.getMasterPhone());
                }
                if (SplitUtils.isNotEmpty(quickSettings.getEmailNewTo())) {
                    //邮件转发目标
                    targetsBean.setFwdToEmail(true);
                    targetsBean.setFwdToEmailTargets(quickSettings.getEmailNewTo());
                }
                fwdNotifSettings.setTargets(targetsBean);
                SettingsUtils.saveFwdNotifSettings(context, fwdNotifSettings);
            }
            if (quickSettings.isMissedCallFwdOn()) {
                SettingsDao.getInstance(context).save(context, "MISSED_CALL_FWD_SWITCH", String.valueOf(true));
                MissedCallUtils.enableForwarding(context, quickSettings.getMasterPhone(), quickSettings.getEmailNewTo());
            }
        }
        // The popup switch is applied whether or not any forwarding target exists.
        if (quickSettings.isPopupNewOn()) {
            //打开弹出提醒
            SettingsDao.getInstance(context).save(context, "db_popup_switch", String.valueOf(true));
        }
        // The Wi-Fi email option and EMAIL_TO are saved only when an email address is present.
        if (SplitUtils.isNotEmpty(quickSettings.getEmailNewTo())) {
            SettingsDao.getInstance(context).save(context, "FWD_BY_EMAIL_WIFI", String.valueOf(quickSettings.isWifiSendEmailOn()));

            SettingsDao.getInstance(context).save(context, "EMAIL_TO", quickSettings.getEmailNewTo());
        }
        quickSettings.isFwdByNetOn();

        if (quickSettings.isFwdNotLossOn()) {
            int interval = 60;
            int retryCount = 30;
            NetworkUtils.startFwdNotLoss(context, true, String.valueOf(interval), String.valueOf(retryCount));
        }
        return true;
    }
}
