package com.syvotec.wozhuan3.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Settings as key/value rows of DbAdapter's the_table. A key that was never set reads as null.
 */
public class SettingsDao {
    private static SettingsDao instance;
    private final DbAdapter dbAdapter;

    private SettingsDao(Context context) {
        this.dbAdapter = DbAdapter.getInstance(context);
    }

    public static synchronized SettingsDao getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsDao(context);
        }
        return instance;
    }

    public String load(Context context, String key) {
        SQLiteDatabase db = dbAdapter.getReadableDb();
        try (Cursor cursor = db.query("the_table", new String[]{"the_value"}, "the_key=?", new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void save(Context context, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("the_key", key);
        cv.put("the_value", value);
        dbAdapter.getWritableDb().replace("the_table", null, cv);
    }

    /**
     * Adds n to the number stored under key (a missing value counts as 0) and returns the sum.
     */
    public synchronized long increase(Context context, String key, int n) {
        String value = load(context, key);
        long sum = (value == null || value.isEmpty() ? 0 : Long.parseLong(value)) + n;
        save(context, key, String.valueOf(sum));
        return sum;
    }

    public void remove(Context context, String key) {
        dbAdapter.getWritableDb().delete("the_table", "the_key=?", new String[]{key});
    }
}
