/*
 * Models a received message as an ISMS: recvDate serves as the occurrence time and there is no
 * recipient address. It adds read state, the SIM slot and a transient map of states on top.
 */
package com.syvotec.wozhuan3.domain;

import java.util.Map;

public class MessageIn implements ISMS {
    private String messageId;
    private String fromAddress;
    private String body;
    private long recvDate;
    private boolean unRead;
    /**
     * Starts at -1, so a message whose slot was never set reads as unknown rather than as slot 0.
     */
    private int simcardSlotIndex = -1;
    /**
     * Transient, so Java serialization, as when the message is passed as an intent extra, leaves
     * it out and a deserialized copy has null states.
     */
    private transient Map<String, Object> states;

    @Override
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    /**
     * A received message has no recipient in this model, so this always returns null.
     */
    @Override
    public String getToAddress() {
        return null;
    }

    @Override
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getRecvDate() {
        return recvDate;
    }

    public void setRecvDate(long recvDate) {
        this.recvDate = recvDate;
    }

    /**
     * ISMS callers get the receipt time here, the same value as getRecvDate.
     */
    @Override
    public long getOccurTime() {
        return recvDate;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    /** The 0-based SIM slot the message came in on, or -1 when unknown. */
    public int getSimcardSlotIndex() {
        return simcardSlotIndex;
    }

    public void setSimcardSlotIndex(int simcardSlotIndex) {
        this.simcardSlotIndex = simcardSlotIndex;
    }

    public Map<String, Object> getStates() {
        return states;
    }

    public void setStates(Map<String, Object> states) {
        this.states = states;
    }

    /**
     * The message's key in the forward records: its sender and time of receipt.
     */
    public String getKey() {
        // Sender 10086 received at 5000 gives the key 10086_5000; a null sender gives null_5000,
        // and two messages from one sender in the same millisecond share a key.
        return fromAddress + "_" + recvDate;
    }
}
