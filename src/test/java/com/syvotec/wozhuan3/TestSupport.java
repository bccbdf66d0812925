package com.syvotec.wozhuan3;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application and data folder but keeps static fields, so tests
 * drop the database singletons first.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (String name : new String[]{"com.syvotec.wozhuan3.db.DbAdapter", "com.syvotec.wozhuan3.db.SettingsDao"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** SmsManager needs an SMS service (isms) to split texts; Robolectric has none. */
    public static void installSmsService() {
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms",
                com.android.internal.telephony.ISms.class, new com.android.internal.telephony.ISms.Default() {
                    @Override
                    public android.os.IBinder asBinder() {
                        return new android.os.Binder();
                    }
                });
    }
}
