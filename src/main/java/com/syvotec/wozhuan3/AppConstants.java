/*
 * Builds each cloud endpoint by appending a fixed path to the server base URL. The base is read
 * from the settings on every call, so a changed DB_SERVER_URL takes effect at once without a
 * restart.
 */
package com.syvotec.wozhuan3;

import android.content.Context;

import com.syvotec.wozhuan3.db.SettingsDao;

public class AppConstants {
    /** The rule type that a rule made from a message's sender gets. */
    public static final int DEFAULT_RULE_TYPE = 1;
    public static final String DEFAULT_CONTAIN_SOURCE_NUMBER = "true";
    public static final String DEFAULT_CONTAIN_SOURCE_NAME = "true";

    /**
     * The cloud server's base URL: the setting DB_SERVER_URL, else the server_url resource.
     */
    public static String getServerUrl(Context context) {
        String url = SettingsDao.getInstance(context).load(context, "DB_SERVER_URL");
        // Only null falls back to the resource. A stored empty string is used as it is, giving a
        // bare path such as "/netpush".
        return url != null ? url : context.getString(R.string.server_url);
    }

    /**
     * This method and getNetGroupUrl take their context from App.getInstance(), so they need
     * App.onCreate to have run. For example, actionType "join" gives base + "/netgroup/join".
     */
    public static String getQueryUrl() {
        return getServerUrl(App.getInstance()) + "/order/query";
    }

    public static String getNetGroupUrl(String actionType) {
        return getServerUrl(App.getInstance()) + "/netgroup/" + actionType;
    }

    public static String getNetPushUrl(Context context) {
        return getServerUrl(context) + "/netpush";
    }

    public static String getTelegramUrl(Context context) {
        return getServerUrl(context) + "/telegram";
    }

    public static String getWebUrl(Context context) {
        return getServerUrl(context) + "/web";
    }

    public static String getWebhookUrl(Context context) {
        return getServerUrl(context) + "/webhook";
    }

    public static String getEmailUrl(Context context) {
        return getServerUrl(context) + "/email";
    }

    public static String getWxUrl(Context context) {
        return getServerUrl(context) + "/wx";
    }

    public static String getUploadUrl(Context context) {
        return getServerUrl(context) + "/upload";
    }
}
