package com.syvotec.wozhuan3.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** PLACEHOLDER for issue-7: only what CallUtils calls. */
public class SimCardUtils {

    public static List<String> loadSimAccounts(Context context) {
        return new ArrayList<>();
    }

    public static int findSimIndex(List<String> accounts, String accountId) {
        return -1;
    }

    public static String getSimName(Context context, int index) {
        return null;
    }
}
