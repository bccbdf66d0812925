package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvotec.wozhuan3.db.SettingsDao;

public class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Forward-not-lost: saves the switch and the retry intervals in seconds, for the network
     * (active) and without it (inactive). The service's retry timer reads them.
     */
    public static void startFwdNotLoss(Context context, boolean on, String activeInterval, String inactiveInterval) {
        SettingsDao dao = SettingsDao.getInstance(context);
        dao.save(context, "FWD_NOT_LOSS_SWITCH", String.valueOf(on));
        dao.save(context, "FWD_NOT_LOSS_ACTIVE_INTERVAL", activeInterval);
        dao.save(context, "FWD_NOT_LOSS_INACTIVE_INTERVAL", inactiveInterval);
    }
}
