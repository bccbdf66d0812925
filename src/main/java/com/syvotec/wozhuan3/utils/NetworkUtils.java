package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvotec.wozhuan3.LanrenGoingService;
import com.syvotec.wozhuan3.db.SettingsDao;

/**
 * The network check, the network watch, and the retry of forwards that were not made
 * (the "not loss" settings that startFwdNotLoss saves, and CHECK_UNFWD_SMS).
 */
public class NetworkUtils {
    private static ConnectivityManager.NetworkCallback networkCallback;

    /** True when the ConnectivityManager's active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Forward-not-lost: saves the switch, the seconds between retries and how many of the newest
     * incoming messages a retry looks at. The service's retry timer reads them.
     */
    public static void startFwdNotLoss(Context context, boolean on, String interval, String retryCount) {
        SettingsDao dao = SettingsDao.getInstance(context);
        dao.save(context, "FWD_NOT_LOSS_SWITCH", String.valueOf(on));
        dao.save(context, "FWD_NOT_LOSS_INTERVAL", interval);
        dao.save(context, "FWD_NOT_LOSS_RETRY_COUNT", retryCount);
    }

    /** How many of the newest incoming messages a retry looks at (FWD_NOT_LOSS_RETRY_COUNT, 30). */
    public static int getRetryCount(Context context) {
        try {
            return Integer.parseInt(SettingsDao.getInstance(context).load(context, "FWD_NOT_LOSS_RETRY_COUNT"));
        } catch (Exception e) {
            return 30;
        }
    }

    /** Seconds between retries (FWD_NOT_LOSS_INTERVAL, 60). */
    public static long getRetryInterval(Context context) {
        try {
            return Long.parseLong(SettingsDao.getInstance(context).load(context, "FWD_NOT_LOSS_INTERVAL"));
        } catch (Exception e) {
            return 60;
        }
    }

    public static boolean isCheckUnforwardedOn(Context context) {
        return "true".equals(SettingsDao.getInstance(context).load(context, "CHECK_UNFWD_SMS"));
    }

    /**
     * With FWD_NOT_LOSS_SWITCH on, the network up and the retry within the free edition's cap,
     * forwards the messages not forwarded yet.
     */
    public static void retryAll(Context context) {
        if ("true".equals(SettingsDao.getInstance(context).load(context, "FWD_NOT_LOSS_SWITCH")) && isNetworkAvailable(context)
                && LanrenGoingService.isRetryAllowed(context)) {
            ForwardSender.retryUnforwarded(context, true, getRetryCount(context));
        }
    }

    /** Sends the local broadcast NET_CHANGED whenever the default network comes or goes. */
    public static synchronized void watchNetwork(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        if (networkCallback != null) {
            try {
                cm.unregisterNetworkCallback(networkCallback);
            } catch (Exception ignored) {
                // registered with another context
            }
        }
        final Context appContext = context.getApplicationContext();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                changed();
            }

            @Override
            public void onLost(Network network) {
                changed();
            }

            private void changed() {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.syvotec.wozhuan3.NET_CHANGED"));
            }
        };
        cm.registerDefaultNetworkCallback(networkCallback);
    }
}
