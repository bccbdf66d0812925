package com.syvotec.wozhuan3.common.domain;

import java.util.Map;

/**
 * A message for the cloud server to send to Telegram users through the bot. otherProps "from" is
 * the message's sender; smsKey is the message's record key.
 */
public class WzBotTasks {
    private String smsKey;
    private String targetUsernames;
    private String messageContent;
    private Map<String, String> otherProps;

    public String getSmsKey() {
        return smsKey;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public String getTargetUsernames() {
        return targetUsernames;
    }

    public void setTargetUsernames(String targetUsernames) {
        this.targetUsernames = targetUsernames;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }
}
