package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.domain.MessageIn;

/** PLACEHOLDER for issue-4: only the member the SMS list calls. */
public class FwdWxUtils {

    public static String getFwdState(Context context, MessageIn msg) {
        return null;
    }
}
