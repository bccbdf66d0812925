package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.CheckLicenseResult;

/**
 * The forwarding licence. This machine has no paid licence: the free edition and its caps apply.
 */
public class ForwardSettings {

    public static boolean isLicensed(Context context) {
        return false;
    }

    /** The higher paid tier. */
    public static boolean isProLicensed(Context context) {
        return false;
    }

    public static boolean isFreeEdition(Context context) {
        return !isLicensed(context);
    }

    /** Back to the free edition: the paid forwarding flag goes off. */
    public static void downgrade(Context context) {
        FlagStore.setProForwardingOn(context, false);
    }

    /**
     * Invalid, with the lc_exception message, after three or more failed licence checks in a row
     * (DB_LCINFO_FAILED_COUNT); else valid.
     */
    public static CheckLicenseResult checkLicense(Context context) {
        String failed = SettingsDao.getInstance(context).load(context, "DB_LCINFO_FAILED_COUNT");
        if (failed != null && Long.parseLong(failed) >= 3) {
            return new CheckLicenseResult(false, false, context.getString(R.string.lc_exception));
        }
        return new CheckLicenseResult(true, false, null);
    }
}
