package com.syvotec.wozhuan3.common.domain;

/**
 * The cloud server's answer envelope: whether it succeeded, and a message (JSON of the answer).
 */
public class IFaceResponse {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
