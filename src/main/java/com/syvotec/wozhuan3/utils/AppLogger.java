package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.util.Log;

/**
 * The app's log, on android.util.Log under one tag.
 */
public class AppLogger {
    private static final String TAG = "WoZhuan2";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(Context context, String msg) {
        debug(msg);
    }

    public static void log(Context context, String msg) {
        debug(msg);
    }

    public static void verbose(Context context, String msg) {
        Log.v(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(Context context, String msg) {
        logInfo(msg);
    }

    public static void logWarn(Context context, String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(Context context, String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void error(Context context, String msg, Throwable e) {
        error(msg, e);
    }

    public static void logError(String msg, Exception e) {
        error(msg, e);
    }

    public static void logException(String msg, Exception e) {
        error(msg, e);
    }
}
