package com.syvotec.wozhuan3.common.domain;

/**
 * A registration request: the encrypted registration JSON.
 */
public class Reg3Req {
    private String reqJson;

    public void setReqJson(String reqJson) {
        this.reqJson = reqJson;
    }
}
