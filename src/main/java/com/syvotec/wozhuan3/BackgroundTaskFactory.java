package com.syvotec.wozhuan3;

import android.content.Context;

import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.ForwardCounter;

/**
 * Makes the service's background tasks.
 */
public class BackgroundTaskFactory {

    /** A task that logs the service's start: the install's id and the forward counts. */
    public static Runnable newStartLogTask(Context context) {
        return () -> AppLogger.info(context, "service started: device " + App.getDeviceId(context)
                + ", auto forwards " + ForwardCounter.getAutoForwardCount(context)
                + ", this month " + ForwardCounter.getMonthlyCount(context));
    }
}
