/*
 * Forwards one SendNetRequest to the net-push endpoint on its own thread.
 * FwdByNetPushUtils.isDuplicate skips a request already recorded. The duplicate check, the post
 * and the bookkeeping all run inside a static lock shared by every instance, so only one of these
 * threads works at a time. When the reply is accepted, recordSent marks the request sent, saves a
 * record, counts it, logs it and uploads it.
 */
package app.sender;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.domain.FwdLog;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;
import com.syvotec.wozhuan3.utils.ForwardCounter;
import com.syvotec.wozhuan3.utils.HttpClient;
import com.syvotec.wozhuan3.utils.UploadUtils;

public class NetPushSendThread extends Thread {
    private static HttpClient http = new HttpClient();
    private static Object lock = new Object();
    private static Gson gson = new Gson();
    private final SendNetRequest request;

    Exception error;
    private Context context;

    public NetPushSendThread(Context context, SendNetRequest req) {
        this.context = context;
        this.request = req;
    }

    /**
     * Called with the lock still held, so the request is marked sent before any other instance can
     * run its duplicate check.
     */
    private void recordSent(SendNetRequest req) {
        FwdByNetPushUtils.markSent(this.context, req);
        FwdByNetPushUtils.saveRecord(this.context, req);
        ForwardCounter.recordNetPush(this.context, FwdLog.getLog(req));
        AppLogger.info(this.context, "send netpush mikey " + req.getSmsKey() + "" + req.getTargetNumber() + "");
        UploadUtils.upload(this.context, req);
    }

    @Override
    public void run() {
        try {
            // Without this shared lock, two threads carrying the same request could both pass
            // isDuplicate and post it twice. The lock is held across the network call, so a slow
            // post delays every other instance.
            synchronized (lock) {
                if (FwdByNetPushUtils.isDuplicate(this.context, request)) {
                    return;
                }

                AppLogger.debug("realreal post " + request.getBody() + " to net " + request.getTargetNumber());
                String respItem = http.post(this.context, AppConstants.getNetPushUrl(this.context), gson.toJson(request));
                if (respItem != null && respItem.length() > 0 && respItem.trim().toLowerCase().contains("")) {
                    recordSent(request);
                } else {
                    AppLogger.info(this.context, "send netpush mikey " + request.getSmsKey() + " failed:" + (error == null ? "" : error.getMessage()) + ",result=" + respItem);
                }
            }
        } catch (Exception e) {
            // A post that throws leaves the request unmarked, so a later thread with the same
            // request is not treated as a duplicate.
            AppLogger.error("", e);
        }
    }
}
