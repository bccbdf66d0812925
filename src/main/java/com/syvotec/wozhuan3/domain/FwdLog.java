/*
 * Builds one forward-log entry from each kind of outgoing request or task. The static getLog
 * overloads choose which fields become sender, target and text, and the private constructor stamps
 * the time, so every entry starts its life through one of them.
 */
package com.syvotec.wozhuan3.domain;

import com.syvotec.wozhuan3.common.domain.SendNetRequest;
import com.syvotec.wozhuan3.common.domain.WebhookTask;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

/**
 * The log of one forward through the cloud server: where the message came from, where it went,
 * its text and when.
 */
public class FwdLog {
    private String from;
    private String to;
    private String content;
    private long time;

    /**
     * Private, so entries come only from the getLog factories; time is the moment the entry is
     * built, in epoch milliseconds.
     */
    private FwdLog(String from, String to, String content) {
        this.from = from;
        this.to = to;
        this.content = content;
        this.time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }

    public static FwdLog getLog(SendNetRequest req) {
        // A network SMS request gives no sender here, so from stays null and the target number is
        // the destination.
        return new FwdLog(null, req.getTargetNumber(), req.getBody());
    }

    public static FwdLog getLog(SendWebRequest req) {
        return new FwdLog(req.getSmsFrom(), req.getTargetUrl(), req.getBody());
    }

    public static FwdLog getLog(SendWxRequest req) {
        return new FwdLog(req.getSmsFrom(), req.getWxNumber(), req.getBody());
    }

    /**
     * Webhook and bot tasks give no sender either; the caller passes the URL or user names, since
     * the target is not taken from the task.
     */
    public static FwdLog getLog(WebhookTask task, String url) {
        return new FwdLog(null, url, task.getMessageContent());
    }

    public static FwdLog getLog(WzBotTasks task, String usernames) {
        return new FwdLog(null, usernames, task.getMessageContent());
    }
}
