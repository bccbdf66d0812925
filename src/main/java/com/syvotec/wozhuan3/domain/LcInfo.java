package com.syvotec.wozhuan3.domain;

/**
 * The cloud server's licence reply (JSON); result is encoded "state@@@time@@@count".
 */
public class LcInfo {
    private String result;

    public String getResult() {
        return result;
    }
}
