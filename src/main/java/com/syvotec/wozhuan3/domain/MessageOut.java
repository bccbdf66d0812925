/*
 * Models a sent message as an ISMS: the recipient is its only address and sentDate serves as the
 * occurrence time.
 */
package com.syvotec.wozhuan3.domain;

public class MessageOut implements ISMS {
    private String messageId;
    private String toAddress;
    private String body;
    private long sentDate;

    @Override
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * A sent message has no sender here, so this always returns null; the detail screen reads
     * getToAddress for a MessageOut instead.
     */
    @Override
    public String getFromAddress() {
        return null;
    }

    @Override
    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    @Override
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getSentDate() {
        return sentDate;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    /**
     * Returns the send time, so sent and received messages can be ordered by one ISMS time.
     */
    @Override
    public long getOccurTime() {
        return sentDate;
    }
}
