package com.syvotec.wozhuan3.common.domain;

/**
 * An order as the cloud server's order query answers it; ipnResult 1 means paid.
 */
public class OrderRequest {
    private String orderNo;
    private int ipnResult;

    public String getOrderNo() {
        return orderNo;
    }

    public int getIpnResult() {
        return ipnResult;
    }
}
