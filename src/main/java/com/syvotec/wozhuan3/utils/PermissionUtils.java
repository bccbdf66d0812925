package com.syvotec.wozhuan3.utils;

import android.Manifest;
import android.content.Context;

/**
 * The app's permission tests (beside com.lanrensms.base.utils.PermissionUtils).
 */
public class PermissionUtils {

    /** True when the app may not read SMS, so nothing can be forwarded. */
    public static boolean lacksSmsPermission(Context context) {
        return !com.lanrensms.base.utils.PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.READ_SMS});
    }
}
