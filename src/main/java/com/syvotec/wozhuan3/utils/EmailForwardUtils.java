package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.google.gson.JsonObject;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.db.FwdRecordDao;
import com.syvotec.wozhuan3.domain.MessageIn;

import java.util.regex.Pattern;

/**
 * Email forwarding goes through the cloud server's email path.
 */
public class EmailForwardUtils {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final HttpClient http = new HttpClient();

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * Posts the message to the cloud server for mailing to the address(es) in to. Runs in the
     * background; a failure is logged.
     */
    public static void sendEmail(Context context, MessageIn msg, String to) {
        JsonObject json = new JsonObject();
        json.addProperty("deviceId", App.getDeviceId(context));
        json.addProperty("to", to);
        json.addProperty("from", msg.getFromAddress());
        json.addProperty("recvDate", msg.getRecvDate());
        json.addProperty("body", msg.getBody());
        new Thread(() -> {
            try {
                http.post(context, AppConstants.getEmailUrl(context), json.toString());
            } catch (Exception e) {
                AppLogger.error("email forward failed", e);
            }
        }).start();
    }

    /** Where the message was forwarded by email, or null. */
    public static String getFwdState(Context context, MessageIn msg) {
        return FwdRecordDao.getInstance(context).getFwdState(msg.getKey(), ForwardSender.CHANNEL_EMAIL);
    }
}
