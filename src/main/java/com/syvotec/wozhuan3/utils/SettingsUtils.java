/*
 * Writes settings objects into SettingsDao; the FwdNotifSettings object goes through
 * JsonMapUtils.toJson, so one save stores every field at once.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.FwdNotifSettings;

public class SettingsUtils {

    /** Stores the notification-forwarding settings as JSON under FWD_NOTIF_SETTINGS. */
    public static void saveFwdNotifSettings(Context context, FwdNotifSettings settings) {
        SettingsDao.getInstance(context).save(context, "FWD_NOTIF_SETTINGS", JsonMapUtils.toJson(settings));
    }
}
