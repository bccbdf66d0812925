package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.telephony.SubscriptionInfo;

import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.domain.SimcardInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the phone's SIM cards into App when the service starts.
 */
public class DataInitializer {

    /** App.simcardInfos: each active SIM card by its 0-based slot, with its number. */
    public static void initSimcardInfos(Context context) {
        Map<Integer, SimcardInfo> infos = new HashMap<>();
        try {
            for (SubscriptionInfo sub : SimCardUtils.activeSims(context)) {
                infos.put(sub.getSimSlotIndex(), new SimcardInfo(sub.getNumber()));
            }
        } catch (SecurityException e) {
            AppLogger.logInfo("sim cards not readable: " + e.getMessage());
        }
        App.simcardInfos = infos;
    }

    /** App.simAccounts: the SIM cards' phone accounts. */
    public static void initSimAccounts(Context context) {
        try {
            App.simAccounts = SimCardUtils.loadSimAccounts(context);
        } catch (SecurityException e) {
            AppLogger.logInfo("sim accounts not readable: " + e.getMessage());
        }
    }
}
