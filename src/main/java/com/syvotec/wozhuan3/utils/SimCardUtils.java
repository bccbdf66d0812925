package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import java.util.ArrayList;
import java.util.List;

/**
 * PLACEHOLDER for issue-7: the SIM cards' phone accounts.
 */
public class SimCardUtils {

    /** The ids of the call-capable phone accounts, in slot order; empty when they can't be read. */
    public static List<String> loadSimAccounts(Context context) {
        List<String> ids = new ArrayList<>();
        try {
            for (PhoneAccountHandle handle : context.getSystemService(TelecomManager.class).getCallCapablePhoneAccounts()) {
                ids.add(handle.getId());
            }
        } catch (SecurityException e) {
            AppLogger.logInfo("sim accounts not readable: " + e.getMessage());
        }
        return ids;
    }

    public static int findSimIndex(List<String> accounts, String accountId) {
        return accounts == null ? -1 : accounts.indexOf(accountId);
    }

    public static String getSimName(Context context, int index) {
        return "SIM" + (index + 1);
    }
}
