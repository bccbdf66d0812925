package com.syvotec.wozhuan3.common.domain;

/**
 * A message for the cloud server to push to another device of the user (targetNumber).
 */
public class SendNetRequest {
    private String smsKey;
    private String targetNumber;
    private String body;

    public String getSmsKey() {
        return smsKey;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public String getTargetNumber() {
        return targetNumber;
    }

    public void setTargetNumber(String targetNumber) {
        this.targetNumber = targetNumber;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
