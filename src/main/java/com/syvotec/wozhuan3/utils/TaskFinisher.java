package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.wozhuan3.domain.SendWebRequest;

/**
 * Ends a web forward task, sent or not: tells the app (LanrenGoingService's receiver) that a
 * forward by net has ended, so it refreshes its forwarding state.
 */
public class TaskFinisher {

    public static void finish(Context context, SendWebRequest req) {
        Intent intent = new Intent("com.syvotec.wozhuan3.FWD_BYNET_OK");
        intent.putExtra("com.syvotec.wozhuan3.FWD_BYNET_OK", String.valueOf(req.getSmsKey()));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
