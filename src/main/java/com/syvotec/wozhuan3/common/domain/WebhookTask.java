/*
 * A bean with a getter and setter for each of its four fields and no checks, so type may hold any
 * int and the strings may be null. smsKey ties the task to the message it carries.
 */
package com.syvotec.wozhuan3.common.domain;

/**
 * A message for the cloud server to post to a webhook. type: 1 DingTalk, 2 Feishu, 3 WeCom.
 */
public class WebhookTask {
    private String smsKey;
    /**
     * Defaults to 0, which matches none of the three listed platforms until it is set.
     */
    private int type;
    private String webhookUrl;
    private String messageContent;

    public String getSmsKey() {
        return smsKey;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWebhookUrl() {
        return webhookUrl;
    }

    public void setWebhookUrl(String webhookUrl) {
        this.webhookUrl = webhookUrl;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }
}
