package com.syvotec.wozhuan3.db;

import android.content.Context;

import com.syvotec.wozhuan3.domain.MessageIn;

/**
 * PLACEHOLDER for issue-3: which messages were forwarded, one settings row per message key.
 */
public class FwdRecordDao {
    private final Context context;

    private FwdRecordDao(Context context) {
        this.context = context;
    }

    public static FwdRecordDao getInstance(Context context) {
        return new FwdRecordDao(context);
    }

    public boolean isForwarded(MessageIn msg) {
        return SettingsDao.getInstance(context).load(context, "FWD_RECORD_" + msg.getKey()) != null;
    }

    public void saveRecord(MessageIn msg) {
        SettingsDao.getInstance(context).save(context, "FWD_RECORD_" + msg.getKey(), "true");
    }

    public void removeRecord(MessageIn msg) {
        SettingsDao.getInstance(context).remove(context, "FWD_RECORD_" + msg.getKey());
    }
}
