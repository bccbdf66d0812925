/*
 * Forwards one SendWxRequest to the app's WeChat endpoint on its own thread. Duplicates, keyed on
 * the SMS key and the WeChat number, are skipped. The duplicate check, the post and recordSuccess
 * all run inside a static lock shared by every instance, so a request is marked sent before
 * another thread can check it. A non-empty reply marks the request sent, saves a record, counts it
 * and sends a forward notice; anything else is logged with the reply text.
 */
package app.sender;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.ForwardCounter;
import com.syvotec.wozhuan3.utils.ForwardSender;
import com.syvotec.wozhuan3.utils.HttpClient;
import com.syvotec.wozhuan3.utils.FwdWxUtils;

public class WxSendThread extends Thread {
    private static HttpClient http = new HttpClient();
    private static Object lock = new Object();
    private static Gson gson = new Gson();
    Exception error;
    private final SendWxRequest request;
    private Context context;

    public WxSendThread(Context ctx, SendWxRequest req) {
        this.context = ctx;
        this.request = req;

    }

    /**
     * Marks the request first, then saves the record and counts it. The forward notice names the
     * WeChat number as the target and uses the app_name_wx string as its channel label.
     */
    private void recordSuccess() {
        FwdWxUtils.markSent(this.context, request);
        FwdWxUtils.saveRecord(this.context, request);
        ForwardCounter.recordWx(this.context, FwdLog.getLog(request));
        ForwardSender.sendForward(this.context, request.getSmsFrom(), request.getWxNumber(), request.getBody(), context.getString(R.string.app_name_wx));
        AppLogger.debug("send wx mikey " + request.getSmsKey() + "" + request.getBody());
    }

    @Override
    public void run() {
        try {
            // The lock is held across the network call, so WeChat sends from this class run
            // strictly one after another.
            synchronized (lock) {
                // The key pairs the SMS with the WeChat number, so one message sent to two numbers
                // is posted once for each number.
                if (FwdWxUtils.isDuplicate(context, request.getSmsKey(), request.getWxNumber())) {
                    return;
                }

                AppLogger.debug("realreal send wx " + request.getBody() + "" + request.getWxNumber());
                String respItem = http.post(this.context, AppConstants.getWxUrl(this.context), gson.toJson(request));
                if (respItem != null && respItem.length() > 0 && respItem.trim().contains("")) {
                    recordSuccess();
                } else {
                    AppLogger.info(this.context, "send wx mikey " + request.getSmsKey() + " failed:" + (error == null ? "" : error.getMessage()) + ",result=" + respItem);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and leave the request unmarked, so a later thread with the
            // same key and number will post again.
            AppLogger.error("", e);
        }
    }
}
