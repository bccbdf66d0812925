package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's active SIM cards. A SIM's phone account id in the call log is its subscription id.
 */
public class SimCardUtils {

    /** The phone account ids of the active SIMs in slot order. */
    public static List<String> loadSimAccounts(Context context) {
        List<String> ids = new ArrayList<>();
        for (SubscriptionInfo info : activeSims(context)) {
            ids.add(String.valueOf(info.getSubscriptionId()));
        }
        return ids;
    }

    /** The index of the account in the list, or -1. */
    public static int findSimIndex(List<String> accounts, String accountId) {
        return accounts.indexOf(accountId);
    }

    /** The display name of the SIM at this index of loadSimAccounts, or null. */
    public static String getSimName(Context context, int index) {
        List<SubscriptionInfo> sims = activeSims(context);
        CharSequence name = index < sims.size() ? sims.get(index).getDisplayName() : null;
        return name == null ? null : name.toString();
    }

    /** Needs READ_PHONE_STATE; without it this throws a SecurityException. */
    static List<SubscriptionInfo> activeSims(Context context) {
        SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> list = sm.getActiveSubscriptionInfoList();
        List<SubscriptionInfo> sims = list == null ? new ArrayList<>() : new ArrayList<>(list);
        sims.sort(Comparator.comparingInt(SubscriptionInfo::getSimSlotIndex));
        return sims;
    }
}
