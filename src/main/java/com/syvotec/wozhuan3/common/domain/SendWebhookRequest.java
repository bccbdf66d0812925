/*
 * Carries one webhook send: device, type, target URL, message text, task id and extra string
 * properties. Its id is computed from the content rather than stored.
 */
package com.syvotec.wozhuan3.common.domain;

import app.strings.CryptoHelper;

import java.util.Map;

public class SendWebhookRequest implements MessageRequest {

    private String deviceId;
    private int type;

    private String targetWebhookUrl;

    private String messageContent;

    private String taskId;

    private Map<String, String> otherProps;

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The id is rebuilt on every call by hashing taskId, messageContent and targetWebhookUrl
     * joined together, so requests with equal values share an id and a later setter changes it. A
     * null field adds the text "null". If hashing throws, the decimal String.hashCode of the same
     * joined text is returned instead.
     */
    public String getId() {
        try {
            return CryptoHelper.getInstance().hash(taskId + messageContent + targetWebhookUrl);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return String.valueOf((taskId + messageContent + targetWebhookUrl).hashCode());
    }

    public String getMessageContent() {
        return messageContent;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public String getTargetWebhookUrl() {
        return targetWebhookUrl;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getType() {
        return type;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }


    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setTargetWebhookUrl(String targetWebhookUrl) {
        this.targetWebhookUrl = targetWebhookUrl;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }


    public void setType(int type) {
        this.type = type;
    }
}
