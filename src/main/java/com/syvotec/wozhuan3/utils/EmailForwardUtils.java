package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.os.Looper;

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
     * Posts the message to the cloud server for mailing to the address(es) in to, on the caller's
     * thread, or in the background when called on the main thread; a failure is logged.
     */
    public static void sendEmail(Context context, MessageIn msg, String to) {
        sendEmail(context, msg, to, () -> {
        });
    }

    /** The same, then runs onSent once the server accepted the post. */
    public static void sendEmail(Context context, MessageIn msg, String to, Runnable onSent) {
        JsonObject json = new JsonObject();
        json.addProperty("deviceId", App.getDeviceId(context));
        json.addProperty("to", to);
        json.addProperty("from", msg.getFromAddress());
        json.addProperty("recvDate", msg.getRecvDate());
        json.addProperty("body", msg.getBody());
        Runnable post = () -> {
            try {
                http.post(context, AppConstants.getEmailUrl(context), json.toString());
                onSent.run();
            } catch (Exception e) {
                AppLogger.error("email forward failed", e);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(post).start();
        } else {
            post.run();
        }
    }

    /** Where the message was forwarded by email, or null. */
    public static String getFwdState(Context context, MessageIn msg) {
        return FwdRecordDao.getInstance(context).getFwdState(msg.getKey(), ForwardSender.CHANNEL_EMAIL);
    }
}
