package com.syvotec.wozhuan3.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.PermissionUtils;
import com.lanrensms.base.utils.SplitUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.PhoneObserver;
import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.domain.MissedCall;

import java.util.regex.Pattern;

public class CallUtils {
    private static Pattern phonePattern = Pattern.compile("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");

    public static void dialNumber(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL); // 不弹拨号器，直接拨出

        // In a tel: URI an unencoded '#' starts the fragment and everything after it is dropped,
        // so it is percent-encoded. For example, "*21#" becomes "*21%23".
        if (number.contains("#")) {
            number = number.replace("#", Uri.encode("#"));
        }
        callIntent.setData(Uri.parse("tel:" + number));//number为号码字符串
        // NEW_TASK is needed because the context may be a service or application context rather
        // than an Activity.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        context.startActivity(callIntent);
    }

    public static String stripCountryCode(String str) {
        String ret = str;
        // Only the "+86" prefix is removed; other country codes are left as they are, and null is
        // returned as null. For example, "+86123" becomes "123".
        if (str != null && str.startsWith("+86")) {
            ret = str.substring(3);
        }

        return ret;
    }

    public static String formatPhoneNumber(String phone) {
        String ret = "";
        // Null or empty input yields "" rather than null.
        if (SplitUtils.isNotEmpty(phone)) {
            ret = PhoneNumberUtils.formatNumber(phone);
        }
        return ret;
    }

    /**
     * 构建未接来电消息内容
     */
    public static String buildMissedCallMessage(Context context, MissedCall missedCall) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.app_name))
                .append(":")
                .append(context.getString(R.string.missedcall_template));
        String target = ContactUtils.getContactName(context, missedCall.getFromNumber());
        String dateTime = DateFormatUtils.formatDateTime(context, System.currentTimeMillis());
        if (target == null) {
            target = context.getString(R.string.udf_contact);
        }
        String smsTxt = String.format(sb.toString(), target, missedCall.getFromNumber(), dateTime);
        String simName = buildSimSuffix(context, missedCall);
        if(SplitUtils.isNotEmpty(simName)) {
            smsTxt += simName;
        }
        return smsTxt;
    }

    /**
     * Returns "" when props are missing, the SIM index is not found, the name is empty, or any
     * step throws. Errors are only logged, so the message still goes out without a suffix.
     */
    private static String buildSimSuffix(Context context, MissedCall missedCall) {
        int simIndex = -1;
        String ret = "";
        try {
            if (missedCall != null && missedCall.getProps() != null) {
                String simAccountId = "";
                // Fills the shared App.simAccounts cache on first use or when it is empty.
                if (App.simAccounts == null || App.simAccounts.size() == 0) {
                    App.simAccounts = SimCardUtils.loadSimAccounts(context);
                }
                simAccountId = missedCall.getProps().get("phone_account_id");
                simIndex = SimCardUtils.findSimIndex(App.simAccounts, simAccountId);
                if (simIndex >= 0) {
                    String simName = SimCardUtils.getSimName(context, simIndex);
                    if (!SplitUtils.isEmpty(simName)) {
                        // The SIM index is shown 1-based, so simIndex 0 appears as "1".
                        ret = String.format(context.getString(R.string.tpl_simcard_suffix_simple), simName, String.valueOf(simIndex + 1));
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError(context, "missed call simcard suffix not available:" + e.getMessage());
        }
        return ret;
    }

    public static boolean isGlobalPhoneNumber(String callingNumber) {
        return PhoneNumberUtils.isGlobalPhoneNumber(callingNumber);
    }

    /**
     * Does nothing without READ_CALL_LOG permission or with the missed-call switch off.
     */
    public static void registerPhoneObserver(App appContext, Context context) {
        if (!PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG})) {
            AppLogger.logInfo("registerPhoneObserver abort due to lack of the read call log permission");
            return;
        }
        if (!MissedCallUtils.isSwitchOn(context)) {
            AppLogger.logWarn(context, "regiterPhoneObserver abort due to missedcall switch off");
            return;
        }
        AppLogger.logWarn(context, "regiterPhoneObserver start reg...");
        PhoneObserver phoneObserver = appContext.getPhoneObserver();
        if (phoneObserver != null) {
            try {
                // The old observer is unregistered first so call-log changes are not delivered
                // twice. The finally block registers the new one even if unregistering throws.
                context.getContentResolver().unregisterContentObserver(phoneObserver.getObserver());
            } catch (Exception e) {
                // ignore unregister exceptions;
            } finally {
                phoneObserver = new PhoneObserver(appContext, context);
                context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, phoneObserver.getObserver());
            }
        } else {
            phoneObserver = new PhoneObserver(appContext, context);
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, phoneObserver.getObserver());
        }
    }

    /**
     * Does nothing when no observer is held. Unregister errors are logged and swallowed.
     */
    public static void unregisterPhoneObserver(App appContext, Context context) {
        PhoneObserver phoneObserver = appContext.getPhoneObserver();
        if (phoneObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(phoneObserver.getObserver());
            } catch (Exception e) {
                //ignore exceptions
                AppLogger.logException("", e);
            }
        }
    }
}
