/*
 * Carries one bot message sent to a user name from a device, with an id derived from the content
 * and recipient rather than stored.
 */
package com.syvotec.wozhuan3.common.domain;

import app.strings.CryptoHelper;

import java.util.Map;

public class SendWzBotRequest implements MessageRequest {

    private String deviceId;

    private String targetUsername;

    private String messageContent;

    private String taskId;

    private Map<String, String> otherProps;

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Hashes messageContent plus targetUsername. taskId and deviceId are left out, so the same
     * text sent to the same user yields one id across tasks. If hashing throws, the decimal
     * String.hashCode of the same joined text is used.
     */
    public String getId() {
        try {
            return CryptoHelper.getInstance().hash(messageContent + targetUsername);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return String.valueOf((messageContent + targetUsername).hashCode());
    }

    public String getMessageContent() {
        return messageContent;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public String getTargetUsername() {
        return targetUsername;
    }

    public String getTaskId() {
        return taskId;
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

    public void setTargetUsername(String targetUsername) {
        this.targetUsername = targetUsername;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }


}
