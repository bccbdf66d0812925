package com.syvotec.wozhuan3.utils;

import android.content.Context;

/** PLACEHOLDER for issue-7: only what CallUtils calls. */
public class MissedCallUtils {

    public static boolean isSwitchOn(Context context) {
        return false;
    }
}
