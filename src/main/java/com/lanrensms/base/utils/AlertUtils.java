/*
 * Three builders of a two-button AlertDialog that all pass 0 for OK and 1 for Cancel to the same
 * callback. They differ only in how the text is given: resource ids with a title, strings with a
 * title, or a message resource with a custom OK label and no title.
 */
package com.lanrensms.base.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Alerts and confirmations. The callback gets the index of the button pressed: 0 confirms,
 * 1 cancels.
 */
public class AlertUtils {

    public interface AlertCallback {
        void onClick(int btnIndex);
    }

    public static void showAlert(Activity activity, int titleRes, int msgRes, AlertCallback callback) {
        // The callback runs only on a button press. Closing the dialog with back or an outside
        // touch calls neither listener, so the callback hears nothing.
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setPositiveButton(android.R.string.ok, (d, w) -> callback.onClick(0))
                .setNegativeButton(android.R.string.cancel, (d, w) -> callback.onClick(1))
                .show();
    }

    public static void showConfirm(Activity activity, String title, String msg, AlertCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, (d, w) -> callback.onClick(0))
                .setNegativeButton(android.R.string.cancel, (d, w) -> callback.onClick(1))
                .show();
    }

    public static void showConfirm(Activity activity, int msgRes, int okLabelRes, AlertCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(msgRes)
                .setPositiveButton(okLabelRes, (d, w) -> callback.onClick(0))
                .setNegativeButton(android.R.string.cancel, (d, w) -> callback.onClick(1))
                .show();
    }
}
