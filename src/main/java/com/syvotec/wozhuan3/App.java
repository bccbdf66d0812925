package com.syvotec.wozhuan3;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.SimcardInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class App extends Application {
    private static App instance;

    /** The phone's SIM cards by 0-based slot index; null until they are read. */
    public static Map<Integer, SimcardInfo> simcardInfos;

    /** The phone account ids of the SIM cards in slot order; null until they are read. */
    public static List<String> simAccounts;

    /** The call-log observer, handed over by the PhoneObserver when it is made. */
    private PhoneObserver phoneObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The forwarding service runs from the app's start; it puts itself in the foreground.
        startForegroundService(new Intent(this, LanrenGoingService.class));
    }

    public static App getInstance() {
        return instance;
    }

    public PhoneObserver getPhoneObserver() {
        return phoneObserver;
    }

    public void setPhoneObserver(PhoneObserver phoneObserver) {
        this.phoneObserver = phoneObserver;
    }

    /**
     * The WeChat API for this app's WeChat app id (string resource wx_app_id).
     */
    public static IWXAPI getWxApi() {
        return WXAPIFactory.createWXAPI(instance, instance.getString(R.string.wx_app_id));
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
