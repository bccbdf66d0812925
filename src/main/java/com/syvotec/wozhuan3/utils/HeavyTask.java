package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.db.DbAdapter;

/**
 * Slow database upkeep, run in the background.
 */
public class HeavyTask {

    /**
     * Deletes the forward logs that are both older than keepDays days and not among the newest
     * keepRows.
     */
    public static void pruneForwardLogs(Context context, int keepRows, int keepDays) {
        try {
            long cutoff = System.currentTimeMillis() - keepDays * 86400000L;
            DbAdapter.getInstance(context).getWritableDb().execSQL("delete from forward_logs where log_datetime<? and log_datetime not in"
                    + " (select log_datetime from forward_logs order by log_datetime desc limit ?)", new Object[]{cutoff, keepRows});
        } catch (Exception e) {
            AppLogger.error("pruning forward logs failed", e);
        }
    }
}
