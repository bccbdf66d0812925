/*
 * Builds a JSON record of one net push (this device's id, the message key, the target number, the
 * body and the current time in milliseconds) and posts it to the upload URL. Any exception from
 * the post is caught and logged, so the caller never sees a failed upload.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.google.gson.JsonObject;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;

/**
 * Sends the record of a net push to the cloud server's upload path. A failure is logged.
 */
public class UploadUtils {
    private static final HttpClient http = new HttpClient();

    public static void upload(Context context, SendNetRequest req) {
        JsonObject json = new JsonObject();
        json.addProperty("deviceId", App.getDeviceId(context));
        json.addProperty("smsKey", req.getSmsKey());
        json.addProperty("to", req.getTargetNumber());
        json.addProperty("body", req.getBody());
        // The time is taken when the record is built, so it is the upload time and not the time
        // the message arrived.
        json.addProperty("time", System.currentTimeMillis());
        try {
            http.post(context, AppConstants.getUploadUrl(context), json.toString());
        } catch (Exception e) {
            AppLogger.error("upload of netpush record failed", e);
        }
    }
}
