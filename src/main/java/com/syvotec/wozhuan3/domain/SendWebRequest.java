package com.syvotec.wozhuan3.domain;

import com.google.gson.Gson;

import java.util.Map;
import java.util.Objects;

/**
 * A message to post to the web: the cloud server's web path, a custom URL, or a rule webhook
 * (targetUrl). Identity is smsKey plus targetUrl, so a pending copy is found in the todo list.
 */
public class SendWebRequest {
    private static final Gson gson = new Gson();

    private String smsKey;
    private String smsFrom;
    private String body;
    private String deviceId;
    private String targetUrl;
    private boolean ruleWebhook;
    private String requestType;
    private Map<String, String> otherProps;

    /** A deep copy, which can be changed without touching the original. */
    public static SendWebRequest copyOf(SendWebRequest req) {
        return gson.fromJson(gson.toJson(req), SendWebRequest.class);
    }

    public String getSmsKey() {
        return smsKey;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public boolean isRuleWebhook() {
        return ruleWebhook;
    }

    public void setRuleWebhook(boolean ruleWebhook) {
        this.ruleWebhook = ruleWebhook;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SendWebRequest that = (SendWebRequest) o;
        return Objects.equals(smsKey, that.smsKey) && Objects.equals(targetUrl, that.targetUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(smsKey, targetUrl);
    }
}
