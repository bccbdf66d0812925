/*
 * Holds one text message for tousers on a device. Unlike the other request types, its id is stored
 * as set rather than derived, so it stays null until setId is called.
 */
package com.syvotec.wozhuan3.common.domain;

import app.strings.StringUtil;

import java.util.Map;

public final class WxRequest implements MessageRequest {
    private String tousers;
    private String text;
    private String deviceId;
    private String id;

    private Map<String, String> otherProps;

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }


    /**
     * 发送文本信息内容
     */
    public String getText() {
        return text;
    }

    public String getTousers() {
        return tousers;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTousers(String tousers) {
        this.tousers = tousers;
    }

    @Override
    public String toString() {
        // Text is passed through StringUtil.truncate(text, 20) while the other fields print in
        // full; otherProps is left out entirely.
        return "WxRequest{" +
                "tousers='" + tousers + '\'' +
                ", text='" + StringUtil.truncate(text, 20) + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
