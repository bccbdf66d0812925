/*
 * Sends one NetGroupRequest to the server on its own thread and decodes the reply in two layers.
 * The request is serialized with Gson and posted to a URL chosen by its action type. The reply is
 * parsed as an IFaceResponse, and its message string, when not empty, is parsed again as a
 * NetGroupResponse and passed to onResponse. Any failure, including a reply that does not parse,
 * is logged and ends the thread.
 */
package app.sender;

import android.content.Context;

import com.google.gson.Gson;
import com.lanrensms.base.utils.SplitUtils;
import com.syvotec.wozhuan3.common.domain.IFaceResponse;
import com.syvotec.wozhuan3.common.domain.NetGroupRequest;
import com.syvotec.wozhuan3.common.domain.NetGroupResponse;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.HttpClient;

public class NetGroupPostThread extends Thread {
    private static HttpClient http = new HttpClient();
    private static Object lock = new Object();
    private static Gson gson = new Gson();
    private final NetGroupRequest request;

    private Context context;

    public NetGroupPostThread(Context context, NetGroupRequest req) {
        this.context = context;
        this.request = req;
    }

    @Override
    public void run() {
        try {
            AppLogger.debug("start post netgroup " + request.getActionType() + " to server");
            // The endpoint depends on the action type, so every action uses the same request shape
            // but may go to a different URL.
            String json = http.post(this.context, AppConstants.getNetGroupUrl(request.getActionType()), gson.toJson(request));
            if (SplitUtils.isNotEmpty(json)) {
                AppLogger.debug("post netgroup done," + json);
                IFaceResponse resp = gson.fromJson(json, IFaceResponse.class);
                AppLogger.debug("post netgroup done,ifaceresp success=" + resp.isSuccess());
                // The message field holds a second JSON document, so it needs its own fromJson
                // pass; an empty message skips onResponse entirely.
                if (SplitUtils.isNotEmpty(resp.getMessage())) {
                    NetGroupResponse groupResp = gson.fromJson(resp.getMessage(), NetGroupResponse.class);
                    onResponse(groupResp);
                    AppLogger.debug("post netgroup done, got netgroupresponse " + groupResp);
                }
            } else {
                AppLogger.debug("post netgroup done,empty result");
            }
        } catch (Exception e) {
            // Exceptions end the thread after logging; nothing is retried.
            AppLogger.error("", e);
        }
    }

    private void onResponse(NetGroupResponse groupResp) {
    }
}
