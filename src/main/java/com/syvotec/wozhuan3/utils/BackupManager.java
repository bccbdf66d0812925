package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.database.Cursor;

import com.syvotec.wozhuan3.db.DbAdapter;
import com.syvotec.wozhuan3.db.SettingsDao;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Backs the settings up to a JSON file in the app's files folder, on a daily schedule when
 * BACKUP_SCHEDULE_SWITCH is "true". BACKUP_DAILY_STATE_MAP maps each day backed up to true.
 */
public class BackupManager {
    public static final String BACKUP_FILE = "settings_backup.json";

    public static boolean isScheduledBackupOn(Context context) {
        return "true".equals(SettingsDao.getInstance(context).load(context, "BACKUP_SCHEDULE_SWITCH"));
    }

    /** Writes every setting to the backup file, then marks today done. */
    public static void backup(Context context) {
        Map<String, Object> settings = new HashMap<>();
        try (Cursor c = DbAdapter.getInstance(context).getReadableDb().query("the_table",
                new String[]{"the_key", "the_value"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                settings.put(c.getString(0), c.getString(1));
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), BACKUP_FILE))) {
            out.write(JsonMapUtils.toJson(settings).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            AppLogger.error("settings backup failed", e);
            return;
        }
        SettingsDao dao = SettingsDao.getInstance(context);
        String json = dao.load(context, "BACKUP_DAILY_STATE_MAP");
        Map<String, Object> states = json == null ? null : JsonMapUtils.parseMap(json);
        if (states == null) {
            states = new HashMap<>();
        }
        states.put(DateFormatUtils.formatDate(System.currentTimeMillis()), Boolean.TRUE);
        dao.save(context, "BACKUP_DAILY_STATE_MAP", JsonMapUtils.toJson(states));
    }
}
