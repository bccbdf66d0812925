package com.syvotec.wozhuan3;

import android.app.Application;
import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.SimcardInfo;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class App extends Application {
    private static App instance;

    /** The phone's SIM cards by 0-based slot index; null until they are read. */
    public static Map<Integer, SimcardInfo> simcardInfos;

    /** The phone account ids of the SIM cards in slot order; null until they are read. */
    public static List<String> simAccounts;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** PLACEHOLDER for issue-7. */
    public PhoneObserver getPhoneObserver() {
        return null;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * This install's id: made once and kept in the settings.
     */
    public static synchronized String getDeviceId(Context context) {
        SettingsDao dao = SettingsDao.getInstance(context);
        String id = dao.load(context, "DEVICE_ID");
        if (id == null) {
            id = UUID.randomUUID().toString();
            dao.save(context, "DEVICE_ID", id);
        }
        return id;
    }
}
